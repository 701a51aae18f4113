/*
 * Base order response holding only a public, mutable orderId; the no-argument constructor leaves
 * it null for later assignment.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;

public class PayOrdersResp {
    public String orderId;

    public PayOrdersResp() {
    }

    public PayOrdersResp(String orderId) {
        this.orderId = orderId;
    }

    @Override
    @NonNull
    public String toString() {
        return "PayOrdersResp{" +
                "orderId='" + orderId + '\'' +
                '}';
    }
}
