/*
 * Shows a full-screen VIP page in a WebView dialog and exposes a "UnionSDK" JavaScript bridge so
 * the page can close the dialog, set the per-user, per-role "do not show again" flag, or save a
 * one-time screenshot to the gallery. actionStart is the only way to create the dialog. It checks
 * that flag, the URL and whether a dialog is already showing, then builds the dialog. The dialog
 * appends an isFloat query parameter, loads the page in onCreate, and keeps the WebView hidden
 * until the first page finishes.
 */
package com.seldalor.vip_unit.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.PreferenceUtil;
import com.seldalor.common_utils.ResourceUtils;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.dlhm_base.constants.ResConstants;
import com.seldalor.dlhm_base.utils.UiUtil;
import com.seldalor.dlhm_base.webview.CommonJsInterface;
import com.seldalor.dlhm_base.webview.WebViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * vip弹窗
 */
public class VipDialog extends AlertDialog {
    /**
     * Most recently created dialog; actionStart reads it only to refuse a second dialog while this
     * one is still showing.
     */
    private static VipDialog sVipDialog;
    private WebView mWebView;
    private String mUrl;

    /**
     * @param context
     * @param isFloat 是否从悬浮球打开
     * @param vipUrl  vip url
     */
    public static void actionStart(Context context, boolean isFloat, String vipUrl) {

        // Opening from the floating ball (isFloat true) bypasses the stored "do not show again"
        // flag, so the user can always open VIP manually.
        if (!(isFloat) && PreferenceUtil.getBoolean(context, getVipShowKey(), false)) {
            HmLogUtils.e("点了不再提示了, 不再弹出VIP弹窗");
        } else if (TextUtils.isEmpty(vipUrl)) {
            UiUtil.showShortToast(context, "没达到vip条件");
        } else if (sVipDialog != null && sVipDialog.isShowing()) {
            HmLogUtils.e("重复显示vip弹窗！");
        } else {

            VipDialog vipDialog = new VipDialog(context, isFloat, vipUrl);
            sVipDialog = vipDialog;
            vipDialog.show();
        }
    }

    /**
     * Builds the preference key shared with cannotShowVip, e.g. user "u1" and role "r9" give
     * "u1_r9_isShowVip", so the flag is kept separately for each user and role pair.
     */
    private static String getVipShowKey() {
        SdkRoleInfo roleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
        SdkUserInfo userInfo = BaseSdkInfo.getInstance().getSdkUserInfo();
        return userInfo.getUnion_user_id() + "_" + roleInfo.getRole_id() + "_isShowVip";
    }

    private VipDialog(Context context, boolean isFloat, String vipUrl) {
        super(context, ResourceUtils.getStyleId(context, ResConstants.sdk_simple_dialog));
        String isFloatStr = isFloat ? "isFloat=1" : "isFloat=0";
        String separator = "&";
        // Picks the separator so the result is a valid query string, e.g. "page" becomes
        // "page?isFloat=1" and "page?a=b" becomes "page?a=b&isFloat=0".
        if (!vipUrl.contains("?")) {
            separator = "?";
        }
        mUrl = vipUrl + separator + isFloatStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(getContext(), ResConstants.dlhm_dialog_common_webview));
        mWebView = findViewById(ResourceUtils.getViewId(getContext(), "webView"));
        initWebview();
        mWebView.loadUrl(mUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretches the dialog window to the whole screen each time it starts; this is set here
        // because the window attributes exist once the dialog has started.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
        // AlertDialog can keep this flag when its layout has no native text editor, which blocks
        // the soft keyboard; clearing it after super.show() lets input fields inside the web page
        // raise the keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * 初始化webview
     */
    private void initWebview() {
        WebViewUtil.initSetting(mWebView);
        mWebView.addJavascriptInterface(new JsInterface(), "UnionSDK");
        // Hidden together with the transparent background, so nothing is drawn until
        // onPageFinished first reveals the WebView.
        mWebView.setVisibility(View.GONE);
        mWebView.setBackgroundColor(0); // 透明背景
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished fires for every page load, but only the first one changes
                // visibility; later loads leave the view as it is.
                if (view.getVisibility() == View.GONE)
                    view.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
                HmLogUtils.e("onConsoleMessage：" + message);
            }
        });
    }

    /**
     * 提供给js调用的接口
     */
    private class JsInterface extends CommonJsInterface {

        /**
         * Runs CommonJsInterface's own dismiss handling first, then closes this dialog.
         */
        @Override
        @JavascriptInterface
        public void dismiss() {
            super.dismiss();
            VipDialog.this.dismiss();
        }

        @JavascriptInterface
        public void close() {
            // Resolves to this class's dismiss, so close from JavaScript does the same as dismiss.
            dismiss();
        }

        @JavascriptInterface
        public void cannotShowVip(boolean isCheck) {
            // Writes the flag that actionStart checks; true suppresses later non-floating openings
            // for the current user and role.
            PreferenceUtil.putBoolean(mWebView.getContext(), getVipShowKey(), isCheck);
        }

        @JavascriptInterface
        public void capturePicture() {
            HmLogUtils.i("UserCenterJsInterface JS 调起 capturePicture");
            SdkRoleInfo roleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
            SdkUserInfo userInfo = BaseSdkInfo.getInstance().getSdkUserInfo();
            // This key is separate from the VIP display key and has no underscore before the
            // suffix, so it tracks the one-time screenshot for each user and role.
            String key = userInfo.getUnion_user_id() + "_" + roleInfo.getRole_id() + "isFirstCapture";
            boolean isFirstCapture = PreferenceUtil.getBoolean(mWebView.getContext(), key, true);
            HmLogUtils.i("截屏：" + isFirstCapture);
            if (isFirstCapture) {
                // The flag is cleared before capturing, so a failed capture is not retried on a
                // later call.
                PreferenceUtil.putBoolean(mWebView.getContext(), key, false);
                Activity activity = BaseSdkInfo.getInstance().getContext();
                View view = getWindow().getDecorView();
                // Draws the dialog's decor view at its current size into an ARGB bitmap, which
                // captures the page as it is shown.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                try {
                    // Writes to a fixed name in the activity cache directory, so each capture
                    // overwrites the previous file before it is copied into the media store.
                    File file = new File(activity.getCacheDir(), "vip_pic.png");
                    FileOutputStream os = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                    os.close();
                    try {
                        // A FileNotFoundException here only skips the gallery insert; the toast
                        // and media scan still run.
                        MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), "vip_pic.png", null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    UiUtil.showShortToast(activity, getContext().getString(ResourceUtils.getStringId(getContext(), ResConstants.dlhm_vip_save_album)));
                    updatePhotoMedia(file, mWebView.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Broadcasts a media-scanner request for the file so gallery apps pick it up.
         */
        private void updatePhotoMedia(File file, Context context) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        }

    }

}
