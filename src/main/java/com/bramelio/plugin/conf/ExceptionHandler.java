package com.bramelio.plugin.conf;

import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

/**
 * Ends a payment the plug-in could not set up: the merchant is told it failed.
 */
public class ExceptionHandler {

    public static void handle(Throwable t) {
        LogUtils.e(t);
        MerchantRouteManager.getInstance().callMerchantFail(BRAMELIO_ERROR_CODE.PE004.name(),
                BRAMELIO_ERROR_CODE.PE004.getErrorMsg());
        if (MessageCache.getInstance().getPluginActivity() != null) {
            MessageCache.getInstance().getPluginActivity().finish();
        }
        MessageCache.getInstance().clearAll();
    }
}
