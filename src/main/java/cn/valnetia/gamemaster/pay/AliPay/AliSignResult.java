/*
 * Holds the JSON reply to a password-free sign request. Gson maps the redirectUrl, errorCode,
 * subCode and subMsg keys onto final fields, and fromJson leaves the parsing to GsonUtils.
 * AliSignHandler reads only redirectUrl and logs the whole object through toString.
 */
package cn.valnetia.gamemaster.pay.AliPay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 免密签约请求结果
 */
public class AliSignResult {

    @SerializedName("redirectUrl")
    private final String redirectUrl;

    @SerializedName("errorCode")
    private final String errorCode;

    @SerializedName("subCode")
    private final String subCode;

    @SerializedName("subMsg")
    private final String subMsg;


    public AliSignResult(String redirectUrl, String errorCode, String subCode, String subMsg) {
        this.redirectUrl = redirectUrl;
        this.errorCode = errorCode;
        this.subCode = subCode;
        this.subMsg = subMsg;
    }

    /**
     * Marked nullable, so callers must handle a null result, as openSignUrl does.
     */
    @Nullable
    public static AliSignResult fromJson(String strJson) {
        return GsonUtils.parseJson(strJson, AliSignResult.class);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getSubCode() {
        return subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    @NonNull
    @Override
    public String toString() {
        // Feeds the debug log in openSignUrl. The label reads AliSignBean, and errorCode is
        // printed without the quotes that the other fields get.
        return "AliSignBean{" +
                "redirectUrl='" + redirectUrl + '\'' +
                ", errorCode=" + errorCode +
                ", subCode='" + subCode + '\'' +
                ", subMsg='" + subMsg + '\'' +
                '}';
    }
}
