/*
 * Shows a title-and-content banner at the top of the foreground Activity's decor view, passes taps
 * to a registered listener and removes the banner after five seconds. One shared instance holds
 * the current view, so a new banner first dismisses the old one and cancels its pending timeout.
 * The timeout and explicit calls both go through dismissFloatToast, which keeps
 * isMessageToastShowing in step with whether a view is attached. These calls touch views, so they
 * belong on the UI thread.
 */
package com.peltetra.core.floatview.messagetoast;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltetra.means.OutilTool;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;

/**
 * 新消息提示：在当前Activity顶部显示标题和内容，点击回调，5秒后自动消失
 */
public class MessageToastManager {
    /**
     * Delay before dismissRunnable fires, in milliseconds: 5000 means 5 seconds.
     */
    private static final long SHOW_MILLIS = 5000L;
    private static MessageToastManager instance;
    /**
     * True from addView until the next dismiss, so callers can check whether a banner is up.
     */
    public boolean isMessageToastShowing = false;
    private View toastView;
    private OnMessageToastClickListener listener;

    /**
     * A single runnable is kept so that removeCallbacks can cancel exactly the timer that
     * showFloatToast posted.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissFloatToast();
        }
    };

    /**
     * Lazy creation; synchronized so two threads can't each build an instance.
     */
    public static synchronized MessageToastManager getInstance() {
        if (instance == null) {
            instance = new MessageToastManager();
        }
        return instance;
    }

    /**
     * Only one listener is held: a later call replaces it, and null turns off tap handling.
     */
    public void setOnMessageToastClickListener(OnMessageToastClickListener listener) {
        this.listener = listener;
    }

    public void showFloatToast(String title, String content) {
        Activity activity = OutilTool.getTopActivityInstance();
        // With no foreground Activity the call only logs; nothing is queued for later.
        if (activity == null) {
            LogUtil.d("无前台Activity，不显示消息提示");
            return;
        }
        // Clears any banner still showing and its timer, so at most one exists and an old timeout
        // can't remove the new banner early.
        dismissFloatToast();
        // The null root drops the layout root's own params; the FrameLayout params below decide
        // size and placement.
        toastView = LayoutInflater.from(activity).inflate(OutilTool.getIdByName("ry_float_message_toast", "layout", activity), null);
        ((TextView) toastView.findViewById(OutilTool.getIdByName("tv_message_toast_title", "id", activity))).setText(title);
        ((TextView) toastView.findViewById(OutilTool.getIdByName("tv_message_toast_content", "id", activity))).setText(content);
        toastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after showing still gets taps.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 20 dp converted to pixels for this Activity's display, measured from the top of the
        // decor view.
        lp.topMargin = DisplayUtils.dp2px(activity, 20);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(toastView, lp);
        isMessageToastShowing = true;
        // The timer is posted on the view itself; an earlier dismiss cancels it at the
        // removeCallbacks step.
        toastView.postDelayed(dismissRunnable, SHOW_MILLIS);
    }

    public void dismissFloatToast() {
        if (toastView != null) {
            toastView.removeCallbacks(dismissRunnable);
            // Only detaches while still attached; the reference is cleared either way.
            if (toastView.getParent() != null) {
                ((ViewGroup) toastView.getParent()).removeView(toastView);
            }
            toastView = null;
        }
        // Reset even when nothing was showing, so the flag never stays true without a view.
        isMessageToastShowing = false;
    }

    public interface OnMessageToastClickListener {
        void onClick();
    }
}
