/*
 * Shows a message with up to two buttons on RyComDialog's shared message layout. Callers store the
 * message, button texts and listeners through the setters before the dialog is shown, and onCreate
 * then copies those fields into the layout. Each button is wrapped so that it dismisses the dialog
 * first and then calls the caller's listener.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 提示弹窗：一段消息和两个按钮。按钮先关闭本弹窗再回调，监听为 null 时只关闭本弹窗
 */
public class RyAlertDialog extends RyComDialog {

    /**
     * These fields are read only in onCreate, so values set after the dialog has been created
     * never reach the screen.
     */
    private String message;
    private String positiveText;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public RyAlertDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    /**
     * 关闭全部 SDK 弹窗
     */
    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps cannot close it, so the buttons are the only way out from
        // the dialog's own views.
        setCancelable(false);
        // A null title hides the title view, so this dialog shows the message alone.
        setMessageContent(null, message);
        bindButton("btn_positive", positiveText, positiveListener);
        bindButton("btn_negative", negativeText, negativeListener);
    }

    /**
     * A null text hides the button in messageButton, so a button whose setter was never called
     * does not appear.
     */
    private void bindButton(String name, String text, final View.OnClickListener listener) {
        messageButton(name, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
