/*
 * Builds a device profile as a flat map for callers of the singleton. The host lifecycle drives
 * it. onCreate caches the context, the web user agent, the root flag and the inner IP, and starts
 * an asynchronous OAID lookup. It then starts a DynamicInfo, which tracks battery and sensor
 * readings until onDestroy stops it. getCommonDeviceData mixes these cached values with fresh
 * StaticInfo and DeviceStatus reads, so onCreate must run first. The SDK version and virtual code
 * come from the append setters, or failing that from a registered IDeviceNeed.
 */
package com.seldalor.common_device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.seldalor.base_api.base.common.AbsBaseLifeCycle;
import com.seldalor.base_api.device.IDeviceNeed;
import com.seldalor.base_api.device.IDeviceProvider;
import com.seldalor.common_device.common.DeviceStatus;
import com.seldalor.common_device.common.DynamicInfo;
import com.seldalor.common_device.common.OaidManage;
import com.seldalor.common_device.interfaces.IOaidCallback;
import com.seldalor.common_device.logic.StaticInfo;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

public class DeviceInfo extends AbsBaseLifeCycle implements IDeviceProvider {
    /**
     * Created lazily by getInstance; init does nothing unless this is already set.
     */
    private static DeviceInfo sInstance;
    private String mWebUserAgent = "";
    private Context mContext;
    private int mIsRoot = 0;
    private String mInnerIp = "";
    /**
     * Empty until the OAID callback fires, and stays empty if the lookup fails or never runs.
     */
    private String mOaid = "";
    private String mVirtualCode = "";
    public String mSdkVersion = "";
    private IDeviceNeed mDeviceProvider;
    private DynamicInfo mDynamicInfo;

    /**
     * Fills the cached fields only when getInstance has already created the singleton; otherwise
     * it returns null and every field keeps its default. The WebView is built on the application
     * context only to read its user agent string. The OAID arrives later through the callback, so
     * reading it right after init may still give an empty string.
     */
    private DeviceInfo init(Context context) {
        if (sInstance != null) {
            mContext = context.getApplicationContext();
            mWebUserAgent = new WebView(mContext).getSettings().getUserAgentString();
            mIsRoot = StaticInfo.isRoot();
            mInnerIp = StaticInfo.getInnerIp();
            OaidManage.initOaid(mContext, new IOaidCallback() {
                @Override
                public void onOaidCallback(String oaid) {
                    mOaid = oaid;
                }
            });
            return sInstance;
        }
        return null;
    }

    @Override
    public void onCreate(Activity activity) {
        // The null result of init is ignored; the DynamicInfo below is created either way.
        init(activity);
        // Each onCreate builds a fresh DynamicInfo, and onDestroy stops only the one currently
        // held.
        mDynamicInfo = new DynamicInfo();
        mDynamicInfo.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Covers onDestroy arriving without a prior onCreate.
        if (mDynamicInfo != null) {
            mDynamicInfo.onDestroy();
        }
    }


    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /**
     * Rebuilds the map on each call and reads mContext and mDynamicInfo directly, so onCreate must
     * have run. Screen size and OS level are turned into strings by concatenation, while charge,
     * usb and is_root stay Integer. For example, a 1080x2340 screen gives screen_width "1080" and
     * screen_height "2340".
     */
    public HashMap<String, Object> getCommonDeviceData() {

        HashMap<String, Object> maps = new HashMap<>();

        maps.put("screen_height", "" + StaticInfo.getDisplay(mContext).y);
        maps.put("screen_width", "" + StaticInfo.getDisplay(mContext).x);
        maps.put("device_id", StaticInfo.getDeviceUUID(mContext));
        maps.put("android_imei", StaticInfo.getIMEI(mContext));
        // The advertising id and the iOS IDFA keys are always sent as empty strings.
        maps.put("android_adv_id", "");
        maps.put("android_id", StaticInfo.getAndroidId(mContext));
        maps.put("device_name", StaticInfo.getDeviceName());
        maps.put("os_ver", "" + Build.VERSION.SDK_INT);
        maps.put("sdk_ver", getSdkVersion());
        maps.put("package_name", mContext.getPackageName());
        maps.put("os_type", "android");
        maps.put("net_type", NetworkUtils.getCurrentNetworkType(mContext));
        maps.put("user_agent", "" + mWebUserAgent);
        maps.put("imsi", StaticInfo.getIMSI(mContext));
        maps.put("model", "" + StaticInfo.getDeviceModel());
        maps.put("brand", "" + StaticInfo.getDiviceBrand());
        maps.put("wifi_name", StaticInfo.getWifiName(mContext));
        maps.put("bluetooth", StaticInfo.getBlueToothAddr(mContext));
        maps.put("mac", StaticInfo.getMacAddr(mContext));
        // Battery and both sensor entries are the latest values DynamicInfo has received, not
        // fresh readings.
        maps.put("battery_level", getBatteryLevel());
        maps.put("screen_brightness", StaticInfo.getScreenBrightness(mContext));
        maps.put("android_imei2", StaticInfo.getImei2(mContext));
        maps.put("charge", DeviceStatus.isCharge(mContext));
        maps.put("usb", DeviceStatus.isOpenUsb(mContext));
        maps.put("baseband", DeviceStatus.getBaseBrand(mContext));
        maps.put("gravity_sensor", mDynamicInfo.mAccelerometeSensor);
        maps.put("ios_idfa", "");
        maps.put("cpu_type", StaticInfo.getCpuType());
        maps.put("inner_ip", mInnerIp);
        maps.put("is_root", mIsRoot);
        maps.put("orientation_sensor", mDynamicInfo.mOrientationSensor);
        maps.put("virtual_code", getVirtualCode());
        // Returns whatever the asynchronous OAID callback has stored so far.
        maps.put("oaid", getOaid(mContext));
        maps.put("is_light_sensor", StaticInfo.notHasLightSensorManager(mContext));
        maps.put("language", Locale.getDefault().getLanguage());
        HmLogUtils.d("设备信息" + maps.toString());
        return maps;
    }

    /**
     * Setters return this for chaining. A non-empty value set here takes precedence over the
     * registered provider.
     */
    public DeviceInfo appendSdkVersion(String sdkVersion) {
        this.mSdkVersion = sdkVersion;
        return this;
    }

    public DeviceInfo appendVirtualCode(String virtualCode) {
        this.mVirtualCode = virtualCode;
        return this;
    }

    /**
     * Returns the cached code if it is non-empty; otherwise it asks the registered provider and
     * caches the answer. With no provider it returns the empty default. An empty answer counts as
     * missing, so the provider is asked again on the next call.
     */
    public String getVirtualCode() {
        if (!TextUtils.isEmpty(mVirtualCode)) {
            return mVirtualCode;
        } else {
            if (mDeviceProvider != null) {
                mVirtualCode = mDeviceProvider.getVirtualCode();
            }
            return mVirtualCode;
        }
    }


    /**
     * Same lookup order as getVirtualCode: the explicit value first, then the provider.
     */
    public String getSdkVersion() {
        if (!TextUtils.isEmpty(mSdkVersion)) {
            return mSdkVersion;
        } else {
            if (mDeviceProvider != null) {
                mSdkVersion = mDeviceProvider.getSdkVersion();
            }
            return mSdkVersion;
        }
    }

    public String getBatteryLevel() {
        // The raw level is turned into a string, e.g. 57 becomes "57". It reads "0" until a
        // nonzero level arrives.
        return "" + mDynamicInfo.mBatteryLevel;
    }

    /**
     * The context argument is not used.
     */
    public String getOaid(Context context) {
        return mOaid;
    }

    @Override
    public void registerDeviceProvider(IDeviceNeed deviceNeed) {
        // A later registration replaces the earlier one; values already cached are kept.
        mDeviceProvider = deviceNeed;
    }
}
