/*
 * Stores the server's anti-addiction limits for a user at login, then counts minutes played to
 * decide when to block play, driven by a once-a-minute call. recordGameLimitInfo resets the minute
 * counter and the shown flag, and may show a dialog at once. updateOnlineTime reads back the same
 * preferences file, so it does nothing until a login has recorded limits for the current uid.
 */
package com.peltetra.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calleVik.view.com.RyGameTimeLimitDialog;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷游戏时长统计
 * 登录时记录服务器下发的限制（realnamelimit3）到SP "game_time_data_"+uid：
 * age_certification 0未实名 1未成年 2不受限；remaining_time 今日剩余分钟数（-1不限）；
 * tourist_pay_type 支付限制类型；game_time_limit_alert_message / game_time_limit_unauthorized_message 提示语
 */
public class GameTimeStatisticUtil {
    /**
     * Set from tourist_pay_type at each login, and 0 when that field is absent.
     */
    public static int antiAddictionPayType = 0;
    // 本次登录是否已弹出时长用尽的提示
    private static boolean limitShown = false;

    public static void recordGameLimitInfo(JSONObject realNameLimitInfo, int isNew, String uid, Context context, RequestManager requestManager) {
        try {
            // The login flag is written into the caller's JSON object as well as into the
            // preferences.
            realNameLimitInfo.put("is_new", isNew);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("防沉迷限制信息：" + realNameLimitInfo);
        antiAddictionPayType = realNameLimitInfo.optInt("tourist_pay_type");
        int age = realNameLimitInfo.optInt("age_certification", 2);
        int remaining = realNameLimitInfo.optInt("remaining_time", -1);
        SharedPreferences.Editor editor = getSp(context, uid).edit()
                .putInt("is_new", isNew)
                .putInt("age_certification", age)
                .putInt("remaining_time", remaining)
                .putInt("online_time", 0);
        // Both message keys follow the latest login: present ones are saved, and missing ones are
        // removed so an old message does not linger.
        String[] keys = {"game_time_limit_alert_message", "game_time_limit_unauthorized_message"};
        for (String key : keys) {
            if (realNameLimitInfo.has(key)) {
                editor.putString(key, realNameLimitInfo.optString(key));
            } else {
                editor.remove(key);
            }
        }
        editor.apply();
        // Reset so that a limit reached in this session can show its dialog once.
        limitShown = false;
        if (isLimited(age, remaining)) {
            // Example: age 1 with remaining 0 blocks play at login; age 0 with remaining 30 shows
            // a 30-minute notice; age 1 with remaining 30 shows nothing until the count reaches
            // 30.
            if (remaining == 0) {
                showLimitDialog(context, requestManager, uid, age);
            } else if (age == 0) {
                // 未实名：登录时提示剩余时长并引导认证
                showDialog(context, requestManager, uid, remaining, false);
            }
        }
    }

    /**
     * 每分钟调用一次，累计本次登录的在线时长，时长用尽时弹出限制
     */
    public static void updateOnlineTime(Context context, String uid, RequestManager requestManager) {
        // Calls for a uid other than the logged-in one, such as after logout or an account switch,
        // are ignored.
        if (TextUtils.isEmpty(uid) || !uid.equals(LoginInfomayi.zhognshangUid)) {
            return;
        }
        SharedPreferences sp = getSp(context, uid);
        int age = sp.getInt("age_certification", 2);
        int remaining = sp.getInt("remaining_time", -1);
        if (!isLimited(age, remaining)) {
            return;
        }
        // Each call adds one minute, and the counter restarts at 0 on every login.
        int onlineTime = sp.getInt("online_time", 0) + 1;
        sp.edit().putInt("online_time", onlineTime).apply();
        LogUtil.d("防沉迷在线时长：" + onlineTime + "/" + remaining + " min");
        // Example: remaining 60 triggers on the 60th call. If no Activity was available,
        // limitShown stays false and the next call tries again.
        if (onlineTime >= remaining && !limitShown) {
            showLimitDialog(context, requestManager, uid, age);
        }
    }

    private static boolean isLimited(int age, int remaining) {
        // remaining -1 means unlimited and age 2 is never limited, so only states 0 and 1 with a
        // nonnegative budget count.
        return (age == 0 || age == 1) && remaining >= 0;
    }

    // 未成年时长用尽强制下线；未实名时长用尽打开不可取消的认证页，关闭即注销
    private static void showLimitDialog(Context context, RequestManager requestManager, String uid, int age) {
        // age 1 picks the logout dialog; age 0 picks the remaining-time dialog with 0 minutes.
        limitShown = showDialog(context, requestManager, uid, 0, age == 1);
    }

    private static boolean showDialog(Context context, RequestManager requestManager, String uid, int remaining, boolean shouldLogout) {
        Activity activity = OutilTool.getTopActivityInstance();
        // The topmost Activity is preferred; the passed context is used only when it is itself an
        // Activity.
        Context ctx = activity != null ? activity : context;
        if (!(ctx instanceof Activity)) {
            LogUtil.e("GameTimeStatisticUtil", "no activity to show the game time limit");
            return false;
        }
        RyGameTimeLimitDialog dialog = shouldLogout ? new RyGameTimeLimitDialog(ctx, requestManager, true, uid)
                : new RyGameTimeLimitDialog(ctx, requestManager, remaining, uid);
        dialog.show();
        return true;
    }

    private static SharedPreferences getSp(Context context, String uid) {
        return context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE);
    }
}
