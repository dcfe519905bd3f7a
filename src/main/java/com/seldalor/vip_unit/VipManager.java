/*
 * Connects the VIP feature to app lifecycle events through one eagerly created instance.
 * Application creation stores the app context, and activity creation reads the platform id from
 * XML config and passes it to VipSocketManager. registerAssemble requests domain config, then
 * registers the socket using the static address in VipHttpHelper.Url. Login binds the user and
 * connects the socket, and logout disconnects it. onApplicationCreate must run before
 * registerAssemble, or both calls receive a null context.
 */
package com.seldalor.vip_unit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.seldalor.base_api.base.common.AbsBaseLifeCycle;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.vip_api.IVipProvider;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.XmlUtil;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.vip_unit.dialog.VipDialog;
import com.seldalor.vip_unit.http.VipHttpHelper;
import com.seldalor.vip_unit.socket.VipSocketManager;

import org.json.JSONObject;

public class VipManager extends AbsBaseLifeCycle implements IVipProvider {
    private static final String DL_PLAT_ID = "DL_PLAT_ID";
    private static VipManager mInstance = new VipManager();

    private OnVipCallBack mOnVipCallBack;
    private String mDlPlatId;

    private Context mContext;

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // An empty or missing value falls back to "1", so the socket manager always receives a
        // non-empty id.
        mDlPlatId = XmlUtil.getStringValue(activity, DL_PLAT_ID);
        if (TextUtils.isEmpty(mDlPlatId)) {
            //避免为空
            mDlPlatId = "1";
        }
        VipSocketManager.getInstance().setPlatId(mDlPlatId);
        HmLogUtils.e("VipManager onCreate:" + mDlPlatId);
    }

    public static VipManager getInstance() {
        return mInstance;
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        mContext = application.getApplicationContext();
    }

    @Override
    public void registerAssemble(String vipSocketUrl) {
        //请求配置
        VipHttpHelper.requestDomainUrl(mContext);
        //初始化Socket链接
        VipSocketManager.getInstance().registerAssemble(mContext, VipHttpHelper.Url.VIP_WEB_SOCKET_ADDR);
    }

    public void registerAssemble(boolean testMode, OnVipCallBack onVipCallBack) {
        // Test mode overwrites the static URL fields, so every later reader of those fields sees
        // the test addresses too.
        if (testMode) {
            //补充请求配置的，域名获取地址以及socket的连接地址，便于测试
            VipHttpHelper.Url.REQUEST_DOMAIN_URL = "http://203.0.113.10:9501/androidRequestDomain";
            VipHttpHelper.Url.VIP_WEB_SOCKET_ADDR = "ws://203.0.113.10:9501/ws";
        }
        registerAssemble(VipHttpHelper.Url.VIP_WEB_SOCKET_ADDR);
        // The callback is stored only after registration has been started.
        this.mOnVipCallBack = onVipCallBack;
    }

    @Override
    public void openVip(boolean isFloat) {
        VipDialog.actionStart(BaseSdkInfo.getInstance().getContext(), isFloat, VipSocketManager.getInstance().getVipUrl());
    }

    @Override
    public void uploadUserData(JSONObject userData) {
        super.uploadUserData(userData);
        VipSocketManager.getInstance().uploadRoleInfo(userData);
    }

    @Override
    public void onLoginRep(SdkUserInfo sdkUserInfo) {
        super.onLoginRep(sdkUserInfo);
        // The user is bound before connect is called on the socket manager.
        VipSocketManager.getInstance().bindUserInfo(sdkUserInfo);
        //登陆成功后进行socket重连
        VipSocketManager.getInstance().connect();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        VipSocketManager.getInstance().disConnect();
    }

    /**
     * Returns null until the two-argument registerAssemble has run.
     */
    public OnVipCallBack getVipCallback() {
        return mOnVipCallBack;
    }

    public interface OnVipCallBack {
        void onCallbackEvent(int code);
    }
}
