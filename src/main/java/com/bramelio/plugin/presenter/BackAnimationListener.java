/*
 * Ends the flow as a cancellation when the slide-out animation from
 * PayMethodActivity.onBackPressed finishes. It reports cancel to the merchant, clears MessageCache
 * and finishes all presenters.
 */
package com.bramelio.plugin.presenter;

import android.view.animation.Animation;

import com.bramelio.plugin.manager.cache.MessageCache;
import com.bramelio.plugin.manager.route.MerchantRouteManager;

final class BackAnimationListener implements Animation.AnimationListener {
    final PayMethodActivity payMethodActivity;

    BackAnimationListener(PayMethodActivity payMethodActivity) {
        super();
        this.payMethodActivity = payMethodActivity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Runs only at animation end, so the page is fully slid off before the activities close.
        MerchantRouteManager.getInstance().callMerchantCancel();
        MessageCache.getInstance().clearAll();
        payMethodActivity.finishAllPresenter();
    }
}
