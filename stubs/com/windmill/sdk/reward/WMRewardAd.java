// Stand-in for the WindMill (ToBid) ad SDK: no ad network is reachable, so every ad request answers "no ad".
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.NoAd;
import com.windmill.sdk.WindMillError;

import java.util.HashMap;

public class WMRewardAd {
    private final WMRewardAdRequest request;
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.request = request;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched, unlike the SDK: only the no-fill load error is posted to the main thread.
     */
    public void loadAd() {
        if (listener != null) {
            NoAd.post(() -> listener.onVideoAdLoadError(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId()));
        }
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        if (listener != null) {
            listener.onVideoAdPlayError(WindMillError.ERROR_AD_NO_FILL, request.getPlacementId());
        }
    }

    public void destroy() {
    }
}
