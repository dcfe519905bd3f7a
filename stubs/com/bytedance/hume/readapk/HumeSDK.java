// Stands in for ByteDance's Hume channel reader: this package carries no Hume channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return null;
    }

    public static String getVersion() {
        return "stub";
    }
}
