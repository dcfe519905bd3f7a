/*
 * Hosts a web page in a dialog with a JavaScript bridge. The dialog covers the bottom six-sevenths
 * of the screen in portrait and sits as a left-anchored panel in landscape. onCreate sizes the
 * window and records the size in the static originWidth/originHeight. It then registers an
 * image-picker listener that feeds picked paths back into the page, and a forever-observer of
 * QR-code events that opens RyWebPosterDialog. The close icons dismiss the dialog when it is
 * cancelable; otherwise they close it and run ZSwanCore's zhuxiao, unless a closeListener takes
 * over. dismiss removes the observer, destroys the WebView and then notifies the optional dismiss
 * listener.
 */
package com.calleVik.view.com;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.soldano.common.GameInfo;
import com.soldano.common.ImagePickerHelper;
import com.soldano.common.ImagePickerListener;
import com.soldano.common.LiveEventBus;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.utils.DisplayUtils;
import com.peltetra.utils.LogUtil;
import com.rzm.downloadlibrary.utils.Md5Utils;

public class RyHalfScreenWebDialog extends RYDialog implements View.OnClickListener {

    /**
     * Shared by every instance and overwritten by each onCreate. A MATCH_PARENT side is stored as
     * that constant, not as pixels.
     */
    public static int originWidth, originHeight;
    WebView webView;
    String url;
    View.OnClickListener closeListener;
    /**
     * Decides what the close icons do. RyWebScriptInterface gets a copy of the value at creation,
     * so a later setUserCancelable changes only this dialog's handling.
     */
    boolean mCancelable;
    RequestManager requestManager;
    ImageView ivDialogDismissLandscape;
    ImageView ivDialogDismissPortrait;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private int retryDomainIndex = 0;
    /**
     * Kept so dismiss can remove the exact observer instance registered in onCreate.
     */
    private Observer<Object> qrCodeObserver;

    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager, boolean cancelable) {
        super(context);
        this.url = url;
        this.requestManager = requestManager;
        this.mCancelable = cancelable;
    }

    /**
     * Defaults to cancelable, so the close icon only dismisses.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager) {
        this(context, url, requestManager, true);
    }

    /**
     * The listener is called at the end of dismiss, after the observer is removed and the WebView
     * destroyed.
     */
    public RyHalfScreenWebDialog(Context context, String url, RequestManager requestManager, DialogInterface.OnDismissListener dismissListener) {
        this(context, url, requestManager, true);
        this.mOnDismissListener = dismissListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = View.inflate(getContext(), OutilTool.getIdByName(
                "ry_half_screen_web_dialog", "layout", getContext()), null);
        setContentView(view);
        // The back key never closes the dialog, whatever mCancelable says; mCancelable only
        // governs the close icons.
        setCancelable(false);

        ivDialogDismissLandscape = view.findViewById(
                OutilTool.getIdByName("iv_dialog_dismiss_landscape", "id", getContext()));
        ivDialogDismissPortrait = view.findViewById(
                OutilTool.getIdByName("iv_dialog_dismiss_portrait", "id", getContext()));

        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            // 刘海屏适配，内容延伸到状态栏区域
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);

                // Lays content out behind the system bars so the page can extend into the cutout
                // area.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            if (OutilTool.isPortrait(getContext())) {
                window.setGravity(Gravity.BOTTOM);
                // Divides before multiplying, so the remainder is dropped. Example: heightPixels
                // 2400 gives 342 × 6 = 2052 px.
                lp.height = (dm.heightPixels / 7) * 6;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

                ivDialogDismissPortrait.setVisibility(View.VISIBLE);
                ivDialogDismissLandscape.setVisibility(View.GONE);
            } else {
                window.setGravity(Gravity.START);
                //横屏宽度取屏幕高度再加44dp
                lp.width = dm.heightPixels + DisplayUtils.dp2px(getContext(), 44.0F);
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                ivDialogDismissPortrait.setVisibility(View.GONE);
                ivDialogDismissLandscape.setVisibility(View.VISIBLE);
            }
            originWidth = lp.width;
            originHeight = lp.height;
            LogUtil.e("halfScreenDialog --" + " width = " + originWidth + " height = " + originHeight);
        }

        webView = view.findViewById(
                OutilTool.getIdByName("half_screen_web_view", "id", getContext()));

        // Each picked path is wrapped into a javascript: URL that calls the page's
        // ImageSelectorDialogCallback with the path inserted as written.
        ImagePickerHelper.addImagePickerListener(new ImagePickerListener() {
            @Override
            public void imagePickSuccess(String path) {
                String scriptString = "javascript:ImageSelectorDialogCallback(" + path + ")";
                LogUtil.e("imagePickSuccess", "script:" + scriptString);
                webView.loadUrl(scriptString);
            }
        });

        //二维码解析事件监听，dismiss 时移除
        LiveEventBus.get().with("EVENT_QRCODE_ON_READ").observeForever(qrCodeObserver = new Observer<Object>() {
            @Override
            public void onChanged(Object s) {
                // Payloads that are not Strings are ignored.
                if (s instanceof String) {
                    final String str = s.toString();
                    // 登录信息只带给本 SDK 管理后台的扫码登录页
                    if (str.contains("ApiQrcodeLogin")
                            && str.startsWith(OutilString.resolve("https://" + OutilString.HOST_MANAGE + "/"))) {
                        // signV2 is the MD5 of game id, uid and token concatenated in that order.
                        // The values are appended with a leading '&' after the scanned URL's own
                        // query.
                        String url = str + "&uid=" + LoginInfomayi.zhognshangUid
                                + "&token=" + LoginInfomayi.zhognshangToken
                                + "&signV2=" + Md5Utils.md5(GameInfo.getInstance().getGameId()
                                + LoginInfomayi.zhognshangUid + LoginInfomayi.zhognshangToken);
                        // Login URLs pass false as the third argument, while other scanned strings
                        // are opened as they are with true.
                        RyWebPosterDialog zhHWebPosterDialog = new RyWebPosterDialog(getContext(),
                                url, false, false, 0.8, 4, 3, 4, 3);
                        zhHWebPosterDialog.show();
                    } else {
                        RyWebPosterDialog zhHWebPosterDialog = new RyWebPosterDialog(getContext(),
                                str, true, false, 0.8, 4, 3, 4, 3);
                        zhHWebPosterDialog.show();
                    }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page scripts and the "android" bridge to work, and
        // LOAD_NO_CACHE makes every load fetch from the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Exposed to page scripts as window.android; the interface gets this dialog and the
        // cancelable flag.
        webView.addJavascriptInterface(
                new RyWebScriptInterface(this, requestManager, mCancelable), "android");

        //Android5.0及以上不加载混合内容中的 http 脚本与框架
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.loadUrl(url);
        // 日志中去掉参数部分，避免输出token
        String logUrl = url;
        if (logUrl != null && logUrl.indexOf('?') >= 0) {
            logUrl = logUrl.substring(0, logUrl.indexOf('?'));
        }
        LogUtil.d("HalfScreenWeb: " + logUrl);

        ivDialogDismissLandscape.setOnClickListener(this);
        ivDialogDismissPortrait.setOnClickListener(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.showDebugDialogByMultiClick();
            }
        });
    }

    /**
     * Only usable between onCreate and dismiss, because dismiss destroys the WebView.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setUserCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public void show() {
        super.show();
        // 沉浸式全屏，隐藏导航栏和状态栏
        getWindow().getDecorView().setSystemUiVisibility(4622);

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                getWindow().getDecorView().setSystemUiVisibility(4622);
            }
        });
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("HalfScreenDialog Cancelable: " + mCancelable);
        // A set closeListener takes precedence and the mCancelable check is skipped.
        if (this.closeListener == null) {
            if (mCancelable) {
                this.dismiss();
            } else {
                close();
                ZSwanCore.getInstance().zhuxiao(this.getContext());
            }
        } else {
            this.closeListener.onClick(v);
        }
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        // Null is ignored, so once a listener is set it cannot be cleared through this method.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // observeForever has no lifecycle to end it, so without this removal the bus would keep
        // calling into this dialog.
        LiveEventBus.get().with("EVENT_QRCODE_ON_READ").removeObserver(qrCodeObserver);
        webView.removeAllViews();
        webView.destroy();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

}
