// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAd {
    private String adId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setVideoConfiguration(VideoConfiguration configuration) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        if (listener != null) {
            NoAd.post(() -> listener.onAdFailed(NoAd.AD_ERROR_NO_AD));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
    }
}
