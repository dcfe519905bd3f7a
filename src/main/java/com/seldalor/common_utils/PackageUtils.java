/*
 * Reads the app's label and version name through the PackageManager. A null context or a failed
 * lookup gives an empty string.
 */
package com.seldalor.common_utils;

import android.content.Context;

public class PackageUtils {
    public static String getAppName(Context context) {
        try {
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, so it is mapped to "".
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
