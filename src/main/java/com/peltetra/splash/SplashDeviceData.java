package com.peltetra.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilInfo;
import com.peltetra.utils.DeviceInfoUtils;
import com.peltetra.utils.ToastUtils;

public class SplashDeviceData {

    private static final SplashDeviceData instance = new SplashDeviceData();

    public static SplashDeviceData get() {
        return instance;
    }

    /**
     * This default stays in place when the IP request fails or returns an empty body.
     */
    private String ip = "0.0.0.0";
    private String mno;
    private String androidId;
    private String netState;
    private String mac;
    private String screenSize = "";
    private String device;

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getOsId() {
        return 1;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public void setScreenSize(Context mcontext) {
        int widthPixels = mcontext.getResources().getDisplayMetrics().widthPixels;
        // The format is height x width, for example "2400x1080" for a screen 1080 pixels wide and
        // 2400 tall.
        screenSize = mcontext.getResources().getDisplayMetrics().heightPixels + "x" + widthPixels;
    }

    public String getMno() {
        return mno;
    }

    public void setMno(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service or an empty SIM operator, the value is "". Otherwise the
        // network operator name is used with #, ? and & percent-escaped so it fits in a query
        // string, for example "A&B" becomes "A%26B".
        if (telephonyManager == null || TextUtils.isEmpty(telephonyManager.getSimOperator())) {
            mno = "";
        } else {
            mno = telephonyManager.getNetworkOperatorName()
                    .replace("#", "%23")
                    .replace("?", "%3F")
                    .replace("&", "%26");
        }
    }

    public String getDevice() {
        return device;
    }

    public void setDevice() {
        // Example: manufacturer "Acme" and model "X 10" give "Acme-X-10". Any occurrence of the
        // lowercase text "unknown" turns the whole value into "unknown".
        String device = Build.MANUFACTURER + "-" + Build.MODEL.replace(" ", "-");
        if (device.contains("unknown")) {
            this.device = "unknown";
        } else {
            this.device = device;
        }
    }

    public String getDevType() {
        return "android";
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(Context context) {
        androidId = OutilInfo.getZsAndroidId();
    }

    public String getNetState() {
        return netState;
    }

    /**
     * If an exception occurs, including a null TelephonyManager, it is only printed, and netState
     * keeps its previous value, which is null on the first call.
     */
    public void setNetState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.getNetworkType();
            NetworkInfo activeNetworkInfo = null;
            if (cm != null) {
                activeNetworkInfo = cm.getActiveNetworkInfo();
            }
            // If there is no active network, or the background data setting is off, the value
            // becomes "没有网络".
            if ((activeNetworkInfo != null) && (cm.getBackgroundDataSetting())) {
                int type = activeNetworkInfo.getType();
                int subType = activeNetworkInfo.getSubtype();
                // Wi-Fi is checked by network type before the subtype. Any other type, such as
                // Ethernet, whose subtype matches none of the cases below becomes "unknown".
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netState = "wifi";
                    return;
                }
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信的3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        netState = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                    // IWLAN is counted as "4g".
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        netState = "4g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR: // 5G
                        netState = "5g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        netState = "2g";
                        break;
                    default:
                        netState = "unknown";
                }
            } else {
                netState = "没有网络";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getOs() {
        return "android";
    }

    public String getMac(Context mContext) {
        // The MAC address is looked up again on every call, and the field only keeps the latest
        // result.
        mac = DeviceInfoUtils.getMacAddress(mContext);
        return mac;
    }

    public void initDeviceData(final Context mContext, final SplashHandler.InitListener listener) {
        // A non-empty response body replaces ip. An error also shows a toast, but in all three
        // cases the listener still proceeds.
        new RequestManager(mContext).getWIFItimeip(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    ip = response;
                }
                listener.onSuccess();
            }

            @Override
            public void onRequestError(String response) {
                ToastUtils.showToast(mContext, "网络请求失败，请检查网络");
                listener.onSuccess();
            }

            @Override
            public void onRequestTimeout(String response) {
                listener.onSuccess();
            }
        }, false);

        // These setters run after the IP request has been issued. They do not wait for its
        // callback.
        setDevice();
        setAndroidId(mContext);
        setMno(mContext);
        setNetState(mContext);
        setScreenSize(mContext);
    }
}
