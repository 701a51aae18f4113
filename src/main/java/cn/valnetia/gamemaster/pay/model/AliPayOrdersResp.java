package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * The order-creation reply for an Alipay order: the signed order string that Alipay's PayTask takes.
 */
public class AliPayOrdersResp extends PayOrdersResp {

    private String orderInfo;

    @Nullable
    public static AliPayOrdersResp deSerialer(String jsonStr) {
        return GsonUtils.parseJson(jsonStr, AliPayOrdersResp.class);
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
