/*
 * Guards two package-info lookups against a null context before delegating to XmlUtil and
 * ChannelUtils.
 */
package com.seldalor.common_utils;

import android.content.Context;

public class SdkUtils {
    /**
     * manifest meta-data DL_APPID；context 为空时 null
     */
    public static String getAppId(Context context) {
        return context == null ? null : XmlUtil.getXmlTagWithKey(context, "DL_APPID");
    }

    /**
     * 包内写入的渠道（ChannelUtils）；context 为空时空串
     */
    public static String getWMChannel(Context context) {
        return context == null ? "" : ChannelUtils.getChannal(context);
    }
}
