/*
 * Plain holder for one payment record with order, goods, quantity, pay-type and amount fields; the
 * shown code only stores and returns them.
 */
package com.peltetra.db;

/**
 * 待渠道上报的支付记录（表 jrtt_pay），createTime 为毫秒时间戳
 */
public class JrttPayBean {

    /**
     * orderId and order are separate fields, each with its own getter and setter.
     */
    private String orderId;
    private String goodDes;
    private String goodName;
    private String goodId;
    private int goodNum;
    private String payType;
    private String order;
    /**
     * The amount is an int, so whole units only.
     */
    private int momey;
    /**
     * Set when the object is built, so a bean that never calls setCreateTime carries its
     * construction time in milliseconds; setCreateTime overwrites it.
     */
    private long createTime = System.currentTimeMillis();

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodDes() {
        return goodDes;
    }

    public void setGoodDes(String goodDes) {
        this.goodDes = goodDes;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getMomey() {
        return momey;
    }

    public void setMomey(int momey) {
        this.momey = momey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
