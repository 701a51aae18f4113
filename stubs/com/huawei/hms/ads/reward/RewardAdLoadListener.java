// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.reward;

public class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
