/*
 * Gives the current time as a timestamp or formatted string. Some methods format in the device's
 * default time zone and others fix the zone to GMT+8. isSameDay relies on dateChange and nowDay
 * both using GMT+8, so that their date parts can be compared.
 */
package com.seldalor.common_utils;

import android.text.TextUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtil {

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

    /**
     * 获取时间戳
     */
    public static long unixTime() {
        try {
            // Seconds since the Unix epoch; the integer division drops the milliseconds.
            return System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
            HmLogUtils.e("TimeUtil unixTime, " + e.getMessage());
            return 19970701;
        }
    }

    public static String nowDay() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d");
    }

    public static String formatTime(long time){
        String pattern = "yyyy-MM-dd HH:mm:ss";
        return formatTime(time,pattern);
    }

    public static String formatTime(long time,String pattern){
        // Uses the device's default time zone and locale, unlike the GMT+8 helpers.
        SimpleDateFormat sd = new SimpleDateFormat(pattern);
        return sd.format(time);
    }

    public static String dateChange(int timeStamp){
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sd.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Unboxing to long makes the multiplication happen in 64 bits, so large second counts
        // don't overflow int. For example, 86400 becomes 86400000 ms and is formatted as
        // 1970-01-02 08:00:00.
        Long time = new Long(timeStamp) * 1000;
        return sd.format(time);
    }

  public static boolean isSameDay(int timeStamp) {
        boolean sameDay = false;
        // A zero timestamp counts as not the same day. Otherwise the date before the space, such
        // as 1970-01-02, is compared with today's date in GMT+8.
        if (timeStamp != 0) {
            String lastTime = dateChange(timeStamp);
            String[] dateAndTime = lastTime.split(" ");
          if (!TextUtils.isEmpty(lastTime)  && nowDay().equals(dateAndTime[0])) {
                sameDay = true;
            }
        }
        return sameDay;
    }

    public static String unixTimeString(){
        try {
            return System.currentTimeMillis() / 1000+"";
        } catch (Exception e) {
            e.printStackTrace();
            HmLogUtils.e("TimeUtil unixTime, " + e.getMessage());
            return 19970701+"";
        }
    }


    public static String now() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M-%S");
    }

    public static String nowYYDDMM() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d %H:%M:%S");
    }

    public static String nowMinute() {
        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H-%M");
    }

    public static String nowHour() {

        Time t = new Time("GMT+8");
        t.setToNow();
        return t.format("%Y-%m-%d-%H");
    }

}
