/*
 * Connects the game's lifecycle and reporting hooks to the ByteDance AppLog SDK and mirrors each
 * event to a platform log through ToutiaoRequestManager. onCreate first initializes AppLog from
 * the stored channel data, decrypting the app id. It then reads the HumeSDK channel string to fill
 * ad id, channel and app id in the shared GameInfo singleton, and onSplashCreate repeats that
 * parsing. Register and pay events go to GameReportHelper and are echoed with their fields, while
 * AppLog event and OAID observers forward SDK events and store the OAID.
 */
package com.soldano.report.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IEventObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.soldano.report.Report;
import com.soldano.report.ReportData;
import com.soldano.report.bean.ChannelBean;
import com.peltetra.means.OutilTool;
import com.peltetra.means.SPUtils;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.sdk.ToutiaoRequestManager;
import com.peltetra.msdk.api.sdk.ZsPlatform;
import com.peltetra.splash.SplashLifecycle;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 今日头条渠道上传
 */
public class ToutiaoReport implements Report, SplashLifecycle {

    private StringBuffer logString = new StringBuffer();
    private HashMap<String,String> funcParams = new HashMap<String, String>();

    private Boolean loging = false;

    @Override
    public void onCreate(Activity activity) {
        // AppLog is initialized before the channel parsing below, so InitConfig uses the channel
        // from ReportData rather than any values this method later writes to GameInfo.
        initChannel(activity);
        BaseZHwanCore.sendLog("今日头条 onCreate");

        String channel = HumeSDK.getChannel(activity);
        BaseZHwanCore.sendLog("zssdk_m", "HumeChannel: " + channel +
                "    HumeVersion: " + HumeSDK.getVersion());
        // The channel is split on "-", and every part must parse as a nonzero integer. Example:
        // "12-34-56" sets ad id "12", channel "34" and app id "56", while "12-0-56" sets nothing.
        // A non-numeric part throws NumberFormatException, caught below, before anything is set.
        // With only two parts, ad id and channel are set, and the read of channels[2] throws and
        // is also caught.
        if (!TextUtils.isEmpty(channel) && channel.contains("-")) {
            String[] channels = channel.split("-");
            Integer[] channelArray = new Integer[channels.length];
            try {
                for (int i = 0; i < channels.length; i++) {
                    channelArray[i] = Integer.parseInt(channels[i]);
                }
                if (!Arrays.asList(channelArray).contains(0)) {
                    GameInfo.getInstance().setAdId(channels[0]);
                    GameInfo.getInstance().setChannel(channels[1]);
                    GameInfo.getInstance().setAppId(channels[2]);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // This runs after the parse whatever its outcome, using the wifi IP and version currently
        // held in GameInfo.
        ZsPlatform.pdata = OutilTool.addcommantinfo(activity,
                GameInfo.getInstance().getWifiIp(), GameInfo.getInstance().getVersion());
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
        BaseZHwanCore.sendLog("今日头条 onResume");
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
        BaseZHwanCore.sendLog("今日头条 onPause");
    }

    @Override
    public void onApplication(Context context) {

    }

    @Override
    public void onRegisterEvent(Context context,HashMap<String,String> data) {
        // Only the exact string "1" counts as success; a missing key or any other value reports
        // failure. The mirrored log carries "true" or "false".
        boolean isSuccess = "1".equals(data.get("isRegisterSuccess"));
        GameReportHelper.onEventRegister(data.get("registerType"), isSuccess);
        BaseZHwanCore.sendLog("头条注册上报，IS_REGISTER_SUCCESS：" + data.get("isRegisterSuccess"));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("registerType", data.get("registerType"));
        params.put("isRegisterSuccess", String.valueOf(isSuccess));
        ToutiaoRequestManager.getInstance().sendPlatformLog(context, "onEventRegister", params, null);
    }

    @Override
    public void onPayEvent(Context context,HashMap<String,String> data) {
        // goodNum and goodPrice are parsed before anything is sent, so a missing or non-numeric
        // value throws NumberFormatException and neither report goes out. Success is always
        // reported as true with currency "¥", and the mirrored params repeat these fixed values
        // alongside the raw strings.
        GameReportHelper.onEventPurchase(data.get("goodDesc"),
                data.get("goodName"),
                data.get("goodID"),
                Integer.parseInt(data.get("goodNum")),
                data.get("peyType"),
                "¥", true,
                Integer.parseInt(data.get("goodPrice"))
        );
        BaseZHwanCore.sendLog("头条支付上报：" + data.toString());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goodDesc", data.get("goodDesc"));
        params.put("goodName", data.get("goodName"));
        params.put("goodID", data.get("goodID"));
        params.put("goodNum", data.get("goodNum"));
        // Callers must put the payment type under the key "peyType", since that key is both read
        // and mirrored.
        params.put("peyType", data.get("peyType"));
        params.put("currency", "¥");
        params.put("IsPaySuccess", "true");
        params.put("goodPrice", data.get("goodPrice"));
        ToutiaoRequestManager.getInstance().sendPlatformLog(context, "onEventPurchase", params, null);
    }

    @Override
    public void onCustomEvent(Context context,String eventName,HashMap<String,String> data) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onSplashCreate(Activity activity) {
        String channel = HumeSDK.getChannel(activity);
        BaseZHwanCore.sendLog("zssdk_m", "HumeChannel: " + channel +
                "    HumeVersion: " + HumeSDK.getVersion());
        // This is the same parse as in onCreate, except that the app id is set only when
        // DebugUtils.compareVersion ranks the game version at or above the given threshold. Below
        // it, only ad id and channel change.
        if (!TextUtils.isEmpty(channel) && channel.contains("-")) {
            String[] channels = channel.split("-");
            Integer[] channelArray = new Integer[channels.length];
            try {
                for (int i = 0; i < channels.length; i++) {
                    channelArray[i] = Integer.parseInt(channels[i]);
                }
                if (!Arrays.asList(channelArray).contains(0)) {
                    GameInfo.getInstance().setAdId(channels[0]);
                    GameInfo.getInstance().setChannel(channels[1]);
                    if (DebugUtils.compareVersion(GameInfo.getInstance().getVersion(), "3.2.2.3") >= 0) {
                        GameInfo.getInstance().setAppId(channels[2]);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSplashInit(Activity activity) {

    }

    @Override
    public void onSplashStart(Activity activity) {

    }

    @Override
    public void onSplashRestart(Activity activity) {

    }

    @Override
    public void onSplashResume(Activity activity) {

    }

    @Override
    public void onSplashStop(Activity activity) {

    }

    @Override
    public void onSplashPause(Activity activity) {

    }

    @Override
    public void onSplashDestroy(Activity activity) {

    }

    /**
     * Depends on the ChannelBean from ReportData. When it is null, only a failure log is sent and
     * AppLog.init is never called from here.
     */
    private void initChannel(final Activity activity) {
        ChannelBean channelBean = ReportData.getChannelData(activity);
        if (channelBean != null) {
            String encryptedAppID = channelBean.getAppId();
            String channel = channelBean.getChannel();
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化开始。。。。。。。");

            // The stored app id is decoded by DecryptUtil.decrypt, so a malformed value throws out
            // of initChannel and out of onCreate before the Hume channel is read.
            InitConfig config = new InitConfig(DecryptUtil.decrypt(encryptedAppID), channel);
            config.setUriConfig(0);
            config.setImeiEnable(false);

            // Log output follows the "flavor_debug" preference, defaulting to true when it is
            // unset. The cast requires the stored value to be a Boolean.
            config.setLogEnable((Boolean) SPUtils.get(activity, "flavor_debug",true));
            config.setEnablePlay(true);

            config.setAutoStart(true);
            config.setAutoTrackEnabled(true);

            AppLog.setEncryptAndCompress(true);
            BDConvert.getInstance().init(activity);
            // The observer is added before AppLog.init, so it is already registered when init
            // runs.
            AppLog.addEventObserver(new IEventObserver() {
                // Joins all six callback values into one message, logs it, and mirrors it as the
                // "msg" param under "onEvent".
                @Override
                public void onEvent(String category, String tag, String label, long value, long extValue, String extJson) {
                    String msg = "s = " + category + ",s1 = " + tag + ",s2 = " + label + ",l = " + value + ",l1 = " + extValue + ",s3 = " + extJson;
                    BaseZHwanCore.sendLog("RangersAppLogR", msg);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("msg", msg);
                    ToutiaoRequestManager.getInstance().sendPlatformLog(activity,"onEvent", params, null);
                }

                // A null payload is sent as an empty string, so the "jsonObject" key is always
                // present in the mirrored params.
                @Override
                public void onEventV3(String event, JSONObject jsonObject) {
                    BaseZHwanCore.sendLog("RangersAppLogRV3", "s = " + event + " jsonObject = " + jsonObject);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("event", event);
                    if (jsonObject != null) {
                        params.put("jsonObject", jsonObject.toString());
                    }else{
                        params.put("jsonObject", "");
                    }
                    ToutiaoRequestManager.getInstance().sendPlatformLog(activity, "onEventV3", params, null);
                }
            });
            AppLog.init(activity, config,activity);

            AppLog.setOaidObserver(new IOaidObserver() {
                // Each time the OAID is loaded, its id is logged and stored in GameInfo.
                @Override
                public void onOaidLoaded(Oaid oaid) {
                    BaseZHwanCore.sendLog("oaid", oaid.id);
                    GameInfo.getInstance().setOaId(oaid.id);
                }
            });
            // The "init" platform log is sent with empty params after AppLog.init and the OAID
            // observer are set up.
            ToutiaoRequestManager.getInstance().sendPlatformLog(activity, "init", new HashMap<String, String>(), null);
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化成功！！！！！！！！     "
                    + "EncryptedAppID:" + encryptedAppID
                    + "   Channel:" + channel);
        } else {
            BaseZHwanCore.sendLog("zssdk_m", "RangersAppLog 初始化失败！！！！！！！！");
        }
    }
}
