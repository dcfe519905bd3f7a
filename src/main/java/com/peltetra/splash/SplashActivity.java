/*
 * Runs the splash screen that decides between a server-provided mini-game page and the game's own
 * activity. After GameInfo is initialised, and a test overlay is added if configured,
 * SplashHandler initialises and its listener starts doLaunchGame. Mode "1" asks the server for a
 * URL. If one comes back, it loads in the WebView, and the page starts the game through the
 * JavaScript bridge. A false status falls back to mode "3". Every failure, empty result or parse
 * error in either mode launches the activity named by the meta-data key ry.game.activity and
 * closes the splash. Lifecycle events go to ZsReport, and activity and permission results go to
 * SplashHandler.
 */
package com.peltetra.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.means.ResourceUtil;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyWebViewClient;
import com.calleVik.view.com.Ry_TestView;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    private Activity activity;
    private ViewGroup mDecorView;
    private View testLogView;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous callbacks below use this field to reach the activity.
        this.activity = this;
        setContentView(ResourceUtil.getLayoutId(this, "ry_activity_splash"));

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The progress bar stays visible until a URL is loaded, and is hidden only on that path.
        progressBar = findViewById(ResourceUtil.getViewId(this, "pb_splash_loading"));
        // Must run before SplashHandler.init, because the init listener can lead to doLaunchGame,
        // which uses webView.
        webViewConfig();

        // GameInfo must be initialised before the requests below read the game id, package id,
        // version and ad id from it.
        GameInfo.initGameInfo(this);
        Properties multiConfig = MultiConfigHelper.getMultiFile(this);
        // The test overlay is added only when the property gameTest is exactly "1". The default is
        // "0".
        if ("1".equals(multiConfig.getProperty("gameTest", "0"))) {
            if (mDecorView == null) mDecorView = (ViewGroup) getWindow().getDecorView();
            testLogView = new Ry_TestView(this, new ZSResultListener() {
                @Override
                public void onSuccess(Bundle msg) {
                    // When the test view reports success, it removes itself from the decor view.
                    if (testLogView != null) mDecorView.removeView(testLogView);
                }

                @Override
                public void onFailure(String err) {
                }
            });
            mDecorView.addView(testLogView);
            testLogView.requestFocus();
        }

        // This listener's onSuccess is the only place this activity starts the launch decision.
        SplashHandler.get().init(this, multiConfig, new SplashHandler.InitListener() {
            @Override
            public void onSuccess() {
                ZsReport.getInstance().onSplashInit(activity);

                doLaunchGame();
            }
        });

        ZsReport.getInstance().onSplashCreate(this);
    }

    private void webViewConfig() {
        webView = findViewById(ResourceUtil.getViewId(this, "wv_mini_game"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages call this bridge as the JavaScript object "android", for example
        // android.launchCpGame().
        webView.addJavascriptInterface(new WebScriptInterface(), "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from API 21, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new RyWebViewClient());
    }

    private void doLaunchGame() {
        final RequestManager requestManager = new RequestManager(this);
        RequestParams params = new RequestParams();
        params.put("gid", GameInfo.getInstance().getGameId());
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("sdkver", GameInfo.getInstance().getVersion());
        params.put("aid", GameInfo.getInstance().getAdId());
        // Mode "1". A true status with a non-empty info.url shows the page, a true status without
        // it launches the game, and a false status tries mode "3".
        requestManager.getMiniGame("1", params, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        JSONObject resultObject = jsonObject.optJSONObject("info");
                        // A missing "info" object or an empty "url" skips the page and goes
                        // straight to the game, with initBySplash false.
                        if (resultObject == null) {
                            launchCpGame(false);
                            return;
                        }

                        String url = resultObject.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            launchCpGame(false);
                            return;
                        }

                        // Init statistics are uploaded only when a page is actually shown.
                        SplashHandler.get().uploadInitStatistics(activity);

                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                        LogUtil.d("Splash: " + url);

                        // statisticsNode(3) is reported after the page starts loading.
                        requestManager.statisticsNode(3);
                    } else {
                        // Mode "3" is the only fallback. If it also reports a false status, the
                        // game is launched directly.
                        doLaunchGameMode3();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    launchCpGame(false);
                }
            }

            @Override
            public void onRequestError(String response) {
                // Network errors and timeouts launch the game straight away, without retrying.
                launchCpGame(false);
            }

            @Override
            public void onRequestTimeout(String response) {
                launchCpGame(false);
            }
        });
    }

    private void doLaunchGameMode3() {
        final RequestManager requestManager = new RequestManager(this);
        RequestParams params = new RequestParams();
        params.put("gid", GameInfo.getInstance().getGameId());
        params.put("pkid", GameInfo.getInstance().getPkId());
        params.put("sdkver", GameInfo.getInstance().getVersion());
        params.put("aid", GameInfo.getInstance().getAdId());
        // Mode "3" has the same outcomes as mode "1", plus the user-info check below.
        requestManager.getMiniGame("3", params, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status")) {
                        JSONObject resultObject = jsonObject.optJSONObject("info");
                        if (resultObject == null) {
                            launchCpGame(false);
                            return;
                        }

                        LogUtil.d("getUserInfo: " + OutilTool.getUserInfo(SplashActivity.this));
                        // A non-null user info from OutilTool sends the user straight to the game,
                        // so the mode "3" page is shown only when it returns null.
                        if (OutilTool.getUserInfo(SplashActivity.this) != null) {
                            launchCpGame(false);
                            return;
                        }

                        String url = resultObject.optString("url");
                        if (TextUtils.isEmpty(url)) {
                            launchCpGame(false);
                            return;
                        }

                        SplashHandler.get().uploadInitStatistics(activity);

                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                        LogUtil.d("Splash: " + url);

                        requestManager.statisticsNode(3);
                    } else {
                        launchCpGame(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    launchCpGame(false);
                }
            }

            @Override
            public void onRequestError(String response) {
                launchCpGame(false);
            }

            @Override
            public void onRequestTimeout(String response) {
                launchCpGame(false);
            }
        });
    }

    class WebScriptInterface {
        @JavascriptInterface
        public void launchCpGame() {
            LogUtil.d("Splash: Js call launchCpGame");
            // The only caller that passes true, marking that the splash page started the game.
            SplashActivity.this.launchCpGame(true);
        }
    }

    private void launchCpGame(boolean initBySplash) {
        // This static flag is set before the game activity starts, so the game side sees which
        // path launched it.
        ZsPlatformPlugin.initBySplash = initBySplash;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // The key is the same meta-data key that JfVipHelper.isVipActivity reads, so the
            // activity started here is the one whose lifecycle goes to the VIP module.
            String cpActivity = appInfo.metaData.getString("ry.game.activity");

            Intent intent = new Intent();
            intent.setClassName(this, cpActivity);
            startActivity(intent);
            // finish removes the splash, so pressing back does not return to it.
            finish();
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught. In that case no activity starts and the splash
            // stays open.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZsReport.getInstance().onSplashStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZsReport.getInstance().onSplashResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZsReport.getInstance().onSplashPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZsReport.getInstance().onSplashStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed when the splash closes, including after launchCpGame calls
        // finish.
        webView.destroy();
        webView.removeAllViews();
        ZsReport.getInstance().onSplashDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZsReport.getInstance().onSplashRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SplashHandler.get().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashHandler.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
