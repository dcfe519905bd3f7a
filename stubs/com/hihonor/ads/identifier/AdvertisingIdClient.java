// Stands in for Honor ads-identifier: answers an id derived from the device (ANDROID_ID and package name).
package com.hihonor.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        Info info = new Info();
        info.id = UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString();
        return info;
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
