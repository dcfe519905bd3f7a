/*
 * A single-image poster dialog with the priority DIALOG_PRIORITY_POPUP. onCreate inflates
 * ry_alert_picture_dialog, sizes the window by screen orientation, wires the close icon and loads
 * info's img_url through GlideUtil. The dialog is cancelable. RyStopServerDialog reuses this setup
 * and turns off both closing paths.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.DisplayUtils;
import com.soldano.common.Constant;
import com.soldano.common.GlideUtil;
import com.soldano.entity.PicturePosterMultiEntity;

/**
 * 单图海报弹窗
 */
public class RyPicturePosterDialog extends RYDialog {

    private final PicturePosterMultiEntity.InfoDTO info;

    public RyPicturePosterDialog(Context context, PicturePosterMultiEntity.InfoDTO info) {
        super(context);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it is placed ahead of the inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_alert_picture_dialog"), null));
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 与 RyAlertPictureDialog 相同：竖屏按宽 0.9 取 16:9，横屏按高 0.9 取 3:4
            int[] size = OutilTool.isPortrait(getContext())
                    ? DisplayUtils.scaleConvertByWidth(getContext(), 0.9, 16, 9)
                    : DisplayUtils.scaleConvertByHeight(getContext(), 0.9, 3, 4);
            // The size helpers' result is read as index 0 = height and index 1 = width.
            attributes.height = size[0];
            attributes.width = size[1];
        }
        // The only close control in the layout; RyStopServerDialog hides it after this method
        // runs.
        findViewById(ResourceUtil.getViewId(getContext(), "imgClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView imgContent = findViewById(ResourceUtil.getViewId(getContext(), "imgContent"));
        // info must be non-null, and only its img_url is used.
        GlideUtil.load(imgContent, info.getImg_url());
    }

    /**
     * Overrides RYDialog's priority with the popup constant, which it shares with the carousel
     * poster.
     */
    @Override
    public int getPriority() {
        return Constant.DIALOG_PRIORITY_POPUP;
    }
}
