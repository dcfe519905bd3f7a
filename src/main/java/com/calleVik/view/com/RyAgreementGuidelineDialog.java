/*
 * Shows a non-cancelable privacy-guideline dialog that loads the page from
 * Constant.getGuidelineUrl into a WebView and reports the user's choice through
 * AgreementGuidelineCallback. onCreate applies the theme and layout and computes a window size. It
 * then configures the WebView with a JavaScript bridge and wires the agree and disagree buttons;
 * each button closes the dialog and calls exactly one callback method. The same callback interface
 * is reused by RyAgreementGuidelineTextDialog.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.soldano.common.Constant;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.utils.LogUtil;

/**
 * 隐私协议指引
 */
public class RyAgreementGuidelineDialog extends RYDialog {

    /**
     * Supplied by the caller and invoked without a null check, so it must be non-null before
     * either button is pressed.
     */
    AgreementGuidelineCallback mCallback;

    public RyAgreementGuidelineDialog(Context context, AgreementGuidelineCallback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", getContext().getPackageName(), getContext()));
        setContentView(View.inflate(getContext(), OutilTool.getIdByName("ry_agreement_guideline_dialog", "layout", getContext().getPackageName(), getContext()), null));
        setCancelable(false);
        TextView title = findViewById(OutilTool.getIdByName("title", "id", getContext()));
        // Every tap on the title is handed to BaseZHwanCore.copyBaseInfoByMultiClick with this
        // dialog's context.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.copyBaseInfoByMultiClick(getContext());
            }
        });
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Integer division runs before the multiply, so the result is truncated: a 1920-pixel
            // height gives 1920 / 7 = 274, then times 5 = 1370, just under five sevenths.
            attributes.height = (displayMetrics.heightPixels) / 7 * 5;
            attributes.width = (displayMetrics.widthPixels) / 7 * 5;
        }

        final WebView webView = findViewById(ResourceUtil.getViewId(getContext(), "wv_agreement_guideline"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load go to the network rather than use a cached copy, so the
        // guideline page is fetched fresh each time the dialog opens.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new RyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        RequestManager mRequestManager = new RequestManager(getContext());
        // Page scripts reach the RyWebScriptInterface instance through the global object named
        // android; it is given this dialog and a RequestManager built for this context.
        webView.addJavascriptInterface(new RyWebScriptInterface(this, mRequestManager, false), "android");
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets an HTTPS page load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String url = Constant.getGuidelineUrl(getContext());
        LogUtil.v("隐私协议指引：" + url);
        webView.loadUrl(url);

        Button agreeBtn = findViewById(ResourceUtil.getViewId(getContext(), "btn_agree"));
        Button disagreeBtn = findViewById(ResourceUtil.getViewId(getContext(), "btn_disagree"));

        // Here the dialog is dismissed before the callback runs, the reverse of
        // RyAgreementGuidelineTextDialog.
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onAgree();
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onCancel();
            }
        });
    }

    public interface AgreementGuidelineCallback {
        void onAgree();

        void onCancel();
    }
}
