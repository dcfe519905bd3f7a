package com.peltetra.means;

/**
 * H5 小游戏结束回调（在 JS 线程回调）
 */
public interface H5MiniGameCallback {

    void onFinish(boolean isSuccess);
}
