/*
 * A single-image poster that the user cannot close. It runs the parent's onCreate and then
 * disables cancelling and hides the close icon.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.peltetra.means.ResourceUtil;
import com.soldano.entity.PicturePosterMultiEntity;

/**
 * 停服公告：与单图海报相同，但不可关闭
 */
public class RyStopServerDialog extends RyPicturePosterDialog {

    public RyStopServerDialog(Context context, PicturePosterMultiEntity.InfoDTO info) {
        super(context, info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both steps must follow super.onCreate, which sets the dialog cancelable and wires
        // imgClose, so that they override it.
        setCancelable(false);
        findViewById(ResourceUtil.getViewId(getContext(), "imgClose")).setVisibility(View.GONE);
    }
}
