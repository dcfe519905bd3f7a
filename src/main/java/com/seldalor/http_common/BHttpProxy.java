/*
 * Captures the application context when the app is created and hands it to the DomainInfo
 * singleton, which holds the alternate-domain configuration used by the HTTP layer. It exposes
 * device data, debug data and the common request envelope as JSON strings. Its static helpers read
 * the ad id, sdk type and extra value from the "base_assemble" service, and only the ad id is
 * cached. onApplicationCreate must run before registerAssemble, getDebugInfo or the BHttpUtil
 * envelope builders, because they all read sGlobalContext.
 */
package com.seldalor.http_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.seldalor.base_api.base.IBaseProvider;
import com.seldalor.base_api.base.common.AbsBaseLifeCycle;
import com.seldalor.base_api.http.IHttpProvider;
import com.seldalor.common_device.DeviceInfo;
import com.seldalor.dlhm_base.AssembleEnter;
import com.seldalor.dlhm_base.utils.GsonCreator;
import com.seldalor.http_common.bean.DomainInfo;
import com.seldalor.http_common.utils.ParamsUtils;
import okhttp3.Interceptor;

import java.util.Map;

import org.json.JSONObject;

public class BHttpProxy extends AbsBaseLifeCycle implements IHttpProvider {
    /**
     * Stays empty until the base service returns a non-empty ad id, so getAdId asks the service
     * again on every call until then.
     */
    private static String sAdId = "";
    public static Context sGlobalContext;

    @Override
    public void onApplicationCreate(Application application) {
        super.onApplicationCreate(application);
        // Static so BHttpUtil's envelope builders can reach the application context without being
        // passed one.
        sGlobalContext = application;
        DomainInfo.getInstance().init(sGlobalContext);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    public static void registerAssemble(JSONObject domainJson, JSONObject networkJson) {
        // Passes the stored context, which is still null if this runs before onApplicationCreate.
        DomainInfo.getInstance().setDomainJson(sGlobalContext, domainJson, networkJson);
    }

    public static void initHttpUtil(Interceptor interceptor){
        BHttpUtil.initHttpUtil(interceptor);
    }

    @Override
    public String getDeviceInfo() {
        return GsonCreator.create().toJson(DeviceInfo.getInstance().getCommonDeviceData());
    }

    @Override
    public String getDebugInfo() {
        return GsonCreator.create().toJson(ParamsUtils.getDebugInfo(sGlobalContext));
    }

    @Override
    public String getPublicInfo() {
        // Null params means the envelope has no "verify" entry; role data is included and signed
        // with the member rules and the default key.
        Map<String, Object> map = BHttpUtil.appendParams(null, true,true);
        return GsonCreator.create().toJson(map);
    }

    /**
     * 获取adId，为空时从base服务读取并缓存
     */
    public static String getAdId() {
        // Once a non-empty id is cached, the service is never asked again for the life of the
        // process.
        if (!TextUtils.isEmpty(sAdId)) {
            return sAdId;
        } else {
            IBaseProvider provider = AssembleEnter.share().getSystemServiceName("base_assemble");
            sAdId = provider.getGlobalAction().getAdId();
            return sAdId;
        }
    }

    public static String getSdkType() {
        // Not cached: each call looks up the service again, and BHttpUtil calls this for every
        // enveloped request.
        IBaseProvider provider = AssembleEnter.share().getSystemServiceName("base_assemble");
        return provider.getGlobalAction().getSdkType();
    }

    public static String getExtra() {
        IBaseProvider provider = AssembleEnter.share().getSystemServiceName("base_assemble");
        return provider.getGlobalAction().getParamExtra();

    }
}
