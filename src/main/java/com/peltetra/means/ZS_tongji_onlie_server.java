/*
 * Runs a background Android service that keeps the player's session reported to the server by
 * posting repeating jobs on one Handler: an online heartbeat every 300,000 ms, a play-time update
 * every 60,000 ms, a token check, a ban check and a red-packet poll, plus a real-name check when
 * ZsPlatform.is_service is set. Each heartbeat also retries stored pay reports, resends queued
 * request tasks and may show a toast for new messages. The jobs read public static session fields
 * that are written outside these jobs, and checkBanOffTask also overwrites roleLevel. The static
 * service reference lets isServiceRunning and the red-packet job tell whether this instance is
 * still alive. onDestroy removes pending posts and adds the elapsed time to stored popup timers.
 */
package com.peltetra.means;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.GlobalVar;
import com.soldano.entity.PopupFrequencyMultiEntity;
import com.soldano.report.ZsReport;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.core.floatview.messagetoast.MessageToastManager;
import com.peltetra.db.JrttPayBean;
import com.peltetra.db.JrttPayDao;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.BanOffDetection;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.RunTask;
import com.peltetra.msdk.api.UserInfo;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.msdk.api.sdk.ZsPlatformPlugin;
import com.peltetra.utils.LogUtil;
import com.peltetra.utils.ToastUtils;
import com.calleVik.view.com.RyHalfScreenWebDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器保持链接，定时将在线状态发送到服务器
 *
 */
public class ZS_tongji_onlie_server extends Service {

    /**
     * Created while the service is constructed, which happens on the main thread, so every task
     * and every re-post here runs on the main looper.
     */
    private Handler objHandler = new Handler();
    private Context mContext;
    /**
     * Converts ZsPlatform.Cycletime from seconds to milliseconds; e.g. a Cycletime of 300 gives a
     * 300,000 ms real-name interval.
     */
    private int secondMillis = 1000;
    /**
     * Starts at 1 and heartbeatTask increments it before testing intCounter > 1, so the pay check
     * already passes this test on the first run (2 > 1).
     */
    private int intCounter = 1;
    /**
     * A message counts as new only when its create_time is larger than this value, so the same
     * newest message raises a toast only once.
     */
    private long mMsgCreateTime = 0; // 用于记录消息的创建时间
    /**
     * Set when a larger create_time is found and cleared only after a toast is shown, so it
     * carries over to a later heartbeat when the current list has no unread entries.
     */
    private boolean mHasNewMsg = false; // 标记是否有新消息
    /**
     * Every task and callback uses it, so it is created in onCreate before any task is posted.
     */
    protected RequestManager requestManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Context and request manager are set before any post because every task uses them; the delays
     * stagger the first runs at 1 s, 1.5 s, 2 s and 40 s.
     */
    public void onCreate() {
        this.mContext = this;
        requestManager = new RequestManager(this);
        objHandler.postDelayed(heartbeatTask, 1000);
        objHandler.postDelayed(checkBanOffTask, 1500);
        objHandler.postDelayed(gameOnlineTask, 1000);
        objHandler.postDelayed(redPacketBenefitTask, 40 * 1000);
        objHandler.postDelayed(checkTokenTask, 2000);
        // The real-name check is scheduled only when this flag is true, and its first run waits
        // one full cycle.
        if (ZsPlatform.is_service) {
            objHandler.postDelayed(realNameTask, ZsPlatform.Cycletime * secondMillis);
        }

        super.onCreate();
        // Assigned at the end of setup, so isServiceRunning reports true only once the tasks are
        // posted.
        service = this;
    }

    public void onDestroy() {

        // removeCallbacks drops only posts that are still pending. A request callback that arrives
        // later can still post its task again; the red packet task then ends without a request.
        objHandler.removeCallbacks(heartbeatTask);
        objHandler.removeCallbacks(checkBanOffTask);
        objHandler.removeCallbacks(realNameTask);
        objHandler.removeCallbacks(gameOnlineTask);
        objHandler.removeCallbacks(redPacketBenefitTask);
        objHandler.removeCallbacks(checkTokenTask);
        intCounter = 0;
        mMsgCreateTime = 0;

        // 处理计时弹窗的累加时长
        PopupFrequencyMultiEntity multiEntity = SPUtils.get(mContext, "popup_frequency_time_temp", PopupFrequencyMultiEntity.class);
        if (multiEntity != null && multiEntity.getDetailEntityMap() != null) {
            for (PopupFrequencyMultiEntity.PopupFrequencyEntity entity : multiEntity.getDetailEntityMap().values()) {
                // Adds the time since each entry's last timestamp to its total; e.g. a total of
                // 60,000 ms and a stamp 20,000 ms old gives 80,000 ms. The stamp itself is not
                // changed.
                entity.setCumulativeTime(entity.getCumulativeTime() + System.currentTimeMillis() - entity.getLastTimeStamp());
            }
            // The whole object is written back under the same key, so the totals persist after the
            // service stops.
            SPUtils.put(mContext, "popup_frequency_time_temp", multiEntity);
            LogUtil.e("showNewPicturePosterDialog", multiEntity.toString());
        }

        super.onDestroy();
        // isServiceRunning reports false from here on.
        service = null;
    }

    /**
     * Sends the online report, retries pay reports, resends queued tasks and checks messages, then
     * re-posts itself.
     */
    private Runnable heartbeatTask = new Runnable() {

        public void run() {

            intCounter++;
            // The static fields are read as they are at this moment; values set later go out with
            // the next heartbeat.
            requestManager.onlineSend(pid, uid, cid, aid,
                    game, areaId, server, role, roleLevel, adtype, wifi, version, pkid, null);

            LogUtil.d("IsReport=" + BaseZHwanCore.isReport);
            // Stored pay records are checked only when BaseZHwanCore.isReport is exactly "1".
            if (BaseZHwanCore.isReport.equals("1") && intCounter > 1) {
                checkJrttPay();
            }
            // Queued task resends run on every heartbeat, whatever the report flag.
            dealRunTask();
            // 仅平台 "1"（或开关打开时的平台 "9"）且显示悬浮窗时拉取消息
            if (GameInfo.getInstance().getPlatform().equals("1") ||
                    (BaseZHwanCore.isSwitch && GameInfo.getInstance().getPlatform().equals("9"))
            ) {
                if (BaseZHwanCore.isShowFloatView) {
                    // The unread request has no callback, so only the list response below decides
                    // whether a toast appears.
                    requestManager.getMessageUnread(null);
                    requestManager.getMessageList(new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String string) {
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                if (jsonObject.optBoolean("status")) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("info");
                                    int count = 0;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        long createTime = object.optLong("create_time");
                                        // Example: stored 1000, messages at 900 and 1200 give a
                                        // stored 1200 and set the flag; a later run with the same
                                        // list sets nothing.
                                        if (createTime > mMsgCreateTime) {
                                            mMsgCreateTime = createTime;
                                            mHasNewMsg = true;
                                        }
                                        // Entries whose read field is missing also count as
                                        // unread, since optInt returns 0 then.
                                        count += object.optInt("read") == 1 ? 0 : 1;
                                    }
                                    // Toast显示
                                    if (count > 0 && mHasNewMsg) {
                                        String title = "新消息";
                                        String content = "点击查看";
                                        // Takes title and content from the entry whose create_time
                                        // equals the newest one; on a tie the last such entry
                                        // wins, and the defaults stay if none match.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            if (mMsgCreateTime == object.optLong("create_time")) {
                                                title = object.optString("title").trim();
                                                content = object.optString("content").trim();
                                            }
                                        }

                                        messageToastManager = MessageToastManager.getInstance();
                                        // An old toast still on screen is dismissed first, so only
                                        // one message toast shows at a time.
                                        if (messageToastManager.isMessageToastShowing){
                                            messageToastManager.dismissFloatToast();
                                        }
                                        messageToastManager.setOnMessageToastClickListener(new MessageToastManager.OnMessageToastClickListener() {
                                            @Override
                                            public void onClick() {
                                                // 跳转到消息中心
                                                openMessageCenter();
                                                // 消息已点击，移除展示消息
                                                messageToastManager.dismissFloatToast();
                                                // Also zeroes the shared static unread count once
                                                // the user has clicked.
                                                BaseZHwanCore.unreadCount = 0;
                                            }
                                        });
                                        messageToastManager.showFloatToast(title, content);
                                        // Cleared only after showing, so the same newest message
                                        // does not raise another toast.
                                        mHasNewMsg = false;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failures are ignored; the next heartbeat asks again.
                        @Override
                        public void onRequestError(String string) {

                        }

                        @Override
                        public void onRequestTimeout(String string) {

                        }
                    });

                }
            }

            // Re-posted at the end of each run, so the 300,000 ms (5 minute) gap counts from this
            // run, not from any network response.
            objHandler.postDelayed(this, 300000L);
        }
    };

    /**
     * Every 60,000 ms hands the current uid and the request manager to GameTimeStatisticUtil to
     * update play time.
     */
    private final Runnable gameOnlineTask = new Runnable() {

        public void run() {
            GameTimeStatisticUtil.updateOnlineTime(mContext, uid, requestManager);
            objHandler.postDelayed(this, 60000L);
        }
    };

    /**
     * 轮训token
     */
    private final Runnable checkTokenTask = new Runnable() {
        @Override
        public void run() {
            // The logged interval uses the same 300,000 ms as the re-post below, giving 5 min.
            LogUtil.d("轮询checkToken系统，轮询间隔：" + 300000L / 60 / 1000 + " min");
            UserInfo userInfo = OutilTool.getUserInfo(mContext);
            // Without saved user info no request is sent, but the task still re-posts, so checks
            // start once user info is stored.
            if (userInfo != null) {
                requestManager.checkToken(userInfo, new RequestCallBack() {
                    @Override
                    public void onRequestSuccess(String string) {
                        //{"info":null,"code":"","msg":"","status":false}
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            //status 状态请求状态：true(有效)；false(无效)
                            boolean status = jsonObject.getBoolean("status");
                            // A false status is taken to mean the account is logged in elsewhere:
                            // a toast is shown, then ZSwanCore's zhuxiao is called.
                            if (!status) {
                                String msg = "同一帐号已经在其他地方登录,若想继续操作,请重新登录。";
                                // 弹出toast
                                ToastUtils.showToast(mContext, msg);
                                // 已经toast提示了，不需要SDK再次提示
                                GlobalVar.needFillAccount = false;
                                ZSwanCore.getInstance().zhuxiao(mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestError(String string) {

                    }

                    @Override
                    public void onRequestTimeout(String string) {

                    }
                }, false);
            }
            objHandler.postDelayed(this, 300000L);
        }
    };

    /**
     * 轮训封禁 */
    private final Runnable checkBanOffTask = new Runnable() {
        @Override
        public void run() {
            // Default interval of 600,000 ms (10 minutes), used when no role level is set.
            long delayMillis = 600000L;
            // Also overwrites the static roleLevel that heartbeatTask sends with each online report.
            roleLevel = GameInfo.getInstance().getRoleLevel();
            LogUtil.d("角色等级：" + roleLevel);
            if (!TextUtils.isEmpty(roleLevel)) {
                // A role level that is not a number, such as "30级", keeps the default interval.
                try {
                    // The interval comes from the numeric role level through BanOffDetection and
                    // is fixed before the request, so the next post uses it even if the request
                    // fails.
                    delayMillis = BanOffDetection.getInstance().getDelayMillis(Integer.parseInt(roleLevel));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.d("轮询封禁系统，轮询间隔：" + delayMillis / 60 / 1000 + " min");
            requestManager.checkBanOff(new RequestCallBack() {
                @Override
                public void onRequestSuccess(String string) {
                    // Only a body of exactly "0" acts; any other body, an error or a timeout
                    // leaves the app running.
                    if ("0".equals(string)) {
                        Activity instance = OutilTool.getTopActivityInstance();
                        // Nothing is finished when no activity is on top.
                        if (instance != null) {
                            // Only the top activity is finished; activities below it stay.
                            instance.finish();
                        }
                    }
                }

                @Override
                public void onRequestError(String string) {

                }

                @Override
                public void onRequestTimeout(String string) {

                }
            });
            objHandler.postDelayed(this, delayMillis);
        }
    };


    /**
     * Sends the real-name online report every ZsPlatform.Cycletime seconds; it exists only when
     * onCreate saw ZsPlatform.is_service.
     */
    private Runnable realNameTask = new Runnable() {

        public void run() {
            requestManager.real_online(pid, uid, aid, cid, game, GameInfo.getInstance().getOsid(), "300", new RequestCallBack() {
                @Override
                public void onRequestSuccess(String string) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        //status 状态请求状态：true(有效)；false(无效)
                        boolean status = jsonObject.getBoolean("status");
                        // A false status starts ZSwanCore's anti-addiction real-name flow; a
                        // missing status throws into the JSONException catch and does nothing.
                        if (!status) {
                            ZSwanCore.getInstance().gameAntiAddiction_realname();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String string) {

                }

                @Override
                public void onRequestTimeout(String string) {

                }
            });
            // Cycletime is read on every run, so a change takes effect on the next post; with
            // Cycletime 0 the task re-posts with no delay.
            objHandler.postDelayed(this, ZsPlatform.Cycletime * secondMillis);
        }
    };

    /**
     * Unlike the other tasks, this one re-posts only from its callbacks, using the server's time
     * on success or a fixed retry on failure.
     */
    private final Runnable redPacketBenefitTask = new Runnable() {
        @Override
        public void run() {
            // Only the instance held in the static reference sends a request, so runs after
            // onDestroy or from another instance stop here.
            if (service != ZS_tongji_onlie_server.this) {
                return;
            }
            requestManager.getRedPacketBenefitsInfo(new RequestCallBack() {
                @Override
                public void onRequestSuccess(String string) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.optBoolean("status")) {
                            JSONObject info = jsonObject.optJSONObject("info");
                            // Needs an info object and a role level other than "0"; if either
                            // fails, or status is false, nothing is re-posted and polling stops
                            // for this service.
                            if (info != null && !GameInfo.getInstance().getRoleLevel().equals("0")) {
                                // time is in seconds and missing means 0; e.g. 120 re-posts after
                                // 120,000 ms.
                                int time = info.optInt("time", 0);
                                ZsPlatformPlugin.joinBenefit(OutilTool.getTopActivityInstance(), info, requestManager);
                                LogUtil.d("【获取红包活动】请求执行，下一次请求时间为 " + time + "s 后（0s 代表不再继续下一次请求）");
                                if (time == 0) {
                                    // 不再请求
                                } else {
                                    objHandler.postDelayed(redPacketBenefitTask, time * 1000L);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestError(String string) {
                    // Errors and timeouts retry after 180,000 ms (3 minutes), whatever time the
                    // server gave before.
                    objHandler.postDelayed(redPacketBenefitTask, 3 * 60 * 1000L);
                }

                @Override
                public void onRequestTimeout(String string) {
                    objHandler.postDelayed(redPacketBenefitTask, 3 * 60 * 1000L);
                }
            });

        }
    };

    /**
     * volatile so reads on other threads see the latest assignment or the null set in onDestroy.
     */
    private static volatile ZS_tongji_onlie_server service;

    /**
     * True from the end of onCreate until onDestroy clears the reference.
     */
    public static boolean isServiceRunning() {
        return service != null;
    }

    /**
     * Public static session fields: the tasks read them on each run, so they keep their values
     * across service instances.
     */
    public static String pid = "";
    public static String uid = "";
    public static String areaId = "";
    public static String server = "";
    public static String cid = "";
    public static String role = "";
    public static String aid = "";
    public static String pkid = "0";//包id
    public static String adtype = "";//广告投放标识
    public static String version = "";
    public static String wifi = "";
    public static String game = "";
    public static String roleLevel = "";

    /**
     * Set from MessageToastManager.getInstance() when a toast is shown; the click listener uses
     * this field to dismiss it.
     */
    private MessageToastManager messageToastManager;

    /**
     * 检测渠道（支付之前）是否有遗留的未上报数据
     */
    private void checkJrttPay() {
        // Loads all stored pay records; each one older than two minutes is sent for a pay status
        // check, a paid one is reported and then deleted, and an unpaid one is deleted once older
        // than 20 minutes.
        JrttPayDao payDao = new JrttPayDao(this);
        List<JrttPayBean> datas = payDao.getJrttPayDatas();
        if (datas != null && datas.size() > 0) {
            for (JrttPayBean j : datas) {
                String oid = j.getOrderId();
                // For this pay type the first order id argument is sent empty, while the record's
                // own order id still goes second.
                if ("微信小程序-zh".equals(j.getPayType())) {
                    oid = "";
                }
                // Only records older than 120,000 ms (2 minutes) are checked. Younger ones wait
                // for a later run of heartbeatTask.
                if (System.currentTimeMillis() - j.getCreateTime() > 120000) {
                    requestManager.checkPayStatus(oid, j.getOrderId(), GameInfo.getInstance().getGameId(), new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String string) {
                            LogUtil.d(j.getOrderId() + "支付状态：" + string);
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                // Counts as paid only when status is true and info is the string
                                // "1".
                                if (jsonObject.optBoolean("status") && "1".equals(jsonObject.optString("info"))) {
                                    String goodDesc = j.getGoodDes();
                                    String goodName = j.getGoodName();
                                    String goodId = j.getGoodId();
                                    int goodNum = j.getGoodNum();
                                    String payType = j.getPayType();
                                    HashMap<String, String> infoMap = new HashMap<>();
                                    infoMap.put("goodDesc", goodDesc);
                                    infoMap.put("goodName", goodName);
                                    infoMap.put("goodID", goodId);
                                    infoMap.put("goodNum", String.valueOf(goodNum));
                                    infoMap.put("peyType", payType);
                                    infoMap.put("currency", "RMB");
                                    // The stored amount goes into the map as goodPrice and is also
                                    // passed to shouldPayReport.
                                    int momey = j.getMomey();
                                    infoMap.put("goodPrice", String.valueOf(momey));
                                    requestManager.shouldPayReport(j.getOrder(), momey, new RequestCallBack() {
                                        @Override
                                        public void onRequestSuccess(String string) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(string);
                                                // ZsReport and CloudGameEvent get the event only
                                                // when status is true, yet the record is deleted
                                                // after any parsable response; an error or timeout
                                                // keeps it for the next heartbeat.
                                                if (jsonObject.optBoolean("status")) {
                                                    LogUtil.d("渠道上报");
                                                    ZsReport.getInstance().onPayEvent(mContext, infoMap);
                                                    CloudGameEvent.getInstance().onPayEvent(mContext, infoMap);
                                                }
                                                //上报完成、删除本地
                                                payDao.deleteJrttPayData(j.getOrderId());
                                                LogUtil.d("上报成功，删除记录");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onRequestError(String string) {

                                        }

                                        @Override
                                        public void onRequestTimeout(String string) {

                                        }
                                    });
                                } else {
                                    //支付不成功也删除本地 【20分钟后删除】
                                    boolean timeOut = System.currentTimeMillis() - j.getCreateTime() > 1200000;
                                    // Example: a record 25 minutes old is past 1,200,000 ms and is
                                    // deleted; one 10 minutes old stays and is checked again at
                                    // the next heartbeat.
                                    if (timeOut) {
                                        LogUtil.d("轮询渠道上传支付信息超时，删除记录");
                                        payDao.deleteJrttPayData(j.getOrderId());
                                    } else {
                                        LogUtil.d("轮询渠道上传支付信息在规定时间内，不处理");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed status request keeps the record, so it is checked again at the
                        // next heartbeat.
                        @Override
                        public void onRequestError(String string) {

                        }

                        @Override
                        public void onRequestTimeout(String string) {

                        }
                    });
                }
            }
        } else {
            LogUtil.d("渠道没有遗留数据需要上报");
        }
    }

    /**
     * 处理push失败的日志上报，每次最多5条
     * 失败的任务由 runTimeOut 判断是否重新入队
     */
    private void dealRunTask() {
        // At most five tasks are sent per heartbeat; e.g. with 8 queued, 5 are polled now and 3
        // wait for the next run.
        int size = BaseZHwanCore.runTasks.size();
        if (size > 0 && !BaseZHwanCore.runTasks.isEmpty()) {
            if (size > 5) {
                size = 5;
            }
            for (int i = 0; i < size; i++) {
                final RunTask runTask = BaseZHwanCore.runTasks.poll();
                // A null poll result is skipped, so fewer than five requests may go out.
                if (runTask != null) {
                    requestManager.sendRequestQueus(runTask.getUrl(), runTask.getParams(), new RequestCallBack() {
                        @Override
                        public void onRequestSuccess(String string) {
                            try {
                                // Type 1 succeeds only on a body of exactly "200", type 2 on a
                                // JSON status of true; any other type, any failure and any parse
                                // error goes to runTimeOut.
                                if (runTask.getTaskType() == 1 && "200".equals(string)) {
                                    LogUtil.d("server日志补发成功" + runTask.getParams());
                                } else if (runTask.getTaskType() == 2) {
                                    JSONObject jsonObject = new JSONObject(string);
                                    if (jsonObject.optBoolean("status")) {
                                        LogUtil.d("ysdk支付补发ok" + runTask.getParams());
                                    } else {
                                        LogUtil.d("ysdk支付补发失败" + runTask.getParams());
                                        runTimeOut(runTask);
                                    }
                                } else {
                                    LogUtil.d("server日志补发失败" + runTask.getParams());
                                    runTimeOut(runTask);
                                }
                            } catch (Exception e) {
                                LogUtil.d("server日志补发失败" + runTask.getParams());
                                runTimeOut(runTask);
                            }

                        }

                        @Override
                        public void onRequestError(String string) {
                            LogUtil.d("server日志补发失败onRequestError" + runTask.getParams());
                            runTimeOut(runTask);
                        }

                        @Override
                        public void onRequestTimeout(String string) {
                            LogUtil.d("server日志补发失败onRequestTimeout" + runTask.getParams());
                            runTimeOut(runTask);
                        }
                    });
                }
            }
        } else {
            LogUtil.d("没有需要重传的日志");
        }
    }

    private void runTimeOut(RunTask runTask) {
        // A failed task is re-queued while it was created less than 600,000 ms (10 minutes) ago.
        // Older failed tasks are dropped.
        if (System.currentTimeMillis() - runTask.getCreatTime() < 600000) {
            // A re-added task is not retried at once; a later dealRunTask polls it again.
            BaseZHwanCore.runTasks.add(runTask);
        }
    }

    // 跳转到消息中心
    private void openMessageCenter(){
        // Opens a half-screen web dialog over the current top activity, loading the message center
        // URL from Constant and sharing this service's request manager.
        RyHalfScreenWebDialog messageCenterDialog = new RyHalfScreenWebDialog(OutilTool.getTopActivityInstance(), Constant.getMessageCenterUrl(mContext), requestManager);
        messageCenterDialog.show();
    }

}
