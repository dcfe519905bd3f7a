/*
 * Callbacks that mirror an activity's lifecycle for the splash screen, each receiving that
 * activity. onSplashInit is an extra step beyond the standard lifecycle.
 */
package com.peltetra.splash;

import android.app.Activity;

/**
 * 闪屏页生命周期，由 SplashActivity 分发给各上报渠道
 */
public interface SplashLifecycle {

    void onSplashCreate(Activity activity);

    /** SplashHandler 初始化成功后调用 */
    void onSplashInit(Activity activity);

    void onSplashStart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);

    void onSplashRestart(Activity activity);
}
