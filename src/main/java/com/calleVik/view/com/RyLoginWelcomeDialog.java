/*
 * Shows a banner at the top of the screen with a greeting to the user and the uid, and it does not
 * block the screen behind it. show() schedules an automatic dismiss after SHOW_TIME on the main
 * looper. dismiss() clears that pending callback, so an early dismiss and the timer do not both
 * act. Both methods catch and log exceptions from the window calls.
 */
package com.calleVik.view.com;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltetra.means.OutilTool;
import com.peltetra.utils.LogUtil;

/**
 * 登录成功后顶部的欢迎条，显示账号（或手机号）和 uid，几秒后自动消失，不拦截游戏的触摸。
 */
public class RyLoginWelcomeDialog extends Dialog {

    /**
     * Display time in milliseconds, so the banner stays for three seconds.
     */
    private static final long SHOW_TIME = 3000L;
    private final String name;
    private final String uid;
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * calls show().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RyLoginWelcomeDialog(Context context, String name, String uid) {
        super(context);
        this.name = name;
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.TOP);
        // No dimming, so the screen behind stays fully visible.
        window.setDimAmount(0f);
        // FLAG_NOT_TOUCH_MODAL passes touches outside the banner to the window behind, and
        // FLAG_NOT_FOCUSABLE leaves key input and focus with that window.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_login_welcome_dialog", "layout", getContext()), null));
        ((TextView) findViewById(OutilTool.getIdByName("tv_welcome_name", "id", getContext()))).setText("欢迎回来，" + name);
        ((TextView) findViewById(OutilTool.getIdByName("tv_welcome_uid", "id", getContext()))).setText("UID：" + uid);
    }

    @Override
    public void show() {
        try {
            super.show();
            // The timer is posted only after super.show() returns; if show throws, nothing is
            // scheduled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, SHOW_TIME);
        } catch (Exception e) {
            LogUtil.e("RyLoginWelcomeDialog", "", e);
        }
    }

    @Override
    public void dismiss() {
        // A null token removes every pending callback, which cancels the auto-dismiss when the
        // banner is closed early.
        handler.removeCallbacksAndMessages(null);
        try {
            // The isShowing guard makes a second call harmless, for example when the timer fires
            // after a manual dismiss.
            if (isShowing()) {
                super.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e("RyLoginWelcomeDialog", "", e);
        }
    }
}
