/*
 * Reports completed purchases, stores purchase details locally, and reads channel settings from a
 * bundled properties asset. sendReportPay may first block payment by an uncertified account with a
 * certification web dialog. It then waits five seconds on a background thread and queries the
 * payment status. A confirmed order is reported to the SDK backend; if the backend accepts it, the
 * order goes on to ZsReport and CloudGameEvent, and its JrttPayDao record is then deleted.
 * saveReportData writes purchase fields into that same JrttPayDao store, while getChannelData
 * stands apart and also sets BaseZHwanCore.isReport as a side effect.
 */
package com.soldano.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.bean.ChannelBean;
import com.peltetra.core.RequestCallBack;
import com.peltetra.core.RequestManager;
import com.peltetra.db.JrttPayBean;
import com.peltetra.db.JrttPayDao;
import com.peltetra.means.OutilInfo;
import com.peltetra.means.OutilString;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.msdk.api.GameTimeStatisticUtil;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.utils.LogUtil;
import com.calleVik.view.com.RyAlertDialog;
import com.calleVik.view.com.RyHalfScreenWebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  数据上报工具类
 */
public class ReportData {
    /**
     * info must carry gameOrder, order, the goods fields, and orgin_money or money; payType is
     * copied as is into the report map sent to the channel reporters.
     */
    public void sendReportPay(final Context context, final HashMap<String, String> info, final String payType, final String serverUrl){
        // Certification page address carrying the logged-in uid and token plus game, package,
        // platform, channel, device, server and role identifiers; isPay=1 and isFirstPage=1 are
        // fixed, and the dialog below appends tourist_pay_type.
        final String url = OutilString.REAL_NAME_CERTIFICATION_H5 +
                "?uid=" + LoginInfomayi.zhognshangUid +
                "&token=" + LoginInfomayi.zhognshangToken +
                "&gid=" + GameInfo.getInstance().getGameId() +
                "&pkid=" + GameInfo.getInstance().getPkId() +
                "&pid=" + GameInfo.getInstance().getPlatform() +
                "&appid=" + GameInfo.getInstance().getAppId() +
                "&cid=" + GameInfo.getInstance().getChannel() +
                "&pcid=" + GameInfo.getInstance().getPcId() +
                "&sdkver=" + GameInfo.getInstance().getVersion() +
                "&did=" + OutilInfo.getZsAndroidId() +
                "&server=" + GameInfo.getInstance().getServer() +
                "&roleid=" + GameInfo.getInstance().getRoleId() +
                "&messageApi=" + OutilString.MESSAGE_API +
                "&osid=" + GameInfo.getInstance().getOsid()+
                "&isPay=1&isFirstPage=1";
        // One RequestManager is shared by the certification dialog and both network calls made on
        // the background thread.
        final RequestManager requestManager = new RequestManager(context);
        //未成年未实名充值拦截
        SharedPreferences sharedPreferences = context.getSharedPreferences("game_time_data_" + LoginInfomayi.zhognshangUid, Context.MODE_PRIVATE);
        // Preferences are kept per uid, so each account has its own certification state; the
        // default of 2 means a missing age_certification key never blocks, and only a stored 0
        // together with anti-addiction pay type 1, 3 or 4 leads into this branch.
        if(sharedPreferences.getInt("age_certification", 2) == 0 &&
                (GameTimeStatisticUtil.antiAddictionPayType==1 ||GameTimeStatisticUtil.antiAddictionPayType == 3 || GameTimeStatisticUtil.antiAddictionPayType == 4)){
            // Records that a payment was attempted without certification; apply() writes it
            // asynchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("pay_but_not_certification", true);
            editor.apply();
            // Dialogs have to be built on the UI thread, so the work is posted to the current top
            // activity while this method carries on with the status check.
            OutilTool.getTopActivityInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The URL also gets the current anti-addiction pay type as tourist_pay_type.
                    RyHalfScreenWebDialog certificationDialog = new RyHalfScreenWebDialog(context, url + "&tourist_pay_type=" + GameTimeStatisticUtil.antiAddictionPayType, requestManager);
                    // The close listener and show() both sit inside this branch, so for pay type 4
                    // the dialog is constructed here but not shown.
                    if(GameTimeStatisticUtil.antiAddictionPayType != 4){
                        certificationDialog.setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closing the certification page opens a confirmation dialog; its
                                // positive button has no listener, and only the negative button
                                // leads on to the zhuxiao call.
                                RyAlertDialog exitDialog = new RyAlertDialog(context);
                                exitDialog.setMessage("根据国家规定，完成充值或继续游戏需要先实名；为保证您的游戏体验，请尽快完成实名认证。");
                                exitDialog.setPositiveButton("返回认证", null);
                                exitDialog.setNegativeButton("残忍退出", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The confirmation dialog is closed first, then
                                        // ZSwanCore's zhuxiao runs with the same context.
                                        exitDialog.close();
                                        ZSwanCore.getInstance().zhuxiao(context);
                                    }
                                });
                                exitDialog.show();
                            }
                        });
                        certificationDialog.show();
                    }
                }
            });
        }
        // The status check starts whether or not the payment was intercepted above, because
        // nothing in that branch returns early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the five-second wait short; the stack trace is
                    // printed and the check still runs.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //检查支付状态
                requestManager.checkPayStatus(
                        "",
                        info.get("gameOrder"),
                        GameInfo.getInstance().getGameId(),
                        new RequestCallBack() {
                            // Runs when the status query returns; the response is read as JSON
                            // with a boolean status and a string info.
                            @Override
                            public void onRequestSuccess(String response) {
                                LogUtil.d(info.get("gameOrder")+"支付状态[Report]："+response);
                                // Any failure while parsing or building the report, including a
                                // null amount, lands in the outer catch, and the order is then
                                // neither reported nor deleted.
                                try {
                                    JSONObject payStatus = new JSONObject(response);
                                    // A response counts as paid only if status is true and info is
                                    // the string 1; any other answer is dropped without logging.
                                    if(payStatus.optBoolean("status")){
                                        if ("1".equals(payStatus.optString("info"))){
                                            // orgin_money wins when present, and money is the
                                            // fallback.
                                            String orderMoney = info.get("orgin_money");
                                            if (null==orderMoney){
                                                orderMoney=info.get("money");
                                            }
                                            // Only a literal .00 is stripped, so 100.00 becomes
                                            // 100 and parses to 100, while 9.90 stays as is, fails
                                            // parseInt and leaves moneyInt at 0.
                                            String money = orderMoney.replace(".00","");

                                            int moneyInt=0;
                                            try{
                                                moneyInt = Integer.parseInt(money);
                                            }catch (NumberFormatException e){
                                                e.printStackTrace();
                                            }

                                            LogUtil.e("zss"  , "Send: " + info.toString());
                                            // Map handed to the channel reporters; goodPrice
                                            // carries the parsed integer amount and currency is
                                            // fixed to RMB.
                                            final HashMap<String,String> map = new HashMap<>();
                                            map.put("goodDesc",info.get("goods"));
                                            map.put("goodName",info.get("goodsName"));
                                            map.put("goodID",info.get("goodsId"));
                                            map.put("goodNum",info.get("goodsNum"));
                                            map.put("peyType",payType);
                                            map.put("currency","RMB");
                                            map.put("goodPrice",String.valueOf(moneyInt));
                                            map.put("gameOrder",info.get("gameOrder"));

                                            // 上报SDK后台
                                            requestManager.shouldPayReport(info.get("order"), moneyInt, new RequestCallBack() {
                                                @Override
                                                public void onRequestSuccess(String response) {
                                                    try {
                                                        JSONObject json = new JSONObject(response);
                                                        // The channel reporters are called only when the
                                                        // backend answers status true, but the local record
                                                        // below is deleted for any response that parses as
                                                        // JSON.
                                                        if (json.optBoolean("status")){
                                                            LogUtil.d("渠道上报");
                                                            ZsReport.getInstance().onPayEvent(context, map);
                                                            CloudGameEvent.getInstance().onPayEvent(context, map);
                                                        }
                                                        // 删除本地保存的数据
                                                        new JrttPayDao(context).deleteJrttPayData(info.get("gameOrder"));
                                                        LogUtil.d("上报成功，删除记录");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // Error and timeout do nothing, so the JrttPayDao
                                                // record for this gameOrder stays in place.
                                                @Override
                                                public void onRequestError(String response) {

                                                }

                                                @Override
                                                public void onRequestTimeout(String response) {

                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed status query is only logged; no retry happens here.
                            @Override
                            public void onRequestError(String response) {
                                LogUtil.d("SendReportPay ERROR");
                            }

                            @Override
                            public void onRequestTimeout(String response) {
                                LogUtil.d("SendReportPay Timeout");
                            }
                        });
            }
        }).start();
    }

    /**
     * 将支付信息保存到本地数据库
     * @param context
     * @param info
     * @param payType
     * @param orderId
     */
    public static void saveReportData(Context context, HashMap<String, String> info, String payType, String orderId) {
        // All steps share one try, so a goodsNum or amount that is null or not an integer stops
        // the save, and only a log message results; nothing is thrown to the caller.
        JrttPayBean jrttPayBean = new JrttPayBean();
        LogUtil.e("zss", "Save: " + info.toString());
        try {
            jrttPayBean.setOrderId(orderId);
            jrttPayBean.setGoodDes(info.get("goods"));
            jrttPayBean.setGoodName(info.get("goodsName"));
            jrttPayBean.setGoodId(info.get("goodsId"));
            String numStr = info.get("goodsNum");
            jrttPayBean.setGoodNum(Integer.parseInt(numStr));
            jrttPayBean.setPayType(payType);
            jrttPayBean.setOrder(info.get("order"));//支付订单号
            String orderMoney = info.get("orgin_money");
            if (null==orderMoney){
                orderMoney=info.get("money");
            }
            // As in sendReportPay, 50.00 becomes 50; an amount such as 6.50 fails parseInt, and
            // the bean is never saved.
            orderMoney = orderMoney.replace(".00", "");
            jrttPayBean.setMomey(Integer.parseInt(orderMoney));

            new JrttPayDao(context).saveJrttPayData(jrttPayBean);
        } catch (Exception e) {
            LogUtil.d("保存支付信息发生异常" + e.getLocalizedMessage());
        }
    }

    /**
     * Builds a ChannelBean from the multi-config properties asset; it returns null if the asset
     * cannot be opened or read, and try-with-resources closes the stream either way.
     */
    public static ChannelBean getChannelData(Context context){
        Properties prop = new Properties();
        String appName="";
        String appId="";
        String channel="";
        try (InputStream in = context.getAssets().open(MultiConfigHelper.MULTI_CONFIG_FILE)) {
            prop.load(in);
            // Missing keys become empty strings rather than null.
            appName = prop.getProperty("appName", "");
            appId = prop.getProperty("appId", "");
            channel = prop.getProperty("channel", "");

            // Properties.load(InputStream) decodes bytes as ISO-8859-1, so re-encoding with that
            // charset gives back the raw bytes, and decoding them as UTF-8 recovers a UTF-8 app
            // name; only appName gets this treatment.
            appName=new String(appName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            // Global side effect outside the returned bean; an absent key stores an empty string.
            BaseZHwanCore.isReport=prop.getProperty("isReport", "");
            ChannelBean channelBean = new ChannelBean();
            channelBean.setAppId(appId);
            channelBean.setChannel(channel);
            channelBean.setAppName(appName);
            LogUtil.i("渠道上报数据初始化-------------appName="+appName+"appId="+appId+"channel="+channel);
            return channelBean;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
