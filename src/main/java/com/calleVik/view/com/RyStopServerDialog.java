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
 * 停服公告：不可关闭
 */
public class RyStopServerDialog extends RYDialog {

    private final PicturePosterMultiEntity.InfoDTO info;

    public RyStopServerDialog(Context context, PicturePosterMultiEntity.InfoDTO info) {
        super(context);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_alert_picture_dialog"), null));
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            int[] size = OutilTool.isPortrait(getContext())
                    ? DisplayUtils.scaleConvertByWidth(getContext(), 0.9, 16, 9)
                    : DisplayUtils.scaleConvertByHeight(getContext(), 0.9, 3, 4);
            attributes.height = size[0];
            attributes.width = size[1];
        }
        findViewById(ResourceUtil.getViewId(getContext(), "imgClose")).setVisibility(View.GONE);
        ImageView imgContent = findViewById(ResourceUtil.getViewId(getContext(), "imgContent"));
        GlideUtil.load(imgContent, info.getImg_url());
    }

    @Override
    public int getPriority() {
        return Constant.DIALOG_PRIORITY_POPUP;
    }
}
