/*
 * Receives the Baidu Pay result and maps it through PayMethodModel.parseBaiduPayResult to
 * respCode, errorCode and respMsg. It then reports success, failure, cancel or unknown to the
 * merchant before finishing all presenters and clearing MessageCache. Setting
 * baiduPayResultReceived also ends PayResultPollRunnable's loop.
 */
package com.bramelio.plugin.presenter;

import com.baidu.android.pay.PayCallBack;

import com.bramelio.plugin.conf.flags.CALLMHT_STATUS_CODE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

import java.util.HashMap;

class PayMethodActivity$BaiduPayCallBack implements PayCallBack {
    final PayMethodActivity payMethodActivity;

    PayMethodActivity$BaiduPayCallBack(PayMethodActivity payMethodActivity2) {
        super();
        payMethodActivity = payMethodActivity2;
    }

    public boolean isHideLoadingDialog() {
        return true;
    }

    public void onPayResult(int resultCode, String resultContent) {
        // Set before parsing, so the poll loop on its own thread sees the result as early as
        // possible; the field is volatile for that cross-thread read.
        payMethodActivity.baiduPayResultReceived = true;
        HashMap resultMap = payMethodActivity.payMethodModel.parseBaiduPayResult(resultCode, resultContent);
        String code = (String) resultMap.get("respCode");
        String errorCode = (String) resultMap.get("errorCode");
        String errorMsg = (String) resultMap.get("respMsg");
        // A respCode matching none of the four status codes sends no merchant callback, but the
        // cleanup below still runs.
        if (CALLMHT_STATUS_CODE.CALL_MHT_SUCCESS.getCode().equals(code)) {
            MerchantRouteManager.getInstance().callMerchantSuccess();
        }
        if (CALLMHT_STATUS_CODE.CALL_MHT_FAIL.getCode().equals(code)) {
            MerchantRouteManager.getInstance().callMerchantFail(errorCode, errorMsg);
        }
        if (CALLMHT_STATUS_CODE.CALL_MHT_CANCEL.getCode().equals(code)) {
            MerchantRouteManager.getInstance().callMerchantCancel();
        }
        if (CALLMHT_STATUS_CODE.CALL_MHT_UNKNOWN.getCode().equals(code)) {
            MerchantRouteManager.getInstance().callMerchantUnknown(errorMsg);
        }
        payMethodActivity.finishAllPresenter();
        MessageCache.getInstance().clearAll();
    }
}
