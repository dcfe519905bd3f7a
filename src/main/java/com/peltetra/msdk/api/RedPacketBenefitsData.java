/*
 * One eagerly created instance holds the red-packet entrance flag, which is false until
 * setIsEntranceOpen is called; volatile makes a write from any thread visible to the others.
 */
package com.peltetra.msdk.api;

/**
 * 红包福利活动状态
 */
public class RedPacketBenefitsData {
    private static final RedPacketBenefitsData instance = new RedPacketBenefitsData();
    private volatile boolean isEntranceOpen = false;

    public static RedPacketBenefitsData getInstance() {
        return instance;
    }

    public void setIsEntranceOpen(boolean isEntranceOpen) {
        this.isEntranceOpen = isEntranceOpen;
    }
}
