/*
 * Client for the SDK backend. Each public method builds a RequestParams, usually starting from
 * base() with the game, device and login fields and sometimes adding role() or login() fields,
 * then hands it to post with an endpoint. post sends it through AppClientmayi and handles the
 * reply on the main thread: it closes the optional wait dialog, logs, and calls the callback's
 * success, timeout or error method. Statistics go through statistics(), which signs them with
 * getMd5, and then sendStatistics, which may drop them or posts them with requeue on, so failed
 * reports land in BaseZHwanCore.runTasks. Relay wraps a callback when a reply must first be parsed
 * into static state.
 */
package com.peltetra.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calleVik.view.com.RyWaitProgressDialog;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.RunTask;
import com.peltetra.msdk.api.UserInfo;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.Constant;
import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 后台接口。所有请求经 AppClientmayi 发出，回调在主线程执行，回调可为 null；
 * 回调后的 boolean 表示是否显示等待框。统计失败的请求放入 BaseZHwanCore.runTasks 由在线服务补发
 */
public class RequestManager {
    private static final String TAG = "RequestManager";
    /**
     * Base paths per backend host; each endpoint constant below appends a script name to one of
     * them.
     */
    private static final String USER = "https://" + OutilString.HOST_UNION_USER + "/app/main/api/";
    private static final String MANAGE = "https://" + OutilString.HOST_MANAGE + "/app/data/api/";
    private static final String PAY = "https://" + OutilString.HOST_PAY + "/app/main/api/";
    /**
     * Unlike the other bases, this is a complete endpoint, and every statistics report is posted
     * to it.
     */
    private static final String STATISTICS = "http://" + OutilString.HOST_STATISTICS + "/app/main/api/ApiStatistics.php";

    private static final String IP = USER + "ApiGetIp.php";
    private static final String LOGIN = USER + "ApiLogin.php";
    private static final String REGISTER = USER + "ApiRegister.php";
    private static final String PHONE_REGISTER = USER + "ApiPhoneRegister.php";
    private static final String THIRD_LOGIN = USER + "ApiThirdLogin.php";
    private static final String PHONE_AUTH_LOGIN = USER + "ApiPhoneAuthLogin.php";
    private static final String PLATFORM_LOGIN = USER + "ApiPlatformLogin.php";
    private static final String LOGOUT = USER + "ApiLogout.php";
    private static final String CHECK_TOKEN = USER + "ApiCheckToken.php";
    private static final String USER_AGE = USER + "ApiGetUserAge.php";
    private static final String SMS_CODE = USER + "ApiSendSmsCode.php";
    private static final String FIND_PWD = USER + "ApiFindPwd.php";
    private static final String REAL_NAME = USER + "ApiRealName.php";
    private static final String REAL_ONLINE = USER + "ApiRealOnline.php";
    private static final String BAN_OFF = USER + "ApiCheckBanOff.php";
    private static final String MINI_GAME = MANAGE + "ApiGetMiniGame.php";
    private static final String REGISTER_PICTURE = MANAGE + "ApiGetRegisterPicture.php";
    private static final String MESSAGE_UNREAD = MANAGE + "ApiGetMessageUnread.php";
    private static final String MESSAGE_LIST = MANAGE + "ApiGetMessageList.php";
    private static final String RED_PACKET = MANAGE + "ApiGetRedPacketBenefits.php";
    private static final String JOIN_BENEFIT = MANAGE + "ApiJoinBenefit.php";
    private static final String RECEIVE_BENEFIT = MANAGE + "ApiReceiveBenefit.php";
    private static final String VIP_URL = MANAGE + "ApiGetVipUrl.php";
    private static final String MARKET_GAME = MANAGE + "ApiGetMarketGame.php";
    private static final String VIP_ROLE = MANAGE + "ApiUploadVipRoleInfo.php";
    private static final String TEST_LOG = MANAGE + "ApiTestLogDataTrack.php";
    private static final String PAY_STATUS = PAY + "ApiCheckPayStatus.php";

    /**
     * Used for the wait dialog, which needs an Activity, and for building pdata when none is
     * given.
     */
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, two digits per byte (a byte of -1 becomes
     * "ff" through the 0xff mask). On any exception it logs and returns an empty string.
     */
    public static String getMd5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "md5", e);
            return "";
        }
    }

    // ---------- 网络 / 闪屏 / 初始化 ----------

    /** 返回外网 IP 文本，失败时回调 onRequestError */
    public void getWIFItimeip(RequestCallBack cb, boolean showDialog) {
        post(IP, base(), new Relay(cb) {
            @Override
            String answer(String s) {
                // The trimmed text replaces the raw reply before the caller's onRequestSuccess
                // sees it.
                return s.trim();
            }
        }, showDialog, false);
    }

    public void getMiniGame(String type, RequestParams params, RequestCallBack cb) {
        // Writes type into the caller's params object, which is then sent as it is, without
        // base().
        params.put("type", type);
        post(MINI_GAME, params, cb, false, false);
    }

    /** 闪屏激活上报，参数与签名由调用方生成 */
    public void statisticsSplashInit(int pid, RequestParams params, RequestCallBack cb) {
        // Unlike the other reports, no sign is computed here; the caller's params go straight to
        // sendStatistics.
        params.put("pid", pid);
        sendStatistics(Constant.STATISTICS_OPEN, params, cb);
    }

    /** 平台初始化（激活）上报，delay 为 true 时延迟发送 */
    public void statisticsInit(final RequestCallBack cb, final String pdata, boolean delay) {
        if (!delay) {
            statistics(Constant.STATISTICS_OPEN, pdata, cb);
            return;
        }
        // Waits 2000 ms on the main looper; pdata and cb are captured from this call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                statistics(Constant.STATISTICS_OPEN, pdata, cb);
            }
        }, 2000);
    }

    /** 上报本地保存的 SDK 错误日志 */
    public void sendErrorLog(Context ctx, String platform, RequestParams params) {
        with(params, "pid", platform, "gid", GameInfo.getInstance().getGameId(), "pkid", GameInfo.getInstance().getPkId(),
                "sdkver", GameInfo.getInstance().getVersion(), "did", OutilInfo.getZsAndroidId());
        // A rectime already in params is kept; only a missing one is stamped with the current
        // time.
        if (params.getUrlParam("rectime") == null) {
            params.put("rectime", System.currentTimeMillis());
        }
        // There is no callback, so the outcome shows only in logs and in the retry queue.
        sendStatistics(Constant.STATISTICS_SDK_ERROR, params, null);
    }

    // ---------- 统计 ----------

    public void statisticsLoginInfo(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_LOGIN, pdata, cb);
    }

    /** 登录性能：登录请求前后的时间与内存 */
    public void statisticsLoginPower(RequestCallBack cb, String pdata) {
        GameInfo g = GameInfo.getInstance();
        // The four timing and memory values become extra params, merged after the common
        // statistics fields.
        statistics(Constant.STATISTICS_LOGIN_MONITOR, pdata, with(new RequestParams(),
                "logintime1", String.valueOf(g.getLogintime1()), "logintime2", String.valueOf(g.getLogintime2()),
                "loginmemory1", String.valueOf(g.getLoginmemory1()), "loginmemory2", String.valueOf(g.getLoginmemory2())), cb);
    }

    public void statisticsLoginEntry(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_ENTRY, pdata, cb);
    }

    public void statisticsLoginEntryBefore(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_ENTRY_BEFORE, pdata, cb);
    }

    public void statisticsCreateRole(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_ROLE, pdata, cb);
    }

    public void StatisticsLevel(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_LEVEL, pdata, cb);
    }

    public void statisticsLogingame_view(RequestCallBack cb, String pdata) {
        statistics(Constant.STATISTICS_GAME_VIEW, pdata, cb);
    }

    /** 上线 / 下线 */
    public void statisticsOnline(boolean online, Context ctx) {
        // A null pdata makes statistics() fill it in; online is sent as "1" or "0".
        statistics(Constant.STATISTICS_ONLINE, null, with(new RequestParams(), "online", online ? "1" : "0"), null);
    }

    public void statisticsNode(int node) {
        statistics(Constant.STATISTICS_NODE, null, with(new RequestParams(), "node", String.valueOf(node)), null);
    }

    /** 在线服务每 5 分钟的在线心跳 */
    public void onlineSend(String pid, String uid, String cid, String aid, String game, String areaId, String server,
                           String role, String roleLevel, String adtype, String wifi, String version, String pkid, RequestCallBack cb) {
        // Same type as statisticsOnline, with heartbeat added. These extras are merged after the
        // common fields, so pid, uid, server and the rest replace the values statistics() put
        // there.
        statistics(Constant.STATISTICS_ONLINE, null, with(new RequestParams(), "online", "1", "heartbeat", "1",
                "pid", pid, "uid", uid, "cid", cid, "aid", aid, "game", game, "areaId", areaId, "server", server,
                "role", role, "roleLevel", roleLevel, "adtype", adtype, "wifi", wifi, "version", version, "pkid", pkid), cb);
    }

    /** 测试包埋点 */
    public void uploadTestLogDataTrack(RequestParams params) {
        // Posted exactly as given, without base() and without requeue.
        post(TEST_LOG, params, null, false, false);
    }

    // ---------- 登录 / 账号 ----------

    /** loginType 1 账号密码，2 手机验证码（验证码在 wxcode），3 token 登录（token 在 id_token） */
    public void loginRequst(LoginInfomayi info, int loginType, String wxcode, String id_token, RequestCallBack cb, boolean showDialog) {
        // code and id_token are always sent, so a field that loginType does not use goes out with
        // whatever value was passed.
        post(LOGIN, with(login(info), "login_type", String.valueOf(loginType), "code", wxcode, "id_token", id_token), cb, showDialog, false);
    }

    /** 手机号注册，handset_num 为短信验证码 */
    public void loginRegist(LoginInfomayi info, String handset_num, RequestCallBack cb, boolean showDialog) {
        // The phone number is taken from the user name in info.
        post(PHONE_REGISTER, with(login(info), "phone", info.getUserName(), "code", handset_num), cb, showDialog, false);
    }

    /** 账号注册，isSystemAccount 为 SDK 自动生成的账号 */
    public void loginRegist(LoginInfomayi info, RequestCallBack cb, boolean showDialog, boolean isSystemAccount) {
        post(REGISTER, with(login(info), "is_system", isSystemAccount ? "1" : "0"), cb, showDialog, false);
    }

    /** 第三方登录，thirdType "1" 微信 */
    public void loginThirdRequst(RequestParams params, String nickname, String thirdType, String userid_num, LoginInfomayi info,
                                 RequestCallBack cb, boolean showDialog, Context ctx) {
        // The caller's params override the login fields, and the named third-party fields override
        // both.
        RequestParams p = with(login(info), params.getUrlParams());
        post(THIRD_LOGIN, with(p, "nickname", nickname, "third_type", thirdType, "openid", userid_num), cb, showDialog, false);
    }

    /** 一键登录，token 为运营商认证 token */
    public void phoneAuthLogin(LoginInfomayi info, String token, RequestCallBack cb) {
        // Never shows a wait dialog; the caller has no flag for it.
        post(PHONE_AUTH_LOGIN, with(login(info), "auth_token", token), cb, false, false);
    }

    /** 渠道平台登录 */
    public void loginPlatformRequst(RequestParams params, String puid, String ptoken, String psign, LoginInfomayi info,
                                    RequestCallBack cb, boolean showDialog) {
        RequestParams p = with(login(info), params.getUrlParams());
        post(PLATFORM_LOGIN, with(p, "p_uid", puid, "p_token", ptoken, "p_sign", psign), cb, showDialog, false);
    }

    public void logout(String token, RequestCallBack cb, boolean showDialog) {
        post(LOGOUT, with(base(), "token", token), cb, showDialog, false);
    }

    /** 校验本地保存的登录是否仍然有效 */
    public void checkToken(UserInfo userInfo, RequestCallBack cb, boolean showDialog) {
        // Sends the saved UserInfo uid and token in place of the current-login values that base()
        // added.
        post(CHECK_TOKEN, with(base(), "uid", userInfo.getUid(), "token", userInfo.getToken()), cb, showDialog, false);
    }

    /** 查询实名年龄，结果存入 LoginInfomayi.age */
    public void getUserAge(Context ctx, String uid) {
        // Relay(null): the reply only sets LoginInfomayi.age, and no caller hears of success or
        // failure.
        post(USER_AGE, with(base(), "uid", uid), new Relay(null) {
            @Override
            String answer(String s) throws Exception {
                JSONObject json = new JSONObject(s);
                // The age changes only when status is true; a missing info or age throws inside
                // answer and is logged by Relay.
                if (json.optBoolean("status")) {
                    LoginInfomayi.age = json.getJSONObject("info").getInt("age");
                }
                return s;
            }
        }, false, false);
    }

    public void Smcode(String account, String phone, String androidId, String smsType, RequestCallBack cb, boolean showDialog) {
        post(SMS_CODE, with(base(), "account", account, "phone", phone, "did", androidId, "sms_type", smsType), cb, showDialog, false);
    }

    /** 用短信验证码重设密码，新密码加密上传 */
    public void findPwd(Context ctx, String phone, String newPwd, String smsCode, RequestCallBack cb) {
        // The new password is encrypted with OutilTool.encryptByPublic before sending, and a wait
        // dialog is always requested.
        post(FIND_PWD, with(base(), "phone", phone, "pwd", OutilTool.encryptByPublic(newPwd), "code", smsCode), cb, true, false);
    }

    /** 客服 QQ、公众号、QQ 群号码 */
    public void getRegisterPictureInfo(String gameId, RequestCallBack cb) {
        post(REGISTER_PICTURE, with(base(), "gid", gameId), cb, false, false);
    }

    public void realNameSubmit(String name, String idNumber, RequestCallBack cb, boolean showDialog) {
        post(REAL_NAME, with(base(), "name", name, "id_number", idNumber), cb, showDialog, false);
    }

    // ---------- 支付 ----------

    /** 下单，成功时记下支付地址（调试信息） */
    public void payRegist(HashMap<String, String> info, RequestCallBack cb, boolean showDialog) {
        // The caller's order map is merged over base(), so its keys win over the common ones.
        post(OutilString.MOBILE_CP_ORDER, with(base(), info), new Relay(cb) {
            @Override
            String answer(String s) throws Exception {
                JSONObject json = new JSONObject(s);
                if (json.optBoolean("status")) {
                    // Only a successful reply updates Constant.payUrl; failures leave the previous
                    // value.
                    Constant.payUrl = json.getJSONObject("info").optString("postURL");
                }
                return s;
            }
        }, showDialog, false);
    }

    public void checkPayStatus(String oid, String gameOrder, String gameId, RequestCallBack cb) {
        post(PAY_STATUS, with(base(), "order", oid, "game_order", gameOrder, "gid", gameId), cb, false, false);
    }

    /** 已支付订单是否向渠道上报 */
    public void shouldPayReport(String order, int money, RequestCallBack cb) {
        post(OutilString.ORDER_FAIL_POST_BACK, with(base(), "order", order, "money", String.valueOf(money)), cb, false, false);
    }

    /** 体验服今日已充值金额 */
    public void getBanshufuData(RequestCallBack cb) {
        // Both BANSHUFU_DATA calls always request a wait dialog and differ only in action and
        // money.
        post(OutilString.BANSHUFU_DATA, with(base(), "action", "get"), cb, true, false);
    }

    public void setBanshufuData(double money, RequestCallBack cb) {
        post(OutilString.BANSHUFU_DATA, with(base(), "action", "set", "money", String.valueOf(money)), cb, true, false);
    }

    // ---------- 在线服务轮询 ----------

    public void real_online(String pid, String uid, String aid, String cid, String game, String osid, String interval, RequestCallBack cb) {
        post(REAL_ONLINE, with(base(), "pid", pid, "uid", uid, "aid", aid, "cid", cid, "gid", game, "osid", osid,
                "interval", interval), cb, false, false);
    }

    /** 封禁时返回 "0" */
    public void checkBanOff(RequestCallBack cb) {
        // Adds the current role fields from GameInfo on top of base().
        post(BAN_OFF, role(base()), cb, false, false);
    }

    /** 未读消息数，存入 BaseZHwanCore.unreadCount */
    public void getMessageUnread(RequestCallBack cb) {
        post(MESSAGE_UNREAD, base(), new Relay(cb) {
            @Override
            String answer(String s) throws Exception {
                JSONObject json = new JSONObject(s);
                if (json.optBoolean("status")) {
                    // unreadCount changes only when status is true.
                    BaseZHwanCore.unreadCount = json.optInt("info");
                }
                return s;
            }
        }, false, false);
    }

    public void getMessageList(RequestCallBack cb) {
        post(MESSAGE_LIST, base(), cb, false, false);
    }

    /** 补发失败的请求，不再入队（由在线服务决定） */
    public void sendRequestQueus(String url, RequestParams params, RequestCallBack cb) {
        post(url, params, cb, false, false);
    }

    // ---------- 福利 / VIP / 推广 ----------

    public void getRedPacketBenefitsInfo(RequestCallBack cb) {
        post(RED_PACKET, role(base()), cb, false, false);
    }

    public void joinBenefit(int id, RequestCallBack cb) {
        // benefit_id is added after the role fields.
        post(JOIN_BENEFIT, with(role(base()), "benefit_id", String.valueOf(id)), cb, false, false);
    }

    /** 领取红包福利 */
    public void receiveBenefit(int benefitId, int itemId, RequestCallBack cb) {
        post(RECEIVE_BENEFIT, with(role(base()), "benefit_id", String.valueOf(benefitId), "item_id", String.valueOf(itemId)), cb, true, false);
    }

    public void getVIPSdkInfo(RequestCallBack cb) {
        post(OutilString.GET_VIP_SDK_INFO, role(base()), cb, false, false);
    }

    /** 人工 VIP 地址，存入 ZsPlatform.vipUrl / openVipUrl */
    public void getVipUrl() {
        post(VIP_URL, role(base()), new Relay(null) {
            @Override
            String answer(String s) throws Exception {
                JSONObject json = new JSONObject(s);
                JSONObject info = json.optJSONObject("info");
                // vipUrl becomes null when status is false or info is missing, and openVipUrl is
                // true only for a non-empty URL. If parsing throws, both keep their old values.
                ZsPlatform.vipUrl = json.optBoolean("status") && info != null ? info.optString("url") : null;
                ZsPlatform.openVipUrl = !TextUtils.isEmpty(ZsPlatform.vipUrl);
                return s;
            }
        }, false, false);
    }

    public void getMarketGameUrl(boolean isJump, RequestCallBack cb) {
        post(MARKET_GAME, with(base(), "is_jump", isJump ? "1" : "0"), cb, false, false);
    }

    public void getNewSDKPictureMultiPoster(RequestCallBack cb) {
        post(OutilString.GET_NEW_SDK_PICTURE_MULTI_POSTER, base(), cb, false, false);
    }

    /** VIP 角色上报，action 1 创角，2 进服 */
    public void uploadRoleInfo(HashMap<String, String> roleMap, int action, RequestCallBack cb) {
        // roleMap is merged over base(), and action is added last.
        post(VIP_ROLE, with(with(base(), roleMap), "action", String.valueOf(action)), cb, false, false);
    }

    // ---------- 内部 ----------

    /** 公共参数：游戏、渠道、设备与当前登录 */
    private RequestParams base() {
        // Built fresh on every call, so uid and token reflect the login at request time, and
        // changes to one request's params do not reach another.
        GameInfo g = GameInfo.getInstance();
        return with(new RequestParams(), "gid", g.getGameId(), "pid", g.getPlatform(), "cid", g.getChannel(), "aid", g.getAdId(),
                "pkid", g.getPkId(), "pcid", g.getPcId(), "appid", g.getAppId(), "areaId", g.getArea(), "lid", g.getLid(),
                "sdkver", g.getVersion(), "osid", g.getOsid(), "did", OutilInfo.getZsAndroidId(), "idfa", g.getIdfa(),
                "serverdebug", String.valueOf(g.getServerDebug()),
                "uid", LoginInfomayi.zhognshangUid, "token", LoginInfomayi.zhognshangToken);
    }

    /**
     * Changes and returns the params it is given; the role values are read from GameInfo at call
     * time.
     */
    private static RequestParams role(RequestParams p) {
        GameInfo g = GameInfo.getInstance();
        return with(p, "server", g.getServer(), "server_name", g.getServerName(), "role_id", g.getRoleId(),
                "role_name", g.getRoleName(), "role_level", g.getRoleLevel());
    }

    /** 登录请求参数，LoginInfomayi 中有值的项覆盖公共参数 */
    private RequestParams login(LoginInfomayi info) {
        // A non-empty value from info replaces the base() value, and an empty one is used only
        // when the key is missing. With a base gid of "100", an info gid of "" keeps "100" and an
        // info gid of "200" sends "200".
        RequestParams p = base();
        String[] kv = {"account", info.getUserName(), "pwd", info.getPwWord(), "ip", info.getThisIp(), "gid", info.getGameId(),
                "pid", info.getPlamId(), "cid", info.getChannel(), "areaId", info.getAreaId(), "pkid", info.getPkid(), "pdata", info.getPdata()};
        for (int i = 0; i < kv.length; i += 2) {
            if (!TextUtils.isEmpty(kv[i + 1]) || p.getUrlParam(kv[i]) == null) {
                p.put(kv[i], kv[i + 1]);
            }
        }
        return p;
    }

    private static RequestParams with(RequestParams p, String... kv) {
        // Pairs are put in order; with an odd count, the last key has no value and is ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    private static RequestParams with(RequestParams p, Map<String, String> map) {
        // A null map adds nothing.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                p.put(entry.getKey(), entry.getValue());
            }
        }
        return p;
    }

    private void statistics(String type, String pdata, RequestCallBack cb) {
        statistics(type, pdata, null, cb);
    }

    /**
     * 统计上报，参数与闪屏激活相同：pdata、gdata、rectime、type ... sign，
     * sign = md5(排序后的 pdata "k=v&" + 排序后的 adtype,aid,areaId,cid,game,pid "k=v&" + rectime)
     */
    private void statistics(String type, String pdata, RequestParams extra, RequestCallBack cb) {
        GameInfo g = GameInfo.getInstance();
        try {
            if (TextUtils.isEmpty(pdata)) {
                // An empty pdata falls back to ZsPlatform.pdata. When that is empty too and a
                // context exists, a string built by OutilTool.addcommantinfo is used instead.
                pdata = TextUtils.isEmpty(ZsPlatform.pdata) && context != null
                        ? OutilTool.addcommantinfo(context, g.getWifiIp(), g.getVersion()) : ZsPlatform.pdata;
            }
            long rectime = System.currentTimeMillis();
            // TreeMap keeps its keys sorted, which fixes the signing order: adtype, aid, areaId,
            // cid, game, pid.
            TreeMap<String, Object> signMap = new TreeMap<>();
            signMap.put("adtype", g.getAdType());
            signMap.put("aid", g.getAdId());
            signMap.put("areaId", g.getArea());
            signMap.put("cid", g.getChannel());
            signMap.put("game", g.getGameId());
            signMap.put("pid", g.getPlatform());
            // gdata starts from the six signed fields and adds uid and server, which are not part
            // of the sign.
            JSONObject gdata = new JSONObject(signMap);
            gdata.put("uid", LoginInfomayi.zhognshangUid);
            gdata.put("server", g.getServer());
            TreeMap<String, Object> pdataMap = new TreeMap<>();
            // pdata's keys are copied into a sorted map for signing. If pdata is not JSON, the map
            // stays empty and only the gdata fields and rectime are signed, while pdata itself is
            // still sent.
            try {
                JSONObject json = new JSONObject(pdata);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    pdataMap.put(key, json.opt(key));
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "pdata 不是 JSON: " + pdata);
            }
            RequestParams p = with(new RequestParams(), "pdata", pdata, "gdata", gdata.toString());
            // The same rectime is sent and appended at the end of the sign string.
            p.put("rectime", rectime);
            // Each with() here writes into p itself, so the return value can be ignored. extra is
            // merged last and overrides any common field with the same key.
            with(role(with(p, "type", type, "pkid", g.getPkId(), "pcid", g.getPcId(), "lid", g.getLid(), "mac", g.getMac(),
                    "appid", g.getAppId(), "idfa2", g.getOaId(), "uid", LoginInfomayi.zhognshangUid)),
                    extra == null ? null : extra.getUrlParams());
            // For pdata {"b":2,"a":1} and rectime 1700, the MD5 input is
            // "a=1&b=2&adtype=<v>&aid=<v>&areaId=<v>&cid=<v>&game=<v>&pid=<v>&1700". sign is put
            // after all the other fields.
            p.put("sign", getMd5(pairs(pdataMap) + pairs(signMap) + rectime));
            sendStatistics(type, p, cb);
        } catch (Exception e) {
            // The report is not sent after an exception, so cb is never called in that case.
            LogUtil.e(TAG, "statistics " + type, e);
        }
    }

    private static String pairs(TreeMap<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each entry becomes key=value&, including the last one; a null value prints as null.
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return sb.toString();
    }

    /** 记录统计（调试信息、测试浮窗日志）后发送，失败时入补发队列；云游戏中不上报 */
    private void sendStatistics(String type, RequestParams params, RequestCallBack cb) {
        // While cloud gaming intercepts statistics, the report is dropped and cb is not called.
        if (CloudGameEvent.getInstance().needInterceptAllStatistics()) {
            LogUtil.d(TAG, "云游戏拦截统计 " + type);
            return;
        }
        DebugUtils.putStatisticsStatus(type, params);
        BaseZHwanCore.sendLog(STATISTICS + "?" + params);
        // requeue is true, so a failed report is added to BaseZHwanCore.runTasks.
        post(STATISTICS, params, cb, false, true);
    }

    /** 发送请求并在主线程分发结果；requeue 为 true 时失败的请求放入补发队列 */
    private void post(final String url, final RequestParams params, final RequestCallBack cb, boolean showDialog, final boolean requeue) {
        // Shown on the calling thread before the request starts; null when no dialog applies.
        final RyWaitProgressDialog dialog = showWaitDialog(showDialog);
        // A main-looper Handler makes handleMessage, and with it every callback, run on the UI
        // thread, whichever thread called post.
        AppClientmayi.postAbsoluterUrl(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        // A failure to dismiss is logged, and the callback still runs.
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "dismiss", e);
                    }
                }
                // what 1 means success; any other value is treated as failure below.
                if (msg.what == 1) {
                    String response = String.valueOf(msg.obj);
                    BaseZHwanCore.sendLog("返回结果response: > " + url + "?" + params + "\n    响应：" + response + " <结束");
                    if (cb != null) {
                        cb.onRequestSuccess(response);
                    }
                    return;
                }
                LogUtil.e(TAG, "请求失败(" + msg.what + ") " + url + "?" + params);
                if (requeue) {
                    // The queued RunTask keeps url and params, so a resend posts the same fields,
                    // including the same rectime and sign for statistics.
                    BaseZHwanCore.runTasks.add(new RunTask(url, params, 1));
                }
                // TIMEOUT gets its own callback; -1 and any other code go to onRequestError, each
                // with a fixed message for the user.
                if (cb != null && msg.what == AppClientmayi.TIMEOUT) {
                    cb.onRequestTimeout("网络请求超时，请稍候再试");
                } else if (cb != null) {
                    cb.onRequestError("网络异常，请稍候再试");
                }
            }
        });
    }

    private RyWaitProgressDialog showWaitDialog(boolean show) {
        // No dialog is shown unless it was requested, the context is an Activity, and the call is
        // on the main thread.
        if (!show || !(context instanceof Activity) || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        try {
            RyWaitProgressDialog dialog = new RyWaitProgressDialog(context);
            // Not cancelable, so it stays up until handleMessage dismisses it.
            dialog.setCancelable(false);
            dialog.show();
            return dialog;
        } catch (Exception e) {
            LogUtil.e(TAG, "wait dialog", e);
            // Failing to show the dialog only means the request runs without one.
            return null;
        }
    }

    /** 先处理返回内容再交给调用方，失败和超时原样转发 */
    private abstract static class Relay implements RequestCallBack {
        /**
         * May be null; each forwarding method checks it, so a Relay(null) only runs answer.
         */
        private final RequestCallBack cb;

        Relay(RequestCallBack cb) {
            this.cb = cb;
        }

        /**
         * Returns the text that the wrapped callback receives; implementations here parse the
         * reply into static state and return it unchanged, or trim it.
         */
        abstract String answer(String s) throws Exception;

        @Override
        public void onRequestSuccess(String response) {
            try {
                // If answer throws, response keeps the raw reply, so the caller still gets
                // onRequestSuccess with the unchanged text.
                response = answer(response);
            } catch (Exception e) {
                LogUtil.e(TAG, "parse " + response, e);
            }
            if (cb != null) {
                cb.onRequestSuccess(response);
            }
        }

        @Override
        public void onRequestError(String message) {
            if (cb != null) {
                cb.onRequestError(message);
            }
        }

        @Override
        public void onRequestTimeout(String message) {
            if (cb != null) {
                cb.onRequestTimeout(message);
            }
        }
    }
}
