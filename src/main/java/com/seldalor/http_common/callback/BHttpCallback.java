/*
 * Result callback for HTTP requests: success delivers the body text, and failure a numeric code
 * with an IOException.
 */
package com.seldalor.http_common.callback;

import java.io.IOException;

public interface BHttpCallback {
    /**
     * 主线程回调响应内容
     */
    void onResponse(String content);

    /**
     * 4097 网络错误，4098 地址为空或响应码失败
     */
    void onFailure(int code, IOException e);
}
