/*
 * Parses two epoch-millisecond strings into calendars in the device's default time zone and checks
 * whether they fall on the same calendar day.
 */
package com.peltetra.utils;

import java.util.Calendar;

public class DateUtil {

    /** 两个毫秒时间戳（字符串）是否在同一天（本地时区） */
    public static boolean isSameDay(String millis1, String millis2) {
        try {
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(Long.parseLong(millis1));
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(Long.parseLong(millis2));
            // Checking the year as well keeps day 40 of two different years apart.
            return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                    && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
