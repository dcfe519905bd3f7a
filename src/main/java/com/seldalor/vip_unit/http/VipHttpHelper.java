/*
 * Fetches the VIP socket address from the configuration endpoint and keeps it in preferences,
 * where getCacheDomainUrl reads it later. The endpoint and the default socket address live in
 * mutable statics on Url, which VipSdkImpl.setVipServer overwrites.
 */
package com.seldalor.vip_unit.http;

import android.content.Context;

import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.PreferenceUtil;
import com.seldalor.common_utils.SdkUtils;
import com.seldalor.http_common.BHttpUtil;
import com.seldalor.http_common.callback.SdkCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * VIP 配置请求：向服务端要 socket 地址并缓存
 */
public class VipHttpHelper {
    private static final String VIP_SOCKET_URL_KEY = "dlhm_vip_socket_url";

    public static class Url {
        public static String REQUEST_DOMAIN_URL = "https://vip.game-sdk.example/androidRequestDomain";
        public static String VIP_WEB_SOCKET_ADDR = "wss://vip.game-sdk.example/ws";
    }

    /**
     * 应答 {"ret":1,"data":{"url":"ws://..."}}，url 存入缓存
     */
    public static void requestDomainUrl(final Context context) {
        Map<String, Object> params = new HashMap<>();
        String appId = SdkUtils.getAppId(context);
        // A missing app id is sent as an empty game_id rather than leaving the key out.
        params.put("game_id", appId == null ? "" : appId);
        BHttpUtil.postNotAnyParams(Url.REQUEST_DOMAIN_URL, params, new SdkCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // optString yields an empty string when url is absent, and a missing data object
                // is treated the same way.
                String url = data == null ? "" : data.optString("url");
                HmLogUtils.d("vip domain: " + url);
                // Only a non-empty url replaces the cache, so a malformed answer or a failed
                // request keeps the last stored address.
                if (!url.isEmpty()) {
                    PreferenceUtil.putString(context, VIP_SOCKET_URL_KEY, url);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                HmLogUtils.e("vip domain request fail: " + code + " " + msg);
            }
        });
    }

    /**
     * 缓存的 socket 地址，没有时空串
     */
    public static String getCacheDomainUrl(Context context) {
        return PreferenceUtil.getString(context, VIP_SOCKET_URL_KEY);
    }
}
