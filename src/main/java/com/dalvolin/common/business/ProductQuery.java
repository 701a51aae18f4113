package com.dalvolin.common.business;

import androidx.annotation.Nullable;

import com.dalvolin.common.intf.ProductList;

/**
 * A query of the pay server's product list.
 */
public final class ProductQuery {

    private ProductQuery() {
    }

    /** Told on the query's thread with the HTTP code (-1 when the request failed) and the list read. */
    public interface Callback {
        void onProductList(int resultCode, @Nullable ProductList productList);
    }
}
