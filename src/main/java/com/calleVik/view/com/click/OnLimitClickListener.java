/*
 * Drops repeat clicks: onClick passes a click on to onLimitClick only when at least
 * MIN_CLICK_INTERVAL ms have passed since the last click it passed on.
 */
package com.calleVik.view.com.click;

import android.view.View;

/**
 * 防重复点击：距上次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被忽略。
 */
public abstract class OnLimitClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000L;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignored clicks do not move lastClickTime, so taps at 0, 600 and 1100 ms let through the
        // first and the third.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onLimitClick(v);
        }
    }

    public abstract void onLimitClick(View v);
}
