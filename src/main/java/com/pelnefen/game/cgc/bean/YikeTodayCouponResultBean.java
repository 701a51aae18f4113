/*
 * Groups a week's coupon count with today's coupon list and a list of wallet pools, as plain
 * Serializable properties.
 */
package com.pelnefen.game.cgc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's challenge coupons of a game: this week's count, today's coupons, and the prize pools.
 */
public class YikeTodayCouponResultBean implements Serializable {

    /**
     * A primitive int, so it reads 0 when never set. It is not derived from todayCoupons.
     */
    private int weekCouponNum;
    /**
     * Both lists are stored by reference as given and are null until set.
     */
    private List<YikeTodayCoupon> todayCoupons;
    private List<YikeWalletPool> pools;

    public int getWeekCouponNum() {
        return weekCouponNum;
    }

    public void setWeekCouponNum(int weekCouponNum) {
        this.weekCouponNum = weekCouponNum;
    }

    public List<YikeTodayCoupon> getTodayCoupons() {
        return todayCoupons;
    }

    public void setTodayCoupons(List<YikeTodayCoupon> todayCoupons) {
        this.todayCoupons = todayCoupons;
    }

    public List<YikeWalletPool> getPools() {
        return pools;
    }

    public void setPools(List<YikeWalletPool> pools) {
        this.pools = pools;
    }
}
