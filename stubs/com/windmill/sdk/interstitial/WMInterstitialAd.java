// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.NoAd;
import com.windmill.sdk.WindMillError;

import java.util.HashMap;

public class WMInterstitialAd {
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.request = request;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, no ad is requested: the no-fill load error is posted to the main thread, and
     * nothing happens without a listener.
     */
    public void loadAd() {
        if (listener != null) {
            NoAd.post(() -> listener.onInterstitialAdLoadError(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId()));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (listener != null) {
            listener.onInterstitialAdPlayError(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId());
        }
    }

    public void destroy() {
    }
}
