/*
 * Shows a web page in its own activity and lets the page's script close it, report a pass or fail
 * result, and read the logged-in uid and token. Callers use start, which passes the address in the
 * intent and keeps the callback in a static field. onCreate reads that address, configures the
 * WebView and loads the page. Script reaches the nested bridge object as window.android:
 * gameFinish and the back key report to the stored callback, while destroy only closes the
 * activity. User data goes only to a page whose origin matches the launch address.
 */
package com.peltetra.means;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyWebViewClient;

public class H5MiniGameActivity extends Activity {
    WebView webView;
    private int retryDomainIndex = 0;

    //当前地址的 url 地址
    String url ;
    //正在显示的页面地址（JS 线程读取）
    private volatile String pageUrl;
    /**
     * Static so the static start method can hand the callback over; each start call replaces it
     * for every instance.
     */
    private static H5MiniGameCallback mCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "ry_activity_h5_mini_game"));

        url = getIntent().getStringExtra("url");
        LogUtil.d("MiniGame URL: " + url);
        webViewConfig();
    }


    public static void start(Context context, String url, H5MiniGameCallback callback) {
        Intent intent = new Intent(context, H5MiniGameActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
        H5MiniGameActivity.mCallback = callback;
    }


    private void webViewConfig() {
        webView = findViewById(ResourceUtil.getViewId(this, "web_view_mini_game"));
        
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new WebScriptInterface(), "android");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new RyWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
                super.onPageStarted(view, startedUrl, favicon);
                // Each page start overwrites it, so getUser checks the latest page rather than the
                // launch address.
                pageUrl = startedUrl;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mCallback.onFinish(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }

    class WebScriptInterface {
        /**
         * Create a new instance
         */
        public WebScriptInterface() {
        }

        /**
         * 界面即将销毁，可以做些资源销毁操作
         */
        @JavascriptInterface
        public void destroy() {
            H5MiniGameActivity.this.finish();
        }

        /**
         * 游戏此时通关了，需要进行通关后的相关通知
         * @param isSuccess
         */
        @JavascriptInterface
        public void gameFinish(boolean isSuccess)  {
            mCallback.onFinish(isSuccess);
            H5MiniGameActivity.this.finish();
        }

        @JavascriptInterface
        public String getUser() {
            //用户信息只给与启动地址同源的页面
            if (!origin(pageUrl).equals(origin(url))) {
                return "{}";
            }
            String jsStr = "{\"uid\":\"" + LoginInfomayi.zhognshangUid + "\", \"token\":\"" + LoginInfomayi.zhognshangToken + "\"}";
            LogUtil.d("H5 getUser(): uid=" + LoginInfomayi.zhognshangUid);
            return  jsStr;
        }
    }

    private static String origin(String address) {
        Uri uri = Uri.parse(String.valueOf(address));
        return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
    }




}
