// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
// Connecting ends with BILLING_UNAVAILABLE; no product is found and nothing is ever purchased.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int SERVICE_DISCONNECTED = -1;
    }

    private static final BillingResult UNAVAILABLE =
            new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play is not installed");

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back at once on the caller's thread with BILLING_UNAVAILABLE, where the real client
     * binds to the Play service and answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(UNAVAILABLE);
    }

    public boolean isReady() {
        return false;
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(UNAVAILABLE, Collections.emptyList());
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(UNAVAILABLE, Collections.emptyList());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return UNAVAILABLE;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(UNAVAILABLE, params.purchaseToken);
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener is dropped, so no purchase update ever arrives.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
