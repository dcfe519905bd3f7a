/*
 * Returns the short standard-time name of the device's default time zone, or an empty string if
 * there is none.
 */
package com.seldalor.common_utils;

import java.util.TimeZone;

public class DeviceUtils {

    /**
     * 获取当前时区
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        String strTz = tz.getDisplayName(false, TimeZone.SHORT);

        if (strTz == null) {
            strTz = "";
        }

        return strTz;
    }
}
