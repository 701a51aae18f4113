package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * The order-creation reply read only for its order id (free trial, Google Play orders).
 */
public class OrdersResp extends PayOrdersResp {

    @Nullable
    public static OrdersResp deSerialer(String jsonStr) {
        return GsonUtils.parseJson(jsonStr, OrdersResp.class);
    }

    public String getOrderId() {
        return orderId;
    }
}
