/*
 * Pairs in-app purchase data with its signature; serialize writes both fields as JSON, using the
 * field names as keys.
 */
package cn.valnetia.gamemaster.pay.model;

import com.google.gson.Gson;

public class HuaweiNotifyReq {

    private final String inAppPurchaseData;
    private final String inAppDataSignature;

    public HuaweiNotifyReq(String inAppPurchaseData, String inAppDataSignature) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
    }

    public String serialize() {
        return new Gson().toJson(this);
    }
}
