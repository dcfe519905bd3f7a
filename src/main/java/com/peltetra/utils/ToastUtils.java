/*
 * Shows a short toast from any thread. On the main thread it shows the toast at once; on any other
 * thread it posts the toast to a new Handler bound to the main looper.
 */
package com.peltetra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** 短提示，非主线程时切到主线程显示 */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // A new main-looper Handler is created on each off-thread call, and the toast is made
        // inside the posted Runnable.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
