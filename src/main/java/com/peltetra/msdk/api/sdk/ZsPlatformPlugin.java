/*
 * Bridges the hosting game and the platform's statistics, red-packet, VIP and real-name features,
 * with state shared through static fields on ZsPlatform and LoginInfomayi. The constructor starts
 * an asynchronous IP lookup; its callbacks store the IP, rebuild ZsPlatform.pdata, send the init
 * statistic and flush any stored error log. Lifecycle and login methods set or clear the static
 * ZsPlatform.isonlienPal flag around each online or offline statistic, so a state change is not
 * reported again until the opposite transition happens. The login and game-entry methods then
 * fetch red-packet benefits, which may chain into joining a benefit and showing its dialog, and
 * they also fetch VIP float data and the VIP URL.
 */
package com.peltetra.msdk.api.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.DialogHelper;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.google.gson.Gson;
import com.soldano.entity.VipFloatEntity;
import com.soldano.report.ZsReport;
import com.soldano.report.db.TestLogDatabaseHelper;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.core.floatview.view.FloatMenuView;
import com.peltetra.db.ConversionEventBean;
import com.peltetra.db.ConversionEventDao;
import com.peltetra.means.HeartbeatService;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.api.RedPacketBenefitsData;
import com.peltetra.msdk.api.listener.RealNameSingleListener;
import com.peltetra.msdk.api.listener.TgPlatFormListener;
import com.peltetra.msdk.http.RequestParams;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.RyBaseDialog;
import com.calleVik.view.com.RyRedPacketDialog;
import com.calleVik.view.com.RyUserInfoRealNameDialog;
import com.calleVik.view.com.dialog.RySdkNetworkErrorDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no login or session state of its own: the token, uid and account come from LoginInfomayi,
 * and the online flag, pdata and VIP fields live as statics on ZsPlatform, so every instance reads
 * and writes the same values.
 */
public class ZsPlatformPlugin {
    public  Context context;
    public  RequestManager requestManager;
    /**
     * Static and shared by all instances; when true, each IP callback in initializeIp skips
     * statisticsInit but still stores the IP, rebuilds pdata and sends the stored error log.
     */
    public static   boolean initBySplash=false;
    public TgPlatFormListener initListener;
    /**
     * Used only by the real-name dialog listener to hand the login result back through
     * loginCallBack.
     */
    private  ZsPlatform zsPlatform;

    /**
     * Steps run in this order: the IP request is started first and finishes later on its
     * callbacks, then the poster dialog is shown with mode 0, then for platform "1" a conversion
     * event is stored. The rest of the constructor therefore runs before the IP or
     * ZsPlatform.pdata has been set.
     */
    public ZsPlatformPlugin(RequestManager requestManager, Context context, TgPlatFormListener initListener, ZsPlatform zsPlatform){
        this.requestManager=requestManager;
        this.context=context;
        this.initListener=initListener;
        this.zsPlatform=zsPlatform;
        initializeIp();
        DialogHelper.getInstance().showNewPicturePosterDialog(requestManager, context, 0, false);
        /***
         * 单多平台初始化，转化事件添加
         */
        if (GameInfo.getInstance().getPlatform().equals("1")){
            LogUtil.d("调用单平台初始化");
            ConversionEventBean conversionEventBean = new ConversionEventBean();
            conversionEventBean.setUid("");
            conversionEventBean.setEvent(1001);
            // The timestamp is stored in whole seconds, and integer division drops the remainder,
            // so 12345678 ms is stored as "12345".
            conversionEventBean.setTime(String.valueOf(System.currentTimeMillis()/1000));
            ConversionEventDao eventDao = new ConversionEventDao(context);
            eventDao.insertEventData(conversionEventBean);
        }else{
            LogUtil.d("调用多平台初始化");
        }
    }

    /**
     * Writes into the caller's map in place and overwrites any existing entries with these keys.
     * Values are read when the method is called, so after exitGameSuccess the token, account and
     * uid entries are empty strings.
     */
    public void payMapSet(HashMap<String, String> map) {
        map.put("game", GameInfo.getInstance().getGameId());
        map.put("userIP", GameInfo.getInstance().getWifiIp());
        map.put("pid", GameInfo.getInstance().getPlatform());//分配平台
        map.put("cid", GameInfo.getInstance().getChannel());
        map.put("areaid", GameInfo.getInstance().getArea());
        // pdata is built again here from the current Wi-Fi IP and version rather than taken from
        // ZsPlatform.pdata, so it matches whatever IP initializeIp last stored.
        map.put("pdata", OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion()));
        map.put("aid", GameInfo.getInstance().getAdId());
        map.put("atype", GameInfo.getInstance().getAdType());
        map.put("token", LoginInfomayi.zhognshangToken);
        map.put("account", LoginInfomayi.zhognshangAccount);
        map.put("uid", LoginInfomayi.zhognshangUid);
        map.put("pkid", GameInfo.getInstance().getPkId());
        map.put("pcid", GameInfo.getInstance().getPcId());
        map.put("lid", GameInfo.getInstance().getLid());
        map.put("mac", GameInfo.getInstance().getMac());
    }

    /**
     * Resets the shared session state, sends an offline statistic, reports ExitApp to both event
     * reporters and finally calls the listener's ExitCallback with code 1 and an empty Bundle.
     */
    public void exitGameSuccess() {
        // Clearing is_enter_gameview stops onResume from sending an online statistic again until
        // the game view is entered once more.
        ZsPlatform.is_enter_gameview = false;
        ZsPlatform.isonlienPal = false;//初始化在线参数为未联网
        ZsPlatform.openVipUrl = false;
        ZsPlatform.vipUrl = null;
        // Sent whether or not the online flag was set. The flag is cleared just above, so a later
        // onStop does not send a second offline statistic.
        requestManager.statisticsOnline(false, context);
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.age = -1;

        // ExitApp 事件上报
        HashMap<String, String> exitApp = new HashMap<>();
        exitApp.put("exit", "exit");
        ZsReport.getInstance().onCustomEvent(context, "ExitApp", exitApp);
        CloudGameEvent.getInstance().onCustomEvent(context, "ExitApp", exitApp);


        // initListener comes from the constructor with no null check, so it must be set by the
        // time the game exits.
        initListener.ExitCallback(1, (new Bundle()));
    }

    /**
     * 在线参数
     **/
    public void onResume() {
        /*开始暂停状态在线时间请求*/
        if (!TextUtils.isEmpty(LoginInfomayi.zhognshangToken) &&
                GameInfo.getInstance() != null && !GameInfo.getInstance().getServer().equals("0") &&
                ZsPlatform.is_enter_gameview && !"".equals(GameInfo.getInstance().getServer()) && !ZsPlatform.isonlienPal) {//需要判断onStop()前的行为是否为进入游戏gameView,为true则上传onlin=true
            // Reached only when a token exists, the server is neither "0" nor empty, the game view
            // was entered and the flag is clear. Setting the flag before the request means
            // repeated onResume calls send online once until onStop clears it.
            LogUtil.d("**********************************//////sss369");
            ZsPlatform.isonlienPal = true;//判断在线数据是true还是false
            requestManager.statisticsOnline(true, context);
        }

        /**
         * 心跳服务未运行时启动并绑定
         */
        if (!HeartbeatService.isRunning(context)) {
            // The intent names the service class and this package, and startService keeps the
            // service running apart from the binding; the connection callbacks are empty and the
            // connection object is not kept.
            Intent intent = new Intent(context.getApplicationContext(), HeartbeatService.class);
            intent.setPackage(context.getPackageName());
            context.startService(intent);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Online state is closed only in onStop, so a pause alone leaves the online flag and statistic
     * as they were.
     */
    public void onPause() {
    }

    /**
     * Pairs with onResume: offline is sent only if online was reported, and clearing the flag lets
     * the next onResume or login report online again.
     */
    public void onStop() {
        /*上传在线统计*/
        if (ZsPlatform.isonlienPal) {
            ZsPlatform.isonlienPal = false;//判断在线数据是true还是false
            requestManager.statisticsOnline(false, context);
        }

    }

    /**
     * 调用 loginServer
     */
    public void loginServer() {
        // The server check runs only while the flag is clear. An empty server then throws
        // NullPointerException before any statistic is sent, and "0" skips the online statistic
        // without throwing. If the flag is already set, neither check runs and the method
        // continues.
        if (GameInfo.getInstance() != null && !ZsPlatform.isonlienPal) {//判断没有调用过回调,同时需要判断onStop()之前的行为是否为进入游戏
            if (GameInfo.getInstance().getServer().equals("")) {
                throw new NullPointerException("游戏 Server 为空，统计功能受到影响");
            } else {
                    if (!GameInfo.getInstance().getServer().equals("0")) {
                        ZsPlatform.isonlienPal = true;//判断在线数据是true还是false
                        requestManager.statisticsOnline(true, context);
                    }
                }
            }
        // Uses ZsPlatform.pdata as set by initializeIp, so a call made before the IP callback has
        // finished sends the value from before that update.
        requestManager.statisticsLoginEntry(null, ZsPlatform.pdata);

        //上报红包福利状态 并初始化福利信息
        initRedPacketBenefits();
        this.initVipSdkInfo();
        getManualVip();
    }

    /* 无角色信息上报 */
    public void initRedPacket(){
        // Unlike loginServer, this sets the flag and sends online without checking the server
        // value, and it does not fetch VIP float data.
        if (GameInfo.getInstance() != null && !ZsPlatform.isonlienPal) {//判断没有调用过回调,同时需要判断onStop()之前的行为是否为进入游戏
                ZsPlatform.isonlienPal = true;//判断在线数据是true还是false
                requestManager.statisticsOnline(true, context);

        }

        //上报红包福利状态 并初始化福利信息
        initRedPacketBenefits();
        getManualVip();
    }

    /**
     * 創建角色
     */
    public void createRoleInfo() {
        // Sends the create-role statistic with the shared pdata and no callback.
        requestManager.statisticsCreateRole(null, ZsPlatform.pdata);
    }

    /**
     * 上传角色升级请求统计
     */
    public void postRoleLevel() {
        //角色升级统计
        requestManager.StatisticsLevel(null, ZsPlatform.pdata);
    }

    /**
     * login先开始后的角色登入接口,静默登录
     */
    public void loginServerBefore() {
        // Sends the pre-login entry statistic with the same shared pdata and no callback.
        requestManager.statisticsLoginEntryBefore(null, ZsPlatform.pdata);
    }

    /**
     * 进入游戏
     */
    public void entryGameView() {
        // An empty role level skips the online statistic entirely. An empty server throws only
        // when the role level is set and the flag is clear.
        if (!GameInfo.getInstance().getRoleLevel().equals("")) {
            if (!ZsPlatform.isonlienPal) {
                if (GameInfo.getInstance().getServer().equals("")) {
                    throw new NullPointerException("游戏 Server 为空，统计功能受到影响");
                } else {
                    // Uses OR, so online is skipped only when both values are "0". For example,
                    // server "0" with level "5" still sends online.
                    if (!GameInfo.getInstance().getServer().equals("0") || !GameInfo.getInstance().getRoleLevel().equals("0")) {
                        ZsPlatform.isonlienPal = true;//判断在线数据是true还是false
                        requestManager.statisticsOnline(true, context);
                    }
                }
            }
        }
        // The game-view statistic and the poster dialog with mode 2 run on every call, whether or
        // not online was sent above.
        requestManager.statisticsLogingame_view(null, ZsPlatform.pdata);
        DialogHelper.getInstance().showNewPicturePosterDialog(requestManager, context, 2, false);

        //上报红包福利状态 并初始化福利信息
        initRedPacketBenefits();
        this.initVipSdkInfo();
        getManualVip();

        // 上报本地测试日志内容信息接口
        if (GameInfo.getInstance() != null) {
            LogUtil.d("===zss===", "packtype=" + GameInfo.getInstance().getPackType());
            // Opens TEST_LOG.db at version 1 for writing; the handle is closed at the end of this
            // block on both branches.
            TestLogDatabaseHelper dbHelper = new TestLogDatabaseHelper(context, "TEST_LOG.db", null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Release packs delete their own stored test rows without uploading them. Any other
            // pack type passes its rows, gathered for that pack, game and package id, to the
            // upload request.
            if (GameInfo.getInstance().getPackType() == TestLogDatabaseHelper.PACK_TYPE_RELEASE) {
                db.delete("TEST_LOG", "PACK_TYPE = ?",
                        new String[]{String.valueOf(GameInfo.getInstance().getPackType())});
                LogUtil.d("无需上传，清空测试数据");
            } else {
                // 测试版上传
                requestManager.uploadTestLogDataTrack(TestLogDatabaseHelper.queryTestLogParams(context,
                        GameInfo.getInstance().getPackType(),
                        GameInfo.getInstance().getGameId(),
                        GameInfo.getInstance().getPkId()));
                LogUtil.d("上传测试埋点………");
            }
            // Closes the database right after the upload request is handed to requestManager.
            db.close();
        }
    }


    /**
     * Caches the VIP float data under "vip_float_entity" for the current uid and refreshes the
     * float icon 2 seconds later. Error and timeout responses are ignored, which leaves the cache
     * as it was.
     */
    public void initVipSdkInfo() {
        requestManager.getVIPSdkInfo(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String json) {
                try {
                    Gson gson = new Gson();
                    // Any parse failure, or a null info inside the comparison below, throws into
                    // the catch, so nothing is stored and no icon refresh is scheduled.
                    VipFloatEntity floatEntity = gson.fromJson(json, VipFloatEntity.class);
                    VipFloatEntity cacheFloatEntity = SPUtils.get(context, "vip_float_entity", VipFloatEntity.class);
                    // Keeps the cached entity only when both the info id and the stored uid match.
                    // A different user with the same VIP id gets the fresh response.
                    if (cacheFloatEntity != null && floatEntity.getInfo().getId().equals(cacheFloatEntity.getInfo().getId())
                            && LoginInfomayi.zhognshangUid.equals(cacheFloatEntity.getUid())) {
                        LogUtil.e("floatEntity", "缓存与接口相同,使用缓存数据");
                        // Only the start time is renewed, so any other values kept in the cached
                        // entity survive a matching response.
                        cacheFloatEntity.setStartTime(System.currentTimeMillis());
                        SPUtils.put(context, "vip_float_entity", cacheFloatEntity);
                    } else {
                        LogUtil.e("floatEntity", "缓存与接口不相同,使用接口数据");
                        // The uid is stamped here so the next call can tell whether the cache
                        // belongs to the logged-in user.
                        floatEntity.setStartTime(System.currentTimeMillis());
                        floatEntity.setUid(LoginInfomayi.zhognshangUid);
                        SPUtils.put(context, "vip_float_entity", floatEntity);
                    }

                    // Posted to the main looper because the callback thread is not known. The icon
                    // then uses FloatMenuView.isRedPacketIcon as it stands 2 seconds later.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FloatMenuView.setFloatIconView(context, FloatMenuView.isRedPacketIcon);
                        }
                    }, 2000);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String error) {

            }

            @Override
            public void onRequestTimeout(String timeout) {

            }
        });
    }

       /**
        * 上报当前红包福利是否已领取
        *
        * */
    private void initRedPacketBenefits() {
        // On status true the float icon and benefit entrance are turned on, and the benefit may be
        // joined. On status false or missing both are turned off. Errors and timeouts leave them
        // unchanged.
        requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    //判断拿权限
                    if (object.optBoolean("status")){
                        FloatMenuView.setFloatIconView(context, true);
                        RedPacketBenefitsData.getInstance().setIsEntranceOpen(true);
                        JSONObject info = object.optJSONObject("info");
                        if (info != null){
                            String roleLevelStr = GameInfo.getInstance().getRoleLevel();
                            // A role level of "0" marks a role created without role data, and then
                            // no join or dialog happens.
                            if (!roleLevelStr.equals("0")){//判断创建角色无角色信息的回调过滤
                                joinBenefit(context, info, requestManager);
                            }
                        }
                    }else {
                        // Turning the icon off and closing the entrance go together so the float
                        // menu and RedPacketBenefitsData stay in step.
                        FloatMenuView.setFloatIconView(context, false);
                        RedPacketBenefitsData.getInstance().setIsEntranceOpen(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(String error) {

            }

            @Override
            public void onRequestTimeout(String timeout) {

            }
        });
    }

    /**
     * 参与当前活动
     * */
    public static void joinBenefit(Context context, JSONObject benefitsInfo, RequestManager requestManager) {
        // is_join is read with optInt, so a missing value counts as 0 and the join request is
        // sent.
        boolean isJoined = benefitsInfo.optInt("is_join") != 0;//是否有对该活动进行过参与过操作
        // id arrives as a string and must be decimal, for example "12" gives 12.
        int id = Integer.parseInt(benefitsInfo.optString("id"));
        // Not yet joined: the dialog opens and node 17 is reported only after the server confirms
        // the join. A refusal shows the server's info text as a toast instead.
        if (!isJoined) {
            //没有参与过就请求接口参与活动
            requestManager.joinBenefit(id, new RequestCallBack() {
                @Override
                public void onRequestSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.optBoolean("status")) {
                            openRedPacketDialog(context, benefitsInfo, requestManager);
                            requestManager.statisticsNode(17);
                        } else {
                            ToastUtils.showToast(context, object.optString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String error) {

                }

                @Override
                public void onRequestTimeout(String timeout) {

                }
            });
        } else {
            //参加过就查看 info里面状态为1，is_window为1的拿来展示弹窗
            try {
                // Already joined: the dialog check runs directly on the same benefitsInfo, with no
                // request.
                openRedPacketDialog(context, benefitsInfo, requestManager);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing level_data or data returns silently. Inside each entry, getInt and getString throw
     * JSONException on a missing key, which the callers catch.
     */
    public static void openRedPacketDialog(Context context, JSONObject benefitsInfo, RequestManager requestManager) throws JSONException {
        JSONObject levelData = benefitsInfo.optJSONObject("level_data");
        if (levelData == null) return;
        JSONArray jsonArray = levelData.optJSONArray("data");
        if (jsonArray == null) return;
        Bundle bundle = null;
        boolean isShowDialog = false;
        // Stops at the first entry with status 1 and is_window 1. For example, entries (1,0) then
        // (1,1) pick the second, and later entries are not read.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int status = jsonObject.getInt("status");
            int isWindow = jsonObject.getInt("is_window");
            // Server keys are renamed for the dialog: window_title becomes detail_title,
            // window_body becomes detail_content and window_account becomes official_account, and
            // aid and id are parsed to ints.
            if (status == 1 && isWindow == 1) {
                //应该打开弹窗
                bundle = new Bundle();
                bundle.putString("money",jsonObject.getString("money"));
                bundle.putString("detail_title",jsonObject.getString("window_title"));
                bundle.putString("detail_content",jsonObject.getString("window_body"));
                bundle.putString("official_account",jsonObject.getString("window_account"));
                bundle.putInt("benefit_id",Integer.parseInt(jsonObject.getString("aid")));
                bundle.putInt("item_id", Integer.parseInt(jsonObject.getString("id")));
                isShowDialog = true;
                break;
            }
        }
        boolean hasCertified = ZSwanCore.getInstance().hasCertified();
        LogUtil.d("红包弹窗判断：是否需要弹窗" + isShowDialog + "，是否实名：" + hasCertified);
        // Both conditions are needed: a matching entry without real-name certification shows
        // nothing and gives no message.
        if (isShowDialog && hasCertified){

            //有权限时调起领取弹窗
            RyRedPacketDialog ryRedPacketDialog = new RyRedPacketDialog(context, bundle, requestManager);
            ryRedPacketDialog.show();
        }

    }

    /**
     * Only starts the VIP URL request; what it does with the result is handled inside
     * requestManager.
     */
    private void getManualVip() {
        requestManager.getVipUrl();
    }

    /***
     * 实名验证，游戏主动调起实名
     */
    private void real_name_view(int type, Bundle bundle) {
        // On success the outer bundle is passed on, not realNameData. Code 1 maps to false and any
        // other code to true. A failure callback does nothing, so loginCallBack is not called.
        RyUserInfoRealNameDialog userInfoInputDialog = new RyUserInfoRealNameDialog(context,
                requestManager, new RealNameSingleListener() {
            @Override
            public void onCallback_sucees(int code, Bundle realNameData) {
                LogUtil.d("---------------------->" + (code != 1));
                zsPlatform.loginCallBack(code != 1, bundle);
            }

            @Override
            public void onCallbackThirdLogin(int i, Bundle bundle, RyBaseDialog ryBaseDialog) {

            }

            @Override
            public void onCallback_fail(int code, Bundle realNameData) {

            }
        });

        // The type is passed through from singlePlatformRealName, and the limit is read from
        // ZsPlatform.realNameLimit each time the dialog is set up.
        userInfoInputDialog.setNeedCallback(true, type, ZsPlatform.realNameLimit);
        userInfoInputDialog.show();
    }

    /**
     * 单多平台游戏主动调实名
     */
    public void singlePlatformRealName(int type, Bundle bundle) {
        // The caller's bundle is kept by the dialog listener and handed unchanged to loginCallBack
        // on success.
        real_name_view(type, bundle);
    }

    /**
     * Kept as a field so the retry button and a later call that finds the network available can
     * dismiss the same dialog; it is replaced each time the network is missing.
     */
    RySdkNetworkErrorDialog dialog;
    /**
     * Resolves the device IP in at most two requests, and each final callback then does the same
     * work: set the IP, rebuild ZsPlatform.pdata, send the init statistic unless initBySplash is
     * set, and send any stored error log. A change to that work has to be made in every final
     * callback.
     */
    private void initializeIp() {
        // Only the property value "1" enables the delay; a missing property defaults to "0" and
        // gives false. The value is captured once and passed to statisticsInit.
        boolean oppen = "1".equals(MultiConfigHelper.getMultiFile(context).getProperty("open_delay", "0"));
        // With no network, nothing is requested and no init statistic is sent; the dialog's button
        // runs this method again, which checks the network once more.
        if (!OutilTool.isNetworkAvailable(context)) {
            LogUtil.e("网络异常，无法获取 IP");
            //没有网弹窗显示去设置网络
            dialog = new RySdkNetworkErrorDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before retrying so the next attempt, if still offline, shows a
                    // fresh dialog in this field.
                    dialog.dismiss();
                    initializeIp();
                }
            });
            dialog.show();
        } else {
            // A retry that now finds the network available closes an error dialog left open from
            // an earlier attempt.
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // The first request; an empty result, an error or a timeout each leads to exactly one
            // second request below.
            requestManager.getWIFItimeip(new RequestCallBack() {
                @Override
                public void onRequestSuccess(String ip) {
                    // An empty IP counts as a failed lookup and triggers the single retry instead
                    // of being stored.
                    if (TextUtils.isEmpty(ip)) {
                        // IP 为空时再请求一次 IP 接口
                        requestManager.getWIFItimeip(new RequestCallBack() {
                            @Override
                            public void onRequestSuccess(String retryIp) {
                                if (TextUtils.isEmpty(retryIp)) {
                                    retryIp = "0.0.0.0";
                                }
                                // The IP must be stored before pdata is rebuilt, because
                                // addcommantinfo is given the value read back from getWifiIp, and
                                // statisticsInit then sends that pdata.
                                GameInfo.getInstance().setWifiIp(retryIp);
                                ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                        GameInfo.getInstance().getVersion());
                                //获取 IP 之后才执行平台初始化请求
                                /*oppen=是否进行接口延时请求*/
                                if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                                // 如果有本地存储的错误日志，则发送
                                RequestParams params = SPUtils.getSdkError(context);
                                // getSdkError returns null when no error log is stored, and then
                                // nothing is sent.
                                if (params != null) {
                                    requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                                }
                            }

                            @Override
                            public void onRequestError(String error) {
                                LogUtil.e("2nd IP Request Error (Inside Success)");
                                // 防止 IP 为 null，导致后继所有网络请求异常
                                GameInfo.getInstance().setWifiIp("0.0.0.0");
                                ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                        GameInfo.getInstance().getVersion());
                                //获取 IP 之后才执行平台初始化请求
                                if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                                // 如果有本地存储的错误日志，则发送
                                RequestParams params = SPUtils.getSdkError(context);
                                if (params != null) {
                                    requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                                }
                            }

                            @Override
                            public void onRequestTimeout(String timeout) {
                                LogUtil.e("2nd IP Request Timeout (Inside Success)");
                                // 防止 IP 为 null，导致后继所有网络请求异常
                                GameInfo.getInstance().setWifiIp("0.0.0.0");
                                ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                        GameInfo.getInstance().getVersion());
                                //获取 IP 之后才执行平台初始化请求
                                if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                                // 如果有本地存储的错误日志，则发送
                                RequestParams params = SPUtils.getSdkError(context);
                                if (params != null) {
                                    requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                                }
                            }
                        }, false);
                    } else {
                        // A non-empty first result is used directly, with no retry.
                        GameInfo.getInstance().setWifiIp(ip);
                        ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                GameInfo.getInstance().getVersion());
                        //获取 IP 之后才执行平台初始化请求
                        if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                        // 如果有本地存储的错误日志，则发送
                        RequestParams params = SPUtils.getSdkError(context);
                        if (params != null) {
                            requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                        }
                    }
                }

                @Override
                public void onRequestError(String error) {
                    LogUtil.e("IP Request Error");
                    requestManager.getWIFItimeip(new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String retryIp) {
                            if (TextUtils.isEmpty(retryIp)) {
                                retryIp = "0.0.0.0";
                            }
                            GameInfo.getInstance().setWifiIp(retryIp);
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }

                        @Override
                        public void onRequestError(String error) {
                            LogUtil.e("2nd IP Request Error (Inside Error)");
                            // 防止 IP 为 null，导致后继所有网络请求异常
                            GameInfo.getInstance().setWifiIp("0.0.0.0");
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }

                        @Override
                        public void onRequestTimeout(String timeout) {
                            LogUtil.e("2nd IP Request Timeout (Inside Error)");
                            // 防止 IP 为 null，导致后继所有网络请求异常
                            GameInfo.getInstance().setWifiIp("0.0.0.0");
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }
                    }, false);
                }

                @Override
                public void onRequestTimeout(String timeout) {
                    // A first-request timeout gets the same single retry, and the same fallback is
                    // used if that retry also fails.
                    LogUtil.e("IP Request Timeout");
                    requestManager.getWIFItimeip(new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String retryIp) {
                            if (TextUtils.isEmpty(retryIp)) {
                                retryIp = "0.0.0.0";
                            }
                            GameInfo.getInstance().setWifiIp(retryIp);
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }

                        @Override
                        public void onRequestError(String error) {
                            LogUtil.e("2nd IP Request Error (Inside Timeout)");
                            // 防止 IP 为 null，导致后继所有网络请求异常
                            GameInfo.getInstance().setWifiIp("0.0.0.0");
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }

                        @Override
                        public void onRequestTimeout(String timeout) {
                            LogUtil.e("2nd IP Request Timeout (Inside Timeout)");
                            // 防止 IP 为 null，导致后继所有网络请求异常
                            GameInfo.getInstance().setWifiIp("0.0.0.0");
                            ZsPlatform.pdata = OutilTool.addcommantinfo(context, GameInfo.getInstance().getWifiIp(),
                                    GameInfo.getInstance().getVersion());
                            //获取 IP 之后才执行平台初始化请求
                            if (!initBySplash) requestManager.statisticsInit(null, ZsPlatform.pdata, oppen);
                            // 如果有本地存储的错误日志，则发送
                            RequestParams params = SPUtils.getSdkError(context);
                            if (params != null) {
                                requestManager.sendErrorLog(context, GameInfo.getInstance().getPlatform(), params);
                            }
                        }
                    }, false);
                }
            }, false);
        }
    }



}
