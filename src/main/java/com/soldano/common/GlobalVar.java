/*
 * Static login-state and floating-ball flags, readable and writable by any caller without locking.
 */
package com.soldano.common;

/**
 * 游戏和SDK交互的全局非业务变量
 */
public class GlobalVar {
    public static Boolean needFillAccount = true;//登录窗注册后是否需要自动填充账号密码
    public static Boolean isOnceLoginByToken = false;//是否已通过token登录
    public static Boolean showUnionFloatView = false;//联登悬浮球默认是否可以显示
    public static Boolean isLastLoginQRCodeLogin = false;//最近一次登录或注册是否通过扫码登录
}
