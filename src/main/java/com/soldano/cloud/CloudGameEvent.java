/*
 * Singleton whose event callbacks only write a debug log line, and whose interception check is
 * fixed at false.
 */
package com.soldano.cloud;

import android.app.Activity;
import android.content.Context;

import com.peltetra.utils.LogUtil;

import java.util.HashMap;

/**
 * 云游戏事件（本包不在云游戏容器中运行，事件只记日志，不拦截统计）
 */
public class CloudGameEvent {
    private static final CloudGameEvent instance = new CloudGameEvent();

    public static CloudGameEvent getInstance() {
        return instance;
    }

    public void onApplication(Context context) {
        LogUtil.d("CloudGameEvent onApplication");
    }

    public void onCreate(Activity activity) {
        LogUtil.d("CloudGameEvent onCreate");
    }

    public void onRegisterEvent(Context context, HashMap<String, String> data) {
        // The map goes through string concatenation, so a null map prints as "null" and no
        // argument is checked.
        LogUtil.d("CloudGameEvent onRegisterEvent " + data);
    }

    public void onPayEvent(Context context, HashMap<String, String> data) {
        LogUtil.d("CloudGameEvent onPayEvent " + data);
    }

    public void onCustomEvent(Context context, String eventName, HashMap<String, String> data) {
        LogUtil.d("CloudGameEvent onCustomEvent " + eventName + " " + data);
    }

    /** Safe before onApplication; true only inside a cloud-game container. */
    public boolean needInterceptAllStatistics() {
        // Constant false, so nothing here ever asks for statistics to be suppressed, whatever
        // state the singleton is in.
        return false;
    }
}
