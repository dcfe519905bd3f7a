/*
 * Shows a popup of promoted games from a list of MarketGameBean entries, choosing its layout by
 * list size: one entry gets a single full-screen image, more than one get a swiping banner.
 * onCreate runs initView, which applies the theme, inflates the layout and branches to singleInit
 * or multiInit. Both branches wire the close and exit views to dismiss. Tapping a game image
 * passes that entry's game URL to loadGame, which shows an RyH5PopWebViewDialog and then closes
 * this popup.
 */
package com.calleVik.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldano.common.GlideUtil;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.api.MarketGameBean;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;
import com.calleVik.viewpagerlib.anim.MzTransformer;
import com.calleVik.viewpagerlib.callback.PageHelperListener;
import com.calleVik.viewpagerlib.view.BannerViewPager;

import java.util.ArrayList;

public class RyH5PopDialog extends Dialog {
    /**
     * Read in initView and in the click handlers. A null list fails at size(), and an empty list
     * goes to singleInit, which reads index 0.
     */
    private ArrayList<MarketGameBean> marketGameBeans;

    public RyH5PopDialog(Context context, ArrayList<MarketGameBean> marketGameBeans) {
        super(context);
        this.marketGameBeans = marketGameBeans;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        int styleId = OutilTool.getIdByName("ry_style_black_dialog", "style",
            getContext().getPackageName(), getContext());
        // The theme and window feature are applied before setContentView, since Android requires
        // window features to be requested before content is added.
        getContext().setTheme(styleId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "ry_test_pop_dialog");
        View view = View.inflate(getContext(), layoutId, null);

        setContentView(view);
        setCancelable(false);
        // Exactly one entry uses the single-image views and two or more use the banner. Both
        // branches look up their views by name in the same inflated layout and make their part
        // visible.
        if (marketGameBeans.size() > 1) {
            multiInit();
        } else {
            singleInit();
        }
    }

    private void singleInit() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // The window is sized to the full display in pixels, for example 1080 by 2340 on such
            // a screen, by editing the params object returned by getAttributes.
            params.width = metrics.widthPixels;
            params.height = metrics.heightPixels;
            ImageView rv_content = findViewById(ResourceUtil.getViewId(getContext(), "imgContent"));
            rv_content.setVisibility(View.VISIBLE);
            // Only index 0 is used, which covers everything in this branch because it runs only
            // for lists of size one or less.
            GlideUtil.load(rv_content, marketGameBeans.get(0).getImgUrl());
            rv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadGame(marketGameBeans.get(0).getGameUrl());
                }
            });
            ImageView img_close = findViewById(ResourceUtil.getViewId(getContext(), "imgClose"));
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RyH5PopDialog.this.dismiss();
                }
            });
            View view = findViewById(ResourceUtil.getViewId(getContext(), "tv_exit"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RyH5PopDialog.this.dismiss();
                }
            });
        }
    }

    private void multiInit() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            // Orientation picks the size. Portrait passes 16 and 9 to the width-based conversion,
            // and landscape passes 8 and 16 to the height-based one. In both cases element 0 of
            // the result becomes the window height and element 1 the width.
            if (OutilTool.isPortrait(getContext())) {
                // 比例显示
                int[] size = DisplayUtils.scaleConvertByWidth(getContext(), 1d, 16, 9);
                params.height = size[0];
                params.width = size[1];
            } else {
                int[] size = DisplayUtils.scaleConvertByHeight(getContext(), 1d, 8, 16);
                params.height = size[0];
                params.width = size[1];
            }
            ImageView img_close = findViewById(ResourceUtil.getViewId(getContext(), "imgClose"));
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RyH5PopDialog.this.dismiss();
                }
            });
            BannerViewPager banner = findViewById(ResourceUtil.getViewId(getContext(), "banner"));
            banner.setVisibility(View.VISIBLE);
            // Both margins are converted from dp once here and captured by the page binder, so
            // every bound page reuses the same pixel values.
            final int dp48 = DisplayUtils.dp2px(getContext(), 48);
            final int dp8 = DisplayUtils.dp2px(getContext(), 8);
            // 设置轮播规则
            banner.setPageTransformer(false, new MzTransformer());
            // The banner inflates ry_pop_banner_item for each entry and calls bindView with the
            // entry and its index. Margins, image loading and the click handler are therefore set
            // per page.
            banner.setPageListener(ResourceUtil.getLayoutId(getContext(), "ry_pop_banner_item"),
                marketGameBeans, new PageHelperListener<MarketGameBean>() {
                    @Override
                    public void bindView(View itemView, final MarketGameBean data, int index) {
                        ImageView rv_content = itemView.findViewById(ResourceUtil.getViewId(getContext(), "imageView"));
                        final FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rv_content.getLayoutParams();
                        // Portrait pages get 48dp top and bottom margins plus 8dp sides, while
                        // landscape pages keep only the 8dp sides.
                        if (OutilTool.isPortrait(getContext())) {
                            param.setMargins(dp8, dp48, dp8, dp48);
                        } else {
                            param.setMargins(dp8, 0, dp8, 0);
                        }
                        LogUtil.d("bindView: " + data.toString());
                        GlideUtil.load(rv_content, data.getImgUrl());
                        rv_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadGame(data.getGameUrl());
                            }
                        });
                    }
                });
            View view = findViewById(ResourceUtil.getViewId(getContext(), "tv_exit"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RyH5PopDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * The game dialog is built on this dialog's context and shown before this one is dismissed, so
     * the web view opens first and the popup then closes behind it.
     */
    private void loadGame(String url) {
        LogUtil.e("loadGame", url);
        Dialog dialog = new RyH5PopWebViewDialog(getContext(), url);
        dialog.show();
        this.dismiss();
    }

    /**
     * Only forwards to Dialog.dismiss. The close icon, the exit view and loadGame all end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();

    }
}
