/*
 * Contract for passing platform events to the VIP module: application start, login response,
 * entering a server, role creation, logout and activity results. Both role events carry a string
 * map plus the request manager.
 */
package com.peltetra.msdk.api.vip;

import android.app.Application;
import android.content.Intent;

import com.peltetra.core.RequestManager;

import java.util.HashMap;

/**
 * 平台事件转给VIP模块。roleMap 的键：roleId, roleLevel, roleName, serverId, serverName
 */
public interface VipSdkEvent {
    void onApplicationCreate(Application application);

    void onLoginRsp(String loginResponse);

    void eventEnterServer(HashMap<String, String> roleMap, RequestManager requestManager);

    void onLogout();

    void eventCreateRole(HashMap<String, String> roleMap, RequestManager requestManager);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
