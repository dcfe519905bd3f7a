/*
 * Rewrites a payment URL through OutilString.resolve on the one shared instance; a null URL gives
 * an empty string without calling resolve.
 */
package com.peltetra.msdk.api;

import com.peltetra.means.OutilString;

/**
 * 支付地址换成多渠道配置的后台地址（urlp / urls，见 OutilString.resolve），没有配置时原样返回
 */
public final class HostChecker {
    public static final HostChecker INSTANCE = new HostChecker();

    private HostChecker() {
    }

    public String replaceHost(String url) {
        return url == null ? "" : OutilString.resolve(url);
    }
}
