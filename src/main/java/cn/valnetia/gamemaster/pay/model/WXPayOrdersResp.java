/*
 * Holds the WeChat Pay fields of an order-creation reply, which Gson parses through deSerialize
 * and plain getters return.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * The order-creation reply for a WeChat Pay order: the PayReq fields the server signed.
 */
public class WXPayOrdersResp extends PayOrdersResp {

    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    @Nullable
    public static WXPayOrdersResp deSerialize(String jsonStr) {
        return GsonUtils.parseJson(jsonStr, WXPayOrdersResp.class);
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
