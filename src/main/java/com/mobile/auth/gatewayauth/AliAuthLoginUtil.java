/*
 * Runs the one-tap phone login flow. doAliAuthLogin creates an AuthSession holding the caller's
 * login arguments and asks PhoneNumberAuthHelper for the masked number. On success it registers
 * the session for application-wide activity callbacks and then starts LoginAuthActivity for a
 * result. The session notices that activity's creation, shows RyHotKeyLoginAuthPageDialog on it,
 * handles its clicks, and unregisters itself when the activity is destroyed. A failure to get the
 * number, or a switch of login method, falls back to RyLoginDialog on the original context.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mobile.auth.gatewayauth.model.LoginPhoneInfo;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.RyLoginDialog;
import com.calleVik.view.com.RyHalfScreenWebDialog;
import com.calleVik.view.com.RyHotKeyLoginAuthPageDialog;
import com.calleVik.view.com.RyShowActionDialog;

/**
 * 一键登录：取本机掩码号码后以 AR_REQUEST_ONE_CLICK_LOGIN 打开授权页 LoginAuthActivity，在其上显示
 * RyHotKeyLoginAuthPageDialog；点"一键登录"取 token 交给 MyTokenResultListener，登录结果经 setResult
 * 回到游戏的 onActivityResult。取不到号码或切换登录方式时打开登录弹窗（allowPhoneAuthLogin：登录弹窗是否保留一键登录入口）。
 */
public class AliAuthLoginUtil {

    /**
     * The singleton keeps no per-login state; each attempt gets its own AuthSession.
     */
    public static final AliAuthLoginUtil INSTANCE = new AliAuthLoginUtil();
    /**
     * In milliseconds; used both for fetching the masked number and for fetching the login token.
     */
    private static final int TIMEOUT = 5000;

    private AliAuthLoginUtil() {
    }

    public void doAliAuthLogin(final Context context, final TgPlatFormListener loginListener, final RequestManager rManager, final int loginType, final ZsPlatform zsPlatform, final boolean allowPhoneAuthLogin) {
        final AuthSession session = new AuthSession(context, loginListener, rManager, loginType, zsPlatform, allowPhoneAuthLogin);
        PhoneNumberAuthHelper.getInstance(context, null).getLoginMaskPhone(TIMEOUT, new OnLoginPhoneListener() {
            @Override
            public void onGetLoginPhone(LoginPhoneInfo info) {
                session.maskPhone = info.getPhoneNumber();
                // The context must be an Activity here; any other context fails with
                // ClassCastException at this cast.
                Activity activity = (Activity) context;
                // Registered before the activity starts, so that its onActivityCreated reaches the
                // session.
                activity.getApplication().registerActivityLifecycleCallbacks(session);
                activity.startActivityForResult(new Intent(activity, LoginAuthActivity.class), Constant.AR_REQUEST_ONE_CLICK_LOGIN);
            }

            @Override
            public void onGetFailed(String ret) {
                LogUtil.e("一键登录取号失败：" + ret);
                // Passes false, so the fallback dialog has no one-click entry, whatever the caller
                // asked for.
                session.openLoginDialog(false);
            }
        });
    }

    private static class AuthSession implements Application.ActivityLifecycleCallbacks, RyHotKeyLoginAuthPageDialog.OnClickActionListener {
        final Context context;
        final TgPlatFormListener loginListener;
        final RequestManager rManager;
        final int loginType;
        final ZsPlatform zsPlatform;
        final boolean allowPhoneAuthLogin;
        String maskPhone;
        LoginAuthActivity authActivity;
        RyHotKeyLoginAuthPageDialog page;
        /**
         * Copied from BaseZHwanCore when the session is created; later toggles change only this
         * copy.
         */
        boolean contractChecked = BaseZHwanCore.isContractChecked;

        AuthSession(Context context, TgPlatFormListener loginListener, RequestManager rManager, int loginType, ZsPlatform zsPlatform, boolean allowPhoneAuthLogin) {
            this.context = context;
            this.loginListener = loginListener;
            this.rManager = rManager;
            this.loginType = loginType;
            this.zsPlatform = zsPlatform;
            this.allowPhoneAuthLogin = allowPhoneAuthLogin;
        }

        /**
         * Uses the context given to doAliAuthLogin, not the auth activity, so the dialog outlives
         * that activity's finish.
         */
        void openLoginDialog(boolean allowPhoneAuthLogin) {
            new RyLoginDialog(context, loginListener, rManager, loginType, zsPlatform, allowPhoneAuthLogin,
                    zsPlatform.getRealNameSingleListener()).show();
        }

        // 授权页：号码、协议和复选框
        private void showPage(LoginAuthActivity activity) {
            authActivity = activity;
            page = new RyHotKeyLoginAuthPageDialog(activity, this);
            page.show();
            page.setPhoneNum(maskPhone);
            page.setContractCheckBox(contractChecked);
            SpannableStringBuilder sb = new SpannableStringBuilder("点击登录代表您已同意《用户协议》和《隐私政策》。");
            // The span indices count characters of the sentence: 11 to 15 (end exclusive) covers
            // the four characters inside the first pair of title marks, and 18 to 22 covers the
            // second. Any change to the text needs new indices.
            sb.setSpan(linkSpan(OutilString.getUserAgreement()), 11, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.setSpan(linkSpan(OutilString.getPrivacyPolicy()), 18, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            page.setContract(sb);
        }

        private ClickableSpan linkSpan(final String url) {
            return new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Started from the auth activity, so the link opens in whatever app handles
                    // ACTION_VIEW for that URL.
                    authActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            };
        }

        @Override
        public void clickAction(View v) {
            int id = v.getId();
            if (id == OutilTool.getIdByName("btn_auth", "id", authActivity)) {
                // Without agreement no token is requested; a non-cancelable prompt is shown over
                // the page instead.
                if (!contractChecked) {
                    RyShowActionDialog actionDialog = new RyShowActionDialog(authActivity);
                    actionDialog.show();
                    actionDialog.setActionText("请阅读并同意用户协议");
                    actionDialog.setCancelable(false);
                    return;
                }
                // A new MyTokenResultListener is built on each click with the auth activity and
                // the masked number; getLoginToken then waits up to TIMEOUT ms.
                PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.getInstance(authActivity, new MyTokenResultListener(authActivity, maskPhone));
                helper.getLoginToken(authActivity, TIMEOUT);
            } else if (id == OutilTool.getIdByName("tv_switch_login_type", "id", authActivity)) {
                // Finishing the auth activity leads to onActivityDestroyed, which dismisses the
                // page and unregisters the session. The login dialog then keeps the caller's
                // allowPhoneAuthLogin.
                authActivity.finish();
                openLoginDialog(allowPhoneAuthLogin);
            } else if (id == OutilTool.getIdByName("iv_contract_check_box", "id", authActivity)) {
                // Only the session copy flips, and the checkbox is redrawn from it.
                contractChecked = !contractChecked;
                page.setContractCheckBox(contractChecked);
            } else if (id == OutilTool.getIdByName("iv_customer_service", "id", authActivity)) {
                GameInfo info = GameInfo.getInstance();
                // The GameInfo identifiers and the message API address are appended as query
                // parameters to the manual service page.
                String url = OutilString.MANUAL_SERVICE_H5 + "?gid=" + info.getGameId() + "&pkid=" + info.getPkId()
                        + "&pid=" + info.getPlatform() + "&appid=" + info.getAppId() + "&cid=" + info.getChannel()
                        + "&pcid=" + info.getPcId() + "&sdkver=" + info.getVersion()
                        + "&messageApi=" + OutilString.MESSAGE_API + "&osid=" + info.getOsid();
                new RyHalfScreenWebDialog(authActivity, url, rManager).show();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The page == null check gives a page only to the first LoginAuthActivity created
            // during the session, so a later one does not stack a second dialog.
            if (activity instanceof LoginAuthActivity && page == null) {
                showPage((LoginAuthActivity) activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // authActivity and page are set together in showPage, so page is non-null whenever
            // this test passes.
            if (activity == authActivity) {
                if (page.isShowing()) {
                    // Dismissed before the activity's window goes away, so the dialog is not left
                    // on a destroyed activity.
                    page.dismiss();
                }
                // Without unregistering, the application would keep holding and calling this
                // session.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        /**
         * The session needs no other lifecycle events.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
