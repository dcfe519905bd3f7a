/*
 * Full-screen dialog that loads one URL in a WebView with JavaScript and a script bridge enabled.
 * onCreate calls initView, which themes and inflates the layout, stretches the window to match its
 * parent and wires the exit view to dismiss. It then configures the WebView and loads the URL.
 * show applies fixed system UI flags and reapplies them each time the system UI visibility
 * changes.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.calleVik.view.com.RYDialog;
import com.calleVik.view.com.RyWebScriptInterface;
import com.calleVik.view.com.RyWebViewClient;

public class RyH5PopWebViewDialog extends RYDialog {
    private String url;
    private WebView webView;

    public RyH5PopWebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        int styleId = OutilTool.getIdByName("ry_style_dialog", "style",
            getContext().getPackageName(), getContext());
        getContext().setTheme(styleId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = ResourceUtil.getLayoutId(getContext(), "ry_test_webview_dialog");
        View view = View.inflate(getContext(), layoutId, null);

        setContentView(view);
        setCancelable(false);
        Window window = getWindow();
        // All view binding and the URL load sit inside this null check, so without a window
        // nothing is wired or loaded.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            webView = findViewById(ResourceUtil.getViewId(getContext(), "webView"));
            View exitView = findViewById(ResourceUtil.getViewId(getContext(), "tv_exit"));
            exitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RyH5PopWebViewDialog.this.dismiss();
                }
            });

            webView.getSettings().setJavaScriptEnabled(true);
            // 自适应频幕
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            //自适应屏幕
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
            // responses.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new RyWebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            // Page scripts reach the bridge as a global object named android. The bridge receives
            // this dialog and a new RequestManager built on the same context.
            webView.addJavascriptInterface(new RyWebScriptInterface(this, new RequestManager(getContext()), true), "android");
            // setMixedContentMode exists only from API 21, so older releases skip it.
            // Compatibility mode lets an HTTPS page load some insecure sub-resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.loadUrl(url);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so that the decor view exists. The listener restores the same
        // flags whenever the system changes UI visibility, for example when a swipe reveals the
        // bars.
        final Window window = getWindow();
        // immersive sticky full screen with hidden status and navigation bars
        final int flags = 5646;
        window.getDecorView().setSystemUiVisibility(flags);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                window.getDecorView().setSystemUiVisibility(flags);
            }
        });
    }

}
