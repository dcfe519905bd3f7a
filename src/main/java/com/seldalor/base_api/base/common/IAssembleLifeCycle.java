/*
 * Contract each component implements to receive lifecycle and SDK events. These cover Application
 * and Activity lifecycle steps, activity and permission results, login, logout, user data upload,
 * real-name results and app foreground and background changes.
 */
package com.seldalor.base_api.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seldalor.base_api.bean.SdkUserInfo;

import org.json.JSONObject;

/**
 * 组件生命周期：AssembleEnter 把 Application、Activity 和 SDK 的回调分发给每个组件
 */
public interface IAssembleLifeCycle {
    void onApplicationCreate(Application application);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * permissions and grantResults are parallel arrays, so entry i of one matches entry i of the
     * other.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onLogout();

    void uploadUserData(JSONObject params);

    void onLoginRep(SdkUserInfo sdkUserInfo);

    void onRealNameResult(boolean isSuccess, String identity);

    void onAppBackground();

    void onAppForeground();
}
