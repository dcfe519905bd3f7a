package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltetra.means.ResourceUtil;

/**
 * 提示弹窗：一段消息和两个按钮。按钮先关闭本弹窗再回调，监听为 null 时只关闭本弹窗
 */
public class RyAlertDialog extends RYDialog {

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
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_message_dialog"), null));
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        findViewById(ResourceUtil.getViewId(getContext(), "tv_title")).setVisibility(View.GONE);
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_message"))).setText(message);
        bindButton((Button) findViewById(ResourceUtil.getViewId(getContext(), "btn_positive")), positiveText, positiveListener);
        bindButton((Button) findViewById(ResourceUtil.getViewId(getContext(), "btn_negative")), negativeText, negativeListener);
    }

    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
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
