/*
 * Tells the user that a permission was denied and offers only a confirm button. Pressing it
 * dismisses the dialog and then passes the click to the caller's RyPermissionListener.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 权限被拒后的提示：不可取消，确认后关闭并交给调用方再次申请或前往设置
 */
public class RyPermissionDialog extends RyComDialog {

    private final String message;
    private final RyPermissionListener listener;

    public RyPermissionDialog(Activity activity, String message, RyPermissionListener listener) {
        super(activity);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so from its own views it closes only through the button
        // that reaches the listener.
        setCancelable(false);
        setMessageContent("权限申请", message);
        // A null text hides the negative button.
        messageButton("btn_negative", null, null);
        messageButton("btn_positive", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Called without a null check, so the constructor must receive a non-null
                // listener.
                listener.onClick(v);
            }
        });
    }

    public interface RyPermissionListener {
        void onClick(View view);
    }
}
