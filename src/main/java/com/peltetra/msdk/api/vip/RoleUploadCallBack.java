/*
 * Handles the response to a role-info upload. When the server JSON reports a true "status", it
 * renames the role fields to the key names the VIP side uses, adds the action code, and hands the
 * result to AssembleEnter. Errors and timeouts are ignored.
 */
package com.peltetra.msdk.api.vip;

import android.util.Log;

import com.seldalor.dlhm_base.AssembleEnter;
import com.peltetra.core.RequestCallBack;

import java.util.HashMap;

import org.json.JSONObject;

class RoleUploadCallBack implements RequestCallBack {
    /**
     * A raw map read with the keys roleId, roleLevel, roleName, serverId and serverName.
     */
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
            // If "status" is missing or false, nothing is forwarded.
            if (jsonObject.optBoolean("status")) {
                JSONObject userData = new JSONObject();
                // Keys are renamed, for example roleId to roleID and serverId to serverID. A null
                // map value leaves that key out, because org.json's put with null removes the
                // mapping.
                userData.put("roleID", roleMap.get("roleId"));
                userData.put("roleLevel", roleMap.get("roleLevel"));
                userData.put("roleName", roleMap.get("roleName"));
                userData.put("serverID", roleMap.get("serverId"));
                userData.put("serverName", roleMap.get("serverName"));
                // Sent as a string, so the codes arrive as "1" or "2".
                userData.put("action", String.valueOf(action));
                AssembleEnter.share().uploadUserData(userData);
                Log.d("VIP", "userEvent " + userData);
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
