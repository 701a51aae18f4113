package com.pelnefen.game.cgc.bean;

import java.io.Serializable;

/**
 * One of today's challenge coupons: its id, size, and whether it is recent and got by watching a video.
 */
public class YikeTodayCoupon implements Serializable {

    private String couponId;
    private int couponSize;
    private boolean recently;
    private boolean video;

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public int getCouponSize() {
        return couponSize;
    }

    public void setCouponSize(int couponSize) {
        this.couponSize = couponSize;
    }

    public boolean isRecently() {
        return recently;
    }

    public void setRecently(boolean recently) {
        this.recently = recently;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
