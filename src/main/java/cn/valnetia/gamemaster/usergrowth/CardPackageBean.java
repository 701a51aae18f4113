/*
 * Carries the result of a coupon-count request. Gson binds the resultCode, errorInfo and
 * availableCouponCount JSON keys to final fields through the serialized names, fromJson passes the
 * text to GsonUtils.parseJson, and the getters only read those values back.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

/**
 * <p>卡券信息实体类</p>
 **/
public class CardPackageBean {

    @SerializedName("resultCode")
    private final int resultCode;

    @SerializedName("errorInfo")
    private final String errorInfo;

    @SerializedName("availableCouponCount")
    private final int availableCouponCount;

    public CardPackageBean(int resultCode, String errorInfo, int availableCouponCount) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.availableCouponCount = availableCouponCount;
    }

    /**
     * Marked nullable, so callers check the result before reading any getter.
     */
    @Nullable
    public static CardPackageBean fromJson(String json) {
        return GsonUtils.parseJson(json, CardPackageBean.class);
    }

    public int getAvailableCouponCount() {
        return availableCouponCount;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "CardPackageBean{" +
                "resultCode='" + resultCode + '\'' +
                ", errorInfo=" + errorInfo +
                ", availableCouponCount='" + availableCouponCount + '\'' +
                '}';
    }
}
