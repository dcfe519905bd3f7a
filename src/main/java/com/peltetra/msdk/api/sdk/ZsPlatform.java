/*
 * Holds the shared SDK state and the login, logout, payment and role-report logic that every
 * concrete platform inherits. Login results arrive from SDK dialogs through
 * realNameSingleListener, from a server reply through loginGetCallBack, or from one-click login
 * through onActivityResult. All of them pass through loginFinish, which may insert a real-name
 * step before loginCallBack notifies the game. Logout, account switching and account closing all
 * go through endLogin, which clears the static login fields. initSuccess must run first, because
 * it creates the RequestManager and the plugin that most other methods use.
 */
package com.peltetra.msdk.api.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.calleVik.view.RyBaseDialog;
import com.calleVik.view.RyConversionLoginDialog;
import com.calleVik.view.RyExitGamesDialog;
import com.calleVik.view.RyFakePayDialog;
import com.calleVik.view.RyLoginDialog;
import com.calleVik.view.RyRegisterViewDialog;
import com.calleVik.view.com.RYDialog;
import com.calleVik.view.com.RyAgeTipsFloatDialog;
import com.calleVik.view.com.RyUserInfoRealNameDialog;
import com.calleVik.view.imview.RyPayView;
import com.calleVik.view.presenter.PayPresenter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.peltetra.core.RequestManager;
import com.peltetra.core.floatview.view.FloatViewManager;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.means.ZS_tongji_onlie_server;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.listener.FakePayResultListener;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.api.listener.ZSSdkInterface;
import com.peltetra.msdk.api.vip.VipHelper;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.seldalor.vip_unit.VipSdkImpl;
import com.soldano.common.Constant;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.ImagePickerHelper;
import com.soldano.common.LiveEventBus;
import com.soldano.common.MultiConfigHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台基类：游戏经 ZSwanCore 调到这里。平台 "1"（或开关打开时的 "9"）使用 SDK 自己的登录、支付、实名弹窗，
 * 其他平台走子类的 loginPaltform / payPaltform 等钩子。ZsPlatformPlugin 负责统计上报。
 */
public abstract class ZsPlatform implements ZSSdkInterface {
    /**
     * 游戏的 Activity
     */
    public static Context context;
    /**
     * Recreated on every initSuccess, and null before the first one.
     */
    public static RequestManager requestManager;
    /**
     * 公共设备参数，获取 IP 后由 ZsPlatformPlugin 重建
     */
    public static String pdata = "";
    /**
     * True while online-time reporting runs; endLogin stops the report only in that case.
     */
    public static boolean isonlienPal = false;
    /**
     * Set when the game reports entering a server (function "1") and cleared at logout.
     */
    public static boolean is_enter_gameview = false;
    public static boolean openVipUrl = false;
    /**
     * Cleared together with openVipUrl at logout.
     */
    public static String vipUrl;
    /**
     * 登录返回的实名限制，非 0 时登录前需先实名
     */
    public static int realNameLimit = 0;
    /**
     * 已显示的 RYDialog，show/dismiss 时在遍历中增删，所以用 CopyOnWriteArrayList
     */
    public static final List<RYDialog> dialogs = new CopyOnWriteArrayList<>();
    /**
     * 为 true 时在线服务创建后每 Cycletime 秒查询一次实名状态
     */
    public static boolean is_service = false;
    /**
     * Seconds between real-name checks, so 300 means five minutes.
     */
    public static int Cycletime = 300;

    protected TgPlatFormListener initListener;
    protected boolean upingData25g = false;
    protected ZsPlatformPlugin platformPlugin;

    /**
     * 1 首次登录，2 切换账号
     */
    private int loginType = 1;
    /**
     * Read from the multi-channel config in initSuccess; it is true only for the value "1".
     */
    private boolean isexit = false;
    /**
     * The last successful login bundle, kept so a later real-name request can reuse it; cleared at
     * logout.
     */
    private Bundle loginBundle;
    /**
     * 已打开实名弹窗，实名成功后经 loginCallBack 完成登录
     */
    private boolean realNameStep = false;
    private RyRegisterViewDialog registerDialog;
    private RyAgeTipsFloatDialog ageTipsDialog;

    /**
     * SDK 登录、注册、实名弹窗的结果
     */
    private final RealNameSingleListener realNameSingleListener = new RealNameSingleListener() {
        @Override
        public void onCallback_fail(int status, Bundle data) {
        }

        @Override
        public void onCallback_sucees(int status, Bundle data) {
            // status is used as the login type, so 1 completes a first login and 2 completes an
            // account switch.
            loginFinish(status, data);
        }

        // Status 1 starts a third-party login and status 999 asks for storage permission; any
        // other status does nothing.
        @Override
        public void onCallbackThirdLogin(int status, Bundle data, RyBaseDialog dialog) {
            if (status == 1) {
                // loginType "2" 为QQ，"1" 为微信
                chooseThirdLogin("2".equals(data.getString("loginType")) ? Constant.REGISTER_QQ : Constant.REGISTER_WX, data, dialog);
            } else if (status == 999) {
                // 保存账号截图需要存储权限，授权后在 onRequestPermissionsResult 保存
                registerDialog = (RyRegisterViewDialog) dialog;
                // The dialog is kept so that the grant, matched by request code in
                // onRequestPermissionsResult, can save its screenshot; context must be an Activity
                // for this cast.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constant.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    };

    /**
     * Writes the static context, so the most recently constructed platform sets the context for
     * every reader of ZsPlatform.context.
     */
    public ZsPlatform(Context context, TgPlatFormListener platListener) {
        ZsPlatform.context = context;
        this.initListener = platListener;
    }

    public RealNameSingleListener getRealNameSingleListener() {
        return realNameSingleListener;
    }

    protected abstract void initPaltform(TgPlatFormListener platFormListener, boolean isExit);

    protected abstract void loginPaltform(RequestParams params, LoginInfomayi info, int type);

    protected abstract void polling_judge();

    protected abstract void payPaltform(RequestParams params, Context mContext, HashMap<String, String> hashMap, JSONObject cp);

    protected abstract void game_more_realname();

    protected abstract void game_more_realname_login(Bundle bundle, int type);

    protected abstract void overTimePlatfromDeal();

    protected abstract void chooseThirdLogin(String channelname, Bundle bundle, RyBaseDialog dialog);

    /**
     * SDK 的页面只用在平台 "1"，开关打开时也用于平台 "9"
     */
    private static boolean isSinglePlatform() {
        String pid = GameInfo.getInstance().getPlatform();
        // Example: platform "9" takes the SDK path only while BaseZHwanCore.isSwitch is true, and
        // any other id such as "3" always uses the subclass hooks.
        return "1".equals(pid) || (BaseZHwanCore.isSwitch && "9".equals(pid));
    }

    @Override
    public void initSuccess(TgPlatFormListener platFormListener) {
        initListener = platFormListener;
        // The RequestManager and plugin are built before initPaltform so that the subclass hook
        // can use them.
        requestManager = new RequestManager(context);
        platformPlugin = new ZsPlatformPlugin(requestManager, context, platFormListener, this);
        Properties prop = MultiConfigHelper.getMultiFile(context);
        // A missing key defaults to "0", which makes isexit false.
        isexit = "1".equals(prop.getProperty(Constant.RM_IS_EXIT, "0"));
        // 适龄提示角标：age_tips 为 8、12 或 16 时显示
        String ageTips = prop.getProperty(Constant.RM_AGE_TIPS, "0");
        if ("8".equals(ageTips) || "12".equals(ageTips) || "16".equals(ageTips)) {
            // parseInt cannot fail here, because only the three accepted strings reach it.
            ageTipsDialog = new RyAgeTipsFloatDialog(context, Integer.parseInt(ageTips));
            ageTipsDialog.show();
        }
        initPaltform(platFormListener, isexit);
    }

    @Override
    public void setContext(Context context) {
        ZsPlatform.context = context;
        if (platformPlugin != null) {
            platformPlugin.context = context;
        }
    }

    @Override
    public void login(Context ctx) {
        openLogin(ctx, 1);
    }

    /**
     * 首次使用显示注册页，否则显示登录页（conversion_time 为 "1" 时用转化率统计的登录页）；
     * 非 SDK 平台直接请求平台登录
     */
    private void openLogin(Context ctx, int type) {
        // Recording the type tells later steps (loginFinish, the real-name dialog, one-click
        // login) whether this is a first login or a switch.
        loginType = type;
        GameInfo gameInfo = GameInfo.getInstance();
        if (!isSinglePlatform()) {
            // Non-SDK platforms get a request filled from GameInfo with no user name or password;
            // putgameId also updates the static LoginInfomayi.gameId.
            LoginInfomayi info = new LoginInfomayi();
            info.putthisIp(gameInfo.getWifiIp());
            info.putgameId(gameInfo.getGameId());
            info.putplamId(gameInfo.getPlatform());
            info.putchannel(gameInfo.getChannel());
            info.putareaId(gameInfo.getArea());
            info.putPkid(gameInfo.getPkId());
            info.putPdata(OutilTool.addcommantinfo(ctx, gameInfo.getWifiIp(), gameInfo.getVersion()));
            loginPaltform(new RequestParams(), info, type);
            return;
        }
        Properties prop = MultiConfigHelper.getMultiFile(ctx);
        // 一键登录只在 phone_auth_package 配置为本包名时开放
        boolean allowPhoneAuthLogin = ctx.getPackageName().equals(prop.getProperty(Constant.RM_PHONE_AUTH_PACKAGE, ""));
        // The first-use flag defaults to true when nothing is stored, so a fresh install sees the
        // register page.
        BaseZHwanCore.isFirstUserApp = (boolean) SPUtils.get(ctx, Constant.SP_IS_FIRST_RY_USER, true);
        if (BaseZHwanCore.isFirstUserApp) {
            RyRegisterViewDialog dialog = new RyRegisterViewDialog(ctx, initListener, requestManager, realNameSingleListener);
            dialog.loginType = type;
            dialog.show();
        } else if ("1".equals(prop.getProperty(Constant.RM_CONVERSION_TIME, "0"))) {
            new RyConversionLoginDialog(ctx, initListener, requestManager, type, this, allowPhoneAuthLogin, realNameSingleListener).show();
        } else {
            new RyLoginDialog(ctx, initListener, requestManager, type, this, allowPhoneAuthLogin, realNameSingleListener).show();
        }
    }

    /**
     * 登录成功后需要实名时先实名（SDK 平台用 RyUserInfoRealNameDialog），实名后再回调游戏
     */
    private void loginFinish(int type, Bundle bundle) {
        loginType = type;
        // Example: type 1 with realNameLimit 0 calls loginCallBack(false, bundle), and type 2
        // calls loginCallBack(true, bundle).
        if (realNameLimit == 0) {
            loginCallBack(type != 1, bundle);
        } else if (isSinglePlatform()) {
            // The flag tells loginCallBack to report the real-name result once the dialog
            // finishes.
            realNameStep = true;
            platformPlugin.singlePlatformRealName(type, bundle);
        } else {
            game_more_realname_login(bundle, type);
        }
    }

    /**
     * 平台登录接口的返回，与 SDK 登录页的处理相同
     */
    protected void loginGetCallBack(String message, int type) {
        try {
            JSONObject json = new JSONObject(message);
            // A false status forwards the server's info text as the error message.
            if (!json.getBoolean("status")) {
                loginError(json.optString("info"));
                return;
            }
            JSONObject info = json.getJSONObject("info");
            // uid, token and account are required: a missing one throws JSONException and ends as
            // a generic login failure. phone, is_new and realnamelimit3 are optional.
            String uid = info.getString("uid");
            String token = info.getString("token");
            String account = info.getString("account");
            String phone = info.optString("phone");
            // Both an empty phone and the literal text "null" count as no phone.
            boolean hasPhone = !"".equals(phone) && !"null".equals(phone);
            int isNew = info.optInt("is_new");
            // Without realnamelimit3 an empty object is used, which GameTimeStatisticUtil reads as
            // age 2 and remaining -1, meaning no limits.
            JSONObject realNameLimitInfo = new JSONObject(info.optString("realnamelimit3", "{}"));
            // The static login state is filled before loginFinish, so callbacks triggered from it
            // can read the uid and token.
            LoginInfomayi.zhognshangUid = uid;
            LoginInfomayi.zhognshangToken = token;
            LoginInfomayi.zhognshangAccount = account;
            LoginInfomayi.zhognshangPhone = hasPhone ? phone : "";
            GameInfo.getInstance().setStatus("1");
            realNameLimit = info.optInt("realnamelimit");
            requestManager.getUserAge(context, uid);
            requestManager.statisticsLoginInfo(null, pdata);
            OutilTool.setLoginInfo(context, "1001", uid, token, account);

            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            // When a phone is bound, it replaces the account in both name and account, and the raw
            // account is then absent from the bundle.
            bundle.putString("name", hasPhone ? phone : account);
            bundle.putString("account", hasPhone ? phone : account);
            bundle.putString("token", token);
            bundle.putString("phone", phone);
            bundle.putString("realNameLimitData", realNameLimitInfo.toString());
            bundle.putInt("is_new", isNew);
            loginFinish(type, bundle);
            // Limits are stored after loginFinish, so when no real-name step is needed, the game's
            // LoginCallback has already run by this point.
            GameTimeStatisticUtil.recordGameLimitInfo(realNameLimitInfo, isNew, uid, context, requestManager);
        } catch (JSONException e) {
            LogUtil.e("loginGetCallBack", message, e);
            loginError("登录失败");
        }
    }

    private void loginError(String msg) {
        Bundle b = new Bundle();
        b.putString("errorMessage", msg);
        // Status 2 with errorMessage is the failure form that the game's LoginCallback receives.
        initListener.LoginCallback(2, b);
    }

    /**
     * 登录完成：isChangeAccount 为 false 是首次登录，true 是切换账号后的登录
     */
    public void loginCallBack(boolean isChangeAccount, Bundle bundle) {
        LogUtil.d("登录完成" + (isChangeAccount ? "（切换账号）" : "") + "：" + bundle.getString("uid"));
        loginBundle = bundle;
        // Only a login that went through the SDK real-name dialog reports a real-name success to
        // the VIP component, and only once.
        if (realNameStep) {
            realNameStep = false;
            VipSdkImpl.getInstance().onRealNameResult(true, "");
        }
        fillOnlineInfo();
        if (isSinglePlatform()) {
            BaseZHwanCore.isShowFloatView = true;
            FloatViewManager.getFloatManager(context).showFloatView();
        }
        HashMap<String, Object> loginMap = new HashMap<>();
        // Every bundle entry is copied into a map so that the VIP helper receives the whole login
        // result as one JSON string.
        for (String key : bundle.keySet()) {
            loginMap.put(key, bundle.get(key));
        }
        VipHelper.getInstance().onLoginRsp(new JSONObject(loginMap).toString());
        polling_judge();
        // The game is told last, after the floating view, VIP state and polling are set up.
        initListener.LoginCallback(1, bundle);
    }

    /**
     * 在线服务上报用的参数
     */
    private static void fillOnlineInfo() {
        // Copies the current GameInfo values and uid into ZS_tongji_onlie_server's static fields.
        // It is called at login, at logout after clearing, and on each role report, so the service
        // sees the latest values.
        GameInfo gameInfo = GameInfo.getInstance();
        ZS_tongji_onlie_server.pid = gameInfo.getPlatform();
        ZS_tongji_onlie_server.uid = LoginInfomayi.zhognshangUid;
        ZS_tongji_onlie_server.cid = gameInfo.getChannel();
        ZS_tongji_onlie_server.aid = gameInfo.getAdId();
        ZS_tongji_onlie_server.game = gameInfo.getGameId();
        ZS_tongji_onlie_server.areaId = gameInfo.getArea();
        ZS_tongji_onlie_server.server = gameInfo.getServer();
        ZS_tongji_onlie_server.role = gameInfo.getRoleName();
        ZS_tongji_onlie_server.roleLevel = gameInfo.getRoleLevel();
        ZS_tongji_onlie_server.adtype = gameInfo.getAdType();
        ZS_tongji_onlie_server.wifi = gameInfo.getWifiIp();
        ZS_tongji_onlie_server.version = gameInfo.getVersion();
        ZS_tongji_onlie_server.pkid = gameInfo.getPkId();
    }

    /**
     * 结束登录：注销请求（带旧 token）、关闭在线上报、清空登录和角色信息，回调 LoginOutCallback
     */
    private void endLogin() {
        // The logout request goes first because it uses the token that is cleared further down.
        requestManager.logout(LoginInfomayi.zhognshangToken, null, false);
        if (isonlienPal) {
            isonlienPal = false;
            requestManager.statisticsOnline(false, context);
        }
        is_enter_gameview = false;
        openVipUrl = false;
        vipUrl = null;
        // 本地登录信息去掉 token，在线服务不再校验它
        OutilTool.setLoginInfo(context, "1001", LoginInfomayi.zhognshangUid, "", LoginInfomayi.zhognshangAccount);
        // Clearing happens only after the stored login record is rewritten, since that rewrite
        // still needs the uid and account.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangPhone = "";
        LoginInfomayi.age = -1;
        loginBundle = null;
        GameInfo.getInstance().setStatus("0");
        GameInfo.clearRoleInfo();
        // Refilled after clearing, so the online service now holds an empty uid and cleared role
        // data.
        fillOnlineInfo();
        BaseZHwanCore.isShowFloatView = false;
        hideFolatcent();
        VipHelper.getInstance().onLogout();
        // The game hears about the logout last, after all state is cleared.
        initListener.LoginOutCallback(1, new Bundle());
    }

    @Override
    public void zhuxiao(Context ctx) {
        LogUtil.d("注销账号");
        endLogin();
    }

    @Override
    public void changeAccount(Context ctx) {
        // The old session ends first, so the game gets LoginOutCallback before the type-2 login
        // page opens.
        endLogin();
        openLogin(ctx, 2);
    }

    @Override
    public void closeAccountWithUserInfo(Context ctx, HashMap<String, String> params) {
        LogUtil.d("closeAccountWithUserInfo: " + params);
        // params is only logged; closing the account ends the session the same way zhuxiao does.
        endLogin();
    }

    /**
     * 游戏的支付参数转成 SDK 内部使用的键（已有的不覆盖）
     */
    private static void putPayKeys(HashMap<String, String> map) {
        copyKey(map, "money", "Amount_Yuan_CusDefine");
        // Example: with only Amount_Fen_CusDefine "650" and no money, money becomes "6.50".
        // Locale.US keeps the decimal point a dot, and the fen value must parse as a number.
        String fen = map.get("Amount_Fen_CusDefine");
        if (!map.containsKey("money") && fen != null) {
            map.put("money", String.format(Locale.US, "%.2f", Double.parseDouble(fen) / 100));
        }
        copyKey(map, "gameOrder", "Operator_Id_CusDefine");
        copyKey(map, "goodsId", "Goods_Id_CusDefine");
        copyKey(map, "goodsName", "Goods_Msg_CusDefine");
        copyKey(map, "goods", "Goods_Des_CusDefine");
        copyKey(map, "goodsNum", "Cont_Num_CusDefine");
        // goodsNum falls back to "1" when neither key supplied a value.
        if (!map.containsKey("goodsNum")) {
            map.put("goodsNum", "1");
        }
    }

    private static void copyKey(HashMap<String, String> map, String to, String from) {
        // A target that is already present is not overwritten, and a null source is not copied.
        if (!map.containsKey(to) && map.get(from) != null) {
            map.put(to, map.get(from));
        }
    }

    @Override
    public void pay(Context mContext, HashMap<String, String> hashMap) {
        // Without a token, the game gets a failed payCallback at once and the map is left
        // unchanged.
        if (TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "未登录");
            initListener.payCallback(2, bundle);
            return;
        }
        // The game's own map is modified in place before it is shared with the plugin and the
        // payment path.
        putPayKeys(hashMap);
        platformPlugin.payMapSet(hashMap);
        if (isSinglePlatform()) {
            // An empty RyPayView is passed here; the presenter also receives initListener for
            // reporting the result.
            new PayPresenter(new RyPayView() {
            }, mContext).singalPay(mContext, hashMap, initListener, requestManager);
        } else {
            // The platform hook receives the same map, both as the map and converted to JSON.
            payPaltform(new RequestParams(), mContext, hashMap, new JSONObject(hashMap));
        }
    }

    @Override
    public void fakePay(Context ctx, HashMap<String, String> hashMap, FakePayResultListener fakePayResultListener) {
        // Test payments make no login check and add goodName besides the usual keys.
        putPayKeys(hashMap);
        copyKey(hashMap, "goodName", "Goods_Msg_CusDefine");
        new RyFakePayDialog(ctx, hashMap, fakePayResultListener).show();
    }

    /**
     * isexit 为 "1" 时由 SDK 给出退出页，否则直接退出
     */
    @Override
    public void exitGame(Context mContext) {
        if (isexit) {
            new RyExitGamesDialog(mContext, initListener, platformPlugin, null).show();
        } else {
            platformPlugin.exitGameSuccess();
        }
    }

    @Override
    public void sendInfoAboutGame(String function, HashMap<String, String> hashMap) {
        LogUtil.d("sendInfoAboutGame " + function + ": " + hashMap);
        GameInfo gameInfo = GameInfo.getInstance();
        // Missing keys become empty strings and overwrite earlier GameInfo values, so each report
        // must carry the full role.
        gameInfo.setServer(value(hashMap, "serverAccount"));
        gameInfo.setServerName(value(hashMap, "areaname"));
        gameInfo.setRoleName(value(hashMap, "rolename"));
        gameInfo.setRoleId(value(hashMap, "roleId"));
        gameInfo.setRoleLevel(value(hashMap, "roleLevel"));
        fillOnlineInfo();
        HashMap<String, String> roleMap = new HashMap<>();
        roleMap.put("roleId", gameInfo.getRoleId());
        roleMap.put("roleLevel", gameInfo.getRoleLevel());
        // roleName and serverName come straight from the game's map rather than from GameInfo.
        roleMap.put("roleName", value(hashMap, "rolename"));
        roleMap.put("serverId", gameInfo.getServer());
        roleMap.put("serverName", value(hashMap, "areaname"));
        // Function "1" is entering a server, "2" is a level report and "3" is role creation; any
        // other value only updates GameInfo and the online fields.
        if ("1".equals(function)) {
            // 角色进入服务器即进入游戏界面
            platformPlugin.loginServer();
            is_enter_gameview = true;
            platformPlugin.entryGameView();
            VipHelper.getInstance().eventEnterServer(roleMap, requestManager);
        } else if ("2".equals(function)) {
            platformPlugin.postRoleLevel();
        } else if ("3".equals(function)) {
            platformPlugin.createRoleInfo();
            VipHelper.getInstance().eventCreateRole(roleMap, requestManager);
        }
    }

    private static String value(HashMap<String, String> map, String key) {
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /**
     * 在线服务查到未实名时调用：SDK 平台对当前登录打开实名弹窗，实名后再回调登录
     */
    @Override
    public void gameAntiAddiction_realname() {
        if (!isSinglePlatform()) {
            game_more_realname();
        } else if (loginBundle != null) {
            realNameStep = true;
            platformPlugin.singlePlatformRealName(loginType, loginBundle);
        }
    }

    /**
     * 更新实名状态：打开实名弹窗，结果保存到实名状态
     */
    @Override
    public void updateCertificationStatus(Context ctx) {
        RyUserInfoRealNameDialog dialog = new RyUserInfoRealNameDialog(ctx, requestManager, new RealNameSingleListener() {
            @Override
            public void onCallback_fail(int status, Bundle data) {
            }

            @Override
            public void onCallback_sucees(int status, Bundle data) {
                VipSdkImpl.getInstance().onRealNameResult(true, "");
            }

            @Override
            public void onCallbackThirdLogin(int status, Bundle data, RyBaseDialog dialog) {
            }
        });
        // The dialog is set up with the current login type; only success is acted on, by informing
        // the VIP component.
        dialog.setNeedCallback(true, loginType, 0);
        dialog.show();
    }

    @Override
    public void showFolatcent() {
        // The float view comes back only while a login has enabled it, whereas hiding is
        // unconditional.
        if (BaseZHwanCore.isShowFloatView) {
            FloatViewManager.getFloatManager(context).showFloatView();
        }
    }

    @Override
    public void hideFolatcent() {
        FloatViewManager.getFloatManager(context).hideFloatView();
    }

    @Override
    public void tgreleaseResource(Context ctx) {
        ctx.stopService(new Intent(ctx, HeartbeatService.class));
        hideFolatcent();
        if (ageTipsDialog != null) {
            ageTipsDialog.dismiss();
        }
        // Iterating a CopyOnWriteArrayList walks a snapshot, so dialogs that remove themselves on
        // dismiss do not disturb the loop; clear then drops any that are left.
        for (RYDialog dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // These three lifecycle events go to the plugin, which exists once initSuccess has run;
        // the other lifecycle hooks do nothing here.
        platformPlugin.onResume();
    }

    @Override
    public void onPause() {
        platformPlugin.onPause();
    }

    @Override
    public void onStop() {
        platformPlugin.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 一键登录页、拍照/相册选图和扫一扫相册的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The VIP component sees every result, including cancelled ones, before the OK check.
        VipHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constant.AR_REQUEST_ONE_CLICK_LOGIN && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            // One-click login returns account but not name, so name is copied from it before the
            // shared login path runs.
            bundle.putString("name", bundle.getString("account"));
            loginFinish(loginType, bundle);
        } else if (requestCode == Constant.AR_REQUEST_CHOOSE_PHOTO && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                // A multiple selection arrives as ClipData and is capped at
                // ImagePickerHelper.MAX_COUNT; a single selection arrives through data.getData().
                for (int i = 0; i < clipData.getItemCount() && i < ImagePickerHelper.MAX_COUNT; i++) {
                    // Each URI is passed on as a JSON-quoted string.
                    ImagePickerHelper.imagePickSuccess(JSONObject.quote(clipData.getItemAt(i).getUri().toString()));
                }
            } else if (data.getData() != null) {
                ImagePickerHelper.imagePickSuccess(JSONObject.quote(data.getData().toString()));
            }
        } else if (requestCode == Constant.AR_REQUEST_TAKE_PHOTO && ImagePickerHelper.lastPhotoUri != null) {
            // The photo result uses the URI saved in ImagePickerHelper.lastPhotoUri, not anything
            // in data.
            ImagePickerHelper.imagePickSuccess(JSONObject.quote(ImagePickerHelper.lastPhotoUri.toString()));
        } else if (requestCode == Constant.AR_REQUEST_CHOOSE_PHOTO_QRCODE && data != null && data.getData() != null) {
            readQRCode(data.getData());
        }
    }

    /**
     * 识别相册图片中的二维码，结果与扫码相同经 EVENT_QRCODE_ON_READ 送出
     */
    private void readQRCode(Uri uri) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Pixels are read as packed ARGB ints, width times height of them, which
            // RGBLuminanceSource turns into luminance for the reader.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            LiveEventBus.get().with(Constant.EVENT_QRCODE_ON_READ).postValue(text);
        } catch (Exception e) {
            // Any failure, including an image with no readable code or one that cannot be decoded,
            // is logged and shown as a toast.
            LogUtil.e("readQRCode", uri.toString(), e);
            ToastUtils.showToast(context, "未识别到二维码");
        }
    }

    /**
     * 授权结果交给组件；授权后继续：保存注册账号截图、打开扫一扫、拍照
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        VipSdkImpl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial or an empty array stops here, after the
        // VIP component has seen it.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == Constant.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE && registerDialog != null) {
            registerDialog.saveImg();
            // Cleared after saving, so a later storage grant does not save the same screenshot
            // again.
            registerDialog = null;
        } else if (requestCode == Constant.PERMISSION_REQUEST_CAMERA_QRCODE) {
            // Requires context to be an Activity; the camera, album or scanner action runs only
            // after permission is granted.
            DialogHelper.getInstance().showQRCodeDialog((Activity) context);
        } else if (requestCode == Constant.PERMISSION_REQUEST_CAMERA) {
            ImagePickerHelper.takePhoto((Activity) context);
        } else if (requestCode == Constant.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE) {
            ImagePickerHelper.selectImageFromAlbum((Activity) context);
        }
    }
}
