/*
 * Gates acceleration of foreign-region games. prepare lets non-foreign, free-time-limited and
 * isAppStatusRestricted games through to applyMode. VIP-limited games get an ExpiryPopupDialog
 * whose cancel may open InterceptDialog. Video-accelerated games continue if free time remains, or
 * else show the video task. InterceptDialog is throttled by remote config (coupon id, interval,
 * max count) checked against a time and count kept in AppSettings. Watching its reward ad to
 * completion starts a PaywallTrial with the coupon id. Trial results either continue the chain
 * after 200 ms or open retry dialogs, and Sensors events track displays, clicks and ad outcomes.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.dialog.ExpiryPopupDialog;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brisario.viewcommon.dialog.BaseDialog;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * hasFreeAccelTime and showVideoFreeAccelTask used in prepare are inherited, not declared here.
 */
public class ForeignGameInterceptPopup extends FreeLimitPretreat {

    private final static String STAT_CATEGORY = "AccForeignGameMode";
    private static final String LOG_TAG = "DalvolinAcc";

    /**
     * Every message is prefixed as "[DalvolinAcc][AccForeignGameMode] msg".
     */
    private static void logDebug(String msg) {
        SdkLog.logDebug("[%s][%s] %s", LOG_TAG, STAT_CATEGORY, msg);
    }

    /**
     * Runs an identity refresh through AuthDialogHelper on the main-thread handler. Any
     * onAuthResult code shows IdentifyFailDialog again, so the user can keep retrying. shouldRetry
     * false and shouldCancel true are passed back to the helper as-is. onSuccess only logs and
     * does not call applyMode.
     */
    private static void requestIdentify(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
        AuthDialogHelper.AuthCallback callback = new AuthDialogHelper.AuthCallback() {
            @Override
            public void onAuthResult(int code) {
                logDebug("Request trial succeed, identify failed, code=" + code);
                new IdentifyFailDialog(activity, owner, accelGameInfo).show();
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean shouldCancel() {
                return true;
            }

            @Override
            public void onSuccess() {
                logDebug("Request trial succeed, identify succeed");
            }
        };
        AuthDialogHelper.startRefresh(activity, MainThreadHandler.getInstance(), callback);
    }

    /**
     * gameName is whatever the caller passes; the two failure dialogs pass the literal
     * "trial_request_failed" instead of a game name.
     */
    private static void reportPopupClick(String gameName, String clickAction) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("popup_name", "accel_foreign_game_ad_re_promote_popup");
        map.put("game_name", gameName);
        map.put("is_first_recharge", UserAuthManager.isUserGroupSpecial());
        map.put("click_action", clickAction);
        SensorsStatistic.trackEventWithMap("app_popup_click_intercept_scenario", map);
    }

    /**
     * An empty or null failReason is sent as "empty"; for example, onLoad passes "" and so reports
     * fail_reason "empty".
     */
    private static void reportClickResult(String gameName, String result, String failReason) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("popup_name", "accel_foreign_game_ad_re_promote_popup");
        map.put("button_name", "view_ad");
        map.put("game_name", gameName);
        map.put("result", result);
        map.put("fail_reason", TextUtils.isEmpty(failReason) ? "empty" : failReason);
        SensorsStatistic.trackEventWithMap("app_popup_click_result_intercept_scenario", map);
    }

    private static void reportPopupShowIntercept(String gameName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("popup_name", "accel_foreign_game_ad_re_promote_popup");
        map.put("is_first_recharge", UserAuthManager.isUserGroupSpecial());
        map.put("game_name", gameName);
        SensorsStatistic.trackEventWithMap("app_popup_show_intercept_scenario", map);
    }

    private static void reportVideoCompletedFrom(String gameName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_name", gameName);
        map.put("from", "accel_foreign_game_ad_re_promote_popup");
        SensorsStatistic.trackEventWithMap("app_ad_video_completed_xy", map);
    }

    /**
     * Checks run in order and the first match wins: region, free time limit, app status,
     * VIP-limited, then video-accelerated. If none of the last two flags is set, the method
     * returns without calling applyMode.
     */
    @Override
    public void prepare(@NonNull Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        if (accelGameInfo.getGameKind() != RegionType.FOREIGN) {//非海外游戏
            logDebug("not foreign game");
            applyMode(activity, accelGameInfo);
            return;
        }
        if (accelGameInfo.isFreeTimeLimit()) {//免费限时
            logDebug("free limit mode check free limit");
            applyMode(activity, accelGameInfo);
            return;
        }
        // The inline note and the method name differ; what counts is only that
        // isAppStatusRestricted() true lets acceleration continue.
        if (UserAuthManager.isAppStatusRestricted()) {//会员未过期
            logDebug("vip not expired");
            applyMode(activity, accelGameInfo);
            return;
        }
        if (accelGameInfo.isVipLimit()) {//会员限定游戏，显示弹窗
            // Confirm does nothing here. Only cancel leads on, to InterceptDialog, and only if
            // checkAndShow's config and throttling allow it.
            ExpiryPopupDialog.DialogListener listener = new ExpiryPopupDialog.DialogListener() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    InterceptDialog.checkAndShow(activity, ForeignGameInterceptPopup.this, accelGameInfo);
                }
            };
            // The scene key depends on the user group: "oversea_accel_sc" for the special group,
            // "oversea_accel_purchased" otherwise.
            ExpiryPopupDialog.show(activity, (UserAuthManager.isUserGroupSpecial() ? "oversea_accel_sc" : "oversea_accel_purchased"), listener);
            return;
        }
        if (accelGameInfo.isForeignGameAccelVideo()) {//非付费，家普通海外游戏，看视频免费加速
            boolean hasFreeAccelTime = hasFreeAccelTime();
            logDebug(String.format("free limit mode check is video, has free accel time:%s", hasFreeAccelTime));
            if (hasFreeAccelTime) {
                applyMode(activity, accelGameInfo);
            } else {
                showVideoFreeAccelTask(activity);
            }
        }
    }

    /**
     * Both PaywallTrial and the listener reach the activity only through weak references. The
     * coupon id is read from config at each call, so a retry uses the current value.
     */
    private static void startTrial(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        TrialResultListener listener = new TrialResultListener(activity, owner, accelGameInfo);
        PaywallTrial paywallTrial = new PaywallTrial(weakReference, listener);
        paywallTrial.start(PortalImageUrls.getInstance().getNewForeignDialogCouponId());
    }

    @Override
    protected PretreatmentMode createNextMode() {
        return new ContinueAccelPretreatment();
    }

    /**
     * Receives the trial outcome. The activity is held weakly and checked with isActivityGone, so
     * a result that arrives after the screen is gone is ignored; owner and game are kept strongly
     * so the chain can continue.
     */
    private static class TrialResultListener implements PaywallTrial.TrialCallback {

        private final WeakReference<Activity> activityRef;
        private final ForeignGameInterceptPopup owner;
        private final AccelGameInfo accelGameInfo;

        public TrialResultListener(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            this.activityRef = new WeakReference<>(activity);
            this.owner = owner;
            this.accelGameInfo = accelGameInfo;
        }

        @Override
        public void onResult(@PaywallTrial.ResultCode int result, String couponId) {
            logDebug("trial result [" + result + ":" + couponId);
            Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            switch (result) {
                case 1: // 试用成功
                    String couponHour = PortalImageUrls.getInstance().getNewForeignDialogCouponHour();
                    if (!TextUtils.isEmpty(couponHour)) {
                        ToastUtil.showToast(String.format(activity.getString(R.string.toast_accel_coupon_success), couponHour));
                    }
                    // startAccelAfterTrial captures this activity strongly for the 200 ms delay.
                    MainThreadHandler.getInstance().postDelayed(() -> startAccelAfterTrial(activity), 200);
                    break;
                case 2://试用请求异常
                    TrialRequestFailDialog trialRequestFailDialog = new TrialRequestFailDialog(activity, owner, accelGameInfo);
                    trialRequestFailDialog.show();
                    break;
                case 3://试用请求成功，身份验证异常
                    new IdentifyFailDialog(activity, owner, accelGameInfo).show();
                    break;
                default:
                    break;
            }
        }

        private void startAccelAfterTrial(Activity activity) {
            owner.applyMode(activity, accelGameInfo);
        }

    }

    /**
     * Shown when the trial request succeeded but identity checking failed. Retry runs
     * requestIdentify only, not a new trial. The show event is reported from the constructor, so
     * it is counted when the object is built.
     */
    private static class IdentifyFailDialog extends StyledDialog {

        private void onRetry(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo,
                             DialogInterface dialog, int which) {
            // The identity request is started before this dialog is dismissed.
            requestIdentify(activity, owner, accelGameInfo);
            dismiss();
            reportPopupClick("trial_request_failed", "retrial");

        }

        private void onCancel(DialogInterface dialog, int which) {
            dismiss();
            reportPopupClick("trial_request_failed", "cancel");
        }

        public IdentifyFailDialog(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            super(activity);
            setTitle(R.string.dialog_accel_intercept_fail_title);
            setMessageRes(R.string.dialog_accel_intercept_fail_message);
            setPositiveButton(R.string.retry, (d, w) -> onRetry(activity, owner, accelGameInfo, d, w));
            setNegativeButton(R.string.cancel, this::onCancel);
            reportPopupShowIntercept("trial_request_failed");
        }
    }

    /**
     * Same title, message and statistics as IdentifyFailDialog, but retry restarts the whole trial
     * through startTrial with a fresh coupon lookup.
     */
    private static class TrialRequestFailDialog extends StyledDialog {

        private void onRetry(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo,
                             DialogInterface dialog, int which) {
            startTrial(activity, owner, accelGameInfo);
            dismiss();
            reportPopupClick("trial_request_failed", "retrial");

        }

        private void onCancel(DialogInterface dialog, int which) {
            dismiss();
            reportPopupClick("trial_request_failed", "cancel");
        }

        public TrialRequestFailDialog(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            super(activity);
            setTitle(R.string.dialog_accel_intercept_fail_title);
            setMessageRes(R.string.dialog_accel_intercept_fail_message);
            setPositiveButton(R.string.retry, (d, w) -> onRetry(activity, owner, accelGameInfo, d, w));
            setNegativeButton(R.string.cancel, this::onCancel);
            reportPopupShowIntercept("trial_request_failed");
        }
    }

    /**
     * Full-screen promotion offering a reward video. The constructor only builds views; the dialog
     * becomes visible when loadBackground resolves an image, through showDialog. Touching outside
     * does not close it, so only the exit button or back key does.
     */
    private static class InterceptDialog extends BaseDialog implements View.OnClickListener {

        private final Activity activity;
        private final ForeignGameInterceptPopup owner;
        private final AccelGameInfo accelGameInfo;

        private InterceptDialog(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            super(activity, R.style.DialogTransparentTheme);
            this.activity = activity;
            this.owner = owner;
            this.accelGameInfo = accelGameInfo;
            LayoutInflater inflater = LayoutInflater.from(activity);
            View root = inflater.inflate(R.layout.dialog_accel_foreign_game_intercept, null);
            root.findViewById(R.id.iv_exit).setOnClickListener(this);
            root.findViewById(R.id.btn_watch_video).setOnClickListener(this);
            // imageView is the field declared just below and is used by the image load callbacks.
            imageView = root.findViewById(R.id.iv_bg);
            setContentView(root);
            setCanceledOnTouchOutside(false);
        }

        ImageView imageView;

        /**
         * 关闭loading
         */
        private void dismissLoadingView() {
            // Called from every ad callback that ends the wait, so the loading overlay from
            // watchAd is cleared whichever outcome arrives first.
            LoadingDialog.forceDismiss();
        }

        /**
         * 加载背景静态图
         */
        private void loadStaticImage(RequestOptions options, String imgUrl, int defaultPic) {
            // When the activity is gone, no load starts and the dialog is never shown or counted.
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            // Disk caching is off, so the configured image is fetched again each time the popup is
            // built.
            Glide.with(activity).asBitmap()
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(imgUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Both this and the onLoadFailed override call showDialog, so the dialog appears
                            // whichever of them runs.
                            imageView.setImageBitmap(resource);
                            showDialog();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            imageView.setImageResource(defaultPic);
                            showDialog();
                        }
                    });
        }

        /**
         * 加载背景动态图
         */
        private void loadGifImage(RequestOptions options, String imgUrl, int defaultPic) {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            Glide.with(activity).asGif()
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(imgUrl)
                    .into(new CustomTarget<GifDrawable>() {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            imageView.setImageDrawable(resource);
                            // The GIF is set to loop forever and started by hand, because a
                            // CustomTarget does not start it.
                            resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                            resource.start();
                            showDialog();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure the bundled background is used and the dialog is still
                            // shown, so a bad URL does not suppress the popup.
                            imageView.setImageResource(defaultPic);
                            showDialog();
                        }
                    });
        }

        /**
         * The special user group gets the "purchased" background URL and others get the "sc" one.
         * An empty URL shows the bundled drawable at once. Otherwise the GIF or static loader is
         * chosen by isGifName on the URL.
         */
        private void loadBackground() {
            String imgUrl;
            if (UserAuthManager.isUserGroupSpecial()) {
                imgUrl = PortalImageUrls.getInstance().getNewForeignDialogPurchasedBgUrl();
            } else {
                imgUrl = PortalImageUrls.getInstance().getNewForeignDialogScBgUrl();
            }

            if (StringUtils2.isEmpty(imgUrl)) {
                imageView.setImageResource(R.drawable.dialog_foreign_game_intercept_bg);
                showDialog();
                return;
            }
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.dialog_foreign_game_intercept_bg);
            if (StringUtils2.isGifName(imgUrl)) {
                loadGifImage(options, imgUrl, R.drawable.dialog_foreign_game_intercept_bg);
            } else {
                loadStaticImage(options, imgUrl, R.drawable.dialog_foreign_game_intercept_bg);
            }
        }

        /**
         * Shows the dialog and records the server time and an incremented count in AppSettings,
         * which checkAndShow reads for throttling. Example: count 1 becomes 2 on this display.
         * Nothing is recorded if the activity is gone.
         */
        private void showDialog() {
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            show();
            AppSettings appSettings = AppSettings.getInstance();
            appSettings.setAccelForeignGamePopupTime(UserAuthManager.getServerTime());
            appSettings.setAccelForeignGamePopupCount(appSettings.getAccelForeignGamePopupCount() + 1);
            reportPopupShowIntercept(accelGameInfo.getGameName());
        }

        /**
         * Shows the popup only if every config gate passes. A missing coupon id, a non-numeric or
         * non-positive interval, or a non-positive count config means no popup. A recent display
         * or a reached count also blocks it.
         */
        public static void checkAndShow(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            String couponId = PortalImageUrls.getInstance().getNewForeignDialogCouponId();
            if (StringUtils2.isEmpty(couponId)) {//免试用码id为空，不弹窗
                logDebug("coupon id is empty");
                return;
            }
            String configInterval = PortalImageUrls.getInstance().getNewForeignDialogInterval();
            // Unparseable strings become 0, which the checks below treat as disabled.
            long intervalDuration = StringUtils2.parseLongOrDefault(configInterval, 0L);
            logDebug("interval=" + configInterval);
            if (intervalDuration <= 0) {//间隔不大于0，不弹窗
                return;
            }
            AppSettings appSettings = AppSettings.getInstance();
            long lastPopupTime = appSettings.getAccelForeignGamePopupTime();
            logDebug("popupTime=" + lastPopupTime);
            long gapInterval = UserAuthManager.getServerTime() - lastPopupTime;
            // The interval is multiplied by 1000 before comparison with the server-time
            // difference. Example: interval "3600" gives 3,600,000; a gap of exactly 3,600,000 is
            // still blocked because the test is <=.
            if (gapInterval <= intervalDuration * 1000) {//没达到间隔弹窗时间，不弹窗
                return;
            }
            String configPopupCount = PortalImageUrls.getInstance().getNewForeignDialogPopupCount();
            int configPopupCountInt = StringUtils2.parseIntOrDefault(configPopupCount, 0);
            logDebug("configPopupCount=" + configPopupCountInt);
            if (configPopupCountInt <= 0) {//配置的弹窗次数不大于0，不弹窗
                return;
            }
            // Example: config "3" with a stored count of 3 blocks further popups; with a stored
            // count of 2 it shows one more.
            boolean popupTimeOut = appSettings.getAccelForeignGamePopupCount() >= configPopupCountInt;
            if (popupTimeOut) {//已达到弹窗次数上限，不弹窗
                logDebug("has reached max count");
                return;
            }
            // The dialog is not shown here; loadBackground shows it once an image or the fallback
            // is set.
            InterceptDialog dialog = new InterceptDialog(activity, owner, accelGameInfo);
            dialog.loadBackground();
        }

        /**
         * Shows a loading overlay and requests a reward video. onNetworkError, onLoad and onError
         * set hasResult, so a later onTimeout neither toasts nor reports; onAdShow only clears the
         * loading. A completed video dismisses this dialog, starts the trial and reports
         * completion. An incomplete one keeps the dialog and shows a toast after 200 ms.
         */
        private void watchAd(@NonNull Activity activity, @NonNull ForeignGameInterceptPopup owner, @NonNull AccelGameInfo accelGameInfo) {
            LoadingDialog.showLoading(activity);
            AdTaskScheduler.getInstance().showRewardAd(activity, PortalAdIdHelper.getAdId("reward_video_watch_ad_duration"), new AdProvider.RewardCallback() {
                // Lives in the anonymous callback, so it is per ad request and starts false on
                // each tap.
                boolean hasResult = false;

                @Override
                public void onNetworkError() {
                    logDebug("onNetworkError");
                    dismissLoadingView();
                    hasResult = true;
                    ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                    reportClickResult(accelGameInfo.getGameName(), "fail", "no_network");
                }

                @Override
                public void onLoad() {
                    logDebug("onLoad");
                    dismissLoadingView();
                    hasResult = true;
                    reportClickResult(accelGameInfo.getGameName(), "success", "");
                }

                @Override
                public void onComplete(boolean complete) {
                    logDebug("onComplete complete=" + complete);
                    dismissLoadingView();
                    if (complete) {
                        dismiss();
                        startTrial(activity, owner, accelGameInfo);
                        reportVideoCompletedFrom(accelGameInfo.getGameName());
                    } else {
                        MainThreadHandler.getInstance().postDelayed(() -> showCompleteToast(), 200);
                    }
                }

                @Override
                public void onAdShow() {
                    logDebug("onAdShow");
                    dismissLoadingView();
                }

                @Override
                public void onError(String msg) {
                    logDebug("onError, msg=" + msg);
                    dismissLoadingView();
                    hasResult = true;
                    ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                    reportClickResult(accelGameInfo.getGameName(), "fail", msg);
                }

                @Override
                public void onTimeout() {
                    logDebug("onTimeout hasResult=" + hasResult);
                    dismissLoadingView();
                    if (hasResult) {
                        return;
                    }
                    ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                    reportClickResult(accelGameInfo.getGameName(), "fail", "timeout");
                }

                private void showCompleteToast() {
                    ToastUtil.showStringResToast(R.string.toast_watch_video_complete);
                }
            });
        }

        /**
         * Close dismisses and reports "close". Watch video reports "view_ad" first and leaves the
         * dialog open while the ad runs; it is dismissed only when the video completes.
         */
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_exit: //关闭
                    dismiss();
                    reportPopupClick(accelGameInfo.getGameName(), "close");
                    break;
                case R.id.btn_watch_video: //看视频
                    reportPopupClick(accelGameInfo.getGameName(), "view_ad");
                    watchAd(activity, owner, accelGameInfo);
                    break;
            }
        }
    }
}
