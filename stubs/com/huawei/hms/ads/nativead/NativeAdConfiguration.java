// Stand-in for the Huawei ads SDK (HMS Ads Kit): no ad network is reachable, so every ad request answers "no ad".
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoConfiguration;

public class NativeAdConfiguration {
    private NativeAdConfiguration() {
    }

    public static class Builder {
        public Builder setRequestCustomDislikeThisAd(boolean request) {
            return this;
        }

        public Builder setVideoConfiguration(VideoConfiguration configuration) {
            return this;
        }

        public Builder setRequestMultiImages(boolean request) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
