package com.seldalor.base_api.http;

/**
 * http_assemble 组件提供给页面的信息，均为 json 字符串
 */
public interface IHttpProvider {
    String getDeviceInfo();

    String getDebugInfo();

    String getPublicInfo();
}
