/*
 * Holds one saved login as four strings set once in the constructor; three of them have getters,
 * and all four appear in toString.
 */
package com.peltetra.msdk.api;

/**
 * 本地保存的登录信息（OutilTool.setLoginInfo 写入，getUserInfo 读出）
 */
public class UserInfo {
    /**
     * The type code passed to setLoginInfo, such as the "1001" that ZsPlatform uses.
     */
    private String loginType;
    private String uid;
    private String token;
    private String account;

    public UserInfo(String loginType, String uid, String token, String account) {
        this.loginType = loginType;
        this.uid = uid;
        this.token = token;
        this.account = account;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    @Override
    public String toString() {
        return "UserInfo{loginType=" + loginType + ", uid=" + uid + ", token=" + token + ", account=" + account + "}";
    }
}
