/*
 * Gives the host app one singleton that starts the VIP component and feeds it Activity callbacks,
 * login, logout, permission, activity-result and real-name events; the event methods pass their
 * arguments unchanged to AssembleEnter's shared instance. onApplicationCreate wires the
 * application into AssembleEnter, BaseSdkInfo and SdkObserverManager, then hands the VIP provider
 * its socket address. setVipServer rewrites the static addresses in VipHttpHelper.Url, and the
 * provider only sees the new socket address when that call comes before onApplicationCreate reads
 * it.
 */
package com.seldalor.vip_unit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.seldalor.base_api.base.ISdkGlobalAction;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.vip_api.IVipProvider;
import com.seldalor.dlhm_base.AssembleEnter;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.dlhm_base.event.SdkObserverManager;
import com.seldalor.vip_unit.http.VipHttpHelper;

/**
 * 接入方调用组件的入口：启动组件并把生命周期、登录、登出、实名结果交给 AssembleEnter
 */
public class VipSdkImpl {
    /**
     * Service name under which AssembleEnter is asked for the IVipProvider.
     */
    private static final String VIP_ASSEMBLE = "vip_assemble";
    private static final VipSdkImpl INSTANCE = new VipSdkImpl();

    public static VipSdkImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Application.onCreate 中调用：加载 assets/dlhm_assemble 的组件，注册接入方能力，开始 VIP 配置
     */
    public void onApplicationCreate(Application application, ISdkGlobalAction action) {
        AssembleEnter.share().onApplicationCreate(application);
        AssembleEnter.share().openApplicationLife(application);
        BaseSdkInfo.getInstance().registerAssemble(action);
        SdkObserverManager.getInstance().setApplication(application);
        IVipProvider vipProvider = AssembleEnter.share().getSystemServiceName(VIP_ASSEMBLE);
        // A null provider skips registration without any error, so no socket address is
        // configured.
        if (vipProvider != null) {
            vipProvider.registerAssemble(VipHttpHelper.Url.VIP_WEB_SOCKET_ADDR);
        }
    }

    /**
     * VIP 服务地址（如 http://127.0.0.1:9501）：配置请求发往 /androidRequestDomain，socket 连 /ws。
     * 空串保持原地址；在 onApplicationCreate 之前调用
     */
    public void setVipServer(String baseUrl) {
        // TextUtils.isEmpty is true for null as well as for an empty string, so both leave the
        // current addresses untouched.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        VipHttpHelper.Url.REQUEST_DOMAIN_URL = baseUrl + "/androidRequestDomain";
        // Only a leading "http" is swapped, so a base starting with https becomes wss and one
        // starting with http becomes ws; any other scheme stays as it is. A trailing slash on the
        // base would give a double slash before ws and androidRequestDomain.
        VipHttpHelper.Url.VIP_WEB_SOCKET_ADDR = baseUrl.replaceFirst("^http", "ws") + "/ws";
    }

    public void onCreate(Activity activity) {
        AssembleEnter.share().onCreate(activity);
    }

    public void onStart(Activity activity) {
        AssembleEnter.share().onStart(activity);
    }

    public void onResume(Activity activity) {
        AssembleEnter.share().onResume(activity);
    }

    public void onStop(Activity activity) {
        AssembleEnter.share().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        AssembleEnter.share().onDestroy(activity);
    }

    public void onLoginRep(SdkUserInfo sdkUserInfo) {
        AssembleEnter.share().onLoginRep(sdkUserInfo);
    }

    public void onLogout() {
        AssembleEnter.share().onLogout();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AssembleEnter.share().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AssembleEnter.share().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRealNameResult(boolean isSuccess, String identity) {
        AssembleEnter.share().onRealNameResult(isSuccess, identity);
    }
}
