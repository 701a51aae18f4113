/*
 * Adapts WX app payment to the PaymentStrategy flow: construction makes sure the shared
 * WXPayManager exists, parseResponse turns the server bytes into a WXPayOrdersResp, and
 * handlePayOrder hands that order to WXPayManager with a PayDialogListener.
 */
package cn.valnetia.gamemaster.pay.weixin;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.pay.model.WXPayOrdersResp;

import payconfig.AppIdConfig;

public class WXPayStrategy extends PaymentStrategy {

    public WXPayStrategy(@NonNull Activity activity) {
        WXPayManager.init(activity, AppIdConfig.getAppId());
    }

    @Override
    public PayOrdersResp parseResponse(byte[] response) {
        // Bytes are decoded with the platform default charset.
        return WXPayOrdersResp.deSerialize(new String(response));
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp ordersResp) {
        // The cast assumes the order came from this strategy's parseResponse.
        WXPayOrdersResp order = (WXPayOrdersResp)ordersResp;
        PaymentStrategy.PayDialogListener listener = new PaymentStrategy.PayDialogListener(4, order);
        WXPayManager.getInstance().pay(order, listener);
    }
}
