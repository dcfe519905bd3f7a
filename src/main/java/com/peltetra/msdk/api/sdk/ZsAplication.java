/*
 * Application entry point that reads two keys from the multi-config properties, then initializes
 * the exception reporter, ZsReport, CloudGameEvent and VipHelper with the application. The native
 * library msaoaidsec is loaded only when load_oaid_cert equals "1".
 */
package com.peltetra.msdk.api.sdk;

import android.app.Application;

import com.soldano.cloud.CloudGameEvent;
import com.soldano.common.MultiConfigHelper;
import com.soldano.report.ZsReport;
import com.peltetra.means.ZS_tongji_post_serverExcep;
import com.peltetra.msdk.api.vip.VipHelper;
import com.peltetra.utils.LogUtil;

public class ZsAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        String channelType = MultiConfigHelper.getMultiFile(this).getProperty("channel_type", "研发母包");
        LogUtil.d(channelType + " ZsAplication...");
        String isLoadOaidSoLib = MultiConfigHelper.getMultiFile(this).getProperty("load_oaid_cert", "0");
        // The default "0" leaves the library unloaded when the key is absent.
        if (isLoadOaidSoLib.equals("1")) {
            System.loadLibrary("msaoaidsec");
        }
        ZS_tongji_post_serverExcep.getInstance().init(getApplicationContext());
        ZsReport.getInstance().onApplication(getApplicationContext());
        CloudGameEvent.getInstance().onApplication(getApplicationContext());
        VipHelper.getInstance().onApplicationCreate(this);
    }
}
