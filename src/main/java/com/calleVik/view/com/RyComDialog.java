/*
 * Base for the SDK's message dialogs. The title bar is removed at construction. Subclasses call
 * setMessageContent from onCreate to inflate ry_message_dialog, and then call messageButton once
 * for each button. All resources are looked up by name at runtime through ResourceUtil.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltetra.means.ResourceUtil;

/**
 * 通用弹窗基类：无标题栏，参与 RYDialog 的优先级管理
 */
public class RyComDialog extends RYDialog {

    public RyComDialog(Context context) {
        super(context);
        // requestWindowFeature must come before any content is set, and calling it in the
        // constructor keeps it ahead of setMessageContent.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 消息弹窗 ry_message_dialog：标题（null 时隐藏）和消息
     */
    protected void setMessageContent(String title, String message) {
        // The theme is set on the context before inflation, so the inflated views are styled by
        // ry_style_dialog.
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_message_dialog"), null));
        Window window = getWindow();
        if (window != null) {
            // Clears the default window background so that only the layout's own background shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView titleView = findViewById(ResourceUtil.getViewId(getContext(), "tv_title"));
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"))).setText(message);
    }

    /**
     * ry_message_dialog 的按钮 btn_positive / btn_negative；text 为 null 时隐藏
     */
    protected Button messageButton(String name, String text, View.OnClickListener listener) {
        // Requires setMessageContent to have inflated the layout first, because the button is
        // looked up in the dialog's current content.
        Button button = findViewById(ResourceUtil.getViewId(getContext(), name));
        // A hidden button gets no listener at all; only a visible button is wired.
        if (text == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
        return button;
    }
}
