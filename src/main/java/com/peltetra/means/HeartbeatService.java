package com.peltetra.means;

import android.content.Context;

/**
 * 心跳服务：即在线统计服务 ZS_tongji_onlie_server（ZsPlatformPlugin.onResume 以此名启动并绑定），
 * 上报用的静态字段 uid、server、role 等由 ZsPlatform 填写
 */
public class HeartbeatService extends ZS_tongji_onlie_server {

    public static boolean isRunning(Context context) {
        return isServiceRunning();
    }
}
