/*
 * Static helpers that read device identifiers and properties from the Android framework and Java
 * networking APIs. The methods are independent and keep no state of their own; only getDeviceUUID
 * persists anything, storing a generated value through PreferenceUtil. Reads of the IMEI and IMSI
 * first check READ_PHONE_STATE. Methods that touch system services or network interfaces catch
 * failures and return "" or a fixed number, while the simple Build readers and getDisplay do not
 * catch.
 */
package com.seldalor.common_device.logic;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.seldalor.common_utils.PreferenceUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备的静态信息；取不到（无权限、无硬件）时返回空串，不抛异常
 */
public class StaticInfo {
    /**
     * Preference key for the generated UUID; changing it makes every existing install generate a
     * new UUID.
     */
    private static final String DEVICE_UUID_KEY = "dlhm_device_uuid";

    /**
     * 1 已 root，0 未 root
     */
    public static int isRoot() {
        // Returns 1 as soon as any of these five paths exists; it only checks that a file is
        // present, not that it can run.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 本机局域网 IPv4 地址
     */
    public static String getInnerIp() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order, so with several
            // interfaces up the result depends on that order. IPv6 addresses are skipped.
            // getNetworkInterfaces can return null, and the resulting NullPointerException is
            // caught and gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Point getDisplay(Context context) {
        // A null context yields a Point of (0, 0) instead of throwing.
        if (context == null) {
            return new Point();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 首次生成后保存，之后不变
     */
    public static String getDeviceUUID(Context context) {
        // PreferenceUtil.getString returns "" for a missing key or a null context, so an empty
        // value means nothing is stored yet.
        String uuid = PreferenceUtil.getString(context, DEVICE_UUID_KEY);
        if (uuid.isEmpty()) {
            // With a null context, putString stores nothing, so each call returns a different
            // random UUID.
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.putString(context, DEVICE_UUID_KEY, uuid);
        }
        return uuid;
    }

    public static String getIMEI(Context context) {
        return getImei(context, 0);
    }

    public static String getImei2(Context context) {
        return getImei(context, 1);
    }

    private static String getImei(Context context, int slot) {
        try {
            // A null context throws inside hasPhonePermission; that is caught and gives "".
            if (hasPhonePermission(context)) {
                // getImei(slot) exists only from API 26. Catching Throwable also covers the
                // NoSuchMethodError it raises on older devices. On recent releases ordinary apps
                // get a SecurityException, which also ends as "".
                String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(slot);
                return imei == null ? "" : imei;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIMSI(Context context) {
        try {
            if (hasPhonePermission(context)) {
                // Ordinary apps get a SecurityException here on recent releases, even with the
                // permission granted; the catch turns that into "".
                String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
                return imsi == null ? "" : imsi;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static boolean hasPhonePermission(Context context) {
        // A null context throws NullPointerException here; both callers catch it.
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getAndroidId(Context context) {
        try {
            // A null context or a missing setting both give "".
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDiviceBrand() {
        return Build.BRAND;
    }

    public static String getWifiName(Context context) {
        try {
            // Taken from the application context, because a Wi-Fi manager obtained from an
            // Activity context can hold on to that Activity.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ssid = wm.getConnectionInfo().getSSID();
            // getSSID wraps names in double quotes: a network named Home arrives as "Home" with
            // quotes and leaves as Home.
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBlueToothAddr(Context context) {
        try {
            // getDefaultAdapter returns null on devices without Bluetooth; the resulting
            // NullPointerException is caught and gives "".
            String addr = BluetoothAdapter.getDefaultAdapter().getAddress();
            return addr == null ? "" : addr;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wlan0 的硬件地址
     */
    public static String getMacAddr(Context context) {
        try {
            // Only the interface named wlan0 is read; a missing interface or a null hardware
            // address gives "".
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, with a
                // colon before every byte but the first. For example, bytes 0x0A and 0xFF give
                // 0a:ff.
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static Object getScreenBrightness(Context context) {
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent.
            // The catch then returns Integer 0, so callers always get a boxed Integer.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getCpuType() {
        // The first supported ABI is the device's preferred one, for example arm64-v8a; an empty
        // array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * 1 没有光线传感器，0 有
     */
    public static Object notHasLightSensorManager(Context context) {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // A failed lookup, such as a null context, counts as having no sensor and returns 1.
            return sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null ? 1 : 0;
        } catch (Exception e) {
            return 1;
        }
    }
}
