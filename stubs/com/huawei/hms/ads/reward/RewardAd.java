// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;

public class RewardAd {
    public RewardAd(Context context, String adId) {
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        NoAd.post(() -> listener.onRewardAdFailedToLoad(NoAd.AD_ERROR_NO_AD));
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        listener.onRewardAdFailedToShow(NoAd.AD_ERROR_NO_AD);
    }
}
