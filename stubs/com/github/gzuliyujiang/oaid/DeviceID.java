// Stands in for the Android_CN_OAID library: answers an id derived from the device (ANDROID_ID and package name).
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        getter.onOAIDGetComplete(UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes()).toString());
    }
}
