/*
 * Shows a payment page in a WebView dialog, hands non-HTTP payment links to external apps, and
 * closes itself when the page or the user ends the payment. onCreate builds the view, configures
 * the WebView, loads purl and registers three JavaScript bridges. For one host it POSTs pinfo
 * instead of loading purl directly. Every close path, whether the back key or a bridge call, goes
 * through closePayView. That method records a statistic, tells payListener the payment finished
 * and posts teardown to dismissPayhandler. show and dismiss also toggle the floating view and the
 * shared isShowPayView flag.
 */
package com.calleVik.view.com;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ReportData;
import com.peltetra.core.RequestManager;
import com.peltetra.core.floatview.view.FloatViewManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class PayWebDialog extends RyComDialog {

  private ImageButton toGame;
  private TextView toService;
  Context context;
  private WebView webView;
  /**
   * Order id used only when reporting from closePayView.
   */
  private String orider = "";
  private String purl;

  /**
   * 1 labels reports as 支付宝 and any other value as 微信h5; the short constructor keeps 1.
   */
  private int payFlag = 1;
  private String pinfo;
  /**
   * Stays empty unless the long constructor supplies it; it is passed to both report calls.
   */
  private HashMap<String, String> payInfo = new HashMap<>();


  public PayWebDialog(Context context, String url, String orider, String pinfo,
      TgPlatFormListener payListener) {
    super(context);
    this.context = context;
    purl = url;
    this.orider = orider;
    this.pinfo = pinfo;
    this.payListener = payListener;

  }

  /**
   * Same as the short constructor, but also sets the report data and the initial payFlag.
   */
  public PayWebDialog(Context context, String url, String orider, String pinfo,
      TgPlatFormListener payListener, HashMap<String, String> payInfo, int payFlat) {
    super(context);
    this.context = context;
    purl = url;
    this.orider = orider;
    this.pinfo = pinfo;
    this.payListener = payListener;
    this.payInfo = payInfo;
    this.payFlag = payFlat;
  }

  private RelativeLayout header;

  LinearLayout zapaywebView_loadingLinear;
  RequestManager requestManager;

  /**
   * The loading panel and the WebView are shown one at a time; onProgressChanged switches to the
   * WebView once progress reaches 100.
   */
  private void showLoadingView() {
    zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);
  }

  private void showWebView() {
    zapaywebView_loadingLinear.setVisibility(View.GONE);
    webView.setVisibility(View.VISIBLE);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    getContext().setTheme(OutilTool.getIdByName("ry_Mdialog", "style", context.getPackageName(),
        context));
    setContentView(OutilTool
        .getIdByName("ry_hxmayi_pay_dialog", "layout", context.getPackageName(), context));
    webView = findViewById(
        OutilTool.getIdByName("zspaywebView", "id", context.getPackageName(), context));
    zapaywebView_loadingLinear = findViewById(
        OutilTool.getIdByName("zapaywebView_loadingLinear", "id", context.getPackageName(),
            context));
    ProgressBar progress = findViewById(
        OutilTool.getIdByName("myProgressBar", "id", context.getPackageName(), context));
    requestManager = new RequestManager(context);
    showLoadingView();
    webView.setWebChromeClient(new WebChromeClient() {

      // Alerts and confirms are accepted without showing any UI, so page scripts never block and
      // confirm() always returns true.
      @Override
      public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        result.confirm();
        return true;
      }

      @Override
      public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

        result.confirm();
        return true;
      }

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress below 100 keeps the bar visible and updated. At 100 the page is revealed and
        // the bar hidden, and the bar reappears if a later load starts.
        if (newProgress == 100) {
          //网页加载完成
          showWebView();
          progress.setVisibility(View.INVISIBLE);
        } else {
          //加载中
          if (View.INVISIBLE == progress.getVisibility()) {
            progress.setVisibility(View.VISIBLE);
          }
          progress.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }

    });
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        try {
          // Returning false lets the WebView load http and https itself. Every other scheme is
          // opened by an external activity while the WebView stays on the current page.
          if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
          } else {
            // A link containing weixin switches the report label to 微信h5, and one containing
            // alipay switches it back to 支付宝; other links keep the current flag.
            if (url.contains("weixin")) {
              payFlag = 2;
              LogUtil.d("url=" + url);

            } else if (url.contains("alipay")) {
              payFlag = 1;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With component and selector cleared, the intent is resolved only by its action,
            // category and URI.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            ReportData.saveReportData(context, payInfo, payFlag == 1 ? "支付宝" : "微信h5",
                payInfo.get("gameOrder"));
            return true;
          }

        } catch (Exception e) {
          e.printStackTrace();
          return true;
        }
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        // 页面中的 #cancel 按钮点击时调用 PAGE.finish()
        webView.loadUrl(
            "javascript:function testapi(){PAGE.finish()}$('#cancel').bind('click',function(){testapi()})");
      }
    });
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
    String cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
    webView.getSettings().setAppCachePath(cacheDir);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    WebSettings setting = webView.getSettings();
    setting.setAllowFileAccess(true);
    setting.setBuiltInZoomControls(false);
    // LOAD_NO_CACHE sends every load to the network, and clearCache(false) clears only the
    // in-memory cache, leaving disk files.
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.clearCache(false);
    // 加载需要显示的网页
    if (purl.contains("checkout.host.example")) {
      // For this host the page is requested by POST with pinfo converted to bytes as the body;
      // every other URL is a plain load.
      webView.postUrl(purl, EncodingUtils.getBytes(pinfo, "BASE64"));
    } else {
      webView.loadUrl(purl);
    }
    // Three names are exposed to page scripts: android, AndroidFunction and PAGE. Every method on
    // them except payClose ends in closePayView.
    webView.addJavascriptInterface(new JsAObj(context), "android");
    webView.addJavascriptInterface(new Object() {
      @JavascriptInterface
      public void back_mtch() {
        closePayView();
        LogUtil.d("返回商家");
      }

      @JavascriptInterface
      public void backKeydown() {
        closePayView();
        LogUtil.d("返回商家1");
      }
    }, "AndroidFunction");
    webView.addJavascriptInterface(new Object() {
      @JavascriptInterface
      public void finish() {
        closePayView();
      }
    }, "PAGE");
  }

  /**
   * Bridge object exposed as android. payClose does nothing, while jsToAndroidPayResult stores the
   * page's string in result before closing.
   */
  public class JsAObj {

    private Context con;

    public JsAObj(Context con) {
      this.con = con;
    }

    @JavascriptInterface
    public void payClose() {

    }

    @JavascriptInterface
    public void jsToAndroidPayResult(String payResult) {
      result = payResult;
      closePayView();
      LogUtil.d("调用andorid");
    }
  }

  /**
   * Starts as "0" and is overwritten by jsToAndroidPayResult.
   */
  String result = "0";

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    LogUtil.d(">>>>>>>..." + webView.getUrl());
    // Back closes the payment flow first, then the default key handling still runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      closePayView();
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * Always reports code 1 with an empty Bundle, whatever the page sent. Teardown happens later on
   * the handler, so the report below can run while the dialog is still showing.
   */
  public void closePayView() {
    RequestParams params = new RequestParams();
    params.put("rectime", new Date(System.currentTimeMillis()).getTime());
    DebugUtils.putStatisticsStatus("payfinish", params);
    payListener.payCallback(1, new Bundle());
    dismissPay(1);

    String isReport = MultiConfigHelper.getMultiFile(context)
        .getProperty("isReport", "0");
    if ("1".equals(isReport)) {

      new ReportData()
          .sendReportPay(context, payInfo, payFlag == 1 ? "支付宝" : "微信h5", orider);
    }
  }

  /**
   * @param context 上下文
   * @param packageName 目标应用安装后的包名
   * @return 是否包含这个包名
   */
  public static boolean checkAppInstalled(Context context, String packageName) {
    // 获取packagemanager
    PackageManager packageManager = context.getPackageManager();
    // 获取所有已安装程序的包信息
    List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
    // Linear, case-insensitive scan over all installed packages; returns false when none match or
    // the list is empty.
    for (int i = 0; i < installedPackages.size(); i++) {
      PackageInfo packageInfo = installedPackages.get(i);
      if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
        return true;
      }
    }
    return false;
  }

  private TgPlatFormListener payListener;



  /**
   * Bridge methods run on a WebView background thread, so teardown is posted here; this Handler
   * uses the looper of the thread that created the dialog. It destroys the WebView before
   * dismissing, and the message code is ignored.
   */
  private Handler dismissPayhandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      webView.destroy();
      // A second close request finds the dialog already hidden and skips dismiss.
      if (isShowing()) {
        dismiss();
      }
    }
  };

  public void dismissPay(int code) {
    dismissPayhandler.sendEmptyMessage(code);
  }

  @Override
  public void show() {
    // While the pay view is up, the floating widget is hidden and isShowPayView is set.
    super.show();
    ZSwanCore.getInstance().hideFolatcent();
    BaseZHwanCore.isShowPayView = true;
  }

  @Override
  public void dismiss() {
    super.dismiss();
    ZSwanCore.getInstance().showFolatcent();
    BaseZHwanCore.isShowPayView = false;
    // The float view returns only for platform "1", or for "9" when isSwitch is on, with the float
    // view enabled and a non-empty user id. isShowPayView was cleared just above, so that term
    // always holds here.
    boolean show = (GameInfo.getInstance().getPlatform().equals("1") ||
        (BaseZHwanCore.isSwitch && GameInfo.getInstance().getPlatform().equals("9"))) &&
        !BaseZHwanCore.isShowPayView &&
        BaseZHwanCore.isShowFloatView &&
        LoginInfomayi.zhognshangUid != null &&
        !"".equals(LoginInfomayi.zhognshangUid);

    if (show) {
      FloatViewManager floatViewManager = FloatViewManager.getFloatManager(context);
      floatViewManager.showFloatView();
    }
  }
}
