package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * Holds the Pangle splash ad prepared for ActivityTTSplash until the page lets it go.
 */
public class SplashAdManager {
    private static final SplashAdManager INSTANCE = new SplashAdManager();
    @Nullable
    private TTSplashAd splashAd;

    @NonNull
    public static SplashAdManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public TTSplashAd getSplashAd() {
        return splashAd;
    }

    /** The splash page is done with the ad (shown or not). */
    public static void release(boolean shown) {
        INSTANCE.splashAd = null;
    }
}
