/*
 * Acts as the single entry object the game talks to. One lazily created instance holds the game's
 * Activity context and one ZsPlatform, which is built as a ToutiaoSdkWan on the first initSuccess
 * call. setContext only records the context until that platform exists; after that it also pushes
 * the context down to the platform. Almost every interface method forwards its arguments unchanged
 * to the platform. hasCertified and getUserAge do not go through the platform: they read shared
 * login state from LoginInfomayi and the per-user preferences that GameTimeStatisticUtil writes.
 */
package com.peltetra.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.FakePayResultListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.TgQQvipListener;
import com.peltetra.msdk.api.listener.ZSSdkInterface;
import com.peltetra.msdk.api.sdk.ToutiaoSdkWan;
import com.peltetra.msdk.api.sdk.ZsPlatform;

import java.util.HashMap;

/**
 * 游戏调用的入口：先 setContext(activity)，再 initSuccess(listener)，之后的调用都转给平台。
 * 平台创建前（如服务、计时器回调）调用不做任何事。
 */
public class ZSwanCore extends BaseZHwanCore implements ZSSdkInterface {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed object to
     * other threads.
     */
    private static volatile ZSwanCore instance;
    /**
     * 游戏初始化时传入的回调
     */
    public TgPlatFormListener platformInitListener;
    /**
     * Stays null until initSuccess runs, which is why every forwarding method checks it first.
     */
    private ZsPlatform platform;
    /**
     * Captured by setContext and handed to the platform constructor, so setContext must run before
     * the first initSuccess or the platform starts with a null context.
     */
    private Context context;

    /**
     * The outer null check skips locking once the instance exists; the inner check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static ZSwanCore getInstance() {
        if (instance == null) {
            synchronized (ZSwanCore.class) {
                if (instance == null) {
                    instance = new ZSwanCore();
                }
            }
        }
        return instance;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Once the platform exists it is updated too, which refreshes the static
        // ZsPlatform.context and the plugin's copy.
        if (platform != null) {
            platform.setContext(context);
        }
    }

    @Override
    public void initSuccess(TgPlatFormListener platFormListener) {
        platformInitListener = platFormListener;
        // The platform is built only once. A repeated initSuccess keeps the existing object but
        // re-runs its initSuccess with the new listener, which rebuilds its RequestManager and
        // plugin.
        if (platform == null) {
            platform = new ToutiaoSdkWan(context, platFormListener);
        }
        platform.initSuccess(platFormListener);
    }

    /**
     * 当前用户是否已实名（实名状态 age_certification 不为 0）
     */
    public boolean hasCertified() {
        String uid = LoginInfomayi.zhognshangUid;
        // Returns false when nobody is logged in (empty uid) or when no platform has set the
        // static context yet.
        if (TextUtils.isEmpty(uid) || ZsPlatform.context == null) {
            return false;
        }
        // Reads the same per-user file GameTimeStatisticUtil writes at login, with 2 as the
        // default. Any stored state other than 0 counts as certified: age_certification 0 gives
        // false, while 1 or 2 gives true.
        return ZsPlatform.context.getSharedPreferences("game_time_data_" + uid, Context.MODE_PRIVATE)
                .getInt("age_certification", 2) != 0;
    }

    /**
     * 当前用户年龄，未知或未登录为 -1
     */
    public int getUserAge() {
        // Reads the static field directly, so this is -1 until something sets it and -1 again
        // after logout.
        return LoginInfomayi.age;
    }

    @Override
    public void login(Context context) {
        if (platform != null) platform.login(context);
    }

    @Override
    public void zhuxiao(Context context) {
        if (platform != null) platform.zhuxiao(context);
    }

    @Override
    public void changeAccount(Context context) {
        if (platform != null) platform.changeAccount(context);
    }

    @Override
    public void pay(Context mContext, HashMap<String, String> hashMap) {
        if (platform != null) platform.pay(mContext, hashMap);
    }

    @Override
    public void exitGame(Context mContext) {
        if (platform != null) platform.exitGame(mContext);
    }

    @Override
    public void sendInfoAboutGame(String function, HashMap<String, String> hashMap) {
        if (platform != null) platform.sendInfoAboutGame(function, hashMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform != null) platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void gameAntiAddiction_realname() {
        if (platform != null) platform.gameAntiAddiction_realname();
    }

    @Override
    public void tgreleaseResource(Context context) {
        if (platform != null) platform.tgreleaseResource(context);
    }

    @Override
    public void showFolatcent() {
        if (platform != null) platform.showFolatcent();
    }

    @Override
    public void hideFolatcent() {
        if (platform != null) platform.hideFolatcent();
    }

    @Override
    public void tgpla_qq_members(HashMap<String, String> map, TgQQvipListener platListener) {
        if (platform != null) platform.tgpla_qq_members(map, platListener);
    }

    @Override
    public void fakePay(Context context, HashMap<String, String> hashMap, FakePayResultListener fakePayResultListener) {
        if (platform != null) platform.fakePay(context, hashMap, fakePayResultListener);
    }

    @Override
    public void updateCertificationStatus(Context context) {
        if (platform != null) platform.updateCertificationStatus(context);
    }

    @Override
    public void onPause() {
        if (platform != null) platform.onPause();
    }

    @Override
    public void onStop() {
        if (platform != null) platform.onStop();
    }

    @Override
    public void onDestroy() {
        if (platform != null) platform.onDestroy();
    }

    @Override
    public void onResume() {
        if (platform != null) platform.onResume();
    }

    @Override
    public void onStart() {
        if (platform != null) platform.onStart();
    }

    @Override
    public void onRestart() {
        if (platform != null) platform.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (platform != null) platform.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (platform != null) platform.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (platform != null) platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (platform != null) platform.onConfigurationChanged(newConfig);
    }

    @Override
    public void closeAccountWithUserInfo(Context context, HashMap<String, String> params) {
        if (platform != null) platform.closeAccountWithUserInfo(context, params);
    }
}
