// Stands in for ByteDance's BDConvert conversion SDK: keeps the context, sends nothing.
package com.bytedance.ads.convert;

import android.content.Context;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();
    private Context context;

    public static BDConvert getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
