/*
 * Shows a borderless dialog holding a rounded WebView that loads the given URL, sized from a scale
 * and an aspect ratio that depend on screen orientation. The constructors only store the URL and
 * layout options. onCreate builds everything through initView, which reads those fields once.
 * Navigation goes through RyWebViewClient, and the page gets a script bridge registered under the
 * name "android". The optional share button captures the WebView as a bitmap, saves it as a JPEG
 * and passes the file to a share sheet. After show, the dialog keeps re-applying immersive
 * full-screen flags whenever the system bars come back.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.utils.BitmapUtil;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ShareUtils;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.corner.CornersWebView;

import java.io.File;

public class RyWebPosterDialog extends RYDialog {

    private String mUrl;
    /**
     * With the defaults below, the dialog is a 9:16 box in portrait and a 4:3 box in landscape,
     * both sized with this 0.9 scale.
     */
    private Double scalePoint = 0.9;//对话框缩放比例
    private int portraitWidthScale = 9;//竖屏下缩放宽比
    private int portraitHeightScale = 16;//竖屏下缩放高比
    private int landscapeWidthScale = 4;//横屏下缩放宽比
    private int landscapeHeightScale = 3;//横屏下缩放高比
    private boolean showShare = false;//是否显示分享按钮
    private boolean cancelable = true;//dialog是否可取消

    public RyWebPosterDialog(Context context, String url) {
        super(context);
        this.mUrl = url;
    }

    /**
     * Every option must be given here; the two-argument constructor keeps the field defaults. All
     * values are read only once, in initView.
     */
    public RyWebPosterDialog(Context context, String url, boolean cancelable, boolean showShare, Double scalePoint, int portraitWidthScale, int portraitHeightScale, int landscapeWidthScale, int landscapeHeightScale) {
        super(context);
        this.mUrl = url;
        this.cancelable = cancelable;
        this.showShare = showShare;
        this.scalePoint = scalePoint;
        this.portraitWidthScale = portraitWidthScale;
        this.portraitHeightScale = portraitHeightScale;
        this.landscapeWidthScale = landscapeWidthScale;
        this.landscapeHeightScale = landscapeHeightScale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * requestWindowFeature must run before setContentView, because Android rejects window features
     * once content is set.
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(getContext(), ResourceUtil.getLayoutId(getContext(), "ry_web_poster_dialog"), null);
        setContentView(root);
        // This flag also decides below whether the close button is shown, so a dialog that cannot
        // be cancelled offers no close icon.
        setCancelable(cancelable);
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 根据屏幕方向(横竖屏)设置对话框大小
            if (OutilTool.isPortrait(getContext())) {
                // The height ratio is passed before the width ratio, and the result is read as
                // [height, width]; with defaults the call gets 0.9, 16, 9.
                int[] whPortrait = DisplayUtils.scaleConvertByWidth(getContext(), scalePoint, portraitHeightScale, portraitWidthScale);
                lp.height = whPortrait[0];
                lp.width = whPortrait[1];
            } else {
                // Landscape sizes from the screen height instead, with defaults 0.9, 3, 4.
                int[] whLandScape = DisplayUtils.scaleConvertByHeight(getContext(), scalePoint, landscapeHeightScale, landscapeWidthScale);
                lp.height = whLandScape[0];
                lp.width = whLandScape[1];
            }

            final CornersWebView webView = findViewById(ResourceUtil.getViewId(getContext(), "webView"));
            ImageView imgClose = findViewById(ResourceUtil.getViewId(getContext(), "imgClose"));
            ImageView imgShare = findViewById(ResourceUtil.getViewId(getContext(), "imgShare"));
            //是否显示分享按钮
            if (showShare) {
                imgShare.setVisibility(View.VISIBLE);
            } else {
                imgShare.setVisibility(View.GONE);
            }
            //可取消时才显示关闭按钮
            if (cancelable) {
                imgClose.setVisibility(View.VISIBLE);
            } else {
                imgClose.setVisibility(View.GONE);
            }
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            webView.setRadius(16, 16, 16, 16);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVerticalScrollBarEnabled(false); //垂直不显示
            webView.setHorizontalScrollBarEnabled(false); //水平不显示
            // No cache, so each opening fetches the page again from the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new RyWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            // Returning true only for ACTION_MOVE swallows drags so the page cannot be scrolled or
            // pulled, while taps still reach the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //Disable drop-down WebView
                    return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            // The bridge object gets this dialog and a new RequestManager, and page scripts reach
            // it as window.android.
            webView.addJavascriptInterface(new RyWebScriptInterface(this, new RequestManager(getContext()), true), "android");
            // setMixedContentMode exists only from API 21, hence the version check; compatibility
            // mode lets an HTTPS page load some HTTP resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            LogUtil.d("RyWebPosterDialog", "url = " + mUrl);
            // Loading comes after all settings, clients and the bridge are attached, so the first
            // page already sees them.
            webView.loadUrl(mUrl);

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures what the WebView currently shows. The file name is the current time
                    // in milliseconds, so separate saves get separate names; the top activity, not
                    // the dialog context, is used for saving and sharing.
                    Bitmap bitmap = BitmapUtil.getBitmap(webView);

                    File file = BitmapUtil.saveImageToAlbum(OutilTool.getTopActivityInstance(),
                            System.currentTimeMillis() + ".jpg", bitmap);

                    // A null or missing file means the save failed, and the user gets a toast
                    // instead of a share sheet.
                    if (file != null && file.exists()) {
                        ShareUtils.shareImg(OutilTool.getTopActivityInstance(), file, "二维码");
                    } else {
                        ToastUtils.showToast(getContext(), "图片保存失败");
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // Flags go on the decor view after super.show, once the dialog window is showing.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // The system clears these flags when the user brings the bars back; this listener sets
        // them again on every visibility change.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
