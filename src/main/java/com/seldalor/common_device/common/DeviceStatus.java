/*
 * Reads three pieces of device state on demand: whether it is charging, the Android debugging
 * setting and the baseband version string.
 */
package com.seldalor.common_device.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class DeviceStatus {
    /**
     * A null receiver only fetches the last sticky battery broadcast and registers nothing.
     * EXTRA_PLUGGED is 0 on battery power and nonzero for any charger, so this returns 1 when
     * plugged in and 0 otherwise.
     */
    public static int isCharge(Context context) {
        boolean isCharging;
        Intent batteryStatus = context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        );
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        isCharging = (plugged != 0);
        Log.d("DeviceVerify", "是否正在充电" + isCharging);
        return isCharging ? 1 : 0;
    }

    public static int isOpenUsb(Context context) {
        boolean usb;
        // A missing setting defaults to 0 and is reported as off.
        usb = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
        Log.d("DeviceVerify", "是否开启usb调试" + usb);
        return usb ? 1 : 0;
    }

    /**
     * android.os.SystemProperties is not public API, so it is reached by reflection. Returns the
     * property value, an empty string if that is null, or null if any reflective step throws.
     */
    public static String getBaseBrand(Context context) {
        String baseband = "";
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", new Class[]{String.class});
            String result =
                    (String) method.invoke(null, new Object[]{"gsm.version.baseband"});
            if (result != null) {
                baseband = result;
            }
        } catch (Exception e) {
            baseband = null;
        }
        return baseband;
    }
}
