// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
