/*
 * Keeps all SDK preferences in one private file. put and get store primitive types natively and
 * any other object as Gson JSON. Remembered accounts and phone logins are JSON arrays, rewritten
 * whole under the class lock with the newest entry first. The crash error log is written
 * synchronously and deleted when it is read.
 */
package com.peltetra.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.soldano.common.Constant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK 本地存储（SharedPreferences），非基本类型以 Gson 字符串保存
 */
public class SPUtils {

    /**
     * Every key in this class, and in callers using put and get, shares this one file.
     */
    private static final String FILE_NAME = "ry_sdk_data";
    private static final String KEY_USER_LIST = "user_list";
    private static final String KEY_PHONE_LIST = "phone_list";
    private static final String KEY_SDK_ERROR = "sdk_error";
    /**
     * A single Gson instance is shared; Gson is thread-safe once built.
     */
    private static final Gson GSON = new Gson();

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** String、Boolean、Integer、Long、Float 按类型保存，其它对象转为 Gson 字符串；null 删除该项 */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // A null value removes the key, so later reads return their default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other object, such as a List, is stored as a JSON string. It is read back with
            // the Class overload or with getList.
            editor.putString(key, GSON.toJson(value));
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a get right
        // after put sees the new value.
        editor.apply();
    }

    /** 按默认值的类型读取，未保存时返回默认值 */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default value's type chooses the getter. Reading a key stored under another type
        // makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // String, null and any other default fall through to getString, with a non-String default
        // passed as its toString.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /** 读取 Gson 保存的对象，没有或无法解析时返回 null */
    public static <T> T get(Context context, String key, Class<T> clazz) {
        String json = sp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON makes fromJson throw; that exception is caught below and null is
            // returned.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.e("SPUtils", "parse " + key + " fail: " + e);
            return null;
        }
    }

    public static <T> T get(Context context, String key, Class<T> clazz, T defaultValue) {
        T value = get(context, key, clazz);
        // Missing and unparsable values both fall back to the default.
        return value == null ? defaultValue : value;
    }

    /** 记住上次登录的账号和登录方式 */
    public static void putLastUser(Context context, int loginType, String username) {
        put(context, Constant.SP_LAST_USER, username);
        // loginType is boxed to Integer, so it is stored with putInt.
        put(context, Constant.SP_LAST_LOGIN_TYPE, loginType);
    }

    /** 记住账号密码，最新的在最前，同一账号只保留一条 */
    public static synchronized void putUserToList(Context context, String account, String pwd, boolean isTemp) {
        // Removing the account first keeps one entry per account. The nested call takes the same
        // class lock again, which Java allows.
        removeUserFromList(context, account);
        List<UserInfoBean> list = getList(context, KEY_USER_LIST);
        UserInfoBean bean = new UserInfoBean();
        bean.setAccount(account);
        bean.setUpwd(pwd);
        bean.setIstemp(isTemp);
        // Index 0 holds the newest entry. Saving b into [a, b] gives [b, a].
        list.add(0, bean);
        // The whole list is re-serialized on every save, with the password stored as given.
        put(context, KEY_USER_LIST, list);
    }

    public static List<UserInfoBean> getUserToList(Context context) {
        return getList(context, KEY_USER_LIST);
    }

    /** 从记住的账号中删除该账号 */
    public static synchronized void removeUserFromList(Context context, String account) {
        List<UserInfoBean> list = getList(context, KEY_USER_LIST);
        for (Iterator<UserInfoBean> it = list.iterator(); it.hasNext(); ) {
            // A null account matches nothing, but the list is still written back.
            if (account != null && account.equals(it.next().getAccount())) {
                it.remove();
            }
        }
        put(context, KEY_USER_LIST, list);
    }

    /** 记住手机号登录（手机号和 token），最新的在最前，同一手机号只保留一条 */
    public static synchronized void putPhoneToList(Context context, String phone, String token) {
        List<UserInfoBean> list = getList(context, KEY_PHONE_LIST);
        for (Iterator<UserInfoBean> it = list.iterator(); it.hasNext(); ) {
            // The same deduplication as for accounts, keyed by phone number.
            if (phone != null && phone.equals(it.next().getPhone())) {
                it.remove();
            }
        }
        UserInfoBean bean = new UserInfoBean();
        bean.setPhone(phone);
        bean.setToken(token);
        list.add(0, bean);
        put(context, KEY_PHONE_LIST, list);
    }

    public static List<UserInfoBean> getPhoneFromList(Context context) {
        return getList(context, KEY_PHONE_LIST);
    }

    public static void clearPhoneList(Context context) {
        // A null value removes the key, so getPhoneFromList returns an empty list afterwards.
        put(context, KEY_PHONE_LIST, null);
    }

    private static List<UserInfoBean> getList(Context context, String key) {
        String json = sp(context).getString(key, null);
        List<UserInfoBean> list = null;
        if (json != null) {
            try {
                // The TypeToken carries the element type; without it Gson would build maps instead
                // of UserInfoBean objects.
                list = GSON.fromJson(json, new TypeToken<ArrayList<UserInfoBean>>() {
                }.getType());
            } catch (Exception e) {
                LogUtil.e("SPUtils", "parse " + key + " fail: " + e);
            }
        }
        // Never returns null: a missing or unparsable value gives a new empty list.
        return list == null ? new ArrayList<UserInfoBean>() : list;
    }

    /** 保存 SDK 错误日志（崩溃时调用，同步写入） */
    public static void putSdkError(Context context, RequestParams params) {
        // commit writes to disk before returning. This matters because the process may end right
        // after a crash, and a pending apply could be lost.
        sp(context).edit().putString(KEY_SDK_ERROR, GSON.toJson(params)).commit();
    }

    /** 取出本地保存的 SDK 错误日志（取出后删除），没有时返回 null */
    public static synchronized RequestParams getSdkError(Context context) {
        // Reading and then removing means each saved log is returned once. The lock stops two
        // callers of this method from both getting it.
        RequestParams params = get(context, KEY_SDK_ERROR, RequestParams.class);
        if (params != null) {
            put(context, KEY_SDK_ERROR, null);
        }
        return params;
    }
}
