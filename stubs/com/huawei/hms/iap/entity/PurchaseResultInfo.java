// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.iap.entity;

/** A pay page's result; the stand-in's is always "failed" (-1), with no purchase data. */
public class PurchaseResultInfo {

    public int getReturnCode() {
        return -1;
    }

    public String getInAppPurchaseData() {
        return null;
    }

    public String getInAppDataSignature() {
        return null;
    }
}
