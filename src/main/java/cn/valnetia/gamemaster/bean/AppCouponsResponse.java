/*
 * Holds the coupon list reply, made up of a result code, error text and the coupons, which are
 * either built directly or parsed from JSON.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * 卡券请求结果
 */
public class AppCouponsResponse {
    private final int resultCode;
    private final String errorInfo;
    private final List<AppCoupon> couponList;

    public AppCouponsResponse(int resultCode, String errorInfo, List<AppCoupon> couponList) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.couponList = couponList;
    }

    @Nullable
    public static AppCouponsResponse deSerialize(String s) {
        // Gson fills the final fields by reflection without running the constructor. The Nullable
        // mark means callers must handle a null result.
        return GsonUtils.parseJson(s, AppCouponsResponse.class);
    }

    public List<AppCoupon> getCouponList() {
        return this.couponList;
    }

    public String getErrorInfo() {
        return this.errorInfo;
    }

    public int getResultCode() {
        return this.resultCode;
    }
}
