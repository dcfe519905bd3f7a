/*
 * Immutable pair of an event name and an Object payload, which may be null.
 */
package com.seldalor.dlhm_base.event;

/**
 * SdkObserverManager 分发的事件：名称和数据
 */
public class SdkEventMessage {
    private final String eventName;
    private final Object data;

    public SdkEventMessage(String eventName, Object data) {
        this.eventName = eventName;
        this.data = data;
    }
}
