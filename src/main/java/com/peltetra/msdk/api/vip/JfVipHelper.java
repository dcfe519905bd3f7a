/*
 * Connects the host SDK's events to the VipSdkImpl singleton. At application start it sets the VIP
 * server from the multi-config property "urlv" and registers a callback object that answers the
 * VIP module's queries from GameInfo and routes its logout through ZSwanCore. A login response is
 * parsed into an SdkUserInfo. Role creation and server entry upload role info through
 * RequestManager, and a RoleUploadCallBack then forwards the result. The static isVipActivity
 * check lets VipActivityCallbacks pass lifecycle events only for the activity named in the
 * manifest.
 */
package com.peltetra.msdk.api.vip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.peltetra.core.RequestManager;
import com.peltetra.msdk.ZSwanCore;
import com.peltetra.utils.LogUtil;
import com.seldalor.base_api.base.ISdkGlobalAction;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.common_utils.PackageUtils;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.vip_unit.VipSdkImpl;
import com.soldano.common.Constant;
import com.soldano.common.GameInfo;
import com.soldano.common.MultiConfigHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class JfVipHelper implements VipSdkEvent {

    /**
     * 只有游戏页面（meta-data ry.game.activity）的生命周期转给VIP模块
     */
    public static boolean isVipActivity(Activity activity) {
        // The manifest meta-data is read again on every call. Any exception gives false, including
        // a null metaData Bundle or an unknown package, so an app without the key forwards no
        // lifecycle events.
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The fully qualified class name must match exactly, so a subclass of the game
            // activity does not count.
            return activity.getClass().getName().equals(appInfo.metaData.getString(Constant.CP_GAME_ACTIVITY_META_KEY));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onApplicationCreate(final Application application) {
        // multi-config urlv：VIP 服务地址（空 = 默认）
        VipSdkImpl.getInstance().setVipServer(MultiConfigHelper.getMultiFile(application).getProperty("urlv", ""));
        // Each getter reads GameInfo when the VIP module calls it, not when it is registered, so
        // it returns whatever values are current at that moment.
        VipSdkImpl.getInstance().onApplicationCreate(application, new ISdkGlobalAction() {
            @Override
            public String getSdkVersion() {
                return GameInfo.getInstance().getVersion();
            }

            @Override
            public String getVirtualCode() {
                return "";
            }

            @Override
            public void logout() {
                Context context = BaseSdkInfo.getInstance().getContext();
                // Prefers the context held by BaseSdkInfo and falls back to the Application
                // captured by onApplicationCreate when that context is null.
                ZSwanCore.getInstance().zhuxiao(context != null ? context : application);
            }

            @Override
            public String getShareInfo() {
                return PackageUtils.getAppName(application);
            }

            @Override
            public void jsInvokeNativeMethod(WebView webView, String method, String data) {
                // JavaScript calls from VIP web pages are only logged; no native method is
                // dispatched.
                LogUtil.d("VIP", "invokeMethod " + method + " " + data);
            }

            @Override
            public String getAdId() {
                return GameInfo.getInstance().getAdId();
            }

            @Override
            public String getSdkType() {
                return GameInfo.getInstance().getPlatform();
            }

            @Override
            public String getParamExtra() {
                return "";
            }
        });
    }

    @Override
    public void onLoginRsp(String loginResponse) {
        // 登录应答 {"info":{uid,token,account}}，或 info 本身
        try {
            JSONObject json = new JSONObject(loginResponse);
            // Example: {"info":{"uid":"7","account":"a","token":"t"}} uses the inner object, while
            // the flat {"uid":"7",...} uses the whole object. Missing fields become "" through
            // optString.
            JSONObject info = json.optJSONObject("info") != null ? json.optJSONObject("info") : json;
            // SdkUserInfo takes its arguments in the order uid, account, token. If the JSON is
            // malformed, the exception is only logged and the VIP module is not told about the
            // login.
            VipSdkImpl.getInstance().onLoginRep(new SdkUserInfo(info.optString("uid"), info.optString("account"), info.optString("token")));
        } catch (Exception e) {
            LogUtil.e("VIP", "onLoginRsp", e);
        }
    }

    @Override
    public void eventEnterServer(HashMap<String, String> roleMap, RequestManager requestManager) {
        // Action code 2 marks entering a server and 1 marks creating a role. The same code goes to
        // both the upload and the callback, so the forwarded event carries it.
        requestManager.uploadRoleInfo(roleMap, 2, new RoleUploadCallBack(roleMap, 2));
    }

    @Override
    public void onLogout() {
        VipSdkImpl.getInstance().onLogout();
    }

    @Override
    public void eventCreateRole(HashMap<String, String> roleMap, RequestManager requestManager) {
        requestManager.uploadRoleInfo(roleMap, 1, new RoleUploadCallBack(roleMap, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VipSdkImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
