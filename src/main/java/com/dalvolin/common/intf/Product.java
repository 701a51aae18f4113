package com.dalvolin.common.intf;

import androidx.annotation.Nullable;

/**
 * A product of the pay server's list: its id and its flag (the card kind, 3 for the trial card).
 */
public class Product {

    @Nullable
    private final String productId;
    private final int flag;

    public Product(@Nullable String productId, int flag) {
        this.productId = productId;
        this.flag = flag;
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    public int getFlag() {
        return flag;
    }
}
