// Stands in for ByteDance's Rangers AppLog SDK (ad attribution): keeps what it is given, sends nothing.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppLog {
    private static final List<IEventObserver> observers = new ArrayList<>();
    private static Context context;

    public static void init(Context ctx, InitConfig initConfig, Activity activity) {
        context = ctx.getApplicationContext();
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static synchronized void addEventObserver(IEventObserver observer) {
        observers.add(observer);
    }

    /** The OAID is read from the device once init has run. */
    public static void setOaidObserver(IOaidObserver observer) {
        if (observer != null && context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            observer.onOaidLoaded(new IOaidObserver.Oaid(
                    UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString()));
        }
    }

    /** Every tracked event reaches the observers; nothing leaves the device. */
    public static synchronized void onEventV3(String event, JSONObject params) {
        for (IEventObserver observer : new ArrayList<>(observers)) {
            observer.onEventV3(event, params);
        }
    }

    public static void onResume(Context ctx) {
    }

    public static void onPause(Context ctx) {
    }
}
