// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.splash;

import android.app.Activity;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;
import com.huawei.hms.ads.splash.listener.SplashListener;
import com.huawei.hms.ads.splash.listener.SplashLoadListener;

/** A splash ad: loaded first, then its view is placed and shown by the app. */
public class SplashAd {
    public SplashAd(Activity activity) {
    }

    public void setSplashListener(SplashListener listener) {
    }

    public void setSloganResId(int resId) {
    }

    public void setLogoResId(int resId) {
    }

    public void setMediaNameResId(int resId) {
    }

    public void setAudioFocusType(int type) {
    }

    public void setAdParam(String adId, int orientation, AdParam param) {
    }

    public void loadAd(SplashLoadListener listener) {
        NoAd.post(() -> listener.onAdFailed(NoAd.AD_ERROR_NO_AD));
    }

    public boolean isLoaded() {
        return false;
    }

    public SplashView getSplashView() {
        return null;
    }

    public void showAd(boolean skipped) {
    }
}
