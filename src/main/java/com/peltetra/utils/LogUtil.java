/*
 * Thin wrapper over android.util.Log. The forms that take only a message use the fixed default
 * tag.
 */
package com.peltetra.utils;

import android.util.Log;

/**
 * SDK 日志（不能依赖 GameInfo，GameInfo 创建时会调用这里）
 */
public class LogUtil {

    private static final String TAG = "RySdk";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null tag or message into the text null, so callers may pass null.
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(String.valueOf(tag), String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void v(String msg) {
        // Verbose logging has only the default-tag form.
        Log.v(TAG, String.valueOf(msg));
    }
}
