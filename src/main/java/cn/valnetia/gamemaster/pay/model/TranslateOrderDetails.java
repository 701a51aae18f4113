/*
 * Wraps the order list of a translate order response, which Gson parses in one call; the list is
 * returned as is, without filtering.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

public class TranslateOrderDetails {

    private final List<TranslateOrderDetailImpl> orders;
    public TranslateOrderDetails(List<TranslateOrderDetailImpl> data) {
        super();
        this.orders = data;
    }

    @Nullable
    public static TranslateOrderDetails deSerialize(String body) {
        // Returns null on parse failure; the orders list may itself be null if the JSON has none.
        return GsonUtils.parseJson(body, TranslateOrderDetails.class);
    }

    public List<TranslateOrderDetailImpl> getOrderList() {
        return orders;
    }


}
