/*
 * Supplies the delay between ban checks through one eagerly created shared instance; whatever
 * roleLevel is passed, the answer is 600000 ms.
 */
package com.peltetra.msdk.api;

/**
 * 封禁轮询的间隔
 */
public class BanOffDetection {
    private static final long DEFAULT_DELAY_MILLIS = 600000L;
    private static final BanOffDetection instance = new BanOffDetection();

    public static BanOffDetection getInstance() {
        return instance;
    }

    // 代码中没有按等级分档的数值，所有等级都按默认10分钟轮询
    public long getDelayMillis(int roleLevel) {
        return DEFAULT_DELAY_MILLIS;
    }
}
