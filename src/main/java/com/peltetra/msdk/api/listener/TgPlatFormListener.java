package com.peltetra.msdk.api.listener;

import android.os.Bundle;

/**
 * 游戏实现的SDK回调：status 1 成功，2 失败或取消（data 中 errorMessage 为原因）
 */
public interface TgPlatFormListener {
    /**
     * 初始化完成，data: isexit
     */
    void InitCallback(int status, Bundle data);

    /**
     * 登录结果，成功时 data: uid, token, name, account, phone, is_new, realNameLimitData
     */
    void LoginCallback(int status, Bundle data);

    void LoginOutCallback(int status, Bundle data);

    void payCallback(int status, Bundle data);

    void ExitCallback(int status, Bundle data);
}
