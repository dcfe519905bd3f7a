/*
 * Runs a payment: it checks the login token and the INTERNET permission, posts the caller's info
 * map through RequestManager.payRegist, and passes the server JSON to op(). op() chooses the
 * screen from the response: a data object holding "res" opens RyWXMinPayDialog, a non-empty
 * qrcode_url shows a picture dialog, and otherwise the non-empty data fields are URL-encoded into
 * a PayWebDialog aimed at the host-checked postURL. A false status opens the server error dialog
 * instead. payFlag is instance state set by the entry method before its request and read later in
 * showPayView, so it reflects the most recent entry call.
 */
package com.calleVik.view.presenter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.api.HostChecker;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.TgSdkResultListener;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.RyWXMinPayDialog;
import com.calleVik.view.com.PayWebDialog;
import com.calleVik.view.com.RyAlertPictureDialog;
import com.calleVik.view.com.dialog.ry_hxmayi_SdkDialog_logout;
import com.calleVik.view.imview.RyPayView;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an order request, then opens WeChat mini-program pay, or shows a QR dialog, a web payment
 * dialog or a server error dialog.
 * Every failure reports payCallback code 2.
 */
public class PayPresenter extends RyBasePresenter<RyPayView> {
    private RyPayView tgPayView;

    /**
     * Handed to PayWebDialog; singalPay sets 1 and singalPay_newweixin sets 2 before each request.
     */
    private int payFlag = 1;

    public PayPresenter(RyPayView tgPayView, Context context) {
        this.tgPayView = tgPayView;
    }

    public void singalPay(final Context context,
                          final HashMap<String, String> info,
                          final TgPlatFormListener initListener, final RequestManager manager) {
        // checkLogin has already sent the not-logged-in callback, so nothing further is reported.
        if (checkLogin(initListener)) return;

        int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("请添加网络访问权限");

            payError(context, initListener, "请确保网络链接正常");
        } else {
            // Set before the request so that showPayView, reached from the callback, passes 1.
            payFlag = 1;

            //支付调用接口
            RequestCallBack payCallBack = new RequestCallBack() {
                @Override
                public void onRequestSuccess(String json) {
                    try {
                        // The order id goes into info before op() runs, so PayWebDialog receives
                        // it. optString gives an empty string when orderID is absent; a refusal's
                        // info is the server's text, which op() shows.
                        JSONObject orderInfo = new JSONObject(json).optJSONObject("info");
                        if (orderInfo != null) {
                            info.put("order", orderInfo.optString("orderID"));
                        }

                    } catch (JSONException e) {
                        // After a parse failure op() still runs, fails to parse the same JSON and
                        // reports through payError, so the user sees two toasts and the listener
                        // sees one failure.
                        ToastUtils.showToast(context, "网络异常");
                        e.printStackTrace();
                    }
                    op(json, context, initListener, info);
                }

                @Override
                public void onRequestError(String string) {
                    payError(context, initListener, "网络错误");
                }

                @Override
                public void onRequestTimeout(String string) {
                    payError(context, initListener, "网络请求超时");
                }
            };
            manager.payRegist(info, payCallBack, true);
        }

    }

    private void op(String json, Context context, TgPlatFormListener initListener, HashMap<String, String> info) {
        try {
            JSONObject response = new JSONObject(json);
            // getBoolean throws when status is missing or not a boolean, which lands in the catch
            // below.
            if (response.getBoolean("status")) {
                Bundle bundle = new Bundle();
                JSONObject orderInfo = response.getJSONObject("info");
                JSONObject payData = orderInfo.getJSONObject("data");
                // The "res" check comes before postURL is read, so a response of this kind needs
                // no postURL.
                if (payData.has("res")) {
                    new RyWXMinPayDialog(context, info, orderInfo.toString(), initListener);
                    return;
                }
                // Non-string values are stringified, e.g. {"amount":6,"memo":""} gives amount="6"
                // and memo is left out.
                Iterator<String> it = payData.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = payData.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        bundle.putString(key, value);
                    }
                }
                // getString throws when postURL is absent, so even a QR-code response must carry
                // it.
                String postUrl = orderInfo.getString("postURL");
                // optString returns an empty string when the key is absent, so isEmpty never meets
                // null.
                String qrcode_url = orderInfo.optString("qrcode_url");

                if (!qrcode_url.isEmpty()){
                    new RyAlertPictureDialog(context, qrcode_url).show();
                    return;
                }


                String billNumber = "";
                if (orderInfo.has("orderID")) {
                    billNumber = orderInfo.getString("orderID");
                }

                String channelBillNumber = "";
                if (payData.has("agent_bill_id")) {
                    channelBillNumber = payData.getString("agent_bill_id");
                }


                // A JSON null orderID comes back as the text "null" and falls back to the channel
                // id, e.g. agent_bill_id "A1" gives bill "A1"; an absent orderID stays empty and
                // is not replaced.
                if (billNumber == null || "null".equals(billNumber)) {
                    billNumber = channelBillNumber;
                }

                LogUtil.e("showPayView");

                showPayView(bundle, billNumber, postUrl, context, initListener, info);
            } else {
                showPayErrorDialog(context, response, initListener);
            }
        } catch (JSONException e) {
            // Malformed JSON or any required key that is missing (info, data, postURL) ends here.
            payError(context, initListener, "解析异常");
        }
    }

    /**
     * Same flow as singalPay, but payFlag becomes 2 and error toasts append the server text.
     */
    @Deprecated
    public void singalPay_newweixin(final Context context,
                                    final HashMap<String, String> info,
                                    final TgPlatFormListener initListener,
                                    RequestManager manager) {
        if (checkLogin(initListener)) return;
        int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            LogUtil.d("请添加网络访问权限");

            payError(context, initListener, "请确保网络链接正常");
        } else {

            // PayWebDialog receives 2 for this entry point.
            payFlag = 2;
            //支付调用接口
            RequestCallBack payCallBack = new RequestCallBack() {
                @Override
                public void onRequestSuccess(String json) {
                    try {
                        // getJSONObject throws when info is not an object, such as a refusal text;
                        // the exception is only printed and op() still runs.
                        info.put("order", new JSONObject(json).getJSONObject("info").optString("orderID"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    op(json, context, initListener, info);

                }

                @Override
                public void onRequestError(String string) {
                    payError(context, initListener, "网络错误" + string);
                }

                @Override
                public void onRequestTimeout(String string) {
                    payError(context, initListener, "网络请求超时" + string);
                }
            };

            manager.payRegist(info, payCallBack, true);
        }

    }

    /**
     * Returns true only when the token is empty and a listener exists. With a null listener it
     * returns false and the payment goes ahead, and a null token also passes because equals(null)
     * is false.
     */
    private boolean checkLogin(TgPlatFormListener initListener) {
        if (("").equals(LoginInfomayi.zhognshangToken)) {
            //没有登录
            if (initListener != null) {
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "未登录");
                initListener.payCallback(2, bundle);
                return true;
            }
        }
        return false;
    }

    private void showPayErrorDialog(Context context, JSONObject response, final TgPlatFormListener initListener) throws JSONException {
        final String debugInfo = response.getString("info");
        // An exact match on the session-expired text switches the dialog to logout mode with a
        // "去登录" button.
        final boolean isLogout = "登录信息已过期，请重新登录".equals(debugInfo);
        ry_hxmayi_SdkDialog_logout dialog_logout;
        dialog_logout = new ry_hxmayi_SdkDialog_logout(context, new TgSdkResultListener() {
            @Override
            public void onCallback(int code, Bundle b) {

                LogUtil.d(debugInfo);
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", debugInfo);
                // Only button code 1 in logout mode triggers LoginOutCallback; every other outcome
                // reports a pay failure carrying the server text.
                if (isLogout && code == 1) {
                    initListener.LoginOutCallback(1, bundle);
                } else {
                    initListener.payCallback(2, bundle);
                }
            }
        }, true, "充值限制", debugInfo, isLogout ? "去登录" : "确定", isLogout);

        // Guards against calling show() on a dialog that is already visible.
        if (!dialog_logout.isShowing()) {
            dialog_logout.show();
        }
    }

    /**
     * 提示错误并回调支付失败
     */
    private void payError(Context context, TgPlatFormListener initListener, String s) {
        OutilTool.showTost_zs(context, s);
        // Unlike checkLogin, this sends an empty bundle with no errorMessage.
        initListener.payCallback(2, new Bundle());
    }

    /**
     * 显示支付界面
     */
    private void showPayView(Bundle bundle, String bill, String posturl, Context context, final TgPlatFormListener initListener, final HashMap<String, String> info) {


        //支付地址更改代码
        posturl = HostChecker.INSTANCE.replaceHost(posturl);


        // The filtered data fields go in as an encoded string, together with the current payFlag
        // and the order id placed in info earlier.
        PayWebDialog dialog = new PayWebDialog(context, posturl, bill, OutilTool.encodeUrl(bundle), initListener, info, payFlag);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }


    }


}
