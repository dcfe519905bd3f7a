/*
 * Shows the registration agreement page in a WebView and reports the user's choice to a
 * ZSResultListener, each time after dismissing. The submit button calls onSuccess with an empty
 * Bundle, while the back icon and the back key call onFailure with an empty string. onCreate
 * themes and inflates the layout, then initView binds the views, configures the WebView and builds
 * the agreement URL from GameInfo fields and the registerType setting. Page progress and load
 * errors switch between three panels (loading, content and failure) through the shared isErro
 * flag. The RyLoginView callbacks are empty, so presenter results have no effect here.
 */
package com.calleVik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.ZSResultListener;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.imview.RyLoginView;
import com.calleVik.view.presenter.RyLoginPresenter;

public class RyRegisterAgreementViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {
    private View rootView;
    private Context context;
    WebView regist_agreement_text_webview;
    private FrameLayout zapaywebView_layout;
    private FrameLayout zapaywebView_loadingLinear;
    private FrameLayout register_agreement_load_fail;
    Button regist_agreement_load_again;
    Button btn_register_submit;

    /**
     * Set by onReceivedError and cleared only by the retry button just before it reloads. It is
     * checked when progress reaches 100 to choose between the content panel and the failure panel.
     */
    private boolean isErro = false;
    private ZSResultListener zeListener;

    public RyRegisterAgreementViewDialog(Context context, ZSResultListener zeListener) {
        super(context);
        this.context = context;
        this.zeListener = zeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are looked up by name against the context's package, so these
        // names must exist as resources in the host app.
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
        int layoutId = OutilTool.getIdByName("ry_register_agreemment_text_layout", "layout", context.getPackageName(), context);
        rootView = View.inflate(context, layoutId, null);
        setContentView(rootView);
        initView();
    }

    @Override
    protected RyLoginPresenter createPresenter() {
        // Assigns the inherited presenter field and returns it, passing this dialog in as the
        // view.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    public void initView() {

        ImageView ivBack = findViewById(OutilTool.getIdByName("iv_back", "id", context.getPackageName(), context));
        btn_register_submit = findViewById(OutilTool.getIdByName("btn_register_agreemment", "id", context.getPackageName(), context));
        regist_agreement_load_again = findViewById(OutilTool.getIdByName("regist_agreement_load_again", "id", context.getPackageName(), context));
        regist_agreement_text_webview = findViewById(OutilTool.getIdByName("zspaywebView", "id", context.getPackageName(), context));
        zapaywebView_loadingLinear = findViewById(OutilTool.getIdByName("zapaywebView_loadingLinear", "id", context.getPackageName(), context));
        register_agreement_load_fail = findViewById(OutilTool.getIdByName("register_agreement_load_fail", "id", context.getPackageName(), context));
        zapaywebView_layout = findViewById(OutilTool.getIdByName("zapaywebView_layout", "id", context.getPackageName(), context));


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyRegisterAgreementViewDialog.this.dismiss();
                // Dismiss runs before the callback, and dismiss destroys the WebView, so the
                // listener is called once the dialog is already closed.
                zeListener.onFailure("");
            }
        });
        btn_register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RyRegisterAgreementViewDialog.this.dismiss();
                zeListener.onSuccess(new Bundle());
            }
        });

        regist_agreement_load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag before the reload lets a clean retry end on the content panel.
                // Because progress restarts, onProgressChanged shows the loading panel in the
                // meantime.
                isErro = false;
                regist_agreement_text_webview.reload();
            }
        });
        // The loading panel is shown first, so the empty web layout stays hidden until progress
        // reaches 100.
        showLoadingView();

        regist_agreement_text_webview.getSettings().setJavaScriptEnabled(true);
        regist_agreement_text_webview.getSettings().setSupportZoom(true);
        regist_agreement_text_webview.getSettings().setBuiltInZoomControls(true);
        regist_agreement_text_webview.getSettings().setUseWideViewPort(true);
        regist_agreement_text_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        regist_agreement_text_webview.getSettings().setLoadWithOverviewMode(true);
        regist_agreement_text_webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        regist_agreement_text_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts and confirms are accepted at once without showing any UI, so a page's
                // confirm() always receives true.
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                //结果处理的
                result.confirm();
                //true 是确定
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: progress 40 shows the loading panel. At 100 the content panel appears
                // if no error was recorded, otherwise the failure panel. Updates below 100 show
                // loading even after an error.
                if (newProgress == 100) {
                    if (!isErro) {
                        showWebView();
                    } else {
                        showfaillayout();
                    }
                } else {
                    showLoadingView();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        regist_agreement_text_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL starting with http, which includes https, loads inside this WebView.
                // Every other scheme returns true and is not loaded.
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Only records the error. The visible panel changes when onProgressChanged later
                // reports 100.
                isErro = true;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // registerType is read from the multi-config file and falls back to 2 when the key is
        // missing. It is sent as agreement_type.
        String registerType = MultiConfigHelper.getMultiFile(context).getProperty("registerType", "2");
        LogUtil.d("registerType = ", registerType);
        // A test flag of 1 selects the test base URL, and any other value selects the production
        // URL. Both branches append the same GameInfo query, and the URL is logged only in the
        // production branch.
        if (1 == GameInfo.getInstance().getTest()) {
            regist_agreement_text_webview.loadUrl(OutilString.ApiGetRegisterAgreementUrltest
                + "?gid=" + GameInfo.getInstance().getGameId()
                    + "&appid=" + GameInfo.getInstance().getAppId()
                    + "&aid=" + GameInfo.getInstance().getAdId()
                    + "&cid=" + GameInfo.getInstance().getChannel()
                    + "&osid=" + GameInfo.getInstance().getOsid()
                    + "&pid=" + GameInfo.getInstance().getPlatform()
                    + "&agreement_type=" + registerType
            );
        } else {
            regist_agreement_text_webview.loadUrl(OutilString.ApiGetRegisterAgreementUrl
                + "?gid=" + GameInfo.getInstance().getGameId()
                    + "&appid=" + GameInfo.getInstance().getAppId()
                    + "&aid=" + GameInfo.getInstance().getAdId()
                    + "&cid=" + GameInfo.getInstance().getChannel()
                    + "&osid=" + GameInfo.getInstance().getOsid()
                    + "&pid=" + GameInfo.getInstance().getPlatform()
                    + "&agreement_type=" + registerType
            );
            LogUtil.d(OutilString.ApiGetRegisterAgreementUrl
                + "?gid=" + GameInfo.getInstance().getGameId()
                    + "&appid=" + GameInfo.getInstance().getAppId()
                    + "&aid=" + GameInfo.getInstance().getAdId()
                    + "&cid=" + GameInfo.getInstance().getChannel()
                    + "&osid=" + GameInfo.getInstance().getOsid()
                    + "&pid=" + GameInfo.getInstance().getPlatform()
                    + "&agreement_type=" + registerType
            );
        }

    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back press (repeat count 0). It dismisses the dialog if it is
        // showing, then always reports onFailure and consumes the event. Other keys fall through
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (this.isShowing()) {
                this.dismiss();
            }
            zeListener.onFailure("");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void userRegister(final String username, final String pwd) {
    }


    /**
     * Each of the three show methods makes one of the loading, content and failure panels visible
     * and hides the other two.
     */
    private void showLoadingView() {
        zapaywebView_loadingLinear.setVisibility(View.VISIBLE);
        zapaywebView_layout.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.GONE);
    }

    private void showWebView() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.GONE);
        zapaywebView_layout.setVisibility(View.VISIBLE);
    }

    private void showfaillayout() {
        zapaywebView_loadingLinear.setVisibility(View.GONE);
        zapaywebView_layout.setVisibility(View.GONE);
        register_agreement_load_fail.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The WebView is destroyed on every dismiss, so a dismissed instance has no usable page.
        // Showing the agreement again needs a new dialog.
        regist_agreement_text_webview.removeAllViews();
        regist_agreement_text_webview.destroy();
        super.dismiss();
    }

    /**
     * These RyLoginView callbacks are required by the interface but do nothing in this dialog.
     */
    @Override
    public void setAutoAccount(TgPlatFormListener callBack, Bundle bundle, String usr, String pwd) {

    }

    @Override
    public void setOnfailture(int code, String mag) {

    }

    @Override
    public void loginOnsuccess(TgPlatFormListener callBack, Bundle bundle) {

    }

    @Override
    public void registOnsuccess(TgPlatFormListener callBack, Bundle bundle) {

    }

    @Override
    public void findTempAccountSuccess(Bundle bundle) {

    }
}
