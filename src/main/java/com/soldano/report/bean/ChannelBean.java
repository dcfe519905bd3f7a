/*
 * Mutable holder for an app id, a channel and an app name set by its caller; each field stays null
 * until it is set.
 */
package com.soldano.report.bean;

/**
 * 渠道上报参数（多配置文件中的 appName / appId / channel）
 */
public class ChannelBean {
    private String appId;
    private String channel;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
