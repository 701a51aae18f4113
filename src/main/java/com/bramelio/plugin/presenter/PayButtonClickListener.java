/*
 * Handles a tap on a payment-channel view. It ignores taps within two seconds of the last accepted
 * one, shows the loading view and dispatches on the channel's type code. UPMP, WECHAT_PLUGIN_PAY,
 * BAIDU_PAY and QQ_PAY send the B002 request with the app id plus the order number and reserve
 * sign cached by PayTaskHandler. ALIPAY and WECHAT_WAP_PAY show a toast and dismiss the loading
 * view.
 */
package com.bramelio.plugin.presenter;

import android.view.View;
import android.widget.Toast;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.view.PayChannelView;
import com.bramelio.plugin.view.template.item.channel.PayChannel;
import com.bramelio.plugin.view.template.layout.PayChannelClickListener;

final class PayButtonClickListener implements PayChannelClickListener {
    final PayMethodAdapter presenterAdapter;
    /**
     * Time in milliseconds of the last accepted tap; the start value of zero lets the first tap
     * through.
     */
    long lastClickTime = 0;

    PayButtonClickListener(PayMethodAdapter presenterAdapter) {
        super();
        this.presenterAdapter = presenterAdapter;
    }

    @Override
    public final void onClick(View v) {
        //防重点
        if ((System.currentTimeMillis() - lastClickTime) < 2000) {
            return;
        } else {
            presenterAdapter.payMethodActivity.loading.setLoadingMsg("正在拉起支付");
            presenterAdapter.payMethodActivity.loading.show();
        }
        // Updated only for accepted taps, so a run of fast taps does not extend the lockout.
        lastClickTime = System.currentTimeMillis();
        v.invalidate();
        // v must be a PayChannelView, or the cast throws ClassCastException.
        payButtonClickHandle(((PayChannelView) v).getPayChannel());
    }

    // 支付通道选择操作
    private void payButtonClickHandle(PayChannel channelButton) {
        PayMethodActivity payMethodActivity = this.presenterAdapter.payMethodActivity;
        String payChannelType = channelButton.getPayChannelType();
        payMethodActivity.loading.setLoadingMsg("支付通道连接中...");
        // Stored on the activity so that onResume's poll check sees the chosen channel.
        payMethodActivity.payChannelType = payChannelType;
        MessageCache instance = MessageCache.getInstance();
        // The checks are independent ifs; a type that matches none of them leaves the loading view
        // showing and sends no request.
        if (TRANS_TYPE.UPMP.getCode()
                .equals(payChannelType)) {
            payMethodActivity.payMethodModel.toB002(payMethodActivity.requestParams.appId,
                    instance.getNowPayOrderNo(),
                    instance.getOrderSysReserveSign(), payChannelType);
        }
        if (TRANS_TYPE.ALIPAY.getCode().equals(payChannelType)) {
            Toast.makeText(payMethodActivity, "当前页面中该渠道不可用", Toast.LENGTH_SHORT)
                    .show();
            payMethodActivity.loading.dismiss();
        }
        if (TRANS_TYPE.WECHAT_PLUGIN_PAY.getCode()
                .equals(payChannelType)) {
            payMethodActivity.payMethodModel.toB002(payMethodActivity.requestParams.appId,
                    instance.getNowPayOrderNo(),
                    instance.getOrderSysReserveSign(), payChannelType);
        }

        if (TRANS_TYPE.WECHAT_WAP_PAY.getCode().equals(payChannelType)) {
            Toast.makeText(payMethodActivity, "当前页面中该渠道不可用", Toast.LENGTH_SHORT)
                    .show();
            payMethodActivity.loading.dismiss();
        }

        if (TRANS_TYPE.BAIDU_PAY.getCode()
                .equals(payChannelType)) {
            payMethodActivity.payMethodModel.toB002(payMethodActivity.requestParams.appId,
                    instance.getNowPayOrderNo(),
                    instance.getOrderSysReserveSign(), payChannelType);
        }
        if (TRANS_TYPE.QQ_PAY
                .getCode().equals(payChannelType)) {
            payMethodActivity.payMethodModel.toB002(payMethodActivity.requestParams.appId,
                    instance.getNowPayOrderNo(), instance.getOrderSysReserveSign(),
                    payChannelType);
        }
    }
}
