// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
package com.android.billingclient.api;

/** A store product; the stand-in finds none. */
public class ProductDetails {

    private String productId;

    public String getProductId() {
        return productId;
    }
}
