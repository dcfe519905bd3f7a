/*
 * Enum singleton that writes one conversion-event row per call through ConversionEventDao, stamped
 * with the current time.
 */
package com.peltetra.msdk.api;

import android.content.Context;

import com.peltetra.db.ConversionEventBean;
import com.peltetra.db.ConversionEventDao;
import com.peltetra.utils.LogUtil;

/**
 * 转化率统计：记录登录页上的转化事件（1002展示、1003注册、1004账号登录、1005手机号）
 */
public enum ConversionMonitor {
    INSTANCE;

    public void recordEvent(Context context, String uid, int event) {
        LogUtil.d("记录转化事件：" + event);
        ConversionEventBean bean = new ConversionEventBean();
        bean.setUid(uid);
        bean.setEvent(event);
        // The time is stored as whole seconds in text; for example, 12345678 ms becomes "12345".
        bean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        new ConversionEventDao(context).insertEventData(bean);
    }
}
