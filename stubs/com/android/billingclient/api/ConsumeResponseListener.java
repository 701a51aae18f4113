// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
