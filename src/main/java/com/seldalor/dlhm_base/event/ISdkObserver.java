/*
 * One-method observer that is handed an SdkEventMessage through update.
 */
package com.seldalor.dlhm_base.event;

public interface ISdkObserver {
    void update(SdkEventMessage message);
}
