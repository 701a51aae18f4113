package cn.valnetia.gamemaster.ad;

import android.app.Activity;
import android.content.Context;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ad.hw.HuaweiAdProvider;
import cn.valnetia.gamemaster.ad.tobid.ToBidAdWrapper;
import cn.valnetia.gamemaster.permission.PermissionResultAction;

import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.utils.RegionUtils;

/**
 * Runs the third-party ads of this channel's network: Huawei ads on the Huawei channel, ToBid
 * elsewhere. Splash (cold start and back to front), feed and reward ads.
 */
public class AdTaskScheduler {
    private static final AdTaskScheduler INSTANCE = new AdTaskScheduler();
    /** How long a reward ad may take before the page is told onTimeout. */
    private static final long REWARD_TIMEOUT_MS = 15000L;

    @NonNull
    public static AdTaskScheduler getInstance() {
        return INSTANCE;
    }

    private static boolean isHuawei() {
        return RegionUtils.isHuaweiChannel();
    }

    @NonNull
    private static AdProvider provider() {
        return isHuawei() ? HuaweiAdProvider.getInstance() : ToBidAdWrapper.getInstance();
    }

    /** Starts loading the cold-start splash. */
    public void load(@NonNull Activity activity) {
        provider().requestSplashAd(activity);
    }

    /** The splash load has ended, with or without an ad. */
    public boolean isLoadFinished() {
        if (isHuawei()) {
            HuaweiAdProvider huawei = HuaweiAdProvider.getInstance();
            return huawei.isSplashLoaded() || huawei.isSplashFailed();
        }
        return ToBidAdWrapper.getInstance().isSplashLoadDone();
    }

    public boolean hasAd() {
        return isHuawei() ? HuaweiAdProvider.getInstance().isSplashLoaded() : ToBidAdWrapper.getInstance().isSplashReady();
    }

    /** Which splash the start page shows: true the Huawei one (ShowResult 0), false ToBid's (1). */
    public boolean showAd() {
        return isHuawei();
    }

    /** The shown cold splash reports to callback (the start page's close protection). */
    public void schedule(@NonNull AdProvider.SplashCallback callback) {
        if (isHuawei()) {
            HuaweiAdProvider.getInstance().setSplashCallback(callback);
        } else {
            ToBidAdWrapper.getInstance().setSplashListener(callback);
        }
    }

    /** The start page is gone: the cold splash and its callback are dropped. */
    public void onDestroy() {
        if (isHuawei()) {
            HuaweiAdProvider.getInstance().clearSplashCallback();
            HuaweiAdProvider.getInstance().clearColdSplash();
        } else {
            ToBidAdWrapper.getInstance().clearSplashListener();
            ToBidAdWrapper.getInstance().destroySplash();
        }
    }

    /** Loads and shows the back-to-front splash in container. */
    public void showSplash(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull AdProvider.SplashCallback callback) {
        provider().requestFrontSplashAd(activity, container, callback);
    }

    public void release() {
        if (isHuawei()) {
            HuaweiAdProvider.getInstance().clearFrontSplash();
        } else {
            ToBidAdWrapper.getInstance().destroyFrontSplash();
        }
    }

    public void loadFeedAd(@NonNull Context context, int adWidthDp, @NonNull AdProvider.FeedCallback callback) {
        provider().loadFeedAd(context, adWidthDp, callback);
    }

    public boolean hasPermissions(@NonNull Activity activity) {
        return isHuawei() ? HuaweiAdProvider.getInstance().isInitialized(activity) : ToBidAdWrapper.getInstance().checkPermissions(activity);
    }

    public void requestPermissions(@NonNull Activity activity, PermissionResultAction action) {
        provider().requestPermissions(activity, action);
    }

    /**
     * Loads and plays a reward video of the ad slot adId. Without a network the page gets
     * onNetworkError; it gets onTimeout once the wait is over if the ad has neither loaded nor
     * failed by then.
     */
    public void loadRewardAd(@NonNull Activity activity, String adId, @NonNull AdProvider.RewardCallback callback) {
        NetworkInfo network = NetUtils.getActiveNetworkInfo(activity);
        if (network == null || !network.isConnected()) {
            callback.onNetworkError();
            return;
        }
        Runnable timeout = callback::onTimeout;
        MainThread2.getHandler().postDelayed(timeout, REWARD_TIMEOUT_MS);
        // Passes each report on to the page; a load or an error ends the wait.
        AdProvider.RewardCallback reporter = new AdProvider.RewardCallback() {
            @Override
            public void onAdShow() {
                callback.onAdShow();
            }

            @Override
            public void onComplete(boolean complete) {
                callback.onComplete(complete);
            }

            @Override
            public void onError(String msg) {
                MainThread2.getHandler().removeCallbacks(timeout);
                callback.onError(msg);
            }

            @Override
            public void onLoaded() {
                MainThread2.getHandler().removeCallbacks(timeout);
                callback.onLoaded();
            }

            @Override
            public void onAdLoaded() {
                MainThread2.getHandler().removeCallbacks(timeout);
                callback.onAdLoaded();
            }

            @Override
            public void onClosed(boolean rewarded) {
                callback.onClosed(rewarded);
            }

            @Override
            public void onAdClosed(boolean rewarded) {
                callback.onAdClosed(rewarded);
            }
        };
        if (isHuawei()) {
            HuaweiAdProvider.getInstance().loadRewardAd(activity, adId, reporter);
        } else {
            ToBidAdWrapper.getInstance().loadRewardVideo(activity, adId, reporter);
        }
    }

    public void showRewardAd(@NonNull Activity activity, String adId, @NonNull AdProvider.RewardCallback callback) {
        loadRewardAd(activity, adId, callback);
    }

    public void showRewardVideo(@NonNull Activity activity, String adId, @NonNull AdProvider.RewardCallback callback) {
        loadRewardAd(activity, adId, callback);
    }
}
