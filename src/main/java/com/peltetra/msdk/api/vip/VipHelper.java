/*
 * Single shared entry point for the VIP module. It implements the VIP event contract by passing
 * every call, unchanged, to one JfVipHelper held in a field. Only onApplicationCreate does work of
 * its own: it registers a VipActivityCallbacks on the application before forwarding. Callers reach
 * it through getInstance, and the instance is created eagerly when the class loads.
 */
package com.peltetra.msdk.api.vip;

import android.app.Application;
import android.content.Intent;

import com.peltetra.core.RequestManager;

import java.util.HashMap;

/**
 * VIP 模块入口：ZsAplication 和 ZsPlatform 调用，转给 JfVipHelper
 */
public class VipHelper implements VipSdkEvent {
    private static final VipHelper instance = new VipHelper();
    private final VipSdkEvent vipSdkEvent = new JfVipHelper();

    public static VipHelper getInstance() {
        return instance;
    }

    @Override
    public void onApplicationCreate(Application application) {
        // 游戏页面的生命周期转给VIP模块
        application.registerActivityLifecycleCallbacks(new VipActivityCallbacks());
        // Registering first means the lifecycle callbacks are in place before the delegate's own
        // startup runs. Each call registers another callback object, so calling this twice
        // registers two.
        vipSdkEvent.onApplicationCreate(application);
    }

    @Override
    public void onLoginRsp(String loginResponse) {
        vipSdkEvent.onLoginRsp(loginResponse);
    }

    @Override
    public void eventEnterServer(HashMap<String, String> roleMap, RequestManager requestManager) {
        vipSdkEvent.eventEnterServer(roleMap, requestManager);
    }

    @Override
    public void onLogout() {
        vipSdkEvent.onLogout();
    }

    @Override
    public void eventCreateRole(HashMap<String, String> roleMap, RequestManager requestManager) {
        vipSdkEvent.eventCreateRole(roleMap, requestManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        vipSdkEvent.onActivityResult(requestCode, resultCode, data);
    }
}
