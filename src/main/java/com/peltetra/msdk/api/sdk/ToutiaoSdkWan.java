/*
 * Subclass of _ZSwan that adds nothing: the constructor and the zhuxiao override only forward to
 * the parent.
 */
package com.peltetra.msdk.api.sdk;

import android.content.Context;

import com.peltetra.msdk.api.listener.TgPlatFormListener;

public class ToutiaoSdkWan extends _ZSwan {

    public ToutiaoSdkWan(Context context, TgPlatFormListener platListener) {
        super(context, platListener);
    }

    @Override
    public void zhuxiao(Context context) {
        super.zhuxiao(context);
    }
}
