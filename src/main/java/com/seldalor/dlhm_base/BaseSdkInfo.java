/*
 * Holds one shared instance that stores the logged-in user, the chosen role, the main activity,
 * the app id and the registered global action, and other SDK parts read them through getInstance.
 * onApplicationCreate reads the app id first. onCreate then records the activity and hands this
 * object to the device module. onLoginRep stamps that app id onto the incoming user and stores it,
 * so it must run after onApplicationCreate or the user carries a null app id. uploadUserData
 * rebuilds the role from JSON, and onLogout clears the user and the role.
 */
package com.seldalor.dlhm_base;

import android.app.Activity;
import android.app.Application;

import com.seldalor.base_api.base.IBaseProvider;
import com.seldalor.base_api.base.ISdkGlobalAction;
import com.seldalor.base_api.base.common.AbsBaseLifeCycle;
import com.seldalor.base_api.bean.SdkRoleInfo;
import com.seldalor.base_api.bean.SdkUserInfo;
import com.seldalor.base_api.device.IDeviceNeed;
import com.seldalor.base_api.device.IDeviceProvider;
import com.seldalor.common_utils.XmlUtil;
import com.seldalor.dlhm_base.interfaces.ISdkInterface;

import org.json.JSONObject;

public class BaseSdkInfo extends AbsBaseLifeCycle implements ISdkInterface, IBaseProvider, IDeviceNeed {
    private static final String UNION_APP_ID = "DL_APPID";
    private static final String UNION_APP_SIGN = "DL_APP_SIGN";
    //用户信息
    private SdkUserInfo mSdkUserInfo;
    //用户选择的角色信息
    private SdkRoleInfo mSdkRoleInfo;
    //当前运行时上下文
    private Activity mMainActivity;
    /**
     * Created eagerly when the class loads, so getInstance never returns null. The private
     * constructor keeps this the only instance.
     */
    private static BaseSdkInfo sInstance = new BaseSdkInfo();

    private String mAppId;
    private String mAppkey;

    private ISdkGlobalAction mSdkGlobalAction;

    private BaseSdkInfo() {

    }

    public static BaseSdkInfo getInstance() {
        return sInstance;
    }


    /**
     * Each append or register method only replaces its field and returns the shared instance, so
     * calls can be chained.
     */
    @Override
    public ISdkInterface appendUserInfo(SdkUserInfo sdkUserInfo) {
        this.mSdkUserInfo = sdkUserInfo;
        return sInstance;
    }

    @Override
    public ISdkInterface appendRoleInfo(SdkRoleInfo sdkRoleInfo) {
        this.mSdkRoleInfo = sdkRoleInfo;
        return sInstance;
    }

    @Override
    public ISdkInterface registerAssemble(ISdkGlobalAction sdkGlobalAction) {
        this.mSdkGlobalAction = sdkGlobalAction;
        return sInstance;
    }

    @Override
    public boolean isLogin() {
        // Login state is only whether a user object is stored: it becomes true on onLoginRep or
        // appendUserInfo and false after onLogout.
        return mSdkUserInfo != null;
    }

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);

        // Reads the value stored under the DL_APPID key; getAppId and onLoginRep both use it.
        mAppId = XmlUtil.getXmlTagWithKey(application, UNION_APP_ID);

    }

    @Override
    public void onCreate(Activity activity) {
        this.mMainActivity = activity;

        //获取,并设置设备信息提供者
        IDeviceProvider iDeviceProvider = AssembleEnter.share().getSystemServiceName("device_assemble");
        // Registers this object as the IDeviceNeed source, so the device service looked up as
        // "device_assemble" can query it.
        iDeviceProvider.registerDeviceProvider(this);
    }

    @Override
    public void uploadUserData(JSONObject userInfo) {
        super.uploadUserData(userInfo);
        // Builds the role from the uploaded JSON, so getSdkRoleInfo and the JS getRoleInfo return
        // the latest upload.
        mSdkRoleInfo = SdkRoleInfo.build(userInfo);
        appendRoleInfo(mSdkRoleInfo);
    }

    @Override
    public void onLogout() {
        mSdkRoleInfo = null;
        mSdkUserInfo = null;
    }

    /**
     * Copies mAppId into the user before storing it, so later readers such as getAddicaionInfo see
     * the app id inside the user object.
     */
    @Override
    public void onLoginRep(SdkUserInfo sdkUserInfo) {
        //在这里添加appid
        sdkUserInfo.setUnion_app_id(mAppId);
        appendUserInfo(sdkUserInfo);
    }

    public SdkRoleInfo getSdkRoleInfo() {
        return mSdkRoleInfo;
    }

    public SdkUserInfo getSdkUserInfo() {
        return mSdkUserInfo;
    }

    public Activity getContext() {
        return mMainActivity;
    }

    @Override
    public ISdkGlobalAction getGlobalAction() {
        return mSdkGlobalAction;
    }

    @Override
    public String getSdkVersion() {
        // Returns an empty string rather than null while no global action is registered;
        // getVirtualCode follows the same rule.
        return (mSdkGlobalAction != null) ? mSdkGlobalAction.getSdkVersion() : "";
    }

    @Override
    public String getVirtualCode() {
            return (mSdkGlobalAction != null) ? mSdkGlobalAction.getVirtualCode() : "";
    }

    public String getAppId(){
        return mAppId;
    }
}
