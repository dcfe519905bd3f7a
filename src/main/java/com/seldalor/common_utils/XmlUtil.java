/*
 * Reads values from the application's manifest meta-data. The typed getters share getValue, which
 * reads a Bundle fetched once through PackageManager and kept in a static field. getXmlTagWithKey
 * instead queries PackageManager on every call and returns text.
 */
package com.seldalor.common_utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XmlUtil {
    /**
     * Stays null after a failed lookup, so the next call tries again.
     */
    private static Bundle metaData;


    public static String getStringValue(Context context, String key){
        Object value = getValue(context, key);
        return value != null?String.valueOf(value):null;
    }

    public static boolean getBooleanValue(Context context, String key){
        Object value = getValue(context, key);
        // A present value must be stored as a Boolean here, and as an Integer in getIntValue, or
        // the cast throws ClassCastException. An absent key gives false or the default.
        return value != null?((Boolean)value).booleanValue():false;
    }

    public static int getIntValue(Context context, String key, int defaultValue){
        Object value = getValue(context, key);
        return value != null?((Integer)value).intValue():defaultValue;
    }

    private static Object getValue(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return metaData != null? metaData.get(key): null;
    }

    private static Bundle getMetaData(Context context) {
        if(metaData != null) {
            return metaData;
        } else {
            ApplicationInfo appInfo;
            try {
                // Without PackageManager.GET_META_DATA, metaData is null.
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            return metaData;
        }
    }

    public static String getXmlTagWithKey(Context ctx, String key){
        String result = "";
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key or a failed lookup leaves the result as the empty string rather than
            // null.
            if(info.metaData != null && info.metaData.get(key) != null) {
                result = info.metaData.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HmLogUtils.d("getXmlTagWithKey " + result);
        return result;
    }
}
