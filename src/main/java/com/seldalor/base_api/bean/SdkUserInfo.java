/*
 * Value object for the logged-in user. The constructor fixes user id, account and access token.
 * The app id starts as null and is filled in later through setUnion_app_id.
 */
package com.seldalor.base_api.bean;

/**
 * 登录用户；字段名即页面 getUserInfo 收到的 json 名
 */
public class SdkUserInfo {
    private String union_user_id;
    private String union_app_id;
    private String union_user_account;
    private String access_token;

    /**
     * Arguments go in the order id, account, token; all three are Strings, so swapping two of them
     * still compiles.
     */
    public SdkUserInfo(String userId, String account, String accessToken) {
        this.union_user_id = userId;
        this.union_user_account = account;
        this.access_token = accessToken;
    }

    public String getUnion_user_id() {
        return union_user_id;
    }

    public String getUnion_app_id() {
        return union_app_id;
    }

    public void setUnion_app_id(String union_app_id) {
        this.union_app_id = union_app_id;
    }

    public String getUnion_user_account() {
        return union_user_account;
    }

    public String getAccess_token() {
        return access_token;
    }
}
