/*
 * Offline notice built on RyComDialog's message layout: one button opens the system wireless
 * settings, and the other runs the retry listener the caller supplied.
 */
package com.calleVik.view.com.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.calleVik.view.com.RyComDialog;

/**
 * 没有网络时的提示：重试交给调用方，另可前往系统设置打开网络。不可取消
 */
public class RySdkNetworkErrorDialog extends RyComDialog {

    private final View.OnClickListener retryListener;

    public RySdkNetworkErrorDialog(Context context, View.OnClickListener retryListener) {
        super(context);
        this.retryListener = retryListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back key and outside touches leave the dialog open.
        setCancelable(false);
        setMessageContent("网络异常", "当前网络不可用，请检查网络设置后重试");
        messageButton("btn_negative", "设置网络", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                // Needed because getContext() may not be an Activity, and starting an activity
                // from such a context without a new task fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });
        messageButton("btn_positive", "重试", retryListener);
    }
}
