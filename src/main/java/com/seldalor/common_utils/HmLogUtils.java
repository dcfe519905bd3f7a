/*
 * Thin wrappers over android.util.Log at debug, info and error level, all under one fixed tag.
 */
package com.seldalor.common_utils;

import android.util.Log;

/**
 * 组件日志，任何线程可用，无需 Context
 */
public class HmLogUtils {
    private static final String TAG = "dlhm";

    public static void d(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
