/*
 * Serves two roles. The static fields hold who is logged in now and are shared by the whole SDK.
 * Each instance is a plain set of login-request values, filled by the put methods and read by the
 * getters. Every string field starts as an empty string rather than null.
 */
package com.peltetra.msdk.api;

/**
 * 静态字段为当前登录状态（注销时清空，age 为 -1）；实例为一次登录请求的参数，由 RequestManager 读取
 */
public class LoginInfomayi {
    public static String zhognshangUid = "";
    public static String zhognshangToken = "";
    public static String zhognshangAccount = "";
    public static String zhognshangPhone = "";
    /**
     * -1 stands for an unknown age, and ZSwanCore.getUserAge returns it unchanged.
     */
    public static int age = -1;
    /**
     * 最近一次登录请求的游戏id
     */
    public static String gameId = "";

    private String userName = "";
    private String pwWord = "";
    private String thisIp = "";
    private String gid = "";
    private String plamId = "";
    private String channel = "";
    private String areaId = "";
    private String pdata = "";
    private String pkid = "";

    public void putUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 已用 OutilTool.encryptByPublic 加密的密码
     */
    public void putpwWord(String pwWord) {
        this.pwWord = pwWord;
    }

    public void putthisIp(String thisIp) {
        this.thisIp = thisIp;
    }

    public void putgameId(String gameId) {
        // Setting the request's game id also overwrites the static gameId, so building a request
        // changes state that every other reader sees.
        this.gid = gameId;
        LoginInfomayi.gameId = gameId;
    }

    public void putplamId(String plamId) {
        this.plamId = plamId;
    }

    public void putchannel(String channel) {
        this.channel = channel;
    }

    public void putareaId(String areaId) {
        this.areaId = areaId;
    }

    public void putPdata(String pdata) {
        this.pdata = pdata;
    }

    public void putPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwWord() {
        return pwWord;
    }

    public String getThisIp() {
        return thisIp;
    }

    public String getGameId() {
        return gid;
    }

    public String getPlamId() {
        return plamId;
    }

    public String getChannel() {
        return channel;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getPdata() {
        return pdata;
    }

    public String getPkid() {
        return pkid;
    }
}
