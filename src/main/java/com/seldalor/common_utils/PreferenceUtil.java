/*
 * Static get and put helpers over one private SharedPreferences file. sp resolves the file again
 * on each call, so no reference is kept between calls.
 */
package com.seldalor.common_utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 组件的 SharedPreferences；context 为空时读返回默认值，写不生效
 */
public class PreferenceUtil {
    private static final String PREF_NAME = "dlhm_sdk_pref";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app. Every reader and writer of these keys must use
        // the same PREF_NAME.
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = sp(context);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            // apply writes to disk asynchronously and returns at once; a read right after it still
            // sees the new value, because the in-memory copy is updated immediately.
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * 没有时返回空串
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = sp(context);
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }
}
