/*
 * Assembles a HashMap of debug values from the context, SdkUtils, PackageUtils, BaseSdkInfo and
 * Build.
 */
package com.seldalor.http_common.utils;

import android.content.Context;
import android.os.Build;

import com.seldalor.common_utils.PackageUtils;
import com.seldalor.common_utils.SdkUtils;
import com.seldalor.dlhm_base.BaseSdkInfo;

import java.util.HashMap;

public class ParamsUtils {
    /**
     * 页面 getDebugInfo 的调试信息：包、游戏、SDK 与系统版本
     */
    public static HashMap<String, Object> getDebugInfo(Context context) {
        HashMap<String, Object> info = new HashMap<>();
        // With a null context, package_name and game_ver become "" and game_id becomes null from
        // SdkUtils.getAppId.
        info.put("package_name", context == null ? "" : context.getPackageName());
        info.put("game_id", SdkUtils.getAppId(context));
        info.put("game_ver", PackageUtils.getVersionName(context));
        info.put("sdk_ver", BaseSdkInfo.getInstance().getSdkVersion());
        // Stored as a String, so API level 30 becomes "30", not the Integer 30.
        info.put("os_ver", "" + Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        return info;
    }
}
