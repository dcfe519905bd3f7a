/*
 * Shows a cancelable, untitled dialog holding one picture, loaded from a URL through GlideUtil,
 * with a close icon. initView sizes the window according to the screen orientation. The overridden
 * show() switches the window to immersive full screen and re-applies those flags whenever the
 * system UI visibility changes, so the bars are hidden again after they reappear.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.soldano.common.GlideUtil;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.DisplayUtils;

public class RyAlertPictureDialog extends RYDialog {

    private String mUrl;

    public RyAlertPictureDialog(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // requestWindowFeature must be called before setContentView, which is why it is the first
        // step here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_alert_picture_dialog"), null));
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            if (OutilTool.isPortrait(getContext())) {
                // The returned pair is read as height at index 0 and width at index 1. Portrait
                // scales from the screen width with 16 and 9, and landscape scales from the height
                // with 3 and 4.
                int[] size = DisplayUtils.scaleConvertByWidth(getContext(), 0.9, 16, 9);
                attributes.height = size[0];
                attributes.width = size[1];
            } else {
                int[] size = DisplayUtils.scaleConvertByHeight(getContext(), 0.9, 3, 4);
                attributes.height = size[0];
                attributes.width = size[1];
            }
        }
        ImageView ivClose = findViewById(ResourceUtil.getViewId(getContext(), "imgClose"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView imageView = findViewById(ResourceUtil.getViewId(getContext(), "imgContent"));
        GlideUtil.load(imageView, mUrl);
    }

    @Override
    public void show() {
        super.show();
        /**
         * 设置 dialog 全屏
         */
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY/*不影响用户正常的交互，用户可以点击状态栏等区域重新弹出虚拟按键*/
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION/*隐藏虚拟键*/
                        | View.SYSTEM_UI_FLAG_FULLSCREEN/*隐藏状态栏*/
        );
        // The listener re-applies the same three flags after any visibility change, so when a
        // swipe brings the bars back, they are hidden again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY/*不影响用户正常的交互，用户可以点击状态栏等区域重新弹出虚拟按键*/
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION/*隐藏虚拟键*/
                                | View.SYSTEM_UI_FLAG_FULLSCREEN/*隐藏状态栏*/
                );
            }
        });
    }

    /**
     * Only delegates to the base dismiss; nothing extra is released here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
