/*
 * Shows a title, a server message and one labelled button, and reports to the TgSdkResultListener
 * with code 1 on a button press or 2 on cancel. The isLogout flag chooses between dismiss(), which
 * closes only this dialog, and close(), which the class comment ties to closing every SDK dialog.
 */
package com.calleVik.view.com.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.calleVik.view.com.RyComDialog;
import com.peltetra.msdk.api.listener.TgSdkResultListener;

/**
 * 充值限制提示：标题、服务端消息和一个按钮。按钮回调 1；可取消时返回键回调 2。
 * isLogout 时登录已过期，按钮(去登录)同时关闭全部 SDK 弹窗
 */
public class ry_hxmayi_SdkDialog_logout extends RyComDialog {

    private final TgSdkResultListener listener;
    private final String title;
    private final String message;
    private final String buttonText;
    private final boolean isLogout;

    public ry_hxmayi_SdkDialog_logout(Context context, TgSdkResultListener listener, boolean cancelable,
                                      String title, String message, String buttonText, boolean isLogout) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
        this.isLogout = isLogout;
        setCancelable(cancelable);
        // Outside touches never cancel, so code 2 comes from the back key while cancelable is
        // true, or from an explicit cancel() call.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ry_hxmayi_SdkDialog_logout.this.listener.onCallback(2, new Bundle());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessageContent(title, message);
        messageButton("btn_negative", null, null);
        messageButton("btn_positive", buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogout) {
                    close();
                } else {
                    dismiss();
                }
                // The callback fires after the dialog has gone; dismiss() does not run the cancel
                // listener, so a button press yields 1 without a 2.
                listener.onCallback(1, new Bundle());
            }
        });
    }
}
