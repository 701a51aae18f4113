/*
 * Serves splash, interstitial, native feed and rewarded video ads through the HMS Ads SDK behind
 * the AdProvider interface, as one shared instance. Each request first looks up its placement ID
 * through PortalAdIdHelper and stops early with a failure callback or log when the ID is empty.
 * The cold splash is loaded into a field, and its progress is exposed through isSplashLoaded and
 * isSplashFailed; its display events go to whichever SplashCallback is registered at that moment.
 * The hot splash, feed and reward paths report straight to the callback passed in. Interstitials
 * share one field: preloadInteractionAd fills it, loadInteractionAd shows or replaces it, and
 * closing the ad clears it.
 */
package cn.valnetia.gamemaster.ad.hw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdLoadListener;
import com.huawei.hms.ads.reward.RewardAdStatusListener;
import com.huawei.hms.ads.splash.SplashAd;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.hms.ads.splash.listener.SplashListener;
import com.huawei.hms.ads.splash.listener.SplashLoadListener;
import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;

public class HuaweiAdProvider implements AdProvider {

    /**
     * Tag and bracketed prefix used in every debug log line of this class.
     */
    private static final String logTag = "DalvolinAD";

    @NonNull
    private static final String logPrefix = "HwAdWrapper";

    /**
     * Holder idiom: the JVM creates instance when SingletonHolder is first touched, which only
     * getInstance does, so creation is lazy and happens once under class-loading rules.
     */
    private static class SingletonHolder {

        private final static HuaweiAdProvider instance = new HuaweiAdProvider();

        @NonNull
        static HuaweiAdProvider getInstance() {
            return instance;
        }
    }

    /**
     * Cold splash state. Both flags are false before any request. requestSplashAd resets them, and
     * its load listener then sets exactly one of them true. An empty ad ID sets splashFailed
     * without loading anything.
     */
    private boolean splashFailed;
    private boolean splashLoaded;
    @Nullable
    SplashCallback splashCallback;
    /**
     * Set by onRewarded during the current rewarded ad and read on close. showRewardAd resets it
     * for each show, so it tracks one rewarded ad at a time.
     */
    private boolean rewarded;
    /**
     * Kept so the caller can fetch the loaded cold splash through getColdSplashAd and show it
     * later; clearColdSplash drops it.
     */
    private SplashAd coldSplashAd;
    /**
     * Hot splash in flight. It is replaced on every requestFrontSplashAd and read again when the
     * load completes.
     */
    private SplashAd frontSplashAd;
    /**
     * Single interstitial slot used by both preloading and showing. Null means nothing is cached,
     * and InterstitialAdListener.onAdClosed resets it to null.
     */
    private InterstitialAd interstitialAd;

    private HuaweiAdProvider() {
    }

    /**
     * Puts the splash view into the container at full size, replacing whatever was there, then
     * starts display. This method itself calls exactly one of onShown or onFinished, and a null ad
     * or null view end the flow through onFinished with a reason string.
     */
    private static void showSplashView(@Nullable SplashAd splashAd, @NonNull ViewGroup hotAdContainer, @NonNull SplashCallback callback) {
        if (splashAd == null) {
            callback.onFinished("frontSplashAdNull");
            return;
        }
        SplashView splashView = splashAd.getSplashView();
        if (splashView == null) {
            callback.onFinished("splashViewNull");
            return;
        }
        // The container is made visible and emptied before adding, so a view from an earlier
        // splash does not stay beneath the new one.
        hotAdContainer.setVisibility(View.VISIBLE);
        hotAdContainer.removeAllViews();
        hotAdContainer.addView(splashView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashAd.showAd(false);
        callback.onShown();
    }

    /**
     * Shows a loaded rewarded ad and maps SDK status events to the callback. Opening reports a
     * show, and closing passes whether onRewarded fired before it. If the ad is not loaded,
     * onError is called and nothing is shown.
     */
    private void showRewardAd(@NonNull RewardAd rewardAd, @NonNull Activity activity, @NonNull RewardCallback callback) {
        // Reset before showing so that a reward from an earlier ad does not carry over to this
        // close.
        rewarded = false;
        if (rewardAd.isLoaded()) {
            rewardAd.show(activity, new RewardAdStatusListener() {
                @Override
                public void onRewardAdFailedToShow(int errorCode) {
                    DalvolinLog.debug(logTag, String.format("[%s] onRewardAdFailedToShow errorCode=%d", logPrefix, errorCode));
                    callback.onError("华为广告展示失败:" + errorCode);
                }

                @Override
                public void onRewardAdOpened() {
                    EventReporter.reportAdShow("huawei", "encourage_video", "huawei", null);
                    callback.onAdShow();
                }

                @Override
                public void onRewardAdClosed() {
                    // Passes the shared flag, which is true only if onRewarded ran after this show
                    // reset it.
                    callback.onClosed(HuaweiAdProvider.this.rewarded);
                }

                @Override
                public void onRewarded(Reward reward) {
                    rewarded = true;
                }
            });
        } else {
            callback.onError("华为广告未加载");
        }
    }

    @NonNull
    public static HuaweiAdProvider getInstance() {
        return HuaweiAdProvider.SingletonHolder.getInstance();
    }

    @Override
    public int type() {
        return 0;
    }

    /**
     * Derives a page label for event reports from the foreground activity. On ActivityMain the tab
     * is inferred from presenter flags checked in order: canRefresh wins, then isForceRefresh,
     * else mine_page. For example, canRefresh false and isForceRefresh true gives game_page.
     * Activities not listed here, or no activity, give other_page.
     */
    @NonNull
    private static String getCurrentPageName() {
        String pageName;
        Activity activity = ActivityBase.getCurrentActivity();
        if (activity instanceof ActivityMain) {
            boolean canRefresh = MainPresenter.getInstance().isCanRefresh();
            boolean isFromAd = H5GamePresenter.getInstance().isForceRefresh();
            if (canRefresh) {
                pageName = "home_page";
            } else if (isFromAd) {
                pageName = "game_page";
            } else {
                pageName = "mine_page";
            }
        } else if (activity instanceof ActivityGameDetails) {
            pageName = "game_details_page";
        } else if (activity instanceof ActivityAccDetail) {
            pageName = "accel_detail_page";
        } else {
            pageName = "other_page";
        }
        return pageName;
    }

    @NonNull
    private InterstitialAd createInterstitialAd(@NonNull Context context, @NonNull String adId) {
        InterstitialAd ad = new InterstitialAd(context);
        VideoConfiguration.Builder videoConfigurationBuilder = new VideoConfiguration.Builder();
        videoConfigurationBuilder.setAutoPlayNetwork(0);
        videoConfigurationBuilder.setStartMuted(true);
        VideoConfiguration adConfiguration = videoConfigurationBuilder.build();
        ad.setVideoConfiguration(adConfiguration);
        ad.setAdId(adId);
        return ad;
    }

    /**
     * Shared target of the native-loaded listener. It logs and hands the ad to the callback
     * unchanged.
     */
    private static void onNativeAdLoaded(@NonNull String adId, @NonNull FeedCallback callback, NativeAd nativeAd) {
        DalvolinLog.debug(logTag, String.format("[%s] onNativeAdLoaded adId=%s", logPrefix, adId));
        callback.onLoaded(nativeAd);
    }

    public void onIdle() {
    }

    @Nullable
    public SplashAd getColdSplashAd() {
        return coldSplashAd;
    }

    @Override
    public void loadFeedAd(@NonNull Context context, int type, @NonNull FeedCallback callback) {
        final String adId = PortalAdIdHelper.getAdId("info_flow_detail_page");
        DalvolinLog.debug(logTag, String.format("[%s] loadFeedAd ad id is %s", logPrefix, adId));
        if (TextUtils.isEmpty(adId)) {
            callback.onError("huawei");
            return;
        }
        // Listeners are set on the builder before build, so the loader built below carries them.
        NativeAdLoader.Builder nativeAdLoaderBuilder = new NativeAdLoader.Builder(context, adId);
        nativeAdLoaderBuilder.setNativeAdLoadedListener(nativeAd -> onNativeAdLoaded(adId, callback, nativeAd))
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdFailed(int i) {
                        DalvolinLog.debug(logTag,
                                String.format("[%s] onFeedAdFailed adId=%s errorCode=%d", logPrefix, adId, i));
                        callback.onError("huawei");
                    }
                });
        VideoConfiguration videoConfiguration = new VideoConfiguration.Builder()
                .setStartMuted(true)
                .setAutoPlayNetwork(0)
                .build();
        // Native ads ask for custom dislike support and multiple images, with muted video and the
        // same auto-play setting as interstitials.
        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder()
                .setRequestCustomDislikeThisAd(true)
                .setVideoConfiguration(videoConfiguration)
                .setRequestMultiImages(true)
                .build();

        NativeAdLoader nativeAdLoader = nativeAdLoaderBuilder.setNativeAdOptions(adConfiguration).build();
        nativeAdLoader.loadAd(new AdParam.Builder().build());
    }

    @Override
    public void initSdk(@NonNull Activity activity) {
        // The SDK is initialized with the application context rather than the activity itself.
        HwAdInitializer.init(activity.getApplicationContext());
    }

    public boolean isInitialized(Context context) {
        return true;
    }

    /**
     * Loads an interstitial into the shared slot ahead of time without showing it. Returns early
     * if the ID is empty or the slot is already filled, so repeated calls do not replace a pending
     * or ready ad. The listener here only reports the load result; showing is left to
     * loadInteractionAd.
     */
    public void preloadInteractionAd(@NonNull Context context) {
        final String adId = PortalAdIdHelper.getAdId("interstitial_ad");
        if (TextUtils.isEmpty(adId)) {
            DalvolinLog.debug(logTag, String.format("[%s] preloadInteractionAd adId is null, return.", logPrefix));
            return;
        } else if (interstitialAd != null) {
            DalvolinLog.debug(logTag, String.format("[%s] preloadInteractionAd ad not null, return.", logPrefix));
            return;
        }
        DalvolinLog.debug(logTag, String.format("[%s] preloadInteractionAd adId=%s", logPrefix, adId));
        interstitialAd = createInterstitialAd(context, adId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The slot is checked again on load because it may have been cleared or replaced
                // in the meantime. Either way, only a success or failure result is reported.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    DalvolinLog.debug(logTag,
                            String.format("[%s] onInterstitialAdLoadSuccess showAd id=%s", logPrefix, interstitialAd.getAdId()));
                    EventReporter.reportAdResult("huawei", "insert_screen", true, getCurrentPageName());
                } else {
                    DalvolinLog.debug(logTag,
                            String.format("[%s] onInterstitialAdLoadError, ad is null or not ready, id=%s", logPrefix, interstitialAd == null ? "null" : interstitialAd.getAdId()));
                    EventReporter.reportAdResult("huawei", "insert_screen", false, getCurrentPageName());
                }
            }

            @Override
            public void onAdFailed(int i) {
                DalvolinLog.debug(logTag, String.format("[%s] onInterstitialAdLoadError %s", logPrefix, i));
                EventReporter.reportAdResult("huawei", "insert_screen", false, getCurrentPageName());
            }
        });
        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.loadAd(adParam);
        // The request event is reported after loadAd is issued, using the page label at request
        // time.
        EventReporter.reportAdRequest("huawei", "insert_screen", getCurrentPageName());
    }

    @Override
    public void loadInteractionAd(@NonNull Activity activity, @NonNull InteractionCallback callback) {
        final String adId = PortalAdIdHelper.getAdId("interstitial_ad");
        DalvolinLog.debug(logTag, String.format("[%s] loadInteractionAd adId=%s", logPrefix, adId));
        if (TextUtils.isEmpty(adId)) {
            callback.onFailed();
            return;
        }
        // a preloaded ad that is ready is shown right away
        InterstitialAd preloadedAd = interstitialAd;
        if (preloadedAd != null && preloadedAd.isLoaded()) {
            DalvolinLog.debug(logTag, String.format("[%s] loadInteractionAd preload ad is loaded.", logPrefix));
            interstitialAd.setAdListener(new InterstitialAdListener(activity, callback));
            interstitialAd.show(activity);
            return;
        }
        // A preload that is not ready yet is dropped from the slot. The application context is
        // used here, while the listener holds the activity only weakly.
        interstitialAd = createInterstitialAd(activity.getApplicationContext(), adId);
        interstitialAd.setAdListener(new InterstitialAdListener(activity, callback));
        interstitialAd.loadAd(new AdParam.Builder().build());
    }

    @Override
    public void requestPermissions(Activity context, PermissionResultAction action) {
    }

    public void clearSplashCallback() {
        splashCallback = null;
    }

    /**
     * Registers the receiver for cold splash events. It may be set after requestSplashAd, since
     * the listeners read the field only when each event fires.
     */
    public void setSplashCallback(@Nullable SplashCallback callback) {
        splashCallback = callback;
    }

    @Override
    public void requestSplashAd(@NonNull Activity activity) {
        final String splashAdId = PortalAdIdHelper.getAdId("launch_ad_cold");
        DalvolinLog.debug(logTag, String.format("[%s] - requestSplashAd splashAdId = [%s]", logPrefix, splashAdId));
        if (TextUtils.isEmpty(splashAdId)) {
            DalvolinLog.debug(logTag, String.format("[%s] - loadAd adId isEmpty", logPrefix));
            splashFailed = true;
            splashLoaded = false;
            return;
        }

        // Both flags are reset before loading so that a previous result does not show while this
        // load is pending.
        splashFailed = false;
        splashLoaded = false;
        coldSplashAd = new SplashAd(activity);
        coldSplashAd.setSplashListener(new SplashListener() {
            // Start time for this listener, set when display starts and read on dismiss.
            private long openTime;

            @Override
            public void onAdError(int i) {
                DalvolinLog.debug(logTag, String.format("[%s] onSplashAdError errorCode=%d", logPrefix, i));
                if (splashCallback != null) {
                    splashCallback.onFinished("onAdError");
                }
            }

            @Override
            public void onAdShowStart() {
                DalvolinLog.debug(logTag, String.format("[%s] onSplashAdShowStart", logPrefix));
                if (splashCallback != null) {
                    splashCallback.onShown();
                }
                openTime = System.currentTimeMillis();
                EventReporter.reportAdShow("huawei", "open_screen", "huawei", null);
            }

            @Override
            public void onAdDismissed() {
                DalvolinLog.debug(logTag, String.format("[%s] onSplashAdDismissed", logPrefix));
                if (splashCallback != null) {
                    splashCallback.onFinished("onAdDismissed");
                }
                // Display time in whole seconds. The millisecond difference is cast and then
                // divided, so 5300 ms gives 5.
                int openTime = (int) (System.currentTimeMillis() - this.openTime) / 1000;
                EventReporter.reportAdShowDetail("huawei", "huawei", "open_screen", "", openTime);
            }
        });

        // Splash branding uses a transparent slogan drawable with the app's logo and name.
        coldSplashAd.setSloganResId(R.drawable.transparent);
        AdParam adParam = new AdParam.Builder().build();
        coldSplashAd.setLogoResId(R.mipmap.xunyou_gamemaster);
        coldSplashAd.setMediaNameResId(R.string.app_name);
        coldSplashAd.setAudioFocusType(1);
        coldSplashAd.setAdParam(splashAdId, 1, adParam);
        DalvolinLog.debug(logTag, String.format("[%s] - loadAd = [%s]", logPrefix, splashAdId));
        coldSplashAd.loadAd(new SplashLoadListener() {
            @Override
            public void onAdFailed(int errorCode) {
                DalvolinLog.debug(logTag, String.format("[%s] onSplashAdFailed errorCode=%d", logPrefix, errorCode));
                splashFailed = true;
                splashLoaded = false;
                EventReporter.reportAdResult("huawei", "open_screen", false, null);
            }

            @Override
            public void onAdLoaded() {
                DalvolinLog.debug(logTag, String.format("[%s] onSplashAdLoaded adId=%s", logPrefix, splashAdId));
                splashFailed = false;
                splashLoaded = true;
                EventReporter.reportAdResult("huawei", "open_screen", true, null);
            }
        });
        // The request event is reported right after loadAd is issued, without waiting for the load
        // result.
        EventReporter.reportAdRequest("huawei", "open_screen", null);
    }

    /**
     * Loads a rewarded ad for the given ID and shows it as soon as it loads, with onLoaded sent
     * just before showRewardAd. A load failure calls onError with the error code. The empty-ID
     * check is done by loadRewardVideo, not here.
     */
    public void loadRewardAd(@NonNull Activity activity, final String rewardAdId, @NonNull RewardCallback callback) {
        EventReporter.reportAdRequest("huawei", "encourage_video", null);
        RewardAd rewardAd = new RewardAd(activity.getApplicationContext(), rewardAdId);
        AdParam adParam = new AdParam.Builder().build();
        rewardAd.loadAd(adParam, new RewardAdLoadListener() {
            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                EventReporter.reportAdResult("huawei", "encourage_video", false, null);
                DalvolinLog.debug(logTag,
                        String.format("[%s] onRewardAdFailedToLoad adId=%s errorCode=%d", logPrefix, rewardAdId, errorCode));
                callback.onError("华为广告加载失败 " + errorCode);
            }

            @Override
            public void onRewardedLoaded() {
                EventReporter.reportAdResult("huawei", "encourage_video", true, null);
                DalvolinLog.debug(logTag, String.format("[%s] onRewardedLoaded adId=%s", logPrefix, rewardAdId));
                callback.onLoaded();
                showRewardAd(rewardAd, activity, callback);
            }
        });
    }

    /**
     * Looks up the reward placement ID and delegates to loadRewardAd, failing early with onError
     * when the ID is empty.
     */
    public void loadRewardVideo(@NonNull Activity activity, @NonNull RewardCallback callback) {
        final String adId = PortalAdIdHelper.getAdId("reward_video_watch_ad_duration");
        DalvolinLog.debug(logTag, String.format("[%s] loadRewardVideo adId is %s", logPrefix, adId));
        if (TextUtils.isEmpty(adId)) {
            callback.onError("广告id为空");
            return;
        }
        loadRewardAd(activity, adId, callback);
    }

    /**
     * True only after the latest cold splash load succeeded; splashFailed covers the failed and
     * empty-ID outcomes.
     */
    public boolean isSplashLoaded() {
        return splashLoaded;
    }

    public boolean isSplashFailed() {
        return splashFailed;
    }

    @Override
    public void requestFrontSplashAd(@NonNull Activity activity, @NonNull ViewGroup hotAdContainer, @NonNull SplashCallback callback) {
        final String splashAdId = PortalAdIdHelper.getAdId("launch_ad_hot");
        DalvolinLog.debug(logTag, String.format("[%s] - requestFrontSplashAd splashAdId = [%s]", logPrefix, splashAdId));
        if (TextUtils.isEmpty(splashAdId)) {
            callback.onFinished("adId_empty");
            return;
        }
        frontSplashAd = new SplashAd(activity);
        frontSplashAd.setSplashListener(new SplashListener() {
            private long openTime;

            @Override
            public void onAdError(int i) {
                DalvolinLog.debug(logTag, String.format("[%s] onFrontSplashAdError errorCode=%d", logPrefix, i));
                callback.onFinished("onAdError");
            }

            @Override
            public void onAdShowStart() {
                DalvolinLog.debug(logTag, String.format("[%s] onFrontSplashAdShowStart", logPrefix));
                callback.onShown();
                openTime = System.currentTimeMillis();
                EventReporter.reportAdShow("huawei", "open_screen", "huawei", null);
            }

            @Override
            public void onAdDismissed() {
                DalvolinLog.debug(logTag, String.format("[%s] onFrontSplashAdDismissed", logPrefix));
                callback.onFinished("onFrontSplashAdDismissed");
                int openTime = (int) (System.currentTimeMillis() - this.openTime) / 1000;
                EventReporter.reportAdShowDetail("huawei", "huawei", "open_screen", "", openTime);
            }
        });

        frontSplashAd.setSloganResId(R.drawable.transparent);
        AdParam adParam = new AdParam.Builder().build();
        frontSplashAd.setLogoResId(R.mipmap.xunyou_gamemaster);
        frontSplashAd.setMediaNameResId(R.string.app_name);
        frontSplashAd.setAudioFocusType(1);
        frontSplashAd.setAdParam(splashAdId, 1, adParam);
        frontSplashAd.loadAd(new SplashLoadListener() {
            @Override
            public void onAdFailed(int errorCode) {
                DalvolinLog.debug(logTag, String.format("[%s] onFrontSplashAdFailed errorCode=%d", logPrefix, errorCode));
                EventReporter.reportAdResult("huawei", "open_screen", false, null);
                callback.onFinished("onAdFailed");
            }

            @Override
            public void onAdLoaded() {
                DalvolinLog.debug(logTag, String.format("[%s] onFrontSplashAdLoaded adId=%s", logPrefix, splashAdId));
                EventReporter.reportAdResult("huawei", "open_screen", true, null);
                // Reads the field rather than a local copy, so calling clearFrontSplash before the
                // load completes makes showSplashView finish with frontSplashAdNull.
                showSplashView(frontSplashAd, hotAdContainer, callback);
            }
        });
        EventReporter.reportAdRequest("huawei", "open_screen", null);
    }

    /**
     * After this, a pending hot splash load that completes ends through the null-ad path in
     * showSplashView.
     */
    public void clearFrontSplash() {
        frontSplashAd = null;
    }

    /**
     * getColdSplashAd returns null after this call.
     */
    public void clearColdSplash() {
        coldSplashAd = null;
    }

    public void clearInteraction() {

    }

    /**
     * Shows the interstitial once loaded and maps its lifecycle to an InteractionCallback. It acts
     * on the outer interstitialAd field rather than an ad of its own. The activity is held weakly
     * so that a pending load does not keep a finished activity reachable.
     */
    private class InterstitialAdListener extends AdListener {

        private final WeakReference<Activity> activityRef;

        @NonNull
        private final InteractionCallback callback;
        private long openTime;

        public InterstitialAdListener(@NonNull Activity activity, InteractionCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                Activity activity = activityRef.get();
                // If the activity is gone by load time, the ad is not shown and the request counts
                // as a failure.
                if (UiUtils.isActivityGone(activity)) {
                    DalvolinLog.debug(logTag,
                            String.format("[%s] onInterstitialAdLoadError, activity is null, id=%s", logPrefix, interstitialAd.getAdId()));
                    EventReporter.reportAdResult("huawei", "insert_screen", false, getCurrentPageName());
                    callback.onFailed();
                    return;
                }
                DalvolinLog.debug(logTag,
                        String.format("[%s] onInterstitialAdLoadSuccess showAd id=%s", logPrefix, interstitialAd.getAdId()));
                interstitialAd.show(activity);
                EventReporter.reportAdResult("huawei", "insert_screen", true, getCurrentPageName());
            } else {
                DalvolinLog.debug(logTag,
                        String.format("[%s] onInterstitialAdLoadError, ad is null or not ready, id=%s", logPrefix, interstitialAd == null ? "null" : interstitialAd.getAdId()));
                EventReporter.reportAdResult("huawei", "insert_screen", false, getCurrentPageName());
                callback.onFailed();
            }
        }

        @Override
        public void onAdFailed(int errorCode) {
            DalvolinLog.debug(logTag, String.format("[%s] onInterstitialAdLoadError errorCode=%s, isLoaded=%s", logPrefix, errorCode, interstitialAd != null && interstitialAd.isLoaded()));
            callback.onFailed();
            EventReporter.reportAdResult("huawei", "insert_screen", false, getCurrentPageName());
        }

        @Override
        public void onAdOpened() {
            openTime = System.currentTimeMillis();
            DalvolinLog.debug(logTag, String.format("[%s] onInterstitialAdPlayStart", logPrefix));
            EventReporter.reportAdShow("huawei", "insert_screen", "huawei", getCurrentPageName());
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClosed() {
            DalvolinLog.debug(logTag, String.format("[%s] onInterstitialAdClosed", logPrefix));
            callback.onFinish();
            // The activity reference is no longer needed once the ad has closed.
            activityRef.clear();
            // Seconds shown, from onAdOpened to close. The cast comes before the division, so
            // 12900 ms gives 12.
            int duration = (int) (System.currentTimeMillis() - openTime) / 1000;
            EventReporter.reportAdShowDetail("huawei", "huawei", "insert_screen", getCurrentPageName(), duration);
            // Empties the slot so that the next preload or load creates a new ad.
            interstitialAd = null;
        }
    }
}
