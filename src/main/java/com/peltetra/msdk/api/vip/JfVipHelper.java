package com.peltetra.msdk.api.vip;

import android.app.Application;
import android.content.Intent;

import com.peltetra.core.RequestManager;

import java.util.HashMap;

public class JfVipHelper implements VipSdkEvent {

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onLoginRsp(String loginResponse) {
    }

    @Override
    public void eventEnterServer(HashMap<String, String> roleMap, RequestManager requestManager) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void eventCreateRole(HashMap<String, String> roleMap, RequestManager requestManager) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
