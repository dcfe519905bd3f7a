package com.peltetra.msdk.api.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldano.common.DebugUtils;
import com.soldano.common.GameInfo;
import com.peltetra.core.AppClientmayi;
import com.peltetra.core.RequestCallBack;
import com.peltetra.means.OutilTool;
import com.peltetra.msdk.BaseZHwanCore;
import com.peltetra.msdk.api.LoginInfomayi;
import com.peltetra.msdk.http.RequestParams;
import com.calleVik.view.com.RyWaitProgressDialog;

import java.util.HashMap;

public class ToutiaoRequestManager {

    /**
     * Public and not final, so other code can change the target endpoint at runtime.
     */
    public static String SEND_PLATFORM_LOG_URL = "https://api.basedata.example/androidAdopenplatformLogInput.php";

    /**
     * Created eagerly, so the waitDialog field below is shared by every caller.
     */
    private static final ToutiaoRequestManager instance = new ToutiaoRequestManager();

    public static ToutiaoRequestManager getInstance() {
        return instance;
    }

    /**
     * Created lazily in sendRequest and then kept for the life of the singleton.
     */
    private RyWaitProgressDialog waitDialog;

    /**
     *
     * @param map 必须为 Map<String, Object>，格式错误则无法发送
     * @param overrideListener 重写回调, 可自行解析是否成功
     */
    public void sendPlatformLog(Context context, final String funcName, HashMap map, RequestCallBack overrideListener) {
        try {
            BaseZHwanCore.sendLog("sendPlatformLog", "尝试上传PlatformLog");

            String jsonPlatformInfo = OutilTool.mapToJson(map);

            // A negative comparison result takes the skip branch, which writes a local log line
            // and sends nothing.
            if (DebugUtils.compareVersion(GameInfo.getInstance().getVersion(), "3.2.2.9") < 0) {
                BaseZHwanCore.sendLog("sendPlatformLog", "V3.2.2.9以下版本，不支持上传 " + funcName + " -- " + jsonPlatformInfo);
            } else {
                Boolean isSendLog = GameInfo.getInstance().getSendPlatformLog();
                BaseZHwanCore.sendLog("sendPlatformLog", "SendPlatformLog = " + isSendLog);
                // getSendPlatformLog returns a Boolean, so the null check keeps an unset value
                // from throwing on unboxing; null and false both skip the upload.
                if (isSendLog != null && isSendLog) {
                    //构建参数
                    ZsPlatform.pdata = OutilTool.addcommantinfo(context,GameInfo.getInstance().getWifiIp(),GameInfo.getInstance().getVersion());
                    // The pdata just stored in the static ZsPlatform.pdata is sent below, so every
                    // upload also overwrites that shared field.
                    RequestParams params = new RequestParams();
                    HashMap<String, Object> jsonMap = new HashMap<>();
                    // parseInt throws if the platform id is not numeric; the catch at the end
                    // turns that into a log line and nothing is sent.
                    jsonMap.put("pid", Integer.parseInt(GameInfo.getInstance().getPlatform()));
                    jsonMap.put("uid", LoginInfomayi.zhognshangUid);
                    jsonMap.put("cid", GameInfo.getInstance().getChannel());
                    jsonMap.put("aid", GameInfo.getInstance().getAdId());
                    jsonMap.put("game", GameInfo.getInstance().getGameId());
                    jsonMap.put("areaId", GameInfo.getInstance().getArea());
                    jsonMap.put("server", GameInfo.getInstance().getServer());
                    jsonMap.put("adtype", GameInfo.getInstance().getAdType());
                    // Game and user identity travel as one JSON string under gdata, apart from the
                    // caller's payload.
                    params.put("gdata", OutilTool.mapToJson(jsonMap));
                    params.put("pdata", ZsPlatform.pdata);
                    params.put("pcid", GameInfo.getInstance().getPcId());
                    // The caller's payload goes under a key equal to funcName, e.g. funcName
                    // "login" yields a form field login={...}.
                    params.put(funcName, jsonPlatformInfo);

                    //发送日志数据
                    if (overrideListener == null) {

                        // Fallback used when no callback is given: each of the three outcomes only
                        // writes a log line tagged with funcName.
                        RequestCallBack defaultListener = new RequestCallBack() {

                            @Override
                            public void onRequestSuccess(String message) {
                                BaseZHwanCore.sendLog("sendPlatformLog success", funcName + " -- " + message);
                            }

                            @Override
                            public void onRequestError(String message) {
                                BaseZHwanCore.sendLog("sendPlatformLog success", funcName + " -- " + message);
                            }

                            @Override
                            public void onRequestTimeout(String message) {
                                BaseZHwanCore.sendLog("sendPlatformLog success", funcName + " -- " + message);
                            }
                        };
                        // Both branches pass false, so log uploads never show the wait dialog.
                        sendRequest(context, SEND_PLATFORM_LOG_URL, params, defaultListener, false);
                    } else {
                        sendRequest(context, SEND_PLATFORM_LOG_URL, params, overrideListener, false);
                    }
                }
            }

        } catch (Exception | NoSuchMethodError e) {
            // NoSuchMethodError is caught as well, so a method missing at runtime ends as a log
            // line instead of a crash.
            BaseZHwanCore.sendLog("sendPlatformLog LocalError", e.getMessage());
        }
    }
    /**
     * Routes the Handler message to callBack: what -1 becomes onRequestError with a fixed text,
     * what 1 becomes onRequestSuccess with msg.obj as text; any other value calls nothing, and
     * onRequestTimeout is not called from here.
     */
    private void sendRequest(Context context, final String url, final RequestParams params, final RequestCallBack callBack, Boolean isShowWaitDialog) {
        if (isShowWaitDialog && context != null) {
            // Built once with the first context that asks for it and reused later, even when a
            // later call passes a different context.
            if (waitDialog == null) {
                waitDialog = new RyWaitProgressDialog(context);
                waitDialog.setCancelable(false);
            }
            if (waitDialog != null && !waitDialog.isShowing()) {
                waitDialog.show();
            }
        }
        // The Handler is bound to the main looper, so handleMessage and the callbacks run on the
        // UI thread whichever thread called this.
        AppClientmayi.postAbsoluterUrl(url, params, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismissed on every reply, including replies to requests that did not show it.
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
                switch (msg.what) {
                    case -1:
                        callBack.onRequestError("网络异常，请稍候再试");
                        break;
                    case 1:
                        // Assumes msg.obj is non-null for a success message.
                        String response = msg.obj.toString();
                        try {
                            // Logging sits in its own try, so a failure while building the debug
                            // line cannot stop onRequestSuccess below.
                            BaseZHwanCore.sendLog("返回结果response: > " + url + "?" + params.toString() + "\n    响应：" + response + " <结束");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.onRequestSuccess(response);
                        break;
                }
            }
        });
    }
}
