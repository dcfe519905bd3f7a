/*
 * Lets URLs that start with "http" (which covers https) load in the WebView, and hands every other
 * scheme to the system as an ACTION_VIEW intent. When no app can handle the intent, a toast
 * explains why for dial links, one other known scheme and .apk links; other failures are only
 * logged. The method returns true on both success and failure, so the WebView never tries to load
 * a non-http URL itself.
 */
package com.seldalor.dlhm_base.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.ResourceUtils;
import com.seldalor.dlhm_base.constants.ResConstants;
import com.seldalor.dlhm_base.utils.UiUtil;

/**
 * @ClassName: CommonWebViewClient
 * @Description: 通用的WebViewClient
 */
public class CommonWebViewClient extends WebViewClient {
    protected Context mContext;

    public CommonWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        HmLogUtils.d("shouldOverrideUrlLoading = " + url);
        boolean ret = false;
        if (!url.startsWith("http") && !url.startsWith("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(intent);
            } catch (Throwable e) {
                if (url.startsWith("tel:")) {
                    UiUtil.showShortToast(mContext, ResourceUtils.getString(mContext, ResConstants.dlhm_no_call_app));
                } else if (url.startsWith("weixin:")) {
                    UiUtil.showShortToast(mContext, ResourceUtils.getString(mContext, ResConstants.dlhm_device_no_relation_app));
                } else if (url.endsWith(".apk")) {
                    UiUtil.showShortToast(mContext, ResourceUtils.getString(mContext, ResConstants.dlhm_no_apk_parser));
                }
                e.printStackTrace();
            }
            // The load is cancelled even when startActivity threw, so the page stays where it was.
            ret = true;
        }
        return ret;
    }
}
