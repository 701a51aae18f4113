/*
 * Posted by PayResultPollRunnable through runOnUiThread when its wait runs out. On the UI thread
 * it reports cancel to the merchant, clears MessageCache and finishes all presenters.
 */
package com.bramelio.plugin.presenter;

import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

final class CancelOnUiRunnable implements Runnable {
    final PayResultPollRunnable poller;

    CancelOnUiRunnable(PayResultPollRunnable poller) {
        super();
        this.poller = poller;
    }

    @Override
    public final void run() {
        MerchantRouteManager.getInstance().callMerchantCancel();
        MessageCache.getInstance().clearAll();
        poller.payMethodActivity.finishAllPresenter();
    }
}
