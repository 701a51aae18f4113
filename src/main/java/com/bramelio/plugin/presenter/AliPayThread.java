/*
 * Runs the blocking PayTask.payV2 call on a worker thread and posts its result map to the
 * activity's handler. That handler is AliPayResultHandler, which reports the result on the UI
 * side.
 */
package com.bramelio.plugin.presenter;

import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

final class AliPayThread extends Thread {
    final PayMethodActivity payMethodActivity;
    private final String orderInfo;

    AliPayThread(PayMethodActivity payMethodActivity, String orderInfo) {
        super();
        this.payMethodActivity = payMethodActivity;
        this.orderInfo = orderInfo;
    }

    @Override
    public final void run() {
        try {
            // Set before payV2 blocks, so onResume can already see that a payment was launched
            // while the payment app is in front.
            payMethodActivity.aliPayStarted = true;
            Map<String, String> result = new PayTask(payMethodActivity).payV2(orderInfo, true);

            Message msg = payMethodActivity.mHandler.obtainMessage();
            msg.obj = result;
            payMethodActivity.mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("bramelio", "调起支付宝jar错误");
        }
    }
}
