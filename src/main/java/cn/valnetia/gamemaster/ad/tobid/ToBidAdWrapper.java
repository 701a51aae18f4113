/*
 * Adapts the WindMill ad SDK to the app's AdProvider contract, covering a main splash, a front
 * splash, interstitial, rewarded video and native feed ads, all through one process-wide instance.
 * Each request method builds an SDK request with a placement id chosen by environment, creates the
 * SDK ad object, attaches a listener and starts loading. The listeners pass SDK events on to the
 * caller's callback and to EventReporter. The main splash only loads here: requestSplashAd resets
 * the load flags, its listener sets them, and callers poll isSplashReady before showing
 * getSplashAd. Reward and interstitial listeners show their ad as soon as it loads, and destroy
 * and null the shared field when it closes.
 */
package cn.valnetia.gamemaster.ad.tobid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.accel.detail.ActivityAccDetail;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRequest;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 使用 {@link ToBidAdWrapper#getInstance()} 得到一个单实例对象
 */

public class ToBidAdWrapper implements AdProvider {

    /**
     * LOG_PREFIX goes inside the bracketed prefix of every message, and LOG_TAG is the tag all of
     * these messages are logged under.
     */
    private static final String LOG_PREFIX = "ToBidAdWrapper";
    private static final String LOG_TAG = "DalvolinAD";

    // 按环境选择广告位 Id
    protected static String splashAdId = DalvolinEnvUtils.isTestEnv() ? "9313386614358887" : "9777442622214569";
    protected static String frontSplashAdId = !DalvolinEnvUtils.isTestEnv() ? "8565183616988967" : "9313386614358887";
    protected static String interstitialAdId = DalvolinEnvUtils.isTestEnv() ? "2176248928423385" : "1192896678818886";
    /**
     * These two are public so other classes can read them; all five ids are fixed once, when the
     * class is initialized.
     */
    public static String rewardAdId = DalvolinEnvUtils.isTestEnv() ? "9387595158051935" : "7577384682798090";
    public static String feedAdId = DalvolinEnvUtils.isTestEnv() ? "3175536281468891" : "3149888577933405";

    /**
     * The same three permissions are used by checkPermissions and requestPermissions, so the check
     * and the request always cover the same set.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Main splash, created anew by each requestSplashAd call and loaded without showing;
     * destroySplash releases it and sets it back to null.
     */
    private WMSplashAd splashAd;

    /**
     * Replaced on every loadInteractionAd; InterstitialListener reads this field when loading
     * succeeds, and destroys and nulls it on close.
     */
    private WMInterstitialAd interstitialAd;
    /**
     * Created on the first feed request and reused by all later ones.
     */
    private WMNativeAd nativeAd;
    /**
     * At most one reward ad is held: loadRewardVideo destroys the previous one, and RewardListener
     * destroys and nulls it on close.
     */
    private WMRewardAd rewardAd;

    /**
     * Only SingletonHolder calls this constructor.
     */
    private ToBidAdWrapper() {
    }

    /**
     * Front splash: loaded and shown straight into a container, and released by
     * destroyFrontSplash.
     */
    private WMSplashAd frontSplashAd;

    /**
     * Read only by the main splash listener, at present and at close; when null, those events are
     * only logged and reported.
     */
    @Nullable
    SplashCallback splashListener;

    /**
     * splashLoadDone becomes true when a load ends either way, splashLoaded only on success, and
     * splashTimedOut stays set until a successful load consumes it.
     */
    private boolean splashLoadDone;
    private boolean splashLoaded;
    private boolean splashTimedOut;

    /**
     * 获取一个ToBidAdWrapper单实例对象
     *
     * @return 返回一个ToBidAdWrapper实例
     */
    public static ToBidAdWrapper getInstance() {
        // The JVM initializes SingletonHolder on the first call, so the instance is created lazily
        // and only once.
        return SingletonHolder.getInstance();
    }

    /**
     * Null before any requestSplashAd and after destroySplash; check isSplashReady before showing
     * it.
     */
    @Nullable
    public WMSplashAd getSplashAd() {
        return splashAd;
    }

    /**
     * Setting the field to null after destroy makes a second call do nothing.
     */
    public void destroyFrontSplash() {
        if (frontSplashAd != null) {
            frontSplashAd.destroy();
            frontSplashAd = null;
        }
    }

    @Override
    public void loadFeedAd(@NonNull Context context, int adWidth, @NonNull final FeedCallback callback) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] loadFeedAd adId=%s", LOG_PREFIX, feedAdId));
        // When the "info_flow_detail_page" gate is closed, the method returns without calling the
        // callback, so the caller gets no result at all.
        boolean canShowAd = PortalAdIdHelper.canAdShow("info_flow_detail_page");
        if (!canShowAd) {
            DalvolinLog.warn(LOG_TAG, String.format("[%s] - loadFeedAd canAdShow=false", LOG_PREFIX));
            return;
        }

        // Only the first call builds the request, so the width given then stays in force; adWidth
        // on later calls is ignored.
        if (nativeAd == null) {
            final HashMap<String, Object> options = new HashMap<>();
            options.put("ad_key_width", adWidth);
            options.put("ad_key_height", 0);
            final WMNativeAdRequest adRequest = new WMNativeAdRequest(feedAdId, "", 1, options);
            nativeAd = new WMNativeAd(context, adRequest);
        }
        // Each load gets a new listener bound to the same nativeAd, so that onFeedAdLoad can read
        // that ad's data list.
        nativeAd.loadAd(new NativeFeedListener(nativeAd, callback));
    }

    /**
     * Only a later successful main-splash load reads this flag; if the load fails, the flag stays
     * set until some load succeeds.
     */
    public void markSplashTimedOut() {
        splashTimedOut = true;
    }

    public void destroySplash() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    /**
     * Whatever the tag is, the ad shows itself as soon as it loads, through RewardListener.
     */
    public void loadRewardVideo(@NonNull Activity activity, String tag, @NonNull final RewardCallback callback) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] loadRewardVideo id=%s", LOG_PREFIX, rewardAdId));
        final WMRewardAdRequest adRequest = new WMRewardAdRequest(rewardAdId, "", new HashMap<String, Object>());
        if (rewardAd != null) {
            // Releases the previous reward ad before the field is pointed at the new one.
            rewardAd.destroy();
        }
        rewardAd = new WMRewardAd(activity, adRequest);
        rewardAd.setRewardedAdListener(new RewardListener(activity, callback));
        rewardAd.loadAd();
    }

    /**
     * The listener is read when events arrive, not when the request is made, so one set after
     * requestSplashAd still gets present and close events.
     */
    public void setSplashListener(SplashCallback listener) {
        this.splashListener = listener;
    }

    public void loadRewardWatchAd(@NonNull Activity activity, @NonNull final RewardCallback callback) {
        // Same flow as loadRewardVideo, with a fixed tag.
        loadRewardVideo(activity, "reward_video_watch_ad_duration", callback);
    }

    /**
     * Becomes true after success or failure, and is reset to false by each requestSplashAd.
     */
    public boolean isSplashLoadDone() {
        return splashLoadDone;
    }

    public boolean checkPermissions(Context context) {
        // True only when all three permissions in PERMISSIONS are granted.
        return PermissionsManager.getInstance().hasAllPermissions(context, PERMISSIONS);
    }

    @Override
    public void initSdk(@NonNull Activity activity) {
        try {
            // Uses the application context, and any exception is caught and logged so a failed SDK
            // init does not reach the calling activity.
            WindMillInitializer.initialize(activity.getApplicationContext());
        } catch (Exception e) {
            DalvolinLog.error(LOG_TAG, String.format("[%s] - init ToBid SDK error", LOG_PREFIX), e);
        }
    }

    public void onPrepare() {
    }

    @Override
    public int type() {
        return 1;
    }

    @Override
    public void requestFrontSplashAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull SplashCallback callback) {
        // Unlike requestSplashAd, this splash is loaded and shown at once into container, and
        // every outcome goes straight to callback rather than into flags.
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - requestFrontSplashAd splashAdId = [%s]", LOG_PREFIX, frontSplashAdId));
        final Context context = activity.getApplicationContext();
        int statusHeight = ScreenUtils.getStatusBarHeight(context);
        int width = DisplayUtil.getScreenWidth(context, true);
        // The requested height adds the status bar to the screen height, e.g. 2340 + 72 = 2412,
        // with the same sizing used for the main splash.
        int height = statusHeight + DisplayUtil.getScreenHeight(context, true);
        final HashMap<String, Object> option = new HashMap<>();
        option.put("ad_key_width", width);
        option.put("ad_key_height", height);
        final WMSplashAdRequest request = new WMSplashAdRequest(frontSplashAdId, "", option);
        // Turns off the SDK's auto-hide option on the request, as the main splash does.
        request.setDisableAutoHideAd(true);
        frontSplashAd = new WMSplashAd(activity, request, new WMSplashAdListener() {

            @Override
            public void onSplashAdClicked(AdInfo info) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdClicked %s", LOG_PREFIX, info == null ? "0" : info.getPlacementId()));
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError err, String id) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdLoadError id=%s  error=%s", LOG_PREFIX, id, err));
                // Both failure paths end through onAdEnd with their own reason string, so the
                // caller can move on whichever way the ad failed.
                callback.onAdEnd("onSplashAdFailToLoad");
                EventReporter.reportAdResult("tobid", "open_screen", false, null);
            }

            @Override
            public void onSplashAdFailToPresent(WindMillError error, String id) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdFailToPresent id=%s, error=%s", LOG_PREFIX, id, error));
                callback.onAdEnd("onSplashAdFailToPresent");
                EventReporter.reportAdResult("tobid", "open_screen", false, null);
            }

            @Override
            public void onSplashAdSuccessLoad(String id) {
                // The container is made visible only on a successful load; on failure, it keeps
                // whatever visibility the caller set.
                container.setVisibility(View.VISIBLE);
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdLoadSuccess", id));
                EventReporter.reportAdResult("tobid", "open_screen", true, null);
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo info) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdSuccessPresent ad=%s", LOG_PREFIX, info));
                callback.onAdPresent();
                EventReporter.reportAdShow("tobid", "open_screen", info.getNetworkName(), null);
            }

            @Override
            public void onSplashClosed(AdInfo info, IWMSplashEyeAd iwmSplashEyeAd) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashClosed %s", LOG_PREFIX, info == null ? "0" : info.getPlacementId()));
                // Close is passed on only through onAdEnd; no show-duration event is sent here,
                // unlike the main splash.
                callback.onAdEnd("onSplashClosed");
            }
        });
        // The request event is reported right after loading starts, before any result arrives.
        frontSplashAd.loadAdAndShow(container);
        EventReporter.reportAdRequest("tobid", "open_screen", null);
    }

    public void clearSplashListener() {
        this.splashListener = null;
    }

    @Override
    public void loadInteractionAd(@NonNull Activity activity, InteractionCallback callback) {
        boolean canShowAd = PortalAdIdHelper.canAdShow("interstitial_ad");
        // Unlike the feed gate, a closed "interstitial_ad" gate calls onFail, so the caller always
        // hears back.
        if (!canShowAd) {
            DalvolinLog.warn(LOG_TAG, String.format("[%s] - loadInteractionAd canAdShow=false", LOG_PREFIX));
            callback.onFail();
            return;
        }
        DalvolinLog.debug(LOG_TAG, String.format("[%s] loadInteractionAd", LOG_PREFIX));
        final WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(interstitialAdId, "", new HashMap<String, Object>());
        // The listener reads this field, not a captured copy, when the load succeeds.
        interstitialAd = new WMInterstitialAd(activity, adRequest);
        interstitialAd.setInterstitialAdListener(new InterstitialListener(activity, callback));
        interstitialAd.loadAd();
        // Request and result events are tagged with the page that resolveCurrentPage finds at the
        // time of each call.
        EventReporter.reportAdRequest("tobid", "insert_screen", resolveCurrentPage());
    }

    public boolean isSplashReady() {
        // Needs both a successful load and a live ad object, so it is false after destroySplash
        // even when the last load succeeded.
        return splashLoaded && splashAd != null;
    }

    /**
     * Maps the current activity to a page label. Inside ActivityMain the home check wins over the
     * game check, and "mine_page" is used when neither holds. A null activity fails every
     * instanceof test and gives "other_page".
     */
    private static String resolveCurrentPage() {
        String currentPage;
        Activity activity = ActivityBase.getCurrentActivity();
        if (activity instanceof ActivityMain) {
            boolean isHomePage = MainPresenter.getInstance().isCanRefresh();
            boolean isGamePage = H5GamePresenter.getInstance().isForceRefresh();
            if (isHomePage) {
                currentPage = "home_page";
            } else if (isGamePage) {
                currentPage = "game_page";
            } else {
                currentPage = "mine_page";
            }
        } else if (activity instanceof ActivityGameDetails) {
            currentPage = "game_details_page";
        } else if (activity instanceof ActivityAccDetail) {
            currentPage = "accel_detail_page";
        } else {
            currentPage = "other_page";
        }
        return currentPage;
    }

    @Override
    public void requestSplashAd(@NonNull final Activity activity) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - requestSplashAd splashAdId = [%s]", LOG_PREFIX, splashAdId));
        // Resets the flags so that polling reflects only this request; splashTimedOut is
        // deliberately left as it is.
        this.splashLoadDone = false;
        this.splashLoaded = false;
        final Context context = activity.getApplicationContext();
        int statusHeight = ScreenUtils.getStatusBarHeight(context);
        int width = DisplayUtil.getScreenWidth(context, true);
        int height = statusHeight + DisplayUtil.getScreenHeight(context, true);
        final HashMap<String, Object> option = new HashMap<>();
        option.put("ad_key_width", width);
        option.put("ad_key_height", height);
        final WMSplashAdRequest request = new WMSplashAdRequest(splashAdId, "", option);
        request.setDisableAutoHideAd(true);

        splashAd = new WMSplashAd(activity, request, new WMSplashAdListener() {

            // Set when the ad presents; the close handler uses it to compute how long the ad was
            // shown.
            private long presentTime;

            @Override
            public void onSplashAdClicked(AdInfo info) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdClicked %s", LOG_PREFIX, info == null ? "0" : info.getPlacementId()));
            }

            @Override
            public void onSplashAdFailToLoad(WindMillError err, String id) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdLoadError id=%s  error=%s", LOG_PREFIX, id, err));
                // A failed load still counts as done, so callers that poll isSplashLoadDone stop
                // waiting.
                splashLoadDone = true;
                splashLoaded = false;
                EventReporter.reportAdResult("tobid", "open_screen", false, null);
            }

            @Override
            public void onSplashAdFailToPresent(WindMillError error, String id) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdFailToPresent id=%s, error=%s", LOG_PREFIX, id, error));
                // A present failure also clears splashLoaded, so isSplashReady turns false.
                splashLoadDone = true;
                splashLoaded = false;
                EventReporter.reportAdResult("tobid", "open_screen", false, null);
            }

            @Override
            public void onSplashAdSuccessLoad(String id) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdLoadSuccess placementId=%s", LOG_PREFIX, id));
                splashLoadDone = true;
                splashLoaded = true;
                // If the caller already gave up with markSplashTimedOut, a late success reports
                // the "7s_timeout" state once and clears the flag.
                if (splashTimedOut) {
                    EventReporter.reportAdStateBeforeShow("tobid", "7s_timeout");
                    splashTimedOut = false;
                }
                EventReporter.reportAdResult("tobid", "open_screen", true, null);
            }

            @Override
            public void onSplashAdSuccessPresent(AdInfo info) {
                if (null != splashListener) {
                    splashListener.onAdPresent();
                }
                presentTime = System.currentTimeMillis();
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdPresentSuccess ad=%s", LOG_PREFIX, info));
                EventReporter.reportAdShow("tobid", "open_screen", info.getNetworkName(), null);
            }

            @Override
            public void onSplashClosed(AdInfo info, IWMSplashEyeAd iwmSplashEyeAd) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onSplashAdClosed %s", LOG_PREFIX, info == null ? "0" : info.getPlacementId()));
                if (null != splashListener) {
                    splashListener.onAdEnd("onSplashClosed");
                }

                // Elapsed milliseconds are divided by 1000 with integer truncation, e.g. 5900 ms
                // becomes 5 seconds.
                long showTime = (int) (System.currentTimeMillis() - presentTime) / 1000;
                // The provider name falls back to an empty string when the SDK gives no info.
                String providerName = info == null ? "" : info.getNetworkName();
                EventReporter.reportAdShowDetail("tobid", providerName, "open_screen", "", (int) showTime);
            }
        });

        // Loads only; showing happens elsewhere through getSplashAd once isSplashReady is true.
        splashAd.loadAdOnly();
        EventReporter.reportAdRequest("tobid", "open_screen", null);
    }

    @Override
    public void requestPermissions(Activity activity, PermissionResultAction callback) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, PERMISSIONS, callback);
    }

    /**
     * Static, so it reaches no wrapper state; it holds the ad whose data list it reads once the
     * load ends.
     */
    private static class NativeFeedListener implements WMNativeAd.NativeAdLoadListener {
        WMNativeAd nativeAd;
        private final FeedCallback callback;

        public NativeFeedListener(@NonNull WMNativeAd ad, @NonNull FeedCallback callback) {
            this.nativeAd = ad;
            this.callback = callback;
        }

        @Override
        public void onError(WindMillError error, String ad) {
            DalvolinLog.info(LOG_TAG, String.format("[%s] - onFeedAdLoadError placementId:%s, error:%s", LOG_PREFIX, ad, error));
            // The callback receives the provider tag, not the SDK error text.
            callback.onError("tobid");
        }

        @Override
        public void onFeedAdLoad(String s) {
            final List<WMNativeAdData> data = nativeAd.getNativeADDataList();
            // A null or empty list is treated the same as a load error.
            if (data == null || data.isEmpty()) {
                DalvolinLog.warn(LOG_TAG, String.format("[%s] onFeedAdLoadError: data is empty.", LOG_PREFIX));
                callback.onError("tobid");
                return;
            }

            DalvolinLog.debug(LOG_TAG, String.format("[%s] onFeedAdLoadSuccess: data size: %s", LOG_PREFIX, data.size()));
            // Only the first entry is handed on; any other entries are ignored.
            callback.onAdLoaded(data.get(0));
        }
    }

    /**
     * An inner class so it can read and clear the shared rewardAd field. It keeps the activity
     * through a WeakReference, so a pending load does not keep it alive.
     */
    private class RewardListener implements WMRewardAdListener {

        private final WeakReference<Activity> activityRef;
        private final RewardCallback callback;
        /**
         * Set by onVideoRewarded and passed to onAdClosed, so it stays false when the video is
         * closed before the reward fires.
         */
        private boolean rewarded;

        public RewardListener(Activity activity, RewardCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onVideoRewarded(AdInfo info, WMRewardInfo data) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdRewarded", LOG_PREFIX));
            this.rewarded = true;
        }

        @Override
        public void onVideoAdPlayStart(AdInfo info) {
            callback.onAdShow();
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdPlayStart ad=%s", LOG_PREFIX, info));
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdPlayEnd", LOG_PREFIX));
        }

        @Override
        public void onVideoAdPlayError(WindMillError error, String placementId) {
            // A null error is reported with a fixed fallback message.
            callback.onError(error == null ? "无广告返回" : error.getMessage());
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdPlayError error=%s", LOG_PREFIX, error));
        }

        @Override
        public void onVideoAdLoadError(WindMillError error, String placementId) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdLoadError error=%s", LOG_PREFIX, error));
            // Errors with code 700660 are only logged; the callback hears nothing for them.
            if (error != null && error.getErrorCode() == 700660) {
                return;
            }
            callback.onError(error == null ? "无广告返回" : error.getMessage());
        }

        @Override
        public void onVideoAdLoadSuccess(String placementId) {
            // Checks the shared field, so a newer loadRewardVideo call would make this test the
            // newer ad.
            if (rewardAd != null && rewardAd.isReady()) {
                final Activity activity = activityRef.get();
                // If the activity is gone, the ad is not shown and the callback gets an error
                // instead.
                if (UiUtils.isActivityGone(activity)) {
                    DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdLoadError activity is null, id=%s", LOG_PREFIX, placementId));
                    callback.onError("Activity已销毁");
                    return;
                }
                // The callback hears about the load before the ad is shown.
                callback.onAdLoaded();
                rewardAd.show(activity, null);
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdLoadSuccess showAd id=%s", LOG_PREFIX, placementId));
            } else {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdLoadError ad is null or not ready, id=%s", LOG_PREFIX, placementId));
                callback.onError("广告对象为空");
            }
        }

        @Override
        public void onVideoAdClosed(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdClosed", LOG_PREFIX));
            // The caller learns whether the reward was earned first; then the activity reference
            // and the ad are released so the next load starts fresh.
            callback.onAdClosed(rewarded);
            this.activityRef.clear();
            if (rewardAd != null) {
                rewardAd.destroy();
                rewardAd = null;
            }
        }

        @Override
        public void onVideoAdClicked(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onVideoAdClicked", LOG_PREFIX));
        }
    }

    /**
     * Shows the interstitial as soon as it loads and reports each result with the current page.
     * Like RewardListener, it holds the activity weakly.
     */
    private class InterstitialListener implements WMInterstitialAdListener {
        private final WeakReference<Activity> activityRef;
        @NonNull
        private final InteractionCallback callback;

        /**
         * Set when the ad is shown, and used on close to report the display time.
         */
        private long showTime;

        public InterstitialListener(@NonNull Activity activity, InteractionCallback callback) {
            this.activityRef = new WeakReference<>(activity);
            this.callback = callback;
        }

        @Override
        public void onInterstitialAdLoadSuccess(String placementId) {
            // Each early return reports a failed result and calls onFail, so the caller always
            // gets an outcome.
            if (interstitialAd == null || !interstitialAd.isReady()) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdLoadError, ad is null or not ready, id=%s", LOG_PREFIX, placementId));
                EventReporter.reportAdResult("tobid", "insert_screen", false, resolveCurrentPage());
                callback.onFail();
                return;
            }
            final Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdLoadError, activity is null, id=%s", LOG_PREFIX, placementId));
                EventReporter.reportAdResult("tobid", "insert_screen", false, resolveCurrentPage());
                callback.onFail();
                return;
            }

            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdLoadSuccess showAd id=%s", LOG_PREFIX, placementId));
            interstitialAd.show(activity, null);
            // The timer starts right after show is requested.
            showTime = System.currentTimeMillis();
            EventReporter.reportAdResult("tobid", "insert_screen", true, resolveCurrentPage());
        }

        @Override
        public void onInterstitialAdLoadError(WindMillError error, String placementId) {
            // Also sends a separate statistics event with "no" for the load result.
            SensorsStatistic.trackEventWithProperty("app_ad_insertad", "ad_download_result", "no");
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdLoadError %s", LOG_PREFIX, error));
            callback.onFail();
            EventReporter.reportAdResult("tobid", "insert_screen", false, resolveCurrentPage());
        }

        @Override
        public void onInterstitialAdPlayStart(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdPlayStart %s", LOG_PREFIX, info));
            EventReporter.reportAdShow("tobid", "insert_screen", info.getNetworkName(), resolveCurrentPage());
        }

        @Override
        public void onInterstitialAdPlayError(WindMillError error, String s) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdPlayError %s", LOG_PREFIX, error));
            // Only onFail is called here; no result event is sent.
            callback.onFail();
        }

        @Override
        public void onInterstitialAdPlayEnd(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdPlayEnd", LOG_PREFIX));
        }

        @Override
        public void onInterstitialAdClicked(AdInfo info) {
        }

        @Override
        public void onInterstitialAdClosed(AdInfo info) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] onInterstitialAdClosed", LOG_PREFIX));
            callback.onFinish();
            this.activityRef.clear();

            // The duration is computed in the same way as for the main splash: milliseconds
            // divided by 1000 and truncated.
            long showTime = (int) (System.currentTimeMillis() - this.showTime) / 1000;
            String providerName = info == null ? "" : info.getNetworkName();
            EventReporter.reportAdShowDetail("tobid", providerName, "insert_screen", resolveCurrentPage(), (int) showTime);
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, which the JVM
     * performs once and under a lock.
     */
    private static class SingletonHolder {
        private static final ToBidAdWrapper INSTANCE = new ToBidAdWrapper();

        static ToBidAdWrapper getInstance() {
            return INSTANCE;
        }
    }


}
