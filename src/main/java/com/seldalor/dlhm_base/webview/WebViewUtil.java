/*
 * Applies one fixed set of WebSettings to the WebView it is given.
 */
package com.seldalor.dlhm_base.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {
    /**
     * 页面要用 js 接口和本地存储
     */
    public static void initSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, that
        // strict mode would block.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
