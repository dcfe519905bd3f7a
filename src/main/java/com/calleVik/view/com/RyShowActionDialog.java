/*
 * A reusable one-button notice. The text is buffered in actionText and pushed into the TextView
 * whenever the view exists, so setActionText works both before and after the first show(). Confirm
 * only dismisses, so the same instance can be shown again with new text.
 */
package com.calleVik.view.com;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.peltetra.means.OutilTool;

/**
 * 提示框：显示校验错误或服务器信息，点"确定"关闭。调用方先 show() 再 setActionText()，实例可复用。
 */
public class RyShowActionDialog extends Dialog {

    /**
     * Null until onCreate runs on the first show, which is why setActionText checks it.
     */
    private TextView tvActionText;
    /**
     * Buffered text that onCreate copies into the view, so text set before the first show is not
     * lost.
     */
    private String actionText = "";

    public RyShowActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_show_action_dialog", "layout", getContext()), null));
        tvActionText = findViewById(OutilTool.getIdByName("tv_action_text", "id", getContext()));
        tvActionText.setText(actionText);
        findViewById(OutilTool.getIdByName("btn_action_confirm", "id", getContext())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setActionText(String text) {
        // null becomes "", so the view never receives null text.
        actionText = text == null ? "" : text;
        if (tvActionText != null) {
            tvActionText.setText(actionText);
        }
    }
}
