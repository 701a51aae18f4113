/*
 * Process-wide singleton holding a copy of the last coupon list, looked up by coupon id.
 */
package cn.valnetia.gamemaster.ui.exchange;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.AppCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange center's last coupon list, for the coupon's description page.
 */
class CouponCache {

    private static final CouponCache INSTANCE = new CouponCache();

    @NonNull
    private volatile List<AppCoupon> coupons = new ArrayList<>();

    static CouponCache getInstance() {
        return INSTANCE;
    }

    void setCoupons(@NonNull List<AppCoupon> coupons) {
        // Copied, so the caller's later changes do not reach the cache.
        this.coupons = new ArrayList<>(coupons);
    }

    @Nullable
    AppCoupon getCoupon(@Nullable String couponId) {
        for (AppCoupon coupon : coupons) {
            // Coupons with a null id never match, and a null couponId finds nothing. The first
            // match in list order wins.
            if (coupon.getCouponId() != null && coupon.getCouponId().equals(couponId)) {
                return coupon;
            }
        }
        return null;
    }
}
