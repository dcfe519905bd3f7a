/*
 * Read-only dialog showing a title and a long message, closed by its close icon or a touch
 * outside. show() applies a system UI flag value after super.show() and re-applies the same value
 * on every visibility change.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calleVik.view.com.RYDialog;
import com.peltetra.means.ResourceUtil;

/**
 * DEBUG 日志查看：标题和可滚动的长文本
 */
public class RyDebugDetailDialog extends RYDialog {

    /**
     * Held as CharSequence, so styled text passed in keeps its spans in the TextViews.
     */
    private final CharSequence title;
    private final CharSequence msg;

    public RyDebugDetailDialog(Context context, CharSequence title, CharSequence msg) {
        super(context);
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_dialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_debug_detail_dialog"), null));
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_title"))).setText(title);
        ((TextView) findViewById(ResourceUtil.getViewId(getContext(), "tv_msg"))).setText(msg);
        findViewById(ResourceUtil.getViewId(getContext(), "iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The flags are set once super.show() has put the window up. The listener restores the
        // same value whenever the system changes visibility, so a change made by the system does
        // not stick.
        final Window window = getWindow();
        // 与 RyDebugDialog 相同的沉浸式全屏
        window.getDecorView().setSystemUiVisibility(5646);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(5646);
            }
        });
    }
}
