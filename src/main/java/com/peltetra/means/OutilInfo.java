/*
 * Collects device and environment details as strings: local IPv4 address, Android ID, app and SDK
 * versions, OS version, model, screen size, carrier name and network class, plus advertising ID
 * and IMEI. Values sit in private static fields. Some getters compute once and then return the
 * stored value, others recompute on every call, and the setters replace stored values until a
 * recomputing getter overwrites them. setImeiOrOaid drives identifier collection: it starts the
 * advertising-ID lookup through OaIdHelper at once, then three seconds later on the main thread
 * may request the phone-state permission or read the IMEI. Found identifiers go to GameInfo and
 * are saved through SPUtils under ry_ keys.
 */
package com.peltetra.means;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.peltetra.utils.LogUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class OutilInfo {

    /**
     * Last address found; returned unchanged when a scan finds none or fails, so it starts empty
     * and then keeps the previous result.
     */
    private static String zsip = "";
    private static String zsgameversion = "";
    private static String zssdkversion = "";
    private static String androidId = "";
    /**
     * Stays android unless setZsSystemType replaces it; devType below works the same way.
     */
    private static String os = "android";
    private static String osVer = "";
    private static String dev = "";
    private static String devType = "android";
    private static String screen = "";
    private static String nm = "";
    private static String mno = "";

    private String mImei; //设备唯一编号

    public static String getZsip() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        zsip = inetAddress.getHostAddress();
                        return zsip;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return zsip;

    }

    public static String getZsAndroidId() {
        return androidId;
    }

    public static void setZsAndroidId(String androidId) {
        OutilInfo.androidId = androidId;
    }

    public static void  setZsAndroidId(Context context) {
        // A stored value takes priority, so the ID read once from Settings.Secure is reused on
        // later runs.
        androidId = (String) SPUtils.get(context, "ry_android_id", "");
        if (androidId.isEmpty()) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            SPUtils.put(context, "ry_android_id", androidId);
        }
    }


    public static String getZsGameVersion(Context context) {
        try {
            zsgameversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return zsgameversion;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure a fixed message is returned instead of a version, and zsgameversion keeps
            // its last value.
            return "未检测到游戏版本";
        }
    }

    public static String getZsGameVercode(Context context) {
        try {
            // Concatenating with an empty string turns the int versionCode into decimal text;
            // failures return 999999.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "999999";
        }
    }

    public static String getZsSdkVersion() {
        zssdkversion = GameInfo.getInstance().getVersion();
        return zssdkversion;
    }

    public static String getZsSystemType() {
        return os;
    }

    public static void setZsSystemType(String osString) {
        os = osString;
    }

    public static String getZsSystemVersion() {
        // The assignment stores and returns the current release on each call, so a value from
        // setZsSystemVersion lasts only until the next get.
        return osVer = Build.VERSION.RELEASE;
    }

    public static void setZsSystemVersion(String osVersion) {
        osVer = osVersion;
    }

    public static String getZsDev() {
        if (!dev.isEmpty()) {
            return dev;
        }
        // Only spaces in the model are replaced: manufacturer Acme with model Phone 5 Pro gives
        // Acme-Phone-5-Pro.
        dev = Build.MANUFACTURER + "-" + Build.MODEL.replace(" ", "-");
        // Case-sensitive: a lowercase unknown anywhere in the combined text collapses the whole
        // value to unknown.
        if (dev.contains("unknown")) {
            dev = "unknown";
        }
        return dev;
    }

    public static void setZsDev(String dev) {
        OutilInfo.dev = dev;
    }

    public static String getZsDevType() {
        return devType;
    }

    public static void setZsDevType(String devType) {
        OutilInfo.devType = devType;
    }


    public static String getZsScreen(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Height comes first: 2400 high by 1080 wide gives 2400x1080, taken from the current
        // display metrics.
        screen = screenHeight + "x" + screenWidth;
        return screen;
    }

    public static void setZsScreen(String screen) {
        OutilInfo.screen = screen;
    }

    public static String getZsMno(Context context) {
        // Only a non-empty value is cached, so an empty result is retried on the next call.
        if (!mno.isEmpty()) {
            return mno;
        }
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager != null ? telManager.getSimOperator() : null;
        // A missing TelephonyManager gives null and an empty result. Otherwise the registered
        // network's operator name is used, and a failure leaves mno as it was.
        if (operator == null) {
            mno = "";
        } else {
            try {
                mno = telManager.getNetworkOperatorName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mno;
    }

    public static void setZsMno(String mno) {
        OutilInfo.mno = mno;
    }

    /**
     * Once a class is stored, it is returned without checking the connection again until setZsNm
     * changes it. No active network, or background data off, returns a fixed message that is not
     * stored. Any exception, including a missing TelephonyManager, returns an empty string.
     */
    public static String getNm(Context context) {
        try {
            if (!nm.isEmpty()) {
                return nm;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.getNetworkType();
            NetworkInfo info = null;
            if (connectivityManager != null) {
                info = connectivityManager.getActiveNetworkInfo();
            }
            if (info != null && connectivityManager.getBackgroundDataSetting()) {
                int type = info.getType();
                int subType = info.getSubtype();

                if (type == ConnectivityManager.TYPE_WIFI) {
                    nm = "wifi";
                    return nm;
                } else {
                    // Mobile connections are classed by subtype, e.g. 13 gives 4g and 20 gives 5g;
                    // the result is stored.
                    return nm = getNetworkClass(subType);
                }
            } else {
                return "没有网络";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void setZsNm(String nm) {
        OutilInfo.nm = nm;
    }

    public static final String NETWORK_CLASS_2_G = "2g";
    public static final String NETWORK_CLASS_3_G = "3g";
    public static final String NETWORK_CLASS_4_G = "4g";
    public static final String NETWORK_CLASS_5_G = "5g";
    public static String NETWORK_CLASS_UNKNOWN = "unknown";

    /**
     * Same numbers as the TelephonyManager network-type constants; getNetworkClass maps them to
     * the class strings above.
     */
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;
    public static final int NETWORK_TYPE_NR = 20;

    /**
     * Values not listed in a case, including 0 and any type with no constant here, return unknown.
     */
    public static String getNetworkClass(int networkType) {
        switch (networkType) {
            case NETWORK_TYPE_1xRTT:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_IDEN:
                return NETWORK_CLASS_2_G;
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_EVDO_0:
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_HSPAP:
            case NETWORK_TYPE_UMTS:
                return NETWORK_CLASS_3_G;
            case NETWORK_TYPE_LTE:
                return NETWORK_CLASS_4_G;
            case NETWORK_TYPE_NR:
                return NETWORK_CLASS_5_G;
            default:
                return NETWORK_CLASS_UNKNOWN;
        }
    }


    /**
     * 获取 OAID 和 IMEI
     * 先获取 OAID（优先使用 MSA SDK），延迟三秒后在 IMEI 仍为 0x00 且不跳过时获取 IMEI
     *
     * @param context
     */
    public static void setImeiOrOaid(final Context context, boolean skipImei) {
        // 先直接判断
        setOaId(context);
        // 然后延迟三秒再判断
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("setImei", GameInfo.getInstance().getImei());
                // The check runs three seconds after the advertising-ID lookup started. 0x00 in
                // GameInfo means no IMEI yet, and skipImei forces the skip either way.
                if (skipImei || !GameInfo.getInstance().getImei().equals("0x00")) {
                    LogUtil.d("splash IMEI skip：" + GameInfo.getInstance().getImei());
                } else {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Needs context to be an Activity or the cast throws. The answer goes to
                        // that activity's permission callback, and nothing here tries the read
                        // again after a grant.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_PHONE_STATE}, Constant.PERMISSION_REQUEST_READ_PHONE_STATE);
                    } else {
                        // Read only below Android 10, where getDeviceId is still available to
                        // ordinary apps; on newer versions nothing happens.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            try {
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                @SuppressLint("MissingPermission") String imei = telephonyManager.getDeviceId();
                                if (!TextUtils.isEmpty(imei)) {
                                    LogUtil.e("IMEI 不为空：" + imei);
                                    GameInfo.getInstance().setImei(imei);
                                    SPUtils.put(context, "ry_imei", imei);
                                } else {
                                    LogUtil.e("IMEI 为空");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }, 3000);
    }

    /**
     * Skips when GameInfo already holds a value other than 0x00. Each report overwrites the stored
     * ID, so the source that answers last wins.
     */
    private static void setOaId(final Context context) {
        String oaid = GameInfo.getInstance().getOaId();
        if (!oaid.equals("0x00")) {
            LogUtil.e("splash Oaid skip：" + oaid);
            return;
        }
        try {
            new OaIdHelper(new OaIdHelper.AppIdsUpdater() {
                @Override
                public void onIdsUpdate(String oaId) {
                    LogUtil.e("尝试使用 MSA SDK");
                    if (!TextUtils.isEmpty(oaId)) {
                        LogUtil.e("尝试获取 OAID：" + oaId);
                        GameInfo.getInstance().setOaId(oaId);
                        SPUtils.put(context, "ry_oaid", oaId);
                    } else {
                        // An empty ID falls back to a direct query of the com.huawei.hms client,
                        // run on whichever thread delivered the report.
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                            if (adInfo != null) {
                                String advertisingId = adInfo.getId();
                                LogUtil.e("尝试获取 OAID  2：" + advertisingId);
                                GameInfo.getInstance().setOaId(advertisingId);
                                SPUtils.put(context, "ry_oaid", advertisingId);
                            } else {
                                LogUtil.e("IMEI 及 OAID 相关标识都为空：0x00");
                            }

                        } catch (Exception e) {
                            LogUtil.e("IMEI 及 OAID 相关标识都为空：0x00");
                        }
                        LogUtil.e("IMEI 及 OAID 相关标识都为空：0x00");
                    }

                }
            }).getDeviceIds(context);
        } catch (Exception e) {
            // Covers helper construction and getDeviceIds; SDK start-up errors are already caught
            // inside getDeviceIds.
            LogUtil.e("getOaid", "IMEI Exception", e);
        }
    }

}
