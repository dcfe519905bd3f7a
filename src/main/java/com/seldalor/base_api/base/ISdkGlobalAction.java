package com.seldalor.base_api.base;

import android.webkit.WebView;

/**
 * 接入方 SDK 提供给组件的能力，通过 BaseSdkInfo.registerAssemble 注册
 */
public interface ISdkGlobalAction {
    String getSdkVersion();

    String getVirtualCode();

    /**
     * 用户在页面中主动注销登录（主线程调用）
     */
    void logout();

    /**
     * 分享游戏的文字，空则不分享
     */
    String getShareInfo();

    /**
     * 页面通过 UnionSDK.invokeMethod 调用原生方法，data 为 json 字符串（JS 线程调用）
     */
    void jsInvokeNativeMethod(WebView webView, String method, String data);

    String getAdId();

    String getSdkType();

    /**
     * 每个签名请求 device.extra 的内容
     */
    String getParamExtra();
}
