/*
 * Ordered string key-value store for request parameters. The int and long overloads convert to
 * text and feed the String put, and toString joins the entries in insertion order.
 */
package com.peltetra.msdk.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，值一律按字符串保存（可用 Gson 存入 SharedPreferences）
 */
public class RequestParams {

    private LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        // Null keys or values are dropped silently, so the map never holds null.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public String getUrlParam(String key) {
        return urlParams.get(key);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in toString.
     */
    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /** k1=v1&k2=v2 形式，不做编码 */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // put("a","1") then put("b",2) gives a=1&b=2, and an empty map gives an empty string.
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }
}
