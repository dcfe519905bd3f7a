/*
 * Exposes native calls to web pages, with INTERFACE_NAME as the JavaScript-side name. Most methods
 * read the BaseSdkInfo singleton or the "http_assemble" service from AssembleEnter, and when that
 * data is missing they return an empty string for the page to test. Calls annotated with
 * JavascriptInterface arrive on a WebView background thread, so logout and showToast post their
 * work to the UI thread. invokeMethod forwards any method name and JSON data to the registered
 * global action, together with the WebView passed to the constructor.
 */
package com.seldalor.dlhm_base.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.seldalor.base_api.base.ISdkGlobalAction;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.http.IHttpProvider;
import com.seldalor.common_utils.HmLogUtils;
import com.seldalor.common_utils.ThreadUtil;
import com.seldalor.dlhm_base.AssembleEnter;
import com.seldalor.dlhm_base.BaseSdkInfo;
import com.seldalor.dlhm_base.utils.GsonCreator;
import com.seldalor.dlhm_base.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CommonJsInterface
 * @Description: 提供js方法的操作类
 */
public class CommonJsInterface {
    public static final String INTERFACE_NAME = "UnionSDK";
    /**
     * Stays null when the no-argument constructor is used, and invokeMethod then forwards null.
     */
    protected WebView mWebview;

    public CommonJsInterface() {
    }

    public CommonJsInterface(WebView webView) {
        mWebview = webView;
    }

    /**
     * @MethodsName getUserInfo
     * @Description 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        String ret;
        HmLogUtils.i("JS 调起 getUserInfo");
        BaseSdkInfo sdkInfo = BaseSdkInfo.getInstance();
        // A page that is not logged in gets "", otherwise the stored user serialized by Gson.
        if (!sdkInfo.isLogin()) {
            HmLogUtils.e("用户未登录");
            ret = "";//用户未登录
        } else {
            ret = GsonCreator.create().toJson(sdkInfo.getSdkUserInfo());
            // 用户信息含 access_token，不写入日志
            HmLogUtils.i("getUserInfo：" + (ret == null ? 0 : ret.length()));
        }
        return ret;
    }

    /**
     * @MethodsName getRoleInfo
     * @Description 获取角色信息
     */
    @JavascriptInterface
    public String getRoleInfo() {
        HmLogUtils.i("JS 调起 getRoleInfo");
        // The role is null before any uploadUserData and after onLogout, and the page then gets
        // "".
        SdkRoleInfo sdkRoleInfo = BaseSdkInfo.getInstance().getSdkRoleInfo();
        String ret = "";
        if (sdkRoleInfo == null) {
            HmLogUtils.e("用户信息为空");
            ret = "";
        } else {
            ret = GsonCreator.create().toJson(sdkRoleInfo);
            HmLogUtils.i("getRoleInfo：" + ret);
        }
        return ret;
    }

    /**
     * @MethodsName getDeviceInfo
     * @Description 获取设备信息
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        HmLogUtils.i("JS 调起 getDeviceInfo");
        String ret = "";
        // Returns "" when no service is registered under "http_assemble"; getPublicParams and
        // getDebugInfo use the same fallback.
        IHttpProvider iHttpProvider = AssembleEnter.share().getSystemServiceName("http_assemble");
        if (iHttpProvider != null) {
            ret = iHttpProvider.getDeviceInfo();
            HmLogUtils.i("getDeviceInfo = " + " " + ret);
        }
        return ret;
    }


    /**
     * @Method: logout
     * @Description: 用户主动注销登录
     */
    @JavascriptInterface
    public void logout(String params) {
        HmLogUtils.i("JS 调起  logout：" + params);
        // Runs logout on the UI thread. A global action must already be registered through
        // registerAssemble, because the result of getGlobalAction is used directly.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ISdkGlobalAction action = BaseSdkInfo.getInstance().getGlobalAction();
                action.logout();
            }
        });
    }

    /**
     * @MethodsName shareGame
     * @Description 分享
     */
    @JavascriptInterface
    public void shareGame() {
        ISdkGlobalAction iSdkGlobalAction = BaseSdkInfo.getInstance().getGlobalAction();
        String shareInfo = "";
        // Sharing happens only when a global action exists and returns non-empty text; otherwise
        // the call just logs.
        if (iSdkGlobalAction != null) {
            shareInfo = iSdkGlobalAction.getShareInfo();
        }
        HmLogUtils.i("JS 调起  shareGame：" + shareInfo);
        if (!TextUtils.isEmpty(shareInfo)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareInfo);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Wraps the plain-text send intent in a chooser, so the user picks the target app. It
            // needs the activity stored by onCreate.
            BaseSdkInfo.getInstance().getContext().startActivity(Intent.createChooser(sendIntent, "游戏分享"));
        }
    }

    /**
     * @MethodsName forceLogout
     * @Description 登出
     */
    @JavascriptInterface
    public void forceLogout() {
        HmLogUtils.i("JS 调起 forceLogout");
        // Reuses logout; its params are only logged, so the empty string changes nothing.
        logout("");
    }

    /**
     * @MethodsName copyText
     * @Description 复制剪贴板
     */
    @JavascriptInterface
    public void copyText(String text) {
        HmLogUtils.i("JS 调起 copyText");
        ClipboardManager cm = (ClipboardManager) BaseSdkInfo.getInstance().getContext().
                getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the text as plain clip data through the stored activity's clipboard service.
        ClipData clipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(clipData);
    }

    /**
     * @Method: jumpToBrowser
     * @Description: 提供外部浏览器通道
     */
    @JavascriptInterface
    public void jumpToBrowser(String url) {
        HmLogUtils.i("JS 调起 jumpToBrowser");
        UiUtil.jumpToBrowser(BaseSdkInfo.getInstance().getContext(), url);
    }

    @JavascriptInterface
    public String getDebugInfo(){
        String ret = "";
        IHttpProvider iHttpProvider = AssembleEnter.share().getSystemServiceName("http_assemble");
        if(iHttpProvider != null){
            ret = iHttpProvider.getDebugInfo();
        }
        HmLogUtils.i("JS 调起 getDebugInfo："+ret);
        return ret;
    }

    /**
     * @MethodsName getAccess_token
     * @Description 获取access_token
     */
    @JavascriptInterface
    public String getAccess_token() {
        HmLogUtils.i("JS 调起 getAccess_token");
        String ret = "";
        BaseSdkInfo sdkInfo = BaseSdkInfo.getInstance();
        if (!sdkInfo.isLogin()) {
            HmLogUtils.e("用户未登录");
            ret = "";//用户未登录
        } else {
            // Returns the raw token only for a logged-in user, gated by the same isLogin check as
            // getUserInfo.
            ret = sdkInfo.getSdkUserInfo().getAccess_token();
        }
        return ret;
    }

    /**
     * @Method: showToast
     * @param msg:
     * @Description: 显示toast
     */
    @JavascriptInterface
    public void showToast(String msg) {
        HmLogUtils.i("JS 调起 showToast："+msg);
        Activity context = BaseSdkInfo.getInstance().getContext();
        // Posts the toast to the activity's UI thread, because JavaScript calls arrive on another
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiUtil.showShortToast(context, msg);
            }
        });
    }


    /**
     * 获取公参
     */
    @JavascriptInterface
    public String getPublicParams() {
        IHttpProvider iHttpProvider = AssembleEnter.share().getSystemServiceName("http_assemble");
        String ret = "";
        if (iHttpProvider != null) {
            ret = iHttpProvider.getPublicInfo();
            HmLogUtils.i("JS 调起 getPublicParams==>" + ret);
        }
        return ret;
    }

    /**
     * 0 -横屏
     * 1- 竖屏
     */
    @JavascriptInterface
    public void setOrientation(int type) {
        HmLogUtils.i("JS 调起 setOrientation："+type);
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        // Maps 0 to landscape and 1 to portrait; any other value returns without changing
        // anything.
        switch (type) {
            case 0:
                orientation =  Configuration.ORIENTATION_LANDSCAPE;
                break;
            case 1:
                orientation = Configuration.ORIENTATION_PORTRAIT;
                break;
            default:
                return;
        }
        Activity activity = BaseSdkInfo.getInstance().getContext();
        Configuration configuration = activity.getResources().getConfiguration();
        int current = configuration.orientation;
        // Skips the request when the screen already matches; for example, type 1 while in portrait
        // does nothing.
        if(current != orientation){
            // Passes the raw type. The framework constants for landscape and portrait requests are
            // 0 and 1, so they match the two accepted values.
            activity.setRequestedOrientation(type);
        }
    }

    /**
     * 0 -横屏
     * 1- 竖屏
     *
     * @return
     */
    @JavascriptInterface
    public int getOrientation() {
        Activity activity = BaseSdkInfo.getInstance().getContext();
        Configuration configuration = activity.getResources().getConfiguration();
        int current = configuration.orientation;
        int ret;
        // Every orientation other than portrait, including undefined, is reported as 0.
        if(current == Configuration.ORIENTATION_PORTRAIT){
            ret = 1;
        }else{
            ret = 0;
        }
        HmLogUtils.i("JS 调起 getOrientation："+ret);
        return ret;
    }

    /**
     * 根据对应的方法名称,调用对应的
     *
     * @param method
     * @param data：json字符串
     */
    @JavascriptInterface
    public void invokeMethod(String method, String data) {
        //接口名称数据
        ISdkGlobalAction iSdkGlobalAction = BaseSdkInfo.getInstance().getGlobalAction();
        // A global action must be registered; the method name and data are forwarded unchanged for
        // it to dispatch.
        iSdkGlobalAction.jsInvokeNativeMethod(mWebview, method, data);
    }

    /**
     * @MethodsName getAddicaionInfo
     * @Description 获取附加信息
     */
    @JavascriptInterface
    public String getAddicaionInfo() {
        HmLogUtils.i("JS 调起 getAddicaionInfo");
        String ret = "";
        if (!BaseSdkInfo.getInstance().isLogin()) {
            HmLogUtils.e("用户未登录");
            ret = "";//用户未登录
        } else {
            // The four fields come from the stored user, so appId is the value onLoginRep stamped
            // in.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", BaseSdkInfo.getInstance().getSdkUserInfo().getAccess_token());
                jsonObject.put("appId", BaseSdkInfo.getInstance().getSdkUserInfo().getUnion_app_id());
                jsonObject.put("userAccount", BaseSdkInfo.getInstance().getSdkUserInfo().getUnion_user_account());
                jsonObject.put("userId", BaseSdkInfo.getInstance().getSdkUserInfo().getUnion_user_id());
                // ret is set only after all four puts succeed, so a JSONException leaves the page
                // with "".
                ret = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * @MethodsName dismiss
     */
    @JavascriptInterface
    public void dismiss() {
        // Only logs; no native state changes.
        HmLogUtils.i("JS 调起 dismiss");
    }
}
