/*
 * Payment strategy for subscription purchases: the server's order response is parsed into the
 * Huawei order model, and the shared manager then starts a purchase intent for the product id
 * fixed at construction.
 */
package cn.valnetia.gamemaster.pay.huawei;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.model.HuaweiPayOrdersResp;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;

public class HuaweiIntentPay extends PaymentStrategy {

    @NonNull
    private final Activity activity;
    private final String productId;

    public HuaweiIntentPay(@NonNull Activity activity, String productId) {
        this.activity = activity;
        this.productId = productId;
    }

    @Override
    public PayOrdersResp parseResponse(byte[] data) {
        return HuaweiPayOrdersResp.deSerialer(new String(data));
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp resp) {
        // No listener is passed here, so the manager keeps whichever listener was last set.
        HuaweiPayManager.getInstance().startPurchase(activity, productId, resp);
    }
}
