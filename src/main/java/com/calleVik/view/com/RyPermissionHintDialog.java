/*
 * Explains the coming permission requests and offers a single acknowledge button. Pressing it
 * stores Constant.SP_AGREE_HINT_PERMISSION as true through SPUtils. It then dismisses the dialog
 * and calls the caller's listener.
 */
package com.calleVik.view.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.peltetra.means.SPUtils;
import com.soldano.common.Constant;

/**
 * 申请权限前的说明弹窗。同意后记下 agree_hint_permission，闪屏以后不再显示
 */
public class RyPermissionHintDialog extends RyComDialog {

    private final Activity activity;
    private final RyPermissionListener listener;

    public RyPermissionHintDialog(Activity activity, RyPermissionListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside taps are disabled, so the dialog cannot be closed without
        // setting the flag.
        setCancelable(false);
        setMessageContent("权限说明",
                "为了您能正常使用游戏，我们将申请以下权限：\n"
                        + "1. 读取手机状态和识别码（IMEI）：用于识别设备、保障账号安全；\n"
                        + "2. 存储权限：用于保存账号截图和游戏资源。\n"
                        + "您可以在系统设置中随时关闭。");
        messageButton("btn_negative", null, null);
        messageButton("btn_positive", "我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismiss and before the listener runs, so it is stored
                // whatever the listener does.
                SPUtils.put(activity, Constant.SP_AGREE_HINT_PERMISSION, true);
                dismiss();
                // Called without a null check, so a non-null listener is required.
                listener.onClick(v);
            }
        });
    }

    /**
     * This interface is separate from RyPermissionDialog's interface of the same name, so
     * listeners written for one cannot be passed to the other.
     */
    public interface RyPermissionListener {
        void onClick(View view);
    }
}
