package com.peltetra.testing;

import com.peltetra.msdk.api.sdk.ZsAplication;
import com.seldalor.vipserver.VipServer;
import com.soldano.common.MultiConfigHelper;

import java.io.IOException;

/** The SDK's Application, with the VIP server setting pointed at a VIP stand-in on this machine before it starts. */
public class TestApplication extends ZsAplication {
    /** the VIP stand-in of this start; the test base stops it after each test */
    public static VipServer vip;

    @Override
    public void onCreate() {
        try {
            vip = VipServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MultiConfigHelper.getMultiFile(this).setProperty("urlv", vip.baseUrl());
        super.onCreate();
    }
}
