package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * A page of VIP orders ({"orders": [...]}). deSerialer returns null when Gson yields nothing, and
 * the list may be null when the JSON lacks it.
 */
public class OrderDetails {

    private List<OrderDetailImpl> orders;

    @Nullable
    public static OrderDetails deSerialer(String body) {
        return GsonUtils.parseJson(body, OrderDetails.class);
    }

    public List<OrderDetailImpl> getOrderList() {
        return orders;
    }
}
