package com.bramelio.plugin.presenter;

import com.bramelio.plugin.core.task.dto.TaskMessage;

/**
 * Handles ALIPAYISV_SK answers: the signed Alipay order is paid through Alipay; failures end the
 * payment like any voucher failure.
 */
class AlipayIsvTaskHandler extends VoucherTaskHandler {

    AlipayIsvTaskHandler(PayMethodActivity payMethodActivity) {
        super(payMethodActivity);
    }

    @Override
    public void handleSuccess(TaskMessage task) {
        String orderInfo = (String) task.mask.get("payVoucher");
        if (orderInfo == null) {
            super.handleSuccess(task);
            return;
        }
        PayMethodActivity.startAliPay(payMethodActivity, orderInfo);
    }
}
