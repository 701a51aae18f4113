/*
 * Turns a payment result map, delivered as a Message, into one merchant callback, then finishes
 * all presenters and clears the shared MessageCache. AliPayThread posts the map through
 * PayMethodActivity.mHandler, which is an instance of this handler, so handleMessage runs on the
 * looper of the thread that built the activity.
 */
package com.bramelio.plugin.presenter;

import android.os.Handler;
import android.os.Message;

import com.bramelio.plugin.conf.flags.CALLMHT_STATUS_CODE;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.model.PayMethodModel;

import java.util.HashMap;
import java.util.Map;

final class AliPayResultHandler extends Handler {
    final PayMethodActivity payMethodActivity;

    AliPayResultHandler(PayMethodActivity payMethodActivity2) {
        super();
        payMethodActivity = payMethodActivity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        // msg.obj must be a Map; the parsed map supplies respCode, errorCode and respMsg for the
        // checks below.
        HashMap resultMap = PayMethodModel.parseAliPayResult((Map) msg.obj);
        String code = (String) resultMap.get("respCode");
        String errorCode = (String) resultMap.get("errorCode");
        String errorMsg = (String) resultMap.get("respMsg");
        // The four status checks are independent ifs, so a respCode that matches none of them
        // sends no merchant callback, but the cleanup below still runs.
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
