package com.peltetra.testing;

import com.peltetra.msdk.api.sdk.ZsAplication;
import com.soldano.common.MultiConfigHelper;

/** The SDK's Application, with the VIP server setting pointed at this machine before it starts. */
public class TestApplication extends ZsAplication {
    @Override
    public void onCreate() {
        MultiConfigHelper.getMultiFile(this).setProperty("urlv", "http://127.0.0.1:9");
        super.onCreate();
    }
}
