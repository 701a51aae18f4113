/*
 * Immutable holder that packs a product together with the payment type, cancel state and optional
 * partner, order and order response data into one object. Only the product is required to be
 * non-null.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RepayDataBean {

    @NonNull
    private final ProductDetail product;
    private final boolean isCancel;
    private final int payType;
    private final String partnerId;
    private final String orderId;
    private final PayOrdersResp payOrdersResp;

    /**
     * All values are fixed at construction; there are no setters.
     */
    public RepayDataBean(@NonNull ProductDetail product, boolean isCancel, int payType,
                         @Nullable String partnerId, @Nullable String orderId, @Nullable PayOrdersResp payOrdersResp) {
        this.product = product;
        this.isCancel = isCancel;
        this.payType = payType;
        this.partnerId = partnerId;
        this.orderId = orderId;
        this.payOrdersResp = payOrdersResp;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @Nullable
    public String getPartnerId() {
        return partnerId;
    }

    @Nullable
    public PayOrdersResp getPayOrdersResp() {
        return payOrdersResp;
    }

    public int getPayType() {
        return payType;
    }

    @NonNull
    public ProductDetail getProduct() {
        return product;
    }

    public boolean isCancel() {
        return isCancel;
    }
}
