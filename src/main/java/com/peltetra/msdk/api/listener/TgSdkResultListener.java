/*
 * Single callback for dialog buttons, delivering a result code and extra data.
 */
package com.peltetra.msdk.api.listener;

import android.os.Bundle;

/**
 * SDK 弹窗按钮结果：code 1 为确认按钮
 */
public interface TgSdkResultListener {
    void onCallback(int code, Bundle data);
}
