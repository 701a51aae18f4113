/*
 * Turns the pay server's answer to a voucher request into either an Alipay launch or the end of
 * the payment. Every outcome other than an Alipay start goes through endWith, which reports the
 * failure to the merchant, closes the plug-in pages and empties the message cache, in that order.
 */
package com.bramelio.plugin.presenter;

import com.bramelio.plugin.conf.code.TRANS_TYPE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.BramelioTaskHandler;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

/**
 * Handles VOUCHER_GET answers: the chosen channel's pay voucher is handed to that channel's SDK.
 * Only Alipay can be started from this page; other channels end as failed.
 */
class VoucherTaskHandler extends BramelioTaskHandler {
    /**
     * Package-visible so AlipayIsvTaskHandler can start Alipay on the same page.
     */
    final PayMethodActivity payMethodActivity;

    VoucherTaskHandler(PayMethodActivity payMethodActivity) {
        this.payMethodActivity = payMethodActivity;
    }

    @Override
    public void handleSuccess(TaskMessage task) {
        String voucher = (String) task.mask.get("payVoucher");
        // Both must hold: the page's chosen channel has Alipay's code and the answer carries a
        // voucher. For example, an Alipay choice whose answer lacks payVoucher ends with PE004.
        if (TRANS_TYPE.ALIPAY.getCode().equals(payMethodActivity.payChannelType) && voucher != null) {
            PayMethodActivity.startAliPay(payMethodActivity, voucher);
            return;
        }
        endWith(BRAMELIO_ERROR_CODE.PE004.name(), BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
    }

    @Override
    public void handleError(TaskMessage task) {
        // The server's own code and message go to the merchant unchanged.
        endWith(task.errorCode, task.respMsg);
    }

    @Override
    public void handleNetTimeOutError(TaskMessage task) {
        endWith(BRAMELIO_ERROR_CODE.PE002.name(), BRAMELIO_ERROR_CODE.PE002.getErrorMsg());
    }

    /**
     * The merchant is told of the failure before the pages close, and the message cache is emptied
     * last.
     */
    private void endWith(String errorCode, String errorMsg) {
        MerchantRouteManager.getInstance().callMerchantFail(errorCode, errorMsg);
        payMethodActivity.finishAllPresenter();
        MessageCache.getInstance().clearAll();
    }
}
