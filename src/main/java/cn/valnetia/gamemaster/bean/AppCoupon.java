/*
 * Immutable coupon record holding type and state codes, counts, display text, the points cost,
 * exchange and use time ranges, and client parameters. The constructor sets every field once, and
 * getters return them as stored. isInVisible is the only value computed from the fields.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.List;

/**
 * APP 优惠券
 */
public class AppCoupon {

    /** 优惠券类型：流量券 */
    public static final int STREAM_COUPON = 0;

    /** 优惠券类型：邮票券 */
    public static final int STAMPS_COUPON = 1;

    /** 优惠券类型：加速券 */
    public static final int ACCEL_COUPON = 2;

    /** 优惠券类型：组合券 */
    public static final int COMBO_COUPON = 3;

    /** 优惠券类型：金币券 */
    public static final int COIN_COUPON = 4;

    /** 优惠券类型：下载包券 */
    public static final int DOWNLOAD_COUPON = 7;

    /** 优惠券状态：不可见 */
    private static final int COUPON_STATE_INVISIBLE = 4;

    /**
     * Kept only in source and declares no members, so it adds nothing at run time and does not
     * limit the values a parameter takes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface CouponType {
    }

    // 券类型
    private final int productType;
    @NonNull
    private final String couponId;
    private final int couponType;
    /**
     * State 4 is the only value this class interprets, as "invisible"; see isInVisible.
     */
    private final int couponStat; // 券状态, 4:不可见
    private final int couponNum;
    @NonNull
    private final String couponName;
    @NonNull
    private final String couponVendor;
    @NonNull
    private final String couponDescription;
    @Nullable
    private final String gameName;
    @Nullable
    private final String howToUse;
    // 券需要的积分
    private final int needPoints;
    @NonNull
    private final String couponIconUrl;
    @Nullable
    private final TimeRange exchangeTime;
    @Nullable
    private final TimeRange useTime;
    private final int remainderPercent;
    /**
     * The map is stored and returned as passed, so changes made through the getter are visible to
     * every holder of this coupon.
     */
    @Nullable
    private final HashMap<String, String> appClientParas;
    /**
     * Unlike most other fields this one carries no nullness annotation, and the constructor
     * accepts null.
     */
    private final List<Integer> expiredStatus;

    /**
     * Fields marked NonNull are assigned from unannotated parameters without any check, so the
     * caller must keep them non-null.
     */
    public AppCoupon(int productType,
                     String couponId,
                     int couponType,
                     int couponStat,
                     int couponNum,
                     String couponName,
                     String couponVendor,
                     String couponDescription,
                     String gameName,
                     String howToUse,
                     int needPoints,
                     String couponIconUrl,
                     TimeRange exchangeTime,
                     TimeRange useTime,
                     int remainderPercent,
                     HashMap<String, String> appClientParas,
                     List<Integer> expiredStatus) {
        this.productType = productType;
        this.couponId = couponId;
        this.couponType = couponType;
        this.couponStat = couponStat;
        this.couponNum = couponNum;
        this.couponName = couponName;
        this.couponVendor = couponVendor;
        this.couponDescription = couponDescription;
        this.gameName = gameName;
        this.howToUse = howToUse;
        this.needPoints = needPoints;
        this.couponIconUrl = couponIconUrl;
        this.exchangeTime = exchangeTime;
        this.useTime = useTime;
        this.remainderPercent = remainderPercent;
        this.appClientParas = appClientParas;
        this.expiredStatus = expiredStatus;
    }

    @Nullable
    public HashMap<String, String> getAppClientParas() {
        return appClientParas;
    }

    @NonNull
    public String getCouponDescription() {
        return couponDescription;
    }

    @NonNull
    public String getCouponIconUrl() {
        return couponIconUrl;
    }

    @NonNull
    public String getCouponId() {
        return couponId;
    }

    @NonNull
    public String getCouponName() {
        return couponName;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public int getCouponStat() {
        return couponStat;
    }

    public int getCouponType() {
        return couponType;
    }

    @NonNull
    public String getCouponVendor() {
        return couponVendor;
    }

    @Nullable
    public TimeRange getExchangeTime() {
        return exchangeTime;
    }

    public List<Integer> getExpiredStatus() {
        return expiredStatus;
    }

    @Nullable
    public String getGameName() {
        return gameName;
    }

    @Nullable
    public String getHowToUse() {
        return howToUse;
    }

    public int getNeedPoints() {
        return needPoints;
    }

    public int getProductType() {
        return productType;
    }

    public int getRemainderPercent() {
        return remainderPercent;
    }

    @Nullable
    public TimeRange getUseTime() {
        return useTime;
    }

    /**
     * True only when couponStat equals 4. For example, a state of 1 gives false.
     */
    public boolean isInVisible() {
        return couponStat == COUPON_STATE_INVISIBLE;
    }

}
