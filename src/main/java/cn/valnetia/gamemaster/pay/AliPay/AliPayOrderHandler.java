/*
 * Alipay payment strategy: parseResponse decodes the server bytes with the default charset into an
 * AliPayOrdersResp, and handlePayOrder launches the Alipay payment.
 */
package cn.valnetia.gamemaster.pay.AliPay;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.model.AliPayOrdersResp;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;

public class AliPayOrderHandler extends PaymentStrategy {

    @Override
    public PayOrdersResp parseResponse(byte[] responseData) {
        String data = new String(responseData);
        return AliPayOrdersResp.deSerialer(data);
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp orderResp) {
        PayDialogListener listener = new PayDialogListener(1, orderResp);
        // The cast expects orderResp to be an AliPayOrdersResp such as parseResponse builds; any
        // other subtype throws ClassCastException.
        AliPayLauncher.pay(((AliPayOrdersResp) orderResp).getOrderInfo(), listener);
    }
}
