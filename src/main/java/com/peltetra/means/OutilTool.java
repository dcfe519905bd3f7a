/*
 * Collects SDK helpers, and the only shared state is top-activity tracking. getTopActivityInstance
 * reaches the process Application through reflection on ActivityThread. It registers
 * ActivityTracker there, which keeps the last resumed Activity in a weak reference. When nothing
 * is tracked yet, it falls back to scanning ActivityThread's own activity records. Other helpers
 * build the device-info JSON, store and read login data through SPUtils, generate random accounts
 * and passwords, RSA-encrypt passwords with the configured key, and URL-encode a Bundle.
 */
package com.peltetra.means;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.peltetra.msdk.api.UserInfo;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.Cipher;

public class OutilTool {

    /**
     * Holds 62 characters, with the 52 letters first, so nextInt(52) picks only letters.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The Application that ActivityTracker is registered on. A different one causes a fresh
     * registration; it is guarded by the synchronized getTopActivityInstance.
     */
    private static Application trackedApp;
    /**
     * Volatile, so a write from the lifecycle callback is visible to callers on any thread. The
     * weak reference lets a finished Activity be collected.
     */
    private static volatile WeakReference<Activity> topActivity = new WeakReference<>(null);

    /**
     * Returns 0 when the name does not exist for that type and package.
     */
    public static int getIdByName(String name, String type, String packageName, Context context) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getIdByName(String name, String type, Context context) {
        return getIdByName(name, type, context.getPackageName(), context);
    }

    /**
     * 公共设备信息 pdata（JSON），由当前 IP 和 SDK 版本生成
     */
    public static String addcommantinfo(Context context, String ip, String version) {
        JSONObject pdata = new JSONObject();
        try {
            pdata.put("os", OutilInfo.getZsSystemType());
            // Null ip and version become "" because JSONObject.put with a null value removes the
            // key instead of storing it.
            pdata.put("ip", ip == null ? "" : ip);
            pdata.put("appver", GameInfo.getInstance().getAppVersion(context));
            pdata.put("screen", OutilInfo.getZsScreen(context));
            pdata.put("osid", GameInfo.getInstance().getOsid());
            pdata.put("osver", OutilInfo.getZsSystemVersion());
            pdata.put("mno", OutilInfo.getZsMno(context));
            pdata.put("devtype", OutilInfo.getZsDevType());
            pdata.put("dev", OutilInfo.getZsDev());
            pdata.put("sdkver", version == null ? "" : version);
            pdata.put("did", OutilInfo.getZsAndroidId());
            pdata.put("nm", OutilInfo.getNm(context));
            pdata.put("idfa", GameInfo.getInstance().getIdfa());
        } catch (JSONException e) {
            // If a put fails, the error is logged and the fields already added are still returned.
            LogUtil.e("addcommantinfo", "pdata", e);
        }
        return pdata.toString();
    }

    /**
     * 当前显示的 Activity，可在任意线程调用，没有时返回 null
     */
    public static synchronized Activity getTopActivityInstance() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            // Registers the tracker the first time an Application is seen, and again whenever the
            // returned instance differs from the tracked one.
            Application app = (Application) threadClass.getMethod("currentApplication").invoke(null);
            if (app != null && app != trackedApp) {
                trackedApp = app;
                // Clears the tracked Activity so that one from the previous Application is not
                // returned.
                topActivity = new WeakReference<>(null);
                app.registerActivityLifecycleCallbacks(new ActivityTracker());
            }
            // This holds the last resumed Activity until that Activity is destroyed, so it can
            // also be returned while stopped in the background.
            Activity activity = topActivity.get();
            if (activity != null) {
                return activity;
            }
            // 跟踪开始前已显示的页面：从 ActivityThread 的记录中找未暂停的 Activity
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            // ActivityThread keeps its records in this map; each record has "paused" and
            // "activity" fields.
            Map<?, ?> records = (Map<?, ?>) getField(thread, "mActivities");
            for (Object record : records.values()) {
                // Returns the first unpaused record in map iteration order. If none is unpaused,
                // the method ends up returning null.
                if (!(Boolean) getField(record, "paused")) {
                    return (Activity) getField(record, "activity");
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or a changed type, is logged and the
            // result is null.
            LogUtil.e("getTopActivityInstance: " + e);
        }
        return null;
    }

    /**
     * getDeclaredField searches only the object's exact runtime class, not its superclasses. A
     * missing field throws, and the caller catches it.
     */
    private static Object getField(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Only resume and destroy affect the tracked Activity; the other callbacks are empty.
     */
    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed Activity is the one held, so destroying a background
            // Activity keeps the current one.
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** 可用内存（MB） */
    public static int getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Converts bytes to whole megabytes by long division before the cast. For example,
        // 1,610,612,736 bytes gives 1536.
        return (int) (info.availMem / (1024 * 1024));
    }

    /** Map 转 JSON 文本，嵌套的 Map 转为 JSON 对象 */
    public static String mapToJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /** 保存当前登录信息，getUserInfo 读取 */
    public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
        // Nulls are stored as "" so getUserInfo's emptiness check treats them as absent.
        SPUtils.put(context, Constant.SP_LOGIN_TYPE, type == null ? "" : type);
        SPUtils.put(context, Constant.SP_UID, uid == null ? "" : uid);
        SPUtils.put(context, Constant.SP_TOKEN, token == null ? "" : token);
        SPUtils.put(context, Constant.SP_ACCOUNT, account == null ? "" : account);
    }

    /** 本地保存的登录信息，没有 uid 或 token 时返回 null */
    public static UserInfo getUserInfo(Context context) {
        String uid = (String) SPUtils.get(context, Constant.SP_UID, "");
        String token = (String) SPUtils.get(context, Constant.SP_TOKEN, "");
        // If either value is empty, a half-saved login counts as no login.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new UserInfo((String) SPUtils.get(context, Constant.SP_LOGIN_TYPE, ""), uid, token,
                (String) SPUtils.get(context, Constant.SP_ACCOUNT, ""));
    }

    /** 系统生成的密码（8 位字母数字） */
    public static String getSystemPwd() {
        return randomAlphanumeric(8);
    }

    /** 系统生成的账号（字母开头共 10 位，不会是手机号） */
    public static String getSystemAccount() {
        // One letter from the first 52 characters plus nine from all 62 gives 10 characters. A
        // leading letter rules out an all-digit phone number.
        return CHARS.charAt(new SecureRandom().nextInt(52)) + randomAlphanumeric(9);
    }

    private static String randomAlphanumeric(int count) {
        // Uses a new SecureRandom on each call; no generator state is shared between calls.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 密码用公钥加密后上传：RSA/ECB/PKCS1Padding，公钥为多渠道配置 unionkey（X.509，Base64），结果 Base64
     */
    public static String encryptByPublic(String plain) {
        // Null or empty input returns "" before the key is read.
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // The key is read on every call. A missing key decodes to empty bytes, generatePublic
            // throws, and the result is "".
            String key = MultiConfigHelper.getMultiFile(null).getProperty(Constant.RM_UNION_KEY, "");
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 v1.5 padding limits input to key bytes minus 11, for example 245 bytes with a
            // 2048-bit key; longer input throws and returns "". NO_WRAP keeps the Base64 output on
            // one line.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("encryptByPublic", "encrypt fail", e);
            return "";
        }
    }

    public static void showTost_zs(Context context, String msg) {
        ToastUtils.showToast(context, msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Guards against a missing ConnectivityManager, so that case reports no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Bundle 转 k1=v1&k2=v2，值做 URL 编码 */
    public static String encodeUrl(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Null values are skipped entirely and add no separator.
                if (value == null) {
                    continue;
                }
                // Adds '&' only between pairs, never at the start or end.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                // Keys and values are form-encoded, so "a b" becomes "a+b" and "&" becomes "%26".
                sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
        } catch (Exception e) {
            // If encoding fails, the pairs already appended are returned.
            LogUtil.e("encodeUrl", "encode fail", e);
        }
        return sb.toString();
    }

    public static boolean isPortrait(Context context) {
        // Square or undefined orientation counts as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
