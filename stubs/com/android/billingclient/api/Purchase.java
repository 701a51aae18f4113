// Stand-in for Google Play Billing (not served): answers as a phone without Google Play, billing is unavailable.
package com.android.billingclient.api;

import java.util.List;

/** A store purchase; the stand-in never makes one. */
public class Purchase {

    private int purchaseState;
    private boolean acknowledged;
    private String purchaseToken;
    private List<String> products;
    private String originalJson;

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
