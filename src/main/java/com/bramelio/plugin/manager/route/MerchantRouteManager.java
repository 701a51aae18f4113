/*
 * Maps each outcome to a CALLMHT_STATUS_CODE and sets it as the plug-in page's result. The four
 * public calls differ only in the status and in which of errorCode and respMsg they fill. The
 * merchant receives the result once that page finishes.
 */
package com.bramelio.plugin.manager.route;

import android.app.Activity;
import android.content.Intent;

import com.bramelio.plugin.conf.flags.CALLMHT_STATUS_CODE;
import com.bramelio.plugin.manager.cache.MessageCache;

/**
 * Hands the payment's outcome back to the merchant page that started the plug-in, as the plug-in
 * page's result: extras "respCode" ({@link CALLMHT_STATUS_CODE}), "errorCode" and "respMsg".
 */
public class MerchantRouteManager {
    private static final MerchantRouteManager INSTANCE = new MerchantRouteManager();

    public static MerchantRouteManager getInstance() {
        return INSTANCE;
    }

    public void callMerchantSuccess() {
        deliver(CALLMHT_STATUS_CODE.CALL_MHT_SUCCESS, null, null);
    }

    public void callMerchantFail(String errorCode, String errorMsg) {
        deliver(CALLMHT_STATUS_CODE.CALL_MHT_FAIL, errorCode, errorMsg);
    }

    public void callMerchantCancel() {
        deliver(CALLMHT_STATUS_CODE.CALL_MHT_CANCEL, null, null);
    }

    public void callMerchantUnknown(String errorMsg) {
        deliver(CALLMHT_STATUS_CODE.CALL_MHT_UNKNOWN, null, errorMsg);
    }

    private void deliver(CALLMHT_STATUS_CODE status, String errorCode, String respMsg) {
        Activity activity = MessageCache.getInstance().getPluginActivity();
        // Without a plug-in page in MessageCache the outcome is dropped silently, so callers must
        // report before clearAll, as ExceptionHandler does.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("respCode", status.getCode());
        data.putExtra("errorCode", errorCode);
        data.putExtra("respMsg", respMsg);
        // RESULT_OK is used for every outcome, failure and cancel included, so the merchant must
        // read respCode and not the result code.
        activity.setResult(Activity.RESULT_OK, data);
    }
}
