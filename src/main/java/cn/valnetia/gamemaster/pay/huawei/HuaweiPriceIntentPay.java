/*
 * Payment strategy for server-priced purchases: the order response is parsed into the Huawei order
 * model and handed, with a dialog listener, to the shared manager. The manager stores that
 * listener and starts the priced purchase intent.
 */
package cn.valnetia.gamemaster.pay.huawei;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.model.HuaweiPayOrdersResp;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;

public class HuaweiPriceIntentPay extends PaymentStrategy {

    @NonNull
    private final Activity activity;

    public HuaweiPriceIntentPay(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    public PayOrdersResp parseResponse(byte[] data) {
        return HuaweiPayOrdersResp.deSerialer(new String(data));
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp resp) {
        // The cast relies on parseResponse above having produced the order model.
        HuaweiPayOrdersResp huaweiPayOrdersResp = (HuaweiPayOrdersResp) resp;
        PayDialogListener listener = new PayDialogListener(13, huaweiPayOrdersResp);
        HuaweiPayManager.getInstance().startPurchaseWithPrice(huaweiPayOrdersResp, listener, activity);
    }
}
