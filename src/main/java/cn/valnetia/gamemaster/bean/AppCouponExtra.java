/*
 * Derives immutable display options from an AppCoupon: whether its exchange window contains the
 * current time, plus a target URL and a full-screen flag read from the coupon's client parameter
 * map.
 */
package cn.valnetia.gamemaster.bean;

import android.support.annotation.NonNull;

import java.util.HashMap;

public class AppCouponExtra {

    public static final String KEY_URL = "targetUrl";

    public static final String KEY_OPEN_H5_FULL_SCREEN = "openH5FullScreen";

    private final boolean duringPromotion;

    private final String targetUrl;

    private final boolean openH5FullScreen;

    public AppCouponExtra(boolean duringPromotion, String targetUrl, boolean openH5FullScreen) {
        this.duringPromotion = duringPromotion;
        this.targetUrl = targetUrl;
        this.openH5FullScreen = openH5FullScreen;
    }

    public boolean isDuringPromotion() {
        return duringPromotion;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public boolean isOpenH5FullScreen() {
        return openH5FullScreen;
    }

    public static AppCouponExtra createAppCouponExtra(@NonNull AppCoupon coupon) {
        boolean duringPromotion = duringPromotion(coupon);
        HashMap<String, String> map = coupon.getAppClientParas();
        // With no map the URL is an empty string, but with a map that lacks the key it is null.
        String targetUrl = map == null ? "" : map.get(KEY_URL);
        // Only the exact string "true" enables full screen; a missing map, a missing key or "TRUE"
        // all give false.
        boolean openH5FullScreen = map != null && "true".equals(map.get(KEY_OPEN_H5_FULL_SCREEN));
        return new AppCouponExtra(duringPromotion, targetUrl, openH5FullScreen);
    }

    private static boolean duringPromotion(@NonNull AppCoupon coupon) {
        TimeRange exchangeTime = coupon.getExchangeTime();
        if (exchangeTime == null) {
            //如果上架的优惠券没有兑换时间，则不判断是否是活动期间，默认永远不在活动期间
            return false;
        }
        long from = exchangeTime.getFrom();
        long to = exchangeTime.getTo();
        long currentTime = System.currentTimeMillis();

        // Both ends are inclusive: with from 1000 and to 2000, a current time of 2000 gives true
        // and 2001 gives false.
        return from <= currentTime && currentTime <= to;
    }
}
