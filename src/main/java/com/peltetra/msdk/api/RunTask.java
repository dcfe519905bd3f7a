/*
 * Immutable record of one request to resend: the target URL, its parameters and a task type, all
 * fixed at construction.
 */
package com.peltetra.msdk.api;

import com.peltetra.msdk.http.RequestParams;

/**
 * 上报失败、等待在线服务补发的请求。taskType 1 日志补发（返回 "200" 为成功），2 支付补发
 */
public class RunTask {
    private final String url;
    private final RequestParams params;
    private final int taskType;
    private final long creatTime;

    public RunTask(String url, RequestParams params, int taskType) {
        this.url = url;
        this.params = params;
        this.taskType = taskType;
        // Creation time in epoch milliseconds, taken when the task is built rather than when it is
        // resent.
        this.creatTime = System.currentTimeMillis();
    }

    public String getUrl() {
        return url;
    }

    public RequestParams getParams() {
        return params;
    }

    public int getTaskType() {
        return taskType;
    }

    public long getCreatTime() {
        return creatTime;
    }
}
