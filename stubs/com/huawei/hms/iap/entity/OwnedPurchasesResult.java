// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {

    private List<String> inAppPurchaseDataList;
    private List<String> inAppSignature;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }
}
