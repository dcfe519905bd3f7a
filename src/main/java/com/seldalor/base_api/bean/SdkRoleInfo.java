/*
 * Value object for a game role, filled once by the static build method from the host's role JSON
 * and then read through getters. There are no setters, so a built instance does not change.
 */
package com.seldalor.base_api.bean;

import org.json.JSONObject;

/**
 * 角色信息；字段名即页面 getRoleInfo 收到的 json 名
 */
public class SdkRoleInfo {
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String server_zone_id;
    private String server_zone_name;
    private int action;

    /**
     * 接入方上报的角色 json：roleID、roleName、roleLevel、serverID、serverName、action（可为字符串）
     */
    public static SdkRoleInfo build(JSONObject params) {
        // params must be non-null, because the first optString call dereferences it.
        SdkRoleInfo info = new SdkRoleInfo();
        // optString gives an empty string for a missing key, so absent fields become "" rather
        // than null.
        info.role_id = params.optString("roleID");
        info.role_name = params.optString("roleName");
        info.role_level = params.optString("roleLevel");
        info.server_id = params.optString("serverID");
        info.server_name = params.optString("serverName");
        // optInt converts a numeric string as well as a number, so "action":"2" and "action":2
        // both give 2. A missing or non-numeric value gives 0.
        info.action = params.optInt("action");
        return info;
    }

    public int getAction() {
        return action;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getServer_zone_id() {
        return server_zone_id;
    }

    public String getServer_zone_name() {
        return server_zone_name;
    }
}
