/*
 * Runs the SDK's account flows for a login screen: two phone registration variants, WeChat login,
 * account or token login, one-key phone login, SMS code requests and password reset. Each flow
 * fills a LoginInfomayi request from the GameInfo singleton and hands it to RequestManager with an
 * anonymous RequestCallBack. Results go back through RyLoginView, either as a numeric code to
 * setOnfailture or as a Bundle to registOnsuccess or loginOnsuccess. On success, shared static
 * state in LoginInfomayi, GameInfo and ZsPlatform is written before the view is told, and the flow
 * then starts age lookup, statistics, limit recording and dialogs. phoneAuthLogin diverts into
 * loginAccount when a saved token matches the number.
 */
package com.calleVik.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.GlobalVar;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.api.DeviceMonitorUtil;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.UserInfoBean;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyLoginWelcomeDialog;
import com.calleVik.view.com.RyWaitProgressDialog;
import com.calleVik.view.imview.RyLoginView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter whose result codes below are passed as the first argument of
 * RyLoginView.setOnfailture. The view tells failure kinds and success notices apart by this
 * number.
 */
public class RyLoginPresenter extends RyBasePresenter<RyLoginView> {
    /**
     * Shared code for registration failures, SMS-code failures and password-reset failures,
     * including timeouts and network errors.
     */
    public static final int register_fail = 1;

    public static final int get_account = 2;

    /**
     * Code used by every login callback for timeouts, network errors, server rejections and parse
     * failures.
     */
    public static final int login_fail = 3;

    public static final int FIND_TEMP_ACCOUNT_FAIL = 4;

    /**
     * Travels through setOnfailture but marks a successful SMS send; getSmsCode passes the
     * server's info text with it.
     */
    public static final int SEND_CODE_SECCUSS = 5;

    /**
     * Sent by findPWD when the server accepts the new password, again through setOnfailture.
     */
    public static final int CHANGE_PWD_SECCUSS = 6;

    public static final int LOGIN_ERROR_THIRD = 7;


    /**
     * Target of every callback result. It is set once by the constructor and read later inside
     * asynchronous callbacks, so it must be non-null before any request starts.
     */
    public RyLoginView loginview;


    public static List<String> deviceUidList = new ArrayList<>();

    public RyLoginPresenter(RyLoginView view) {
        this.loginview = view;

    }

    /**
     * 手机号注册
     */
    public void registerAccount(final Context context, final RequestManager manager, final TgPlatFormListener regisetListner, String username, String password, String handset_num) {
        //注册恢复默认值
        LoginInfomayi.zhognshangPhone = "";
        // Builds the registration request. The password is encrypted with
        // OutilTool.encryptByPublic, and the network, game, platform, channel and area values are
        // read from GameInfo at call time. This variant also sends handset_num to loginRegist.
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(username);
        info.putpwWord(OutilTool.encryptByPublic(password));
        info.putthisIp(GameInfo.getInstance().getWifiIp());
        info.putgameId(GameInfo.getInstance().getGameId());
        info.putplamId(GameInfo.getInstance().getPlatform());
        info.putchannel(GameInfo.getInstance().getChannel());
        info.putareaId(GameInfo.getInstance().getArea());
        // pdata is computed once and reused. It goes into the request and later into logininfo and
        // loginPower, so both statistics calls carry the same snapshot the registration was sent
        // with.
        String pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        info.putPdata(pdata);
        // The trailing true is forwarded to RequestManager.loginRegist. The three callbacks below
        // are the only path by which the result reaches the view.
        manager.loginRegist(info,handset_num,new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                // Timeout and network error both report register_fail with a fixed text. They also
                // send a failed-registration event, which the login flows do not do on failure.
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
                HashMap<String, String> registerInfo = new HashMap<>();
                registerInfo.put("isRegisterSuccess", "0");  //注册错误
                registerInfo.put("registerType", "mobile"); //注册方式
                eventReport(context, registerInfo);
            }

            @Override
            public void onRequestSuccess(String s) {
                try {
                    // The login timestamp and memory figure are stored before parsing. They are
                    // therefore updated even when the server rejects the registration or the body
                    // is not JSON.
                    Date date = new Date(System.currentTimeMillis());
                    GameInfo.getInstance().setLogintime2(date.getTime());
                    GameInfo.getInstance().setLoginmemory2(OutilTool.getMemory(context));
                    JSONObject jsonObj = new JSONObject(s);
                    // A true status means the registration succeeded. getBoolean throws
                    // JSONException if the key is missing, which lands in the catch below as
                    // register_fail.
                    if (jsonObj.getBoolean("status")) {
                        GameInfo.getInstance().setStatus("1");
                        JSONObject userInfo = jsonObj.getJSONObject("info");
                        // realnamelimit3 is a JSON object encoded as a string inside info. If it
                        // is missing or not valid JSON, the success path aborts into the catch
                        // after the status was already set to "1".
                        JSONObject realNameLimitInfo = new JSONObject(userInfo.getString("realnamelimit3"));
                        String userId = userInfo.getString("uid");
                        //记录注册设备
                        DeviceMonitorUtil.recordDevice(context, userId, GameInfo.getInstance().getIdfa());
                        // Builds a reduced copy of the response that keeps status, flag, url and
                        // an info object holding only uid and account. GameInfo.setOufo stores it
                        // as a JSON string, and in this variant the account field carries the
                        // phone number.
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        HashMap<String, Object> hashinfo = new HashMap<String, Object>();
                        hashmap.put("status", jsonObj.get("status"));
                        hashmap.put("flag", jsonObj.get("flag"));
                        hashmap.put("url", jsonObj.get("url"));
                        hashinfo.put("uid", userInfo.get("uid"));
                        hashinfo.put("account", userInfo.get("phone"));
                        hashmap.put("info", hashinfo);
                        String js = OutilTool.mapToJson(hashmap);
                        LoginInfomayi.zhognshangPhone = userInfo.getString("phone");
                        GameInfo.getInstance().setOufo(js);

                        // Starts the age lookup for the new uid; nothing here waits for its
                        // result.
                        manager.getUserAge(context, userId);
                        // This Bundle goes to the listener via registOnsuccess, with name set to
                        // the phone. is_new is read with optInt, so a missing key becomes 0.
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userInfo.getString("uid"));
                        bundle.putString("token", userInfo.getString("token"));
                        bundle.putString("name", userInfo.getString("phone"));
                        bundle.putInt("is_new", userInfo.optInt("is_new"));
                        LogUtil.d("account:" + userInfo.getString("account") + "   uid:" + userInfo.getString("uid"));
                        // The static LoginInfomayi session fields must be set before setLoginInfo
                        // further down, which receives these same values.
                        LoginInfomayi.zhognshangAccount = userInfo.getString("account");
                        LoginInfomayi.zhognshangUid = userInfo.getString("uid");
                        LoginInfomayi.zhognshangToken = userInfo.getString("token");

                        logininfo(manager, context, pdata);

                        // optInt makes a missing realnamelimit 0.
                        ZsPlatform.realNameLimit = userInfo.optInt("realnamelimit");
                        loginview.registOnsuccess(regisetListner, bundle);
                        //realNameLimitInfo添加is_new字段
                        GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitInfo, userInfo.optInt("is_new"), userId, context, manager);
                        RyLoginWelcomeDialog dialog = new RyLoginWelcomeDialog(context, userInfo.getString("phone"), userInfo.getString("uid"));
                        dialog.show();
                        // Persists the session through OutilTool.setLoginInfo, using the uid,
                        // token and account just stored in LoginInfomayi.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        HashMap<String, String> registerInfo = new HashMap<>();
                        registerInfo.put("isRegisterSuccess", "1");  //注册成功
                        registerInfo.put("registerType", "mobile"); //注册方式

                        //是否向渠道回传
                        boolean isPostBack = userInfo.optInt("is_post_back", 1) == 1;//1回传
                        // is_post_back defaults to 1, so the success event is reported unless the
                        // server sends another value. For example, 0 suppresses the report, while
                        // a missing key still sends it.
                        LogUtil.d("注册是否向渠道回传：" + isPostBack);
                        // The poster dialog is requested whether or not the event is posted back.
                        DialogHelper.getInstance().showNewPicturePosterDialog(ZsPlatform.requestManager, context, 1, false);
                        if (isPostBack) {
                            eventReport(context, registerInfo);
                        }
                    } else {
                        // On rejection, info is a message string. It is stored as-is in GameInfo
                        // and shown through register_fail, while the token is cleared and age
                        // reset to -1 so no earlier session values remain in use.
                        GameInfo.getInstance().setStatus("0");
                        GameInfo.getInstance().setOufo(jsonObj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(RyLoginPresenter.register_fail, jsonObj.getString("info"));
                        HashMap<String, String> registerInfo = new HashMap<>();
                        registerInfo.put("isRegisterSuccess", "0");  //注册错误
                        registerInfo.put("registerType", "mobile"); //注册方式
                        eventReport(context, registerInfo);

                    }
                    // Login-power statistics are sent after both the success and the rejection
                    // branch, but not when parsing throws.
                    loginPower(manager, context, pdata);

                } catch (JSONException e) {
                    // Any JSONException ends up here, whether from the body or from a required key
                    // such as uid or token. State written before the failing key keeps its new
                    // value.
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "失败");
                    HashMap<String, String> registerInfo = new HashMap<>();
                    registerInfo.put("isRegisterSuccess", "0");  //注册错误
                    registerInfo.put("registerType", "mobile"); //注册方式
                    eventReport(context, registerInfo);
                    e.printStackTrace();

                }

            }

            @Override
            public void onRequestError(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络错误");
                HashMap<String, String> registerInfo = new HashMap<>();
                registerInfo.put("isRegisterSuccess", "0");  //注册错误
                registerInfo.put("registerType", "mobile"); //注册方式
                eventReport(context, registerInfo);
            }
        },true);
    }

    /**
     * 手机号注册
     */
    public void registerAccount(final Context context, final RequestManager manager, final TgPlatFormListener regisetListner, String username, String password, boolean isZhengshishangReprot) {
        //保存注册的账号
        SPUtils.putLastUser(context, 1, username);
        //注册恢复默认值
        LoginInfomayi.zhognshangPhone = "";
        // Same flow as the handset_num variant, with these differences. The username is saved
        // first by SPUtils.putLastUser with type 1, and the response's account, not the phone,
        // names the user. zhognshangPhone stays empty, and the bundle also carries account, phone
        // and the password the caller passed in.
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(username);
        info.putpwWord(OutilTool.encryptByPublic(password));
        info.putthisIp(GameInfo.getInstance().getWifiIp());
        info.putgameId(GameInfo.getInstance().getGameId());
        info.putplamId(GameInfo.getInstance().getPlatform());
        info.putchannel(GameInfo.getInstance().getChannel());
        info.putareaId(GameInfo.getInstance().getArea());
        String pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        info.putPdata(pdata);
        // isZhengshishangReprot is forwarded to loginRegist after true; its effect is decided by
        // RequestManager.
        manager.loginRegist(info,new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
                HashMap<String, String> registerInfo = new HashMap<>();
                registerInfo.put("isRegisterSuccess", "0");  //注册错误
                registerInfo.put("registerType", "mobile"); //注册方式
                eventReport(context, registerInfo);
            }

            @Override
            public void onRequestSuccess(String s) {

                try {
                    Date date = new Date(System.currentTimeMillis());
                    GameInfo.getInstance().setLogintime2(date.getTime());
                    GameInfo.getInstance().setLoginmemory2(OutilTool.getMemory(context));
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getBoolean("status")) {
                        GameInfo.getInstance().setStatus("1");
                        JSONObject userInfo = jsonObj.getJSONObject("info");
                        JSONObject realNameLimitInfo = new JSONObject(userInfo.getString("realnamelimit3"));
                        String userId = userInfo.getString("uid");
                        //记录注册设备
                        DeviceMonitorUtil.recordDevice(context, userId, GameInfo.getInstance().getIdfa());

                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        HashMap<String, Object> hashinfo = new HashMap<String, Object>();
                        hashmap.put("status", jsonObj.get("status"));
                        hashmap.put("flag", jsonObj.get("flag"));
                        hashmap.put("url", jsonObj.get("url"));
                        hashinfo.put("uid", userInfo.get("uid"));
                        // Uses the server's account name, so the info stored in GameInfo differs
                        // from the phone-based variant.
                        hashinfo.put("account", userInfo.get("account"));
                        hashmap.put("info", hashinfo);
                        String js = OutilTool.mapToJson(hashmap);
                        GameInfo.getInstance().setOufo(js);


                        manager.getUserAge(context, userId);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userInfo.getString("uid"));
                        bundle.putString("token", userInfo.getString("token"));
                        bundle.putString("name", userInfo.getString("account"));
                        bundle.putString("account", userInfo.getString("account"));
                        bundle.putString("phone", userInfo.getString("phone"));
                        bundle.putString("password", password);
                        bundle.putInt("is_new", userInfo.optInt("is_new"));
                        LogUtil.d("account:" + userInfo.getString("account") + "   uid:" + userInfo.getString("uid"));
                        LoginInfomayi.zhognshangAccount = userInfo.getString("account");
                        LoginInfomayi.zhognshangUid = userInfo.getString("uid");
                        LoginInfomayi.zhognshangToken = userInfo.getString("token");

                        logininfo(manager, context, pdata);

                        ZsPlatform.realNameLimit = userInfo.optInt("realnamelimit");
                        loginview.registOnsuccess(regisetListner, bundle);
                        // Here setLoginInfo runs before recordGameLimitInfo and the welcome
                        // dialog, the opposite order from the other variant.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                        //realNameLimitInfo添加is_new字段
                        GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitInfo, userInfo.optInt("is_new"), userId, context, manager);
                        RyLoginWelcomeDialog dialog = new RyLoginWelcomeDialog(context, userInfo.getString("account"), userInfo.getString("uid"));
                        dialog.show();
                        HashMap<String, String> registerInfo = new HashMap<>();
                        registerInfo.put("isRegisterSuccess", "1");  //注册成功
                        registerInfo.put("registerType", "mobile"); //注册方式

                        //是否向渠道回传
                        boolean isPostBack = userInfo.optInt("is_post_back", 1) == 1;//1回传
                        LogUtil.d("注册是否向渠道回传：" + isPostBack);

                        DialogHelper.getInstance().showNewPicturePosterDialog(ZsPlatform.requestManager, context, 1, false);
                        if (isPostBack) {
                            eventReport(context, registerInfo);
                        }
                    } else {
                        GameInfo.getInstance().setStatus("0");
                        GameInfo.getInstance().setOufo(jsonObj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(RyLoginPresenter.register_fail, jsonObj.getString("info"));
                        HashMap<String, String> registerInfo = new HashMap<>();
                        registerInfo.put("isRegisterSuccess", "0");  //注册错误
                        registerInfo.put("registerType", "mobile"); //注册方式
                        eventReport(context, registerInfo);
                    }
                    loginPower(manager, context, pdata);

                } catch (Exception e) {
                    // This variant catches every exception, not only JSON ones. If the exception
                    // comes after registOnsuccess, the view receives both the success call and
                    // this register_fail, and a failed-registration event is sent as well.
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "失败");
                    HashMap<String, String> registerInfo = new HashMap<>();
                    registerInfo.put("isRegisterSuccess", "0");  //注册错误
                    registerInfo.put("registerType", "mobile"); //注册方式
                    eventReport(context, registerInfo);
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestError(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络错误");
                HashMap<String, String> registerInfo = new HashMap<>();
                registerInfo.put("isRegisterSuccess", "0");  //注册错误
                registerInfo.put("registerType", "mobile"); //注册方式
                eventReport(context, registerInfo);
            }
        },true, isZhengshishangReprot);
    }


    //微信登录接口
    public void loginWx(final Context context, final RequestManager manager, String nickname, String userid_num, TgPlatFormListener logoListner) {
        // Third-party login. It shows a wait dialog and sends nickname and userid_num with the
        // type argument "1". The password comes from OutilTool.getSystemPwd, and every callback
        // dismisses the dialog first.
        LogUtil.d("loginWx", "start");
        final RyWaitProgressDialog dialog = new RyWaitProgressDialog(context);
        dialog.show();
        // info is final because the success callback later sets its username to the resolved phone
        // or account.
        final LoginInfomayi info = new LoginInfomayi();
        info.putpwWord(OutilTool.encryptByPublic(OutilTool.getSystemPwd()));
        info.putthisIp(GameInfo.getInstance().getWifiIp());
        info.putgameId(GameInfo.getInstance().getGameId());
        info.putplamId(GameInfo.getInstance().getPlatform());
        info.putchannel(GameInfo.getInstance().getChannel());
        info.putareaId(GameInfo.getInstance().getArea());
        info.putPkid(GameInfo.getInstance().getPkId());
        String pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        info.putPdata(pdata);
        LoginInfomayi.zhognshangPhone = "";
        RequestParams params = new RequestParams();
        // params is an empty RequestParams. false and context follow the callback as extra
        // arguments to loginThirdRequst.
        manager.loginThirdRequst(params, nickname, "1", userid_num, info, new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                // The isShowing check avoids dismissing a dialog that is already closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String s) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                LogUtil.d("微信登录：" + s);
                // Unlike the register flows, timing is recorded outside the try, so it happens
                // even for an unparseable body.
                Date date = new Date(System.currentTimeMillis());
                GameInfo.getInstance().setLogintime2(date.getTime());
                GameInfo.getInstance().setLoginmemory2(OutilTool.getMemory(context));
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getBoolean("status")) {
                        GameInfo.getInstance().setStatus("1");
                        JSONObject userInfo = jsonObj.getJSONObject("info");
                        JSONObject realNameLimitInfo = new JSONObject(userInfo.getString("realnamelimit3"));
                        String userId = userInfo.getString("uid");
                        //记录注册设备
                        DeviceMonitorUtil.recordDevice(context, userId, GameInfo.getInstance().getIdfa());

                        //判断手机号是否已绑定，自动记住登录账号的逻辑，如果手机号没有绑定就用用户名
                        String zhognshang_phone = userInfo.getString("phone");
                        // The server may send the literal text "null" or an empty string for the
                        // phone. For example, phone "null" with account "abc" makes the display
                        // name "abc" and leaves zhognshangPhone empty, while a real number is used
                        // both for display and for zhognshangPhone.
                        if ("null".equals(zhognshang_phone) || "".equals(zhognshang_phone)){
                            zhognshang_phone = userInfo.getString("account");
                        }else {
                            LoginInfomayi.zhognshangPhone = zhognshang_phone;
                        }
                        info.putUserName(zhognshang_phone);
                        HashMap<String, Object> hashinfo = new HashMap<String, Object>();
                        hashinfo.put("uid", userInfo.get("uid"));
                        hashinfo.put("account", zhognshang_phone);
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        hashmap.put("status", jsonObj.get("status"));
                        hashmap.put("flag", jsonObj.get("flag"));
                        hashmap.put("url", jsonObj.get("url"));
                        hashmap.put("info", hashinfo);
                        String js = OutilTool.mapToJson(hashmap);
                        GameInfo.getInstance().setOufo(js);
                        // getUserAge, logininfo and loginPower go through
                        // ZsPlatform.requestManager in this flow; only recordGameLimitInfo uses
                        // the manager argument.
                        ZsPlatform.requestManager.getUserAge(context, userId);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userId);
                        bundle.putString("name", zhognshang_phone);
                        bundle.putString("token", userInfo.getString("token"));
                        bundle.putString("realNameLimitData", realNameLimitInfo.toString());
                        bundle.putString("account", zhognshang_phone);
                        bundle.putString("phone", userInfo.getString("phone"));
                        bundle.putInt("is_new", userInfo.optInt("is_new"));


                        // zhognshangAccount always takes the server account, even when the display
                        // name above is the phone.
                        LoginInfomayi.zhognshangAccount = userInfo.getString("account");
                        LoginInfomayi.zhognshangUid = userInfo.getString("uid");
                        LoginInfomayi.zhognshangToken = userInfo.getString("token");
                        logininfo(ZsPlatform.requestManager, context, pdata);

                        ZsPlatform.realNameLimit = userInfo.optInt("realnamelimit");
                        // setLoginInfo is called here and again after the welcome dialog with the
                        // same static values.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);

                        DialogHelper.getInstance().showNewPicturePosterDialog(ZsPlatform.requestManager, context, 1, false);
                        //is_new==1 ? registOnsuccess:loginOnsuccess
                        if (userInfo.optInt("is_new") == 1) {
                            // An is_new of 1 routes to registOnsuccess plus a registration event.
                            // Any other value, including a missing key read as 0, routes to
                            // loginOnsuccess with no event.
                            loginview.registOnsuccess(logoListner, bundle);
                            HashMap<String, String> registerInfo = new HashMap<>();
                            registerInfo.put("isRegisterSuccess", "1");  //注册成功
                            registerInfo.put("registerType", "mobile"); //注册方式

                            //是否向渠道回传
                            boolean isPostBack = userInfo.optInt("is_post_back", 1) == 1;//1回传
                            LogUtil.d("注册是否向渠道回传：" + isPostBack);

                            if (isPostBack) {
                                eventReport(context, registerInfo);
                            }
                        } else
                            loginview.loginOnsuccess(logoListner, bundle);

                        //realNameLimitInfo添加is_new字段
                        GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitInfo, userInfo.optInt("is_new"), userId, context, manager);
                        RyLoginWelcomeDialog dialogwx = new RyLoginWelcomeDialog(context, zhognshang_phone, userInfo.getString("uid"));
                        dialogwx.show();
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                    } else {
                        GameInfo.getInstance().setStatus("0");
                        GameInfo.getInstance().setOufo(jsonObj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(RyLoginPresenter.login_fail, jsonObj.getString("info"));
                    }
                    // loginPower ignores its context argument, so null is passed here.
                    loginPower(ZsPlatform.requestManager, null, pdata);
                } catch (JSONException e) {
                    // Only JSONException is caught. The wait dialog was already dismissed at the
                    // top of the callback.
                    loginview.setOnfailture(RyLoginPresenter.login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String s) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络错误");
            }
        }, false, context);
    }


    /**
     * Account login, used both for password login and for token login from phoneAuthLogin, which
     * passes loginType 3, an empty password and the saved token as id_token. SPUtils.putLastUser
     * and GlobalVar.needFillAccount run before the request, so both take effect even when the
     * request fails.
     */
    public void loginAccount(final Context context, final RequestManager manager, final String username, final String password, final int loginType, String wxcode, String id_token, TgPlatFormListener landListner) {
        //记住登录账号
        SPUtils.putLastUser(context, loginType, username);
        //标记已填写账号密码
        GlobalVar.needFillAccount = true;
        // Same request fields as the third-party flow, except that the caller's password is
        // encrypted instead of the system password.
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(username);
        info.putpwWord(OutilTool.encryptByPublic(password));
        info.putthisIp(GameInfo.getInstance().getWifiIp());
        info.putgameId(GameInfo.getInstance().getGameId());
        info.putplamId(GameInfo.getInstance().getPlatform());
        info.putchannel(GameInfo.getInstance().getChannel());
        info.putareaId(GameInfo.getInstance().getArea());
        info.putPkid(GameInfo.getInstance().getPkId());
        String pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        info.putPdata(pdata);
        //登陆恢复默认值
        LoginInfomayi.zhognshangPhone = "";
        // loginType, wxcode and id_token are forwarded untouched; what each type means is decided
        // by RequestManager and the server.
        manager.loginRequst(info, loginType, wxcode, id_token, new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String s) {
                try {
                    Date date = new Date(System.currentTimeMillis());
                    GameInfo.getInstance().setLogintime2(date.getTime());
                    GameInfo.getInstance().setLoginmemory2(OutilTool.getMemory(context));
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getBoolean("status")) {
                        GameInfo.getInstance().setStatus("1");
                        JSONObject userInfo = jsonObj.getJSONObject("info");
                        JSONObject realNameLimitInfo = new JSONObject(userInfo.getString("realnamelimit3"));
                        String userId = userInfo.getString("uid");
                        //记录注册设备
                        DeviceMonitorUtil.recordDevice(context, userId, GameInfo.getInstance().getIdfa());

                        //判断手机号是否已绑定，自动记住登录账号的逻辑，如果手机号没有绑定就用用户名
                        String zhognshang_phone = userInfo.getString("phone");
                        // Same "null" or empty phone fallback as loginWx: the account becomes the
                        // display name and zhognshangPhone stays empty.
                        if ("null".equals(zhognshang_phone) || "".equals(zhognshang_phone)){
                            zhognshang_phone = userInfo.getString("account");
                        }else {
                            LoginInfomayi.zhognshangPhone = zhognshang_phone;
                        }
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        HashMap<String, Object> hashinfo = new HashMap<String, Object>();
                        hashmap.put("status", jsonObj.get("status"));
                        hashmap.put("flag", jsonObj.get("flag"));
                        hashmap.put("url", jsonObj.get("url"));
                        hashinfo.put("uid", userInfo.get("uid"));
                        hashinfo.put("account", zhognshang_phone);
                        hashmap.put("info", hashinfo);
                        String js = OutilTool.mapToJson(hashmap);
                        GameInfo.getInstance().setOufo(js);
                        // getUserAge, logininfo and loginPower use the manager argument here,
                        // while the poster dialog still uses ZsPlatform.requestManager.
                        manager.getUserAge(context, userId);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userInfo.getString("uid")); //用户id存储
                        bundle.putString("name", zhognshang_phone);
                        bundle.putString("account", zhognshang_phone);
                        bundle.putString("token", userInfo.getString("token"));
                        bundle.putString("phone", userInfo.getString("phone"));
                        // The caller's password goes into the bundle unchanged; for token login it
                        // is the empty string.
                        bundle.putString("password", password);
                        bundle.putString("realNameLimitData", realNameLimitInfo.toString());
                        bundle.putInt("is_new", userInfo.optInt("is_new"));
                        LoginInfomayi.zhognshangAccount = userInfo.getString("account");
                        LoginInfomayi.zhognshangUid = userInfo.getString("uid"); //需要将uid放进去
                        LoginInfomayi.zhognshangToken = userInfo.getString("token");

                        logininfo(manager, context, pdata);

                        ZsPlatform.realNameLimit = userInfo.optInt("realnamelimit");

                        DialogHelper.getInstance().showNewPicturePosterDialog(ZsPlatform.requestManager, context, 1, false);
                        //is_new==1 ? registOnsuccess:loginOnsuccess
                        if (userInfo.optInt("is_new") == 1) {
                            loginview.registOnsuccess(landListner, bundle);
                            HashMap<String, String> registerInfo = new HashMap<>();
                            registerInfo.put("isRegisterSuccess", "1");  //注册成功
                            registerInfo.put("registerType", "mobile"); //注册方式

                            //是否向渠道回传
                            boolean isPostBack = userInfo.optInt("is_post_back", 1) == 1;//1回传
                            LogUtil.d("注册是否向渠道回传：" + isPostBack);

                            if (isPostBack) {
                                eventReport(context, registerInfo);
                            }
                        } else
                            loginview.loginOnsuccess(landListner, bundle);


                        // Limit info is recorded after the view callback, so listeners have
                        // already run when this step happens.
                        GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitInfo, userInfo.optInt("is_new"), userId, context, manager);
                        RyLoginWelcomeDialog dialog = new RyLoginWelcomeDialog(context, zhognshang_phone, userInfo.getString("uid"));
                        dialog.show();
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);
                    } else {

                        GameInfo.getInstance().setStatus("0");
                        GameInfo.getInstance().setOufo(jsonObj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(RyLoginPresenter.login_fail, jsonObj.getString("info"));
                    }
                    loginPower(manager, context, pdata);

                } catch (Exception e) {

                    // Catches every exception, so a failure after loginOnsuccess or
                    // registOnsuccess also produces a login_fail report.
                    loginview.setOnfailture(RyLoginPresenter.login_fail, "失败");
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestError(String s) {
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络错误");
            }
        },true);
    }

    /**
     * Sends the login statistics with pdata only. The context argument is not used, and null is
     * passed as the first argument to statisticsLoginInfo.
     */
    public void logininfo(RequestManager manager, Context context, String pdata) {
        manager.statisticsLoginInfo(null, pdata);
    }

    // 1键登录接口
    public void phoneAuthLogin(Context context, RequestManager manager, String token, String networkType, TgPlatFormListener loginLister) {
        // Before one-key login, searches the saved users for a phone whose last four characters
        // match the last four of networkType. For example, a saved 13800001234 and a networkType
        // ending in 1234 match, so the saved token is used through loginAccount with loginType 3
        // and the method returns.
        List<UserInfoBean> userInfoList = SPUtils.getPhoneFromList(context);
        // A null or empty saved list goes straight to phoneAuthLoginImpl.
        if (userInfoList != null && userInfoList.size() > 0) {
            for (UserInfoBean userBean : userInfoList) {
                try {
                    String userPhone = userBean.getPhone();
                    //校验手机号后四位是否一致,一致则走token登录,否则走正常一键登录
                    if (userPhone.substring(userPhone.length() - 4, userPhone.length()).equals(networkType.substring(networkType.length() - 4, networkType.length()))) {
                        // GlobalVar.isOnceLoginByToken is set to true before the token login;
                        // nothing in this class sets it back.
                        GlobalVar.isOnceLoginByToken = true;
                        LogUtil.d("一键登录v2", "account -- " + userPhone + ",token登录");
                        // ZsPlatform.context is used here instead of the context argument.
                        loginAccount(ZsPlatform.context, manager, userPhone, "", 3, "", userBean.getToken(), loginLister);
                        return;
                    }
                } catch (Exception e) {
                    // A phone or networkType shorter than four characters, or a null phone, throws
                    // inside the check. That entry is skipped and the loop moves on to the next
                    // saved user.
                    LogUtil.d("一键登录v2", "正常登录");
                }
            }
        }
        LogUtil.d("一键登录v2", "正常登录");
        // Reached only when no saved phone matched.
        phoneAuthLoginImpl(context, manager, token, networkType, loginLister);
    }

    /**
     * One-key login with the operator token. networkType is sent as the username together with the
     * system password, under a wait dialog that each callback dismisses first.
     */
    public void phoneAuthLoginImpl(Context context, RequestManager manager, String token, String networkType, TgPlatFormListener loginLister) {
        final RyWaitProgressDialog dialog = new RyWaitProgressDialog(context);
        dialog.show();
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName(networkType);
        info.putpwWord(OutilTool.encryptByPublic(OutilTool.getSystemPwd()));
        info.putthisIp(GameInfo.getInstance().getWifiIp());
        info.putgameId(GameInfo.getInstance().getGameId());
        info.putplamId(GameInfo.getInstance().getPlatform());
        info.putchannel(GameInfo.getInstance().getChannel());
        info.putareaId(GameInfo.getInstance().getArea());
        info.putPkid(GameInfo.getInstance().getPkId());
        String pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
        info.putPdata(pdata);
        LoginInfomayi.zhognshangPhone = "";
        // Unlike the other requests, no extra arguments follow the callback here.
        manager.phoneAuthLogin(info, token, new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String s) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                LogUtil.d("一键登录：" + s);
                Date date = new Date(System.currentTimeMillis());
                GameInfo.getInstance().setLogintime2(date.getTime());
                GameInfo.getInstance().setLoginmemory2(OutilTool.getMemory(context));
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    if (jsonObj.getBoolean("status")) {
                        GameInfo.getInstance().setStatus("1");
                        JSONObject userInfo = jsonObj.getJSONObject("info");
                        JSONObject realNameLimitInfo = new JSONObject(userInfo.getString("realnamelimit3"));
                        String userId = userInfo.getString("uid");
                        //记录注册设备
                        DeviceMonitorUtil.recordDevice(context, userId, GameInfo.getInstance().getIdfa());

                        //判断手机号是否已绑定，自动记住登录账号的逻辑，如果手机号没有绑定就用用户名
                        String zhognshang_phone = userInfo.getString("phone");
                        // Same "null" or empty phone fallback as the other login flows.
                        if ("null".equals(zhognshang_phone) || "".equals(zhognshang_phone)){
                            zhognshang_phone = userInfo.getString("account");
                        }else {
                            LoginInfomayi.zhognshangPhone = zhognshang_phone;
                        }
                        HashMap<String, Object> hashinfo = new HashMap<String, Object>();
                        hashinfo.put("uid", userInfo.get("uid"));
                        hashinfo.put("account", zhognshang_phone);
                        HashMap<String, Object> hashmap = new HashMap<String, Object>();
                        hashmap.put("status", jsonObj.get("status"));
                        hashmap.put("flag", jsonObj.get("flag"));
                        hashmap.put("url", jsonObj.get("url"));
                        hashmap.put("info", hashinfo);
                        String js = OutilTool.mapToJson(hashmap);
                        GameInfo.getInstance().setOufo(js);
                        manager.getUserAge(context, userId);
                        Bundle bundle = new Bundle();
                        bundle.putString("uid", userId);
                        bundle.putString("name", zhognshang_phone);
                        bundle.putString("token", userInfo.getString("token"));
                        bundle.putString("realNameLimitData", realNameLimitInfo.toString());
                        bundle.putString("account", zhognshang_phone);
                        bundle.putString("phone", userInfo.getString("phone"));
                        bundle.putInt("is_new", userInfo.optInt("is_new"));
                        LoginInfomayi.zhognshangAccount = userInfo.getString("account");
                        LoginInfomayi.zhognshangUid = userInfo.getString("uid"); //需要将uid放进去
                        LoginInfomayi.zhognshangToken = userInfo.getString("token");
                        logininfo(manager, context, pdata);

                        ZsPlatform.realNameLimit = userInfo.optInt("realnamelimit");
                        // Unlike the other login flows, this path records no game limit info,
                        // shows no welcome dialog and calls setLoginInfo only once, before the
                        // view callback.
                        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, LoginInfomayi.zhognshangAccount);

                        // The poster dialog uses the manager argument here, not
                        // ZsPlatform.requestManager.
                        DialogHelper.getInstance().showNewPicturePosterDialog(manager, context, 1, false);
                        //is_new==1 ? registOnsuccess:loginOnsuccess
                        if (userInfo.optInt("is_new") == 1) {
                            loginview.registOnsuccess(loginLister, bundle);
                            HashMap<String, String> registerInfo = new HashMap<>();
                            registerInfo.put("isRegisterSuccess", "1");  //注册成功
                            registerInfo.put("registerType", "mobile"); //注册方式

                            //是否向渠道回传
                            boolean isPostBack = userInfo.optInt("is_post_back", 1) == 1;//1回传
                            LogUtil.d("注册是否向渠道回传：" + isPostBack);

                            if (isPostBack) {
                                eventReport(context, registerInfo);
                            }
                        } else

                            loginview.loginOnsuccess(loginLister, bundle);

                    } else {
                        GameInfo.getInstance().setStatus("0");
                        GameInfo.getInstance().setOufo(jsonObj.getString("info"));
                        LoginInfomayi.zhognshangToken = "";
                        LoginInfomayi.age = -1;
                        loginview.setOnfailture(RyLoginPresenter.login_fail, jsonObj.getString("info"));
                    }
                    // loginPower ignores its context, hence null.
                    loginPower(manager, null, pdata);
                } catch (JSONException e) {
                    // Only JSONException is caught; the dialog was already dismissed above.
                    loginview.setOnfailture(RyLoginPresenter.login_fail, "失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String s) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loginview.setOnfailture(RyLoginPresenter.login_fail, "网络错误");
            }
        });
    }

    /**
     * Sends the login-power statistic with pdata and ignores context, so callers may pass null.
     * Each parsed login or registration response calls it once, after the view has been told the
     * result.
     */
    public void loginPower(RequestManager manager, Context context, String pdata) {
        manager.statisticsLoginPower(null, pdata);
    }

    /**
     * Requests an SMS code for the trimmed number, with the value from OutilInfo.getZsAndroidId,
     * smstype and an empty first argument. Every outcome reaches the view through setOnfailture:
     * SEND_CODE_SECCUSS with the server text on success, register_fail otherwise.
     */
    public void getSmsCode(String smstype, RequestManager manager, String num, Context context) {
        // num must be non-null, since trim is called on it before the request is made.
        manager.Smcode("", num.trim(), OutilInfo.getZsAndroidId(), smstype, new RequestCallBack() {
            @Override
            public void onRequestTimeout(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
            }

            @Override
            public void onRequestSuccess(String s) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    boolean status = jobj.getBoolean("status");
                    // info is read before status is checked, so a body without info fails as a
                    // parse error even when status is true.
                    String info = jobj.getString("info");
                    if (status) {
                        loginview.setOnfailture(RyLoginPresenter.SEND_CODE_SECCUSS, info);
                    } else {
                        loginview.setOnfailture(RyLoginPresenter.register_fail, info);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is reported as register_fail with a fixed text.
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "验证码获取失败");
                }
            }

            @Override
            public void onRequestError(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络出错误，请重试");
            }
        },true);
    }

    /**
     * Resets the password for num with the new pwd and the verification code yanzm. Every result
     * reaches the view through setOnfailture: CHANGE_PWD_SECCUSS on success, register_fail
     * otherwise.
     */
    public void findPWD(Context context, RequestManager manager, TgPlatFormListener findLister, String num, String pwd, String yanzm) {
        manager.findPwd(context, num, pwd, yanzm, new RequestCallBack() {
            @Override
            public void onRequestError(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络出错误，请重试");
            }

            @Override
            public void onRequestSuccess(String s) {
                try {
                    JSONObject jobj = new JSONObject(s);
                    boolean status = jobj.getBoolean("status");
                    // As in getSmsCode, a missing info key makes the whole response a parse
                    // failure.
                    String info = jobj.getString("info");
                    if (status) {
                        // 修改成功
                        loginview.setOnfailture(RyLoginPresenter.CHANGE_PWD_SECCUSS, info);
                    } else {
                        loginview.setOnfailture(RyLoginPresenter.register_fail, info);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures here reuse the SMS-code failure text.
                    loginview.setOnfailture(RyLoginPresenter.register_fail, "验证码获取失败");
                }
            }

            @Override
            public void onRequestTimeout(String s) {
                loginview.setOnfailture(RyLoginPresenter.register_fail, "网络超时");
            }
        });
    }


    /**
     * Sends the same registration event map to ZsReport and then to CloudGameEvent. Every caller
     * passes isRegisterSuccess as "1" or "0" and registerType as "mobile", including the WeChat
     * and one-key flows.
     */
    private void eventReport(Context context, HashMap<String, String> eventInfo) {
        ZsReport.getInstance().onRegisterEvent(context, eventInfo);
        CloudGameEvent.getInstance().onRegisterEvent(context, eventInfo);
    }
}
