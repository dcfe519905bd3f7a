/*
 * Keeps one WebSocket connection to the VIP server and turns its messages into VIP page URLs and
 * VIP dialog openings. registerAssemble, setPlatId and bindUserInfo must supply the context,
 * fallback host, platform id and user before connect, because the key request reads the user. Once
 * connected it sends get_key. The reply stores an AES key, binds the user when a complete role is
 * known, and starts a 40-second heartbeat. Bind and vip_push replies carry hex AES-encrypted JSON
 * whose url is kept for getVipUrl. All timers run on a main-looper handler, and failed or dropped
 * connections retry after five seconds while a user is bound.
 */
package com.seldalor.vip_unit.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.common_utils.EncryptUtil;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.ThreadUtil;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.http_common.BHttpUtil;
import com.seldalor.socket.WebSocketWrapper;
import com.seldalor.vip_unit.VipManager;
import com.seldalor.vip_unit.http.VipHttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * 数据通道管理类
 * ================================================
 */

public class VipSocketManager implements WebSocketWrapper.SocketWrapperListener {
    /**
     * Prefixed to every log line from this class.
     */
    private static final String TAG = VipSocketManager.class.getName();
    private static final VipSocketManager INSTANCE = new VipSocketManager();
    /**
     * Fallback socket host from registerAssemble; getHost replaces it whenever a cached domain is
     * available.
     */
    private static String SOCKET_HOST;
    private WebSocketWrapper mWebSocket;
    private Handler mHandler;
    private Context mContext;
    private String mPlatId;
    private static final int HEARTBEAT_TIME = 40000;
    private static final int RECONNECT_TIME = 5000;
    /**
     * Passed to BHttpUtil.appendParams for every request built by getCommonParams.
     */
    private static final String VIP_SOCKET_KEY = "YOUR_VIP_SOCKET_KEY";

    /**
     * Reschedules itself only while connected, so it stops by itself after a drop and restarts on
     * the next key reply. Removing before posting keeps at most one pending copy, even when
     * parserEvent posts it again.
     */
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebSocket.isConnected()) {
                sendHeartbeatPackage();
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, HEARTBEAT_TIME);
            }
        }
    };

    /**
     * Checks the connection again at run time, so a connection that recovered during the delay is
     * not reopened.
     */
    private final Runnable reConnectRunnable = new Runnable() {
        @Override
        public void run() {
            HmLogUtils.e(TAG + " reConnectRunnable run");
            if (!mWebSocket.isConnected()) {
                mWebSocket.reConnect();
            }
        }
    };

    private SdkUserInfo mSdkUserInfo;
    private SdkRoleInfo mSdkRoleInfo;
    /**
     * Session AES key from the get_key reply; null means no key yet or logged out, and
     * uploadRoleInfo then defers binding.
     */
    private String aesKey;
    private static final class SOCKET_CMD {
        private static final String CMD_GET_KEY = "get_key";
        private static final String CMD_BIND_USER = "bind"; // 绑定用户信息
        private static final String CMD_VIP_PUSH = "vip_push"; // vip推送
        private static final String CMD_REPORT_HEART = "report_heart"; // 心跳
    }

    /**
     * Last URL decrypted from a bind or vip_push reply; stays empty until one arrives.
     */
    private String mVipUrl;

    public static VipSocketManager getInstance() {
        return INSTANCE;
    }

    /**
     * The handler is bound to the main looper, so heartbeat and reconnect runnables always run on
     * the UI thread.
     */
    private VipSocketManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private void sendHeartbeatPackage() {
        HmLogUtils.d(TAG + " sendHeartbeatPackage:" + Thread.currentThread().getName());
        Map<String, Object> verify = new HashMap<>();
        verify.put("user_id", mSdkUserInfo.getUnion_user_id());
        verify.put("plat_id", mPlatId);
        // Heartbeat and key requests pass false, so no role data is requested; only bindUser asks
        // for role parameters.
        Map<String, Object> map = getCommonParams(verify, false);
        JSONObject jsonObject = new JSONObject(map);
        send(SOCKET_CMD.CMD_REPORT_HEART, jsonObject, null);
    }

    private void init() {
        // The wrapper is created once and reused; later calls only point it at the current host,
        // which may have changed through the cached domain.
        if (mWebSocket == null) {
            mWebSocket = new WebSocketWrapper(getHost(), this, false);
        } else {
            mWebSocket.setRemoteHost(getHost());
        }
    }

    public void bindUserInfo(SdkUserInfo sdkUserInfo) {
        mSdkUserInfo = sdkUserInfo;
    }

    public void connect() {
        // Without a cached domain or a registered URL there is nothing to connect to, so the call
        // is dropped with a log.
        if (TextUtils.isEmpty(getHost())) {
            HmLogUtils.e(TAG + " call bindUserAndHost before");
            return;
        }
        // Calling connect while already connected does nothing, so repeated calls are harmless.
        if (mWebSocket != null && mWebSocket.isConnected()) return;
        init();
        mWebSocket.reConnect();
    }

    public void disConnect() {
        // 登出：不再重连，下次登录等新的角色上报再绑定
        mSdkUserInfo = null;
        mSdkRoleInfo = null;
        aesKey = null;
        if (mWebSocket != null)
            mWebSocket.disConnect();
        // Cancels any pending heartbeat and reconnect runnables.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void uploadRoleInfo(JSONObject params) {
        mSdkRoleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
        // 还没拿到key（未连接或已登出）时只记下角色，key返回后再绑定
        if (aesKey != null && !checkRoleInfoNull(mSdkRoleInfo) && (mSdkRoleInfo.getAction() == 2 || mSdkRoleInfo.getAction() == 1)) {
            bindUser();
        }
    }

    /**
     * Returns true when the role is null or any of the five fields that binding relies on is
     * empty.
     */
    private boolean checkRoleInfoNull(SdkRoleInfo roleInfo) {
        return roleInfo == null || TextUtils.isEmpty(roleInfo.getRole_name())
                || TextUtils.isEmpty(roleInfo.getRole_id())
                || TextUtils.isEmpty(roleInfo.getRole_level())
                || TextUtils.isEmpty(roleInfo.getServer_id())
                || TextUtils.isEmpty(roleInfo.getServer_name());
    }

    private void send(String cmd, Object data, Object ext) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Wraps every message as {data, cmd, ext}; org.json drops a key whose value is null,
            // so a null ext is left out of the message.
            jsonObject.put("data", data);
            jsonObject.put("cmd", cmd);
            jsonObject.put("ext", ext);
            mWebSocket.send(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        HmLogUtils.e(TAG + " socket连接成功");
        getAesKey();
    }

    @Override
    public void onConnectFailed(Throwable e) {
        HmLogUtils.e(TAG + " socket连接失败：" + e.toString());
        // Every failure schedules one retry, which keeps retrying at five-second intervals for as
        // long as connecting fails.
        retryConnect();
    }

    @Override
    public void onDisconnect() {
        HmLogUtils.e(TAG + " socket断开成功");
        // Reconnects only while a user is bound; after disConnect the user is null and the
        // connection stays closed.
        if (mSdkUserInfo != null) retryConnect();
    }

    private void retryConnect() {
        mHandler.removeCallbacks(reConnectRunnable);
        mHandler.postDelayed(reConnectRunnable, RECONNECT_TIME);
    }

    @Override
    public void onSendData(byte[] data, boolean isSuccess, String msg) {
        HmLogUtils.d(TAG + " socket发送消息：" + isSuccess + " msg：" + msg + " data：" + new String(data));
    }

    @Override
    public void onMessage(String message) {
        HmLogUtils.d(TAG + " socket收到消息1：" + message);
        parserMessage(message);
    }

    @Override
    public void onMessage(byte[] message) {
        HmLogUtils.d(TAG + " socket收到消息2：" + new String(message));
    }

    private void parserMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // optInt returns 0 when "code" is absent, so such a message is treated as a success
            // and handled.
            if (jsonObject.optInt("code") != 0) {
                HmLogUtils.e(TAG + jsonObject.optString("msg"));
            } else {
                // Parsed events go to the UI thread because they update state shared with the
                // main-looper handler and can open the VIP dialog.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parserEvent(jsonObject);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            HmLogUtils.e(TAG + " socket解析数据错误");
        }
    }

    private void parserEvent(JSONObject jsonObject) {
        String event = jsonObject.optString("cmd");
        switch (event) {
            case SOCKET_CMD.CMD_GET_KEY:
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // A missing or empty key triggers an immediate new request instead of using an
                // empty key.
                if (dataObject == null || TextUtils.isEmpty(dataObject.optString("key"))) {
                    getAesKey();
                } else {
                    aesKey = dataObject.optString("key");
                    HmLogUtils.e(TAG + " socket key获取成功");
                    // Binds a role that was reported before the key arrived.
                    if (!checkRoleInfoNull(mSdkRoleInfo)) {
                        bindUser();
                    }
                    mHandler.post(heartBeatRunnable);
                }
                break;

            case SOCKET_CMD.CMD_BIND_USER:
                HmLogUtils.e(TAG + " socket 绑定用户成功");
                String dataBind = jsonObject.optString("data");
                if (!TextUtils.isEmpty(dataBind)){
                    // The bind reply may carry an encrypted URL; an empty data field leaves the
                    // previous URL in place.
                    parseVipUrl(dataBind);
                }
                break;

            case SOCKET_CMD.CMD_VIP_PUSH:

                String data = jsonObject.optString("data");
                parseVipUrl(data);
                // false marks a server push, not a floating-ball opening, so the stored "do not
                // show again" flag is respected; the callback then receives event 1.
                VipManager.getInstance().openVip(false);
                if (VipManager.getInstance().getVipCallback() != null) VipManager.getInstance().getVipCallback().onCallbackEvent(1);
                break;

            case SOCKET_CMD.CMD_REPORT_HEART:
                HmLogUtils.d(TAG + " report_heart response");
                break;
        }
    }

    private void parseVipUrl(String encryptData) {
        // Reverses aesEncrypt: hex to bytes, then AES/ECB with the session key, then JSON; on bad
        // JSON mVipUrl keeps its previous value, and a missing url field gives an empty string.
        String urlDecrypt = aesDecrypt(encryptData, aesKey);
        try {
            mVipUrl = new JSONObject(urlDecrypt).optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HmLogUtils.e(TAG + " url:" + urlDecrypt);

    }

    public String getVipUrl() {
        return mVipUrl;
    }

    private void getAesKey() {
        Map<String, Object> verify = new HashMap<>();
        verify.put("user_id", mSdkUserInfo.getUnion_user_id());
        verify.put("plat_id", mPlatId);
        Map<String, Object> map = getCommonParams(verify, false);
        JSONObject jsonObject = new JSONObject(map);
        send(SOCKET_CMD.CMD_GET_KEY, jsonObject, null);
    }

    public void registerAssemble(Context context, String url) {
        mContext = context;
        SOCKET_HOST = url;
    }

    public void setPlatId(String platId) {
        mPlatId = platId;
    }

    private void bindUser() {
        Map<String, Object> verify = new HashMap<>();
        // Unlike the heartbeat and key requests, the whole parameter map is sent as a single hex
        // string encrypted with the session key.
        verify.put("user_id", mSdkUserInfo.getUnion_user_id());
        verify.put("plat_id", mPlatId);
        Map<String, Object> map = getCommonParams(verify, true);
        JSONObject jsonObject = new JSONObject(map);
        HmLogUtils.d(TAG + " bindUser aes before:" + jsonObject.toString());
        send(SOCKET_CMD.CMD_BIND_USER, aesEncrypt(jsonObject.toString(), aesKey), null);
    }

    private String getHost() {
        // A cached domain, when present, wins and also replaces the stored fallback host for later
        // calls.
        String host = VipHttpHelper.getCacheDomainUrl(mContext);
        if (!TextUtils.isEmpty(host)) {
            SOCKET_HOST = host;
        }
        return SOCKET_HOST;
    }


    private String aesEncrypt(String value, String key) {
        // String.getBytes uses the platform default charset, and the cipher bytes are hex-encoded
        // so they fit in the JSON data field.
        byte[] result = EncryptUtil.aesEncrypt(value.getBytes(), key, "AES/ECB/PKCS5Padding", null);
        return EncryptUtil.bytesToHex(result);
    }

    private String aesDecrypt(String value, String key) {
        byte[] data = EncryptUtil.hexToByes(value);
        byte[] result = EncryptUtil.aesDecrypt(data, key, "AES/ECB/PKCS5Padding", null);
        return new String(result);
    }

    private Map getCommonParams(Map<String, Object> verify, boolean isNeedRole) {
        // isNeedRole decides whether role details are added; the other two arguments are fixed for
        // every socket request.
        return BHttpUtil.appendParams(verify, isNeedRole, true, VIP_SOCKET_KEY);
    }

}
