/*
 * Holds the server's info id as parsed by Gson, plus a uid and a start time that the caller sets
 * before storing the object; info is null when the answer lacks it.
 */
package com.soldano.entity;

/**
 * VIP 悬浮信息（接口返回经 Gson 解析，连同 uid 与开始时间存入 SP "vip_float_entity"）
 */
public class VipFloatEntity {
    private InfoDTO info;
    private String uid;
    private long startTime;

    public InfoDTO getInfo() {
        return info;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public static class InfoDTO {
        private String id;

        public String getId() {
            return id;
        }
    }
}
