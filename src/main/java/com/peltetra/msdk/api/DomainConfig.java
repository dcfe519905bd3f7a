/*
 * Builds the fallback host list fresh on each call from GameInfo's H5 base URL list.
 */
package com.peltetra.msdk.api;

import com.soldano.common.GameInfo;

import java.util.List;

/**
 * H5 页面加载失败时换用的域名：GameInfo 的 H5 地址列表去掉协议，未初始化时为空
 */
public final class DomainConfig {
    public static final DomainConfig INSTANCE = new DomainConfig();

    private DomainConfig() {
    }

    public String[] getDomains() {
        List<String> urls = GameInfo.getInstance().getBaseUrlList();
        String[] domains = new String[urls.size()];
        for (int i = 0; i < domains.length; i++) {
            String url = urls.get(i);
            int start = url.indexOf("://");
            domains[i] = start < 0 ? url : url.substring(start + 3);
        }
        return domains;
    }
}
