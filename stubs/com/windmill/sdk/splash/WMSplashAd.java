// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.windmill.sdk.NoAd;
import com.windmill.sdk.WindMillError;

public class WMSplashAd {
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        answerNoAd();
    }

    public void loadAdAndShow(ViewGroup container) {
        answerNoAd();
    }

    public boolean isReady() {
        return false;
    }

    public void showAd(ViewGroup container) {
        listener.onSplashAdFailToPresent(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId());
    }

    public void destroy() {
    }

    /**
     * Both load calls end here: instead of fetching an ad as the SDK does, a no-fill load failure
     * is posted.
     */
    private void answerNoAd() {
        NoAd.post(() -> listener.onSplashAdFailToLoad(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId()));
    }
}
