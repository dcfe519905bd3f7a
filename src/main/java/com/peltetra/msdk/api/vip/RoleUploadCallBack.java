package com.peltetra.msdk.api.vip;

import android.util.Log;

import com.seldalor.dlhm_base.AssembleEnter;
import com.peltetra.core.RequestCallBack;

import java.util.HashMap;

import org.json.JSONObject;

class RoleUploadCallBack implements RequestCallBack {
    final HashMap roleMap;
    final int action;

    RoleUploadCallBack(HashMap roleMap, int action) {
        this.roleMap = roleMap;
        this.action = action;
    }

    @Override
    public void onRequestSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("status")) {
                JSONObject o = new JSONObject();
                o.put("roleID", roleMap.get("roleId"));
                o.put("roleLevel", roleMap.get("roleLevel"));
                o.put("roleName", roleMap.get("roleName"));
                o.put("serverID", roleMap.get("serverId"));
                o.put("serverName", roleMap.get("serverName"));
                o.put("action", String.valueOf(action));
                AssembleEnter.share().uploadUserData(o);
                Log.d("VIP", "userEvent " + o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(String response) {
    }

    @Override
    public void onRequestTimeout(String response) {
    }
}
