// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.splash.listener;

public interface SplashLoadListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);
}
