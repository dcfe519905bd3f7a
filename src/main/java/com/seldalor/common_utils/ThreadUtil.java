/*
 * Runs a Runnable on the main thread through one shared main-looper Handler.
 */
package com.seldalor.common_utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {
    /**
     * Bound to the main looper when the class loads, so the first call may come from any thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 已在主线程时直接执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously, so a main-thread caller waits for the runnable to finish.
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
