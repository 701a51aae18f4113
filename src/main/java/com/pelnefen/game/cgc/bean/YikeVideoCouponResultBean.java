package com.pelnefen.game.cgc.bean;

/** The coupons after an extra coupon was got by watching a video (the same shape as today's coupons). */
public class YikeVideoCouponResultBean extends YikeTodayCouponResultBean {
}
