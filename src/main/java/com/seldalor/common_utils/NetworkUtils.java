/*
 * Classifies the current connection as a short label from ConnectivityManager's active NetworkInfo
 * and, for mobile networks, its subtype.
 */
package com.seldalor.common_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    /**
     * wifi / 2g / 3g / 4g / 5g / none，取不到时 unknown
     */
    public static String getCurrentNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any Wi-Fi connection returns wifi before the subtype is checked.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            // The subtype is a TelephonyManager network type. The five listed 2G types map to 2g,
            // LTE to 4g and NR to 5g. Every other value, including UMTS and HSPA, falls to the
            // default of 3g.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4g";
                // NETWORK_TYPE_NR is a compile-time constant and is inlined, so the case compiles
                // and simply never matches on releases that do not report it.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5g";
                default:
                    return "3g";
            }
        } catch (Exception e) {
            // A failed lookup, such as a null context, reports unknown.
            return "unknown";
        }
    }
}
