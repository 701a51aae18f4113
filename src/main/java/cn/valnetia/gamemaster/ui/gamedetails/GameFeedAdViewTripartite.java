/*
 * Shows one native feed ad inside a FrameLayout, loaded through AdTaskScheduler, and draws it with
 * whichever of two ad SDK object types the callback returns. requestFeedAd refuses to run if the
 * activity is gone, for certain user types, while a load is in flight or already done, or after
 * the user closed the ad. Otherwise it reports a request event and asks for an ad as wide as the
 * screen in dp minus 24. The callback stores the ad, reports success or failure, and passes a
 * WMNativeAdData to showToBidFeedAd or a NativeAd to showHwFeedAd. The flags requested, loading
 * and closedByUser persist across calls; reset clears only requested, and release destroys
 * whichever ad objects are held.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.ad.hw.NativeAdViews;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.huawei.hms.ads.nativead.NativeAd;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.RegionUtils;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAdData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 信息流广告小窗口控件类（三方聚合 ToBid、HuaWei 广告平台）
 */
public class GameFeedAdViewTripartite extends FrameLayout {

    private static final String TAG = "DalvolinAD";
    private static final String TAG_CLASS_NAME = "GameFeedAdViewTripartite";
    /**
     * Subtracted in dp from the screen width when sizing the request: a 1080 px screen at density
     * 3 is 360 dp, so 336 dp is requested.
     */
    private static final int AD_WIDTH_OFFSET = 24;
    /**
     * Set when the user picks a dislike reason or taps the Huawei close button; once true,
     * requestFeedAd returns early, and neither reset nor release clears it.
     */
    private boolean closedByUser;
    /**
     * Set by both the success and the error callback, so a failed load also blocks further
     * requests until reset clears it.
     */
    private boolean requested = false;
    /**
     * True while a load started by requestFeedAd has not yet returned a result.
     */
    private boolean loading = false;

    // ToBid 广告
    WMNativeAdData toBidAd;

    // 华为广告
    NativeAd huaweiAd;

    /**
     * Unlike the two-argument constructor, this one does not inflate layout_feed_ad, so the view
     * starts empty.
     */
    public GameFeedAdViewTripartite(@NonNull Context context) {
        super(context);
    }

    public GameFeedAdViewTripartite(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout is only placeholder content; a shown ad replaces it through
        // removeAllViews.
        initView(context);
    }

    public GameFeedAdViewTripartite(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定广告监听
     */
    private void bindAdListeners(final Activity activity, WMNativeAdData toBidAd, String pageName, String gameName) {
        //  信息流广告添加
        toBidAd.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADError(AdInfo adInfo, WindMillError windMillError) {
                DalvolinLog.debug(TAG, String.format("[%s] - onADError:%s", TAG_CLASS_NAME, windMillError));
            }

            @Override
            public void onADExposed(AdInfo adInfo) {
                // The show event is sent on exposure, not on load, and uses the network name from
                // AdInfo as the ad_union value.
                DalvolinLog.debug(TAG, String.format("[%s] - onAdShow", TAG_CLASS_NAME));
                // 上报 游戏广告展示事件
                reportAdShowEvent("tobid", adInfo.getNetworkName(), pageName, gameName);
            }

            @Override
            public void onADClicked(AdInfo adInfo) {
                DalvolinLog.debug(TAG, String.format("[%s] - onAdClicked", TAG_CLASS_NAME));
            }

            @Override
            public void onADRenderSuccess(AdInfo adInfo, View view, float width, float height) {
                DalvolinLog.debug(TAG, String.format("[%s] - onADRenderSuccess:%s", TAG_CLASS_NAME, adInfo));
                // Clears the placeholder or any earlier ad so the rendered express view becomes
                // the only child.
                removeAllViews();
                addView(view);
                setBackgroundResource(R.drawable.shape_ffffff_void_12);
            }
        });

        // 视频类广告
        if (toBidAd.getAdPatternType() == 4) {
            // The media callbacks below only log and change no state of this view.
            toBidAd.setMediaListener(new WMNativeAdData.NativeADMediaListener() {
                @Override
                public void onVideoLoad() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoLoad", TAG_CLASS_NAME));
                }

                @Override
                public void onVideoError(WindMillError error) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoError:%s", TAG_CLASS_NAME, error));

                }

                @Override
                public void onVideoStart() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoStart", TAG_CLASS_NAME));
                }

                @Override
                public void onVideoPause() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoPause", TAG_CLASS_NAME));
                }

                @Override
                public void onVideoResume() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoResume", TAG_CLASS_NAME));
                }

                @Override
                public void onVideoCompleted() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onVideoCompleted", TAG_CLASS_NAME));
                }
            });
        }

        // 下载类广告
        if (toBidAd.getInteractionType() == 1) {
            // The download callbacks below only log; download progress is not shown in this view.
            toBidAd.setDownloadListener(new WMNativeAdData.AppDownloadListener() {
                @Override
                public void onIdle() {
                    DalvolinLog.debug(TAG, String.format("[%s] - onIdle", TAG_CLASS_NAME));
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onDownloadActive, fileName:%s, appName:%s", TAG_CLASS_NAME, fileName, appName));
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onDownloadPaused, fileName:%s, appName:%s", TAG_CLASS_NAME, fileName, appName));

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onDownloadFailed, fileName:%s, appName:%s", TAG_CLASS_NAME, fileName, appName));

                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onDownloadFinished, fileName:%s, appName:%s", TAG_CLASS_NAME, fileName, appName));

                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    DalvolinLog.debug(TAG, String.format("[%s] - onInstalled, fileName:%s, appName:%s", TAG_CLASS_NAME, fileName, appName));
                }
            });
        }

        // The dislike dialog is tied to the given activity; choosing a reason hides this view,
        // marks it closed so later requests are refused, and destroys the held ads.
        toBidAd.setDislikeInteractionCallback(activity, new WMNativeAdData.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                DalvolinLog.debug(TAG, String.format("[%s] - tobid dislike onShow", TAG_CLASS_NAME));
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                DalvolinLog.debug(TAG, String.format("[%s] - tobid dislike onSelected position:%s, value:%s, enforce:%s", TAG_CLASS_NAME, position, value, enforce));
                closedByUser = true;
                setVisibility(GONE);
                release();
            }

            @Override
            public void onCancel() {
                DalvolinLog.debug(TAG, String.format("[%s] - tobid dislike onCancel", TAG_CLASS_NAME));
            }
        });
    }

    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_feed_ad, this);
    }

    /**
     * Supplies the reason text passed to NativeAd.dislikeAd when the user closes a Huawei ad.
     */
    private static String getCloseText() {
        return "Close";
    }

    /**
     * Marks the view as closed by the user, passes the dislike to the ad, then release destroys
     * the held ads and removes the child views.
     */
    private void onCloseClicked(NativeAd ad, View view) {
        DalvolinLog.info(TAG, "onClick");
        closedByUser = true;
        ad.dislikeAd(() -> getCloseText());
        release();
    }

    /**
     * Removes every child of the parent, not only this view; if the view has no parent, nothing
     * happens.
     */
    private static void detachFromParent(@NonNull View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * 上报广告请求事件
     *
     * @param pageName 游戏所在模块
     * @param gameName 当前玩游戏的游戏名
     */
    private void reportAdRequest(String pageName, String gameName) {
        Map<String, String> params = new HashMap<>();
        // The aggregation label comes from region config, not from which SDK actually answers; the
        // result and show events set their own labels.
        params.put("ad_aggregation", RegionUtils.useHuaweiAggregation() ? "huawei" : "gromore");
        params.put("ad_type", "information_flow");
        params.put("page_name", pageName);
        params.put("game_name", gameName);
        SensorsStatistic.trackEventWithMap("app_ad_request", params);
    }

    /**
     * 上报广告请求结果
     *
     * @param adUnion  广告聚合平台名称（失败时为错误信息）
     * @param isSuccess 是否拉起成功
     * @param pageName 游戏所在模块
     * @param gameName 当前玩游戏的游戏名
     */
    private void reportAdResultEvent(String adUnion, boolean isSuccess, String pageName, String gameName) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_aggregation", adUnion);
        params.put("ad_type", "information_flow");
        params.put("page_name", pageName);
        params.put("game_name", gameName);
        // On failure the caller passes the error string as adUnion, so ad_aggregation holds the
        // error text and this field is "no".
        params.put("ad_download_result", isSuccess ? "yes" : "no");
        SensorsStatistic.trackEventWithMap("APP_AD_RESULT", params);
    }

    /**
     * 上报 游戏广告展示事件
     *
     * @param adUnion  广告聚合平台名称
     * @param adType   广告联盟名称
     * @param pageName 游戏所在模块
     * @param gameName 当前玩游戏的游戏名
     */
    private void reportAdShowEvent(String adUnion, String adType, String pageName, String gameName) {
        Map<String, String> params = new HashMap<>();
        params.put("ad_aggregation", adUnion);
        params.put("ad_type", "information_flow");
        params.put("ad_union", adType);
        params.put("page_name", pageName);
        params.put("game_name", gameName);
        SensorsStatistic.trackEventWithMap("app_ad_show", params);
    }

    private void showHwFeedAd(WeakReference<Activity> activityWeakReference, NativeAd ad, String pageName, String gameName) {
        Activity activity = activityWeakReference.get();
        // Returns if the weak reference was cleared or the activity is finishing; the ad stays in
        // huaweiAd until release.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        DalvolinLog.debug(TAG, String.format("[%s] - showHwFeedAd", TAG_CLASS_NAME));
        View adView = NativeAdViews.createByCreativeType(ad, activity);
        // No view is built for unsupported creative types; then visibility and children stay as
        // they were and no show event is sent.
        if (adView == null) {
            return;
        }
        setVisibility(VISIBLE);
        View adCloseBtn = adView.findViewById(R.id.iv_close_button);
        // The created view is expected to contain iv_close_button; a null result here would throw
        // on setOnClickListener.
        adCloseBtn.setOnClickListener(v -> onCloseClicked(ad, v));
        // 上报 游戏广告展示事件
        reportAdShowEvent("huawei", "huawei", pageName, gameName);
        removeAllViews();
        addView(adView);
    }

    /**
     * 释放
     */
    public void release() {
        // Each reference is set to null after destroy, so a second call skips both branches and
        // only clears the children again.
        removeAllViews();
        if (toBidAd != null) {
            toBidAd.destroy();
            toBidAd = null;
        }
        if (huaweiAd != null) {
            huaweiAd.destroy();
            huaweiAd = null;
        }
    }

    /**
     * 重置, 重新请求
     */
    public void reset() {
        // closedByUser is left as it is, so a view the user closed stays closed after reset.
        requested = false;
        release();
    }

    public void showToBidFeedAd(WeakReference<Activity> ref, @NonNull WMNativeAdData nativeAdData, String pageName, String gameName) {
        final Activity activity = ref.get();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        DalvolinLog.debug(TAG, String.format("[%s] - showToBidFeedAd", TAG_CLASS_NAME));
        setVisibility(VISIBLE);
        // Listeners must be bound before render so that onADRenderSuccess, which inserts the view,
        // is caught.
        bindAdListeners(activity, nativeAdData, pageName, gameName);
        DalvolinLog.debug(TAG, String.format("[%s] - showToBidFeedAd isExpressAd() %s", TAG_CLASS_NAME, nativeAdData.isExpressAd()));
        // Only express ads are rendered here; for other ads the listeners are bound but no view is
        // added by this method.
        if (nativeAdData.isExpressAd()) {
            nativeAdData.render();
        }
    }

    public void requestFeedAd(Activity activity, final String pageName, final String gameName) {
        // The checks run in a fixed order (activity gone, user type, requested or loading, closed
        // by user); only when all pass is a request event reported and a load started.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        int userType = UserAuthManager.getUserType();
        // Users for whom isInRange7To10 holds never trigger a request or any event.
        if (UserAuthManager.isInRange7To10(userType)) {
            return;
        }

        DalvolinLog.debug(TAG, String.format("[%s] -try request feed ad", TAG_CLASS_NAME));
        if (requested || loading) {
            DalvolinLog.debug(TAG, String.format("[%s] -already request feed ad", TAG_CLASS_NAME));
            return;
        }
        if (closedByUser) {
            DalvolinLog.debug(TAG, String.format("[%s] - user closed feed ad", TAG_CLASS_NAME));
            return;
        }

        reportAdRequest(pageName, gameName);
        // The scheduler gets the application context and the callback gets only a weak reference,
        // so a pending load does not hold the activity.
        Context applicationContext = activity.getApplicationContext();
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        AdProvider.FeedCallback callback = new AdProvider.FeedCallback() {

            @Override
            public void onAdLoaded(Object adData) {
                // The view is marked as requested even if adData is of neither type; in that case
                // nothing is shown and no result event is sent.
                requested = true;
                loading = false;
                if (adData instanceof WMNativeAdData) {
                    toBidAd = (WMNativeAdData) adData;
                    DalvolinLog.debug(TAG, String.format("[%s] - request feed ad success, toBid ad:%s", TAG_CLASS_NAME, toBidAd));
                    reportAdResultEvent("tobid", true, pageName, gameName);
                    showToBidFeedAd(activityRef, toBidAd, pageName, gameName);
                } else if (adData instanceof NativeAd) {
                    huaweiAd = (NativeAd) adData;
                    DalvolinLog.debug(TAG, String.format("[%s] - request feed ad success, huawei ad:%s", TAG_CLASS_NAME, huaweiAd));
                    reportAdResultEvent("huawei", true, pageName, gameName);
                    showHwFeedAd(activityRef, huaweiAd, pageName, gameName);
                }
            }

            @Override
            public void onError(String error) {
                // The error text is passed as the aggregation value, and requested becomes true,
                // so no retry happens without reset.
                reportAdResultEvent(error, false, pageName, gameName);
                loading = false;
                requested = true;
            }
        };
        // Set before the load call, so a callback that runs synchronously and clears the flag is
        // not undone afterwards.
        loading = true;
        AdTaskScheduler.getInstance().loadFeedAd(
                applicationContext,
                DisplayUtil.pxToDp(activity, DisplayUtil.getScreenWidth(activity, false)) - AD_WIDTH_OFFSET,
                callback
        );
    }

}
