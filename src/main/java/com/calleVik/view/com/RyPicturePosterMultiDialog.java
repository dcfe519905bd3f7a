/*
 * A carousel poster dialog. onCreate applies a black dialog theme, inflates ry_test_pop_dialog and
 * sizes the window by orientation. It then binds info's list of image URLs to a BannerViewPager,
 * and each page loads one URL through GlideUtil. The close icon and the exit text share one
 * dismissing listener. Like the single-image poster, it reports DIALOG_PRIORITY_POPUP.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calleVik.viewpagerlib.anim.MzTransformer;
import com.calleVik.viewpagerlib.callback.PageHelperListener;
import com.calleVik.viewpagerlib.view.BannerViewPager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.DisplayUtils;
import com.soldano.common.Constant;
import com.soldano.common.GlideUtil;
import com.soldano.entity.PicturePosterMultiEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图海报弹窗：图片轮播
 */
public class RyPicturePosterMultiDialog extends RYDialog {

    private final PicturePosterMultiEntity.InfoDTO info;

    public RyPicturePosterMultiDialog(Context context, PicturePosterMultiEntity.InfoDTO info) {
        super(context);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before inflation so that the layout is built with
        // ry_style_black_dialog.
        getContext().setTheme(ResourceUtil.getStyleId(getContext(), "ry_style_black_dialog"));
        // Requested before setContentView, as a window feature must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_test_pop_dialog"), null));
        setCancelable(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // 与 RyH5PopDialog 的轮播相同的窗口比例
            int[] size = OutilTool.isPortrait(getContext())
                    ? DisplayUtils.scaleConvertByWidth(getContext(), 1d, 16, 9)
                    : DisplayUtils.scaleConvertByHeight(getContext(), 1d, 8, 16);
            // The factor 1d, against 0.9 in RyPicturePosterDialog, gives the carousel window the
            // full screen width in portrait and the full height in landscape. Index 0 is the
            // height and index 1 the width.
            params.height = size[0];
            params.width = size[1];
        }
        // One listener instance serves both close controls, so they behave the same.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        findViewById(ResourceUtil.getViewId(getContext(), "imgClose")).setOnClickListener(close);
        findViewById(ResourceUtil.getViewId(getContext(), "tv_exit")).setOnClickListener(close);
        // A null URL list becomes an empty list, so the banner is always given a list rather than
        // null.
        List<String> pictures = info.getImg_urls() != null ? info.getImg_urls() : new ArrayList<String>();
        BannerViewPager banner = findViewById(ResourceUtil.getViewId(getContext(), "banner"));
        banner.setVisibility(View.VISIBLE);
        banner.setPageTransformer(false, new MzTransformer());
        // Each page inflates ry_pop_banner_item, and bindView loads that page's URL into its
        // imageView; the index is not used.
        banner.setPageListener(ResourceUtil.getLayoutId(getContext(), "ry_pop_banner_item"), pictures,
                new PageHelperListener<String>() {
                    @Override
                    public void bindView(View itemView, String data, int index) {
                        GlideUtil.load((ImageView) itemView.findViewById(ResourceUtil.getViewId(getContext(), "imageView")), data);
                    }
                });
    }

    @Override
    public int getPriority() {
        return Constant.DIALOG_PRIORITY_POPUP;
    }
}
