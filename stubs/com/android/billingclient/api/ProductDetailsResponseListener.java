// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
