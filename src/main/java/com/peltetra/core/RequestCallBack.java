package com.peltetra.core;

/**
 * 网络请求回调，RequestManager 在主线程回调
 */
public interface RequestCallBack {

    /** 请求成功，返回服务器原始内容 */
    void onRequestSuccess(String response);

    /** 网络或服务器错误，message 可直接提示给用户 */
    void onRequestError(String message);

    /** 请求超时 */
    void onRequestTimeout(String message);
}
