/*
 * Decides whether the current process is the app's main process by comparing its name with the
 * package name.
 */
package com.seldalor.dlhm_base.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class ProcessUtil {
    /**
     * 当前进程名等于包名即主进程；取不到进程名时按主进程处理
     */
    public static boolean isMainProccess(Context context) {
        // Application.getProcessName exists only from API 28; earlier releases start with null and
        // use the running-process scan.
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        if (TextUtils.isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                // Takes the name of the entry whose pid equals this process's pid.
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // An unknown name counts as main, for example when no running entry matches the pid. A
        // secondary process named pkg:remote fails equals and returns false.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }
}
