/*
 * Callback set that every reporting channel implements: onApplication, seven Activity lifecycle
 * calls, and register, pay and custom events carrying string maps. ZsReport implements it and
 * relays each call to its channels.
 */
package com.soldano.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * 上报渠道：生命周期、注册、支付与自定义事件
 */
public interface Report {
    void onApplication(Context context);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRegisterEvent(Context context, HashMap<String, String> data);

    void onPayEvent(Context context, HashMap<String, String> data);

    void onCustomEvent(Context context, String eventName, HashMap<String, String> data);
}
