/*
 * Immutable pair of an image URL and a jump URL for one recommended game; getGameUrl returns the
 * jump URL.
 */
package com.peltetra.msdk.api;

/**
 * 推荐H5游戏：图片和跳转地址
 */
public class MarketGameBean {
    private String imgUrl;
    private String jumpUrl;

    public MarketGameBean(String imgUrl, String jumpUrl) {
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getGameUrl() {
        return jumpUrl;
    }

    @Override
    public String toString() {
        return "MarketGameBean{imgUrl=" + imgUrl + ", jumpUrl=" + jumpUrl + "}";
    }
}
