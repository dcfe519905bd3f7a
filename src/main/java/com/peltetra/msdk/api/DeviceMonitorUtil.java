/*
 * Keeps a JSON array of the uids seen on this device in private preferences and mirrors it into
 * RyLoginPresenter.deviceUidList. Each call adds the given uid once and replaces the stored idfa.
 */
package com.peltetra.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.calleVik.view.presenter.RyLoginPresenter;
import com.peltetra.utils.LogUtil;

import org.json.JSONArray;

/**
 * 记录在本设备上注册/登录过的uid
 */
public class DeviceMonitorUtil {
    private static final String SP_NAME = "ry_device_monitor";

    public static void recordDevice(Context context, String uid, String idfa) {
        try {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            JSONArray uids = new JSONArray(sp.getString("uids", "[]"));
            // The shared list is cleared and rebuilt from storage on each call, so it matches the
            // stored array before the new uid is checked.
            RyLoginPresenter.deviceUidList.clear();
            for (int i = 0; i < uids.length(); i++) {
                RyLoginPresenter.deviceUidList.add(uids.getString(i));
            }
            // A uid that is already present is not appended again: stored [a, b] with uid b stays
            // [a, b].
            if (!RyLoginPresenter.deviceUidList.contains(uid)) {
                RyLoginPresenter.deviceUidList.add(uid);
                uids.put(uid);
            }
            sp.edit().putString("uids", uids.toString()).putString("idfa", idfa).apply();
            LogUtil.d("记录注册设备：" + RyLoginPresenter.deviceUidList);
        } catch (Exception e) {
            // Any failure, such as unparsable stored JSON, is only logged; the preferences are not
            // written in that case.
            LogUtil.e("DeviceMonitorUtil", "recordDevice", e);
        }
    }
}
