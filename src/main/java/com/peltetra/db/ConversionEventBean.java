/*
 * Plain holder for one row of conversion_event; ConversionEventDao copies its uid, event and time
 * fields into columns of the same names.
 */
package com.peltetra.db;

/**
 * 转化事件（表 conversion_event），time 为秒级时间戳
 */
public class ConversionEventBean {

    private String uid;
    private int event;
    /**
     * Kept as a string to match the TEXT column.
     */
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
