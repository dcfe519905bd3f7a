/*
 * Returns the device MAC address. It prefers a value cached through SPUtils, and otherwise reads
 * the address from the wlan0 network interface and caches the result.
 */
package com.peltetra.utils;

import android.content.Context;
import android.text.TextUtils;

import com.peltetra.means.SPUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfoUtils {

    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * 设备 MAC 地址，读到后缓存在 ry_mac_address；读不到时返回 02:00:00:00:00:00
     */
    public static String getMacAddress(Context context) {
        String mac = (String) SPUtils.get(context, "ry_mac_address", "");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, in any letter case, is read, and other
                // interfaces are skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    // A wlan0 with no hardware address ends the search, and the default is
                    // returned without being cached, so the next call probes again.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format("%02X:", b));
                }
                // Bytes 1A 2B 3C become 1A:2B:3C: after the loop, and dropping the last character
                // removes the trailing colon.
                mac = sb.substring(0, sb.length() - 1);
                SPUtils.put(context, "ry_mac_address", mac);
                return mac;
            }
        } catch (Exception e) {
            LogUtil.e("getMacAddress: " + e.getMessage());
        }
        return DEFAULT_MAC;
    }
}
