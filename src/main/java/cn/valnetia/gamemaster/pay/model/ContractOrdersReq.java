/*
 * Holds one order ID and serializes it with Gson, producing JSON whose single key is orderId.
 */
package cn.valnetia.gamemaster.pay.model;

import com.google.gson.Gson;

public class ContractOrdersReq {
    private final String orderId;

    public ContractOrdersReq(String orderId) {
        this.orderId = orderId;
    }

    public String serialer() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
