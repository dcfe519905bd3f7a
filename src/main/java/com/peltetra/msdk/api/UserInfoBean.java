/*
 * Mutable bean for one remembered login, with a getter and setter for each field; unset strings
 * stay null and istemp defaults to false.
 */
package com.peltetra.msdk.api;

/**
 * 记住的账号（账号+密码）或手机号（手机号+token），SPUtils 以 Gson 保存列表
 */
public class UserInfoBean {
    private String account;
    private String upwd;
    private String phone;
    private String token;
    private boolean istemp;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUpwd() {
        return upwd;
    }

    public void setUpwd(String upwd) {
        this.upwd = upwd;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isIstemp() {
        return istemp;
    }

    public void setIstemp(boolean istemp) {
        this.istemp = istemp;
    }

    @Override
    public String toString() {
        // upwd and token are left out, so logging a bean does not print them.
        return "UserInfoBean{account=" + account + ", phone=" + phone + ", istemp=" + istemp + "}";
    }
}
