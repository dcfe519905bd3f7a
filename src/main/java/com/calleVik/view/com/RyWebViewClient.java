/*
 * Handles page navigation and load failures for a WebView. shouldOverrideUrlLoading lets http(s)
 * URLs load in place, sends a few fixed hosts and custom schemes to other apps through ACTION_VIEW
 * intents, and blocks every other URL. After each finished page it stores the URL in a static
 * field and calls a page function named androidApp. On SSL or load errors it swaps the host in the
 * current URL for the next entry of DomainConfig's domain list, using retryDomainIndex as a cursor
 * shared by both error callbacks.
 */
package com.calleVik.view.com;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltetra.means.OutilString;
import com.peltetra.msdk.api.DomainConfig;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;

public class RyWebViewClient extends WebViewClient {

    /**
     * Cursor into the domain list for this client. It is reset to 0 when the URL still uses
     * BASE_DOMAIN and advanced after each swap; once it equals the list length, no more swaps
     * happen.
     */
    private int retryDomainIndex = 0;
    /**
     * Static, so every instance writes the same field; it is empty until some page finishes.
     */
    public static String pageFinishedUrl = "";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d("Loading: " + url);
        // contains matches the text anywhere in the URL, including its query.
        if (url.contains("webcast.amemv.com") || url.contains("v.douyin.com")) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(view.getContext(), "跳转抖音失败");
            }
        } else if (url.startsWith("http") || url.startsWith("https")) {
            return false;
        } else if (url.startsWith("mqqwpa://") || url.startsWith("mqqapi://") || url.startsWith("mqqopensdkapi://")) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(view.getContext(), "请安装最新版 QQ");
            }
        } else if (url.startsWith("weixin://")) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(view.getContext(), "请安装最新版微信");
            }
        }
        // Reached from every branch except plain http(s), so unknown schemes and failed intents
        // are swallowed and nothing loads.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageFinishedUrl = url;
        LogUtil.d("onPageFinished: " + url);
        // Calls the page's global androidApp function after every finished load, including loads
        // started by a domain swap.
        view.loadUrl("javascript:androidApp()");
    }

    /**
     * 支持自动切HTTPS/HTTP域名
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        LogUtil.e("zss", "onReceivedSslError, ErrorHandler: " + handler + " SslError: " + error);
        // With no configured domains there is no fallback, and the error is left as it is.
        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains == null || domains.length <= 0) {
            return;
        }

        String url = view.getUrl();
        // The current view URL is used, not the failing one. Trace: the first error on a
        // BASE_DOMAIN URL loads domains[0] and sets the index to 1; a later error finds domains[0]
        // in the URL and swaps it for domains[1], and so on until the index reaches the length.
        if (url.contains(OutilString.BASE_DOMAIN)) {
            retryDomainIndex = 0;
            LogUtil.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
            view.loadUrl(url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]));
            retryDomainIndex++;
            return;
        }
        if (retryDomainIndex < domains.length) {
            int length = domains.length;
            for (int i = 0; i < length; i++) {
                String domain = domains[i];
                // The first listed domain found in the URL is the one replaced, whatever its
                // position.
                if (url.contains(domain)) {
                    LogUtil.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                    view.loadUrl(url.replace(domain, domains[retryDomainIndex]));
                    retryDomainIndex++;
                    return;
                }
            }
        }
    }

    /**
     * 支持自动切HTTP/HTTPS域名
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.e("zss", "onReceivedError, ERROR_CODE: " + errorCode + ", Description: " + description + ", URL: " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
        String[] domains = DomainConfig.INSTANCE.getDomains();
        if (domains == null || domains.length <= 0) {
            return;
        }

        String url = view.getUrl();
        if (url.contains(OutilString.BASE_DOMAIN)) {
            retryDomainIndex = 0;
            LogUtil.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
            view.loadUrl(url.replace(OutilString.BASE_DOMAIN, domains[retryDomainIndex]));
            retryDomainIndex++;
            return;
        }
        if (retryDomainIndex < domains.length) {
            int length = domains.length;
            for (int i = 0; i < length; i++) {
                String domain = domains[i];
                if (url.contains(domain)) {
                    LogUtil.e("zss", "切域名 domains[" + retryDomainIndex + "] = " + domains[retryDomainIndex]);
                    view.loadUrl(url.replace(domain, domains[retryDomainIndex]));
                    retryDomainIndex++;
                    return;
                }
            }
        }
    }
}
