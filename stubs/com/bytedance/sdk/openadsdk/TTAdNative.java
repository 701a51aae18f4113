// Stand-in for the Pangle (ByteDance) ad SDK: the ad loader; every load answers "no ad" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {

    /** The code the stand-in reports: no ad to fill the slot. */
    public static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad";

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
        listener.onError(NO_AD, NO_AD_MESSAGE);
    }

    public void loadInteractionAd(AdSlot adSlot, InteractionAdListener listener) {
        listener.onError(NO_AD, NO_AD_MESSAGE);
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        listener.onError(NO_AD, NO_AD_MESSAGE);
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        listener.onError(NO_AD, NO_AD_MESSAGE);
    }
}
