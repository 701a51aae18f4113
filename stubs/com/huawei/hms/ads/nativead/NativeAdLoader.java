// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.nativead;

import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.NoAd;

public class NativeAdLoader {
    private final AdListener listener;

    private NativeAdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdParam param) {
        if (listener != null) {
            NoAd.post(() -> listener.onAdFailed(NoAd.AD_ERROR_NO_AD));
        }
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adId) {
        }

        /**
         * The listener is dropped, so onNativeAdLoaded is never called, where the SDK's loader
         * calls it with each served ad.
         */
        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            return this;
        }

        public Builder setAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(listener);
        }
    }
}
