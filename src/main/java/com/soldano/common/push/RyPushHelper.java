/*
 * Singleton push entry point whose init only logs that no push service is connected.
 */
package com.soldano.common.push;

import android.content.Context;

import com.peltetra.utils.LogUtil;

/**
 * 推送初始化入口（本包未接入推送服务）
 */
public class RyPushHelper {
    private static final RyPushHelper instance = new RyPushHelper();

    public static RyPushHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        LogUtil.d("RyPushHelper init: 未接入推送服务");
    }
}
