/*
 * Adapter base for components: each of the sixteen IAssembleLifeCycle callbacks has an empty body,
 * so a subclass compiles while overriding none of them. When a method is added to
 * IAssembleLifeCycle, it needs an empty body here; otherwise every concrete subclass must
 * implement it itself.
 */
package com.seldalor.base_api.base.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.seldalor.base_api.bean.SdkUserInfo;

import org.json.JSONObject;

/**
 * 组件基类：每个回调默认什么都不做，组件只重写需要的
 */
public abstract class AbsBaseLifeCycle implements IAssembleLifeCycle {
    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /**
     * Gets only the request code, result code and Intent, with no Activity, so an override cannot
     * tell which Activity produced the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void uploadUserData(JSONObject params) {
    }

    @Override
    public void onLoginRep(SdkUserInfo sdkUserInfo) {
    }

    /**
     * The default ignores both the outcome flag and the identity string.
     */
    @Override
    public void onRealNameResult(boolean isSuccess, String identity) {
    }

    @Override
    public void onAppBackground() {
    }

    @Override
    public void onAppForeground() {
    }
}
