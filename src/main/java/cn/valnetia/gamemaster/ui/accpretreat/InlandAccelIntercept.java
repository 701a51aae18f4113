/*
 * Decides, before an inland game is accelerated, whether to interrupt the user with a promotional
 * dialog, and otherwise passes straight on through applyMode. prepare shows the dialog only when
 * all of these hold: the game is inland, the user has no valid VIP and is not restricted, a coupon
 * id is configured, and the configured interval has passed since the last popup. InterceptDialog
 * appears only after its background image has loaded or failed to load, and it records the popup
 * time when it shows. A completed reward video starts a PaywallTrial for the coupon, and
 * TrialResultCallback either resumes acceleration or opens one of two retry dialogs. The static
 * build*Stats helpers report shows, clicks and ad results for every step.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdProvider;
import cn.valnetia.gamemaster.ad.AdTaskScheduler;
import cn.valnetia.gamemaster.ad.ttid.PortalAdIdHelper;
import cn.valnetia.gamemaster.data.AccelGameInfo;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.manager.PortalImageUrls;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.store.ActivityVip;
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
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import dalvolin.logging.SdkLog;

/**
 * Interception before accelerating an inland game.
 */
public class InlandAccelIntercept extends PretreatmentMode {
    private static final String LOG_MODULE = "AccInlandGameMode";
    private static final String LOG_TAG = "DalvolinAcc";

    /**
     * Every log line carries the fixed tag and module name so these entries can be filtered
     * together.
     */
    private static void log(String message) {
        SdkLog.logDebug("[%s][%s] %s", LOG_TAG, LOG_MODULE, message);
    }

    /**
     * Each early return hands the game to applyMode unchanged, so only the last branch holds
     * acceleration back while the dialog is open.
     */
    @Override
    public void prepare(@NonNull final Activity activity, @NonNull final AccelGameInfo game) {
        // Games of any other region skip this interception entirely.
        if (game.getGameKind() != RegionType.INLAND) {
            log("not inland game");
            applyMode(activity, game);
            return;
        }
        // VIP holders and users whose app status is restricted never see the dialog; the else
        // branch covers both cases, although its log mentions only VIP.
        if (!UserAuthManager.isVipValid() && !UserAuthManager.isAppStatusRestricted()) {
            // Without a coupon id, the trial started after a watched video would have nothing to
            // request, so the dialog is suppressed.
            if (StringUtils2.isEmpty(PortalImageUrls.getInstance().getNewInlandDialogCouponId())) {
                log("coupon id is empty");
                applyMode(activity, game);
                return;
            }
            final String interval = PortalImageUrls.getInstance().getNewInlandDialogInterval();
            final long intervalSecond = StringUtils2.parseLongOrDefault(interval, 0L);
            log("interval=" + interval);
            // An interval of zero or below, including the 0L default used when parsing fails,
            // turns the popup off.
            if (intervalSecond <= 0) {
                applyMode(activity, game);
                return;
            }
            final long lastDisplayTime = AppSettings.getInstance().getAccelInlandGamePopupTime();
            // Both times are compared in milliseconds: interval "3600" allows 3,600,000 ms, so a
            // popup last shown 3,000,000 ms ago is skipped, while one shown 4,000,000 ms ago lets
            // the dialog show again.
            if (UserAuthManager.getServerTime() - lastDisplayTime <= intervalSecond * 1000L) {
                log("popup interval invalid, last popup=" + lastDisplayTime + ", "
                        + TimeUtils.formatTime(lastDisplayTime, "yyyy-MM-dd HH:mm:ss"));
                applyMode(activity, game);
            } else {
                // The popup time is not written here; showDialog writes it only once the dialog is
                // really on screen.
                InterceptDialog.showInterceptDialog(activity, this, game);
            }
        } else {
            log("vip not expired");
            applyMode(activity, game);
        }
    }

    /**
     * ForeignGameInterceptPopup is supplied as the mode that follows this one.
     */
    @Override
    protected PretreatmentMode createNextMode() {
        return new ForeignGameInterceptPopup();
    }

    /**
     * The dialog is built hidden and becomes visible only through showDialog, which one of the
     * background-loading paths calls.
     */
    private static class InterceptDialog extends BaseDialog implements View.OnClickListener {

        private final Activity activity;
        private final InlandAccelIntercept parentHandler;
        private final AccelGameInfo game;
        ImageView backgroundImage;
        TextView watchVideoButton;
        TextView buyButton;
        TextView freeAccelButton;

        /**
         * The layout is inflated with a null parent, and each of the four tappable views routes to
         * the shared onClick.
         */
        private InterceptDialog(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
            super(activity, R.style.AppMainPageDialogTheme);
            this.activity = activity;
            this.parentHandler = parentHandler;
            this.game = game;
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_accel_inland_game_intercept, null);
            root.findViewById(R.id.iv_exit).setOnClickListener(this);
            watchVideoButton = (TextView) root.findViewById(R.id.btn_watch_video);
            watchVideoButton.setOnClickListener(this);
            buyButton = root.findViewById(R.id.btn_buy);
            buyButton.setOnClickListener(this);
            freeAccelButton = root.findViewById(R.id.btn_free_accel);
            freeAccelButton.setOnClickListener(this);
            backgroundImage = root.findViewById(R.id.iv_bg);
            setContentView(root);
            // Touching outside does not close the dialog, so it can only be left through one of
            // its four buttons.
            setCanceledOnTouchOutside(false);
        }

        // 隐藏加载框
        private void hideLoading() {
            // Every ad callback calls this, so the loading dialog opened in watchVideoAd closes on
            // any outcome.
            LoadingDialog.forceDismiss();
        }

        /**
         * Disk caching is turned off, so the image is fetched again on each popup. Both success
         * and failure end in showDialog, so a failed download still shows the dialog over the
         * bundled default image.
         */
        private void loadStaticImage(RequestOptions options, String url, int defaultRes) {
            // If the activity is already gone, nothing is loaded and the dialog is never shown.
            if (UiUtils.isActivityGone(activity)) {
                // -----做Context健全性检查-----
                return;
            }
            Glide.with(activity)
                    .asBitmap()
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(url)
                    .into(new CustomTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(
                                      @NonNull Bitmap resource,
                                      @Nullable Transition<? super Bitmap> transition) {
                                  backgroundImage.setImageBitmap(resource);
                                  showDialog();
                              }

                              // No cleanup is done here because the bitmap stays in the ImageView
                              // for the life of the dialog.
                              @Override
                              public void onLoadCleared(@Nullable Drawable placeholder) {
                                  // do nothing
                              }

                              @Override
                              public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                  backgroundImage.setImageResource(defaultRes);
                                  showDialog();
                              }
                          }
                    );
        }

        /**
         * Works like loadStaticImage, but decodes a GifDrawable so the background can animate.
         */
        private void loadGifImage(RequestOptions options, String url, int defaultRes) {
            if (UiUtils.isActivityGone(activity)) {
                // -----做Context健全性检查-----
                return;
            }
            Glide.with(activity)
                    .asGif()
                    .apply(options)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(url)
                    .into(new CustomTarget<GifDrawable>() {
                              @Override
                              public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                                  backgroundImage.setImageDrawable(resource);
                                  // A loop count of -1 makes the GIF repeat without end. It must
                                  // also be started explicitly, because it does not animate just
                                  // by being placed in the ImageView.
                                  resource.setLoopCount(-1);
                                  resource.start();
                                  showDialog();
                              }

                              @Override
                              public void onLoadCleared(@Nullable Drawable placeholder) {
                                  // do nothing
                              }

                              @Override
                              public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                  backgroundImage.setImageResource(defaultRes);
                                  showDialog();
                              }
                          }
                    );
        }

        /**
         * 加载背景图片
         */
        private void loadBackground() {
            // Users in the special group get one background URL and all other users get another;
            // the same group flag is reported as is_first_recharge in the statistics.
            final String url;
            if (UserAuthManager.isUserGroupSpecial()) {
                url = PortalImageUrls.getInstance().getNewInlandDialogScBgUrl();
            } else {
                url = PortalImageUrls.getInstance().getNewInlandDialogPurchasedBgUrl();
            }
            // With no URL configured, the bundled drawable is used and the dialog is shown at
            // once, without a Glide request.
            if (StringUtils2.isEmpty(url)) {
                backgroundImage.setImageResource(R.drawable.dialog_inland_game_intercept_bg);
                showDialog();
                return;
            }
            final RequestOptions options = new RequestOptions()
                    .error(R.drawable.dialog_inland_game_intercept_bg);
            // The file name alone decides between the GIF and the bitmap pipeline.
            if (StringUtils2.isGifName(url)) {
                loadGifImage(options, url, R.drawable.dialog_inland_game_intercept_bg);
            } else {
                loadStaticImage(options, url, R.drawable.dialog_inland_game_intercept_bg);
            }
        }

        /**
         * Every path that makes the dialog visible goes through here, so the popup time and the
         * show event are recorded exactly when it appears.
         */
        private void showDialog() {
            if (UiUtils.isActivityGone(activity)) {
                // -----做Context健全性检查-----
                return;
            }
            show();
            // Storing server time, not device time, keeps this value comparable with the interval
            // check in prepare.
            AppSettings.getInstance().setAccelInlandGamePopupTime(UserAuthManager.getServerTime());
            buildPopupShowStats(this.game.getGameName());
        }

        public static void showInterceptDialog(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
            // Constructing the dialog does not show it; loadBackground triggers the show once the
            // image resolves.
            final InterceptDialog dialog = new InterceptDialog(activity, parentHandler, game);
            dialog.loadBackground();
        }

        /**
         * 观看视频
         */
        private void watchVideoAd(final Activity activity, final InlandAccelIntercept parentHandler,
                                  final AccelGameInfo game) {
            // The loading dialog covers the wait for the ad. One tap on the video button sends two
            // click events: "view_ad" from onClick and "view_video_ad" at the end of this method.
            LoadingDialog.showLoading(activity);
            AdTaskScheduler.getInstance().showRewardVideo(activity,
                    PortalAdIdHelper.getAdId("reward_video_watch_ad_duration"),
                    new AdProvider.RewardCallback() {
                        // hasResult records whether a load or error outcome has already been
                        // reported, so a later onTimeout does not report a second failure.
                        boolean hasResult = false;

                        /**
                         * 广告拉取成功
                         */
                        @Override
                        public void onAdLoaded() {
                            log("ad onLoad");
                            hideLoading();
                            hasResult = true;
                            // A successful ad load is reported as the "success" result, before the
                            // user has watched the video.
                            buildPopupResultStats(game.getGameName(), "success", "");
                        }

                        /**
                         * 广告展示
                         */
                        @Override
                        public void onAdShow() {
                            log("onAdShow");
                            hideLoading();
                        }

                        @Override
                        public void onNetworkError() {
                            log("onNetworkError");
                            hideLoading();
                            hasResult = true;
                            ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                            buildPopupResultStats(game.getGameName(), "fail", "no_network");
                        }

                        @Override
                        public void onError(String msg) {
                            log("onError, msg=" + msg);
                            hideLoading();
                            hasResult = true;
                            ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                            buildPopupResultStats(game.getGameName(), "fail", msg);
                        }

                        /**
                         * 广告完成结果回调
                         */
                        @Override
                        public void onComplete(boolean complete) {
                            log("onComplete complete=" + complete);
                            hideLoading();
                            // Only a fully watched video dismisses the dialog and requests the
                            // coupon trial; an incomplete one leaves the dialog open so the user
                            // can try again.
                            if (complete) {
                                dismiss();
                                requestTrialFlow(activity, parentHandler, game);
                                buildVideoCompletedStats(InterceptDialog.this.game.getGameName());
                            } else {
                                // The toast is delayed by 200 ms and posted to the main thread
                                // rather than shown inside the callback.
                                MainThreadHandler.getInstance().postDelayed(() -> showCompleteToast(), 200L);
                            }
                        }

                        private void showCompleteToast() {
                            ToastUtil.showStringResToast(R.string.toast_watch_video_complete);
                        }

                        @Override
                        public void onTimeout() {
                            log("onTimeout hasResult=" + hasResult);
                            hideLoading();
                            // A timeout after the ad already loaded or failed is logged and
                            // otherwise ignored.
                            if (!hasResult) {
                                ToastUtil.showStringResToast(R.string.toast_watch_video_error);
                                buildPopupResultStats(game.getGameName(), "fail", "timeout");
                            }
                        }
                    });
            buildPopupClickStats(this.game.getGameName(), "view_video_ad");
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(@NonNull View v) {
            // Each branch records its click action, but only the buy button and the free-accel
            // button lead anywhere else.
            switch (v.getId()) {
                case R.id.btn_watch_video:
                    buildPopupClickStats(this.game.getGameName(), "view_ad");
                    watchVideoAd(activity, parentHandler, game);
                    break;
                case R.id.btn_buy:
                    buildPopupClickStats(this.game.getGameName(), "go");
                    // When acceleration is available, the VIP tab of the main activity is opened;
                    // otherwise the separate ActivityVip screen is launched.
                    if (AccelManager.getInstance().isAccelAvailable()) {
                        ActivityMain.openTab(activity, ActivityMain.TAB_VIP, 0, null);
                    } else {
                        UiUtils.launchActivity(activity, ActivityVip.class);
                    }
                    dismiss();
                    break;
                case R.id.btn_free_accel:
                    // Skipping continues acceleration without a coupon, by the same applyMode path
                    // that prepare uses.
                    parentHandler.applyMode(activity, game);
                    buildPopupClickStats(this.game.getGameName(), "skip");
                    dismiss();
                    break;
                case R.id.iv_exit:
                    // Closing only dismisses the dialog, so acceleration is not continued from
                    // this handler.
                    dismiss();
                    buildPopupClickStats(this.game.getGameName(), "close");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the outcome of a PaywallTrial. The activity is held weakly so a pending trial
     * request does not keep a closed screen alive.
     */
    private static class TrialResultCallback implements PaywallTrial.TrialCallback {

        @NonNull
        private final WeakReference<Activity> activityRef;

        @NonNull
        private final InlandAccelIntercept parentHandler;

        @NonNull
        private final AccelGameInfo game;

        public TrialResultCallback(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
            this.activityRef = new WeakReference<>(activity);
            this.parentHandler = parentHandler;
            this.game = game;
        }

        private void proceedToGame(Activity activity) {
            parentHandler.applyMode(activity, game);
        }

        @Override
        public void onResult(@PaywallTrial.ResultCode int code, String message) {
            log("trial result [" + code + ":" + message);
            final Activity activity = activityRef.get();
            // If the activity has been destroyed or cleared, the result is dropped and neither the
            // toast nor any dialog is shown.
            if (UiUtils.isActivityGone(activity)) {
                // -----做Context健全性检查-----
                return;
            }
            // Code 1 continues to the game, code 3 offers the identity retry and code 2 offers the
            // trial retry; any other code does nothing.
            switch (code) {
                case 1: {
                    String hour = PortalImageUrls.getInstance().getNewInlandDialogCouponHour();
                    // The success toast appears only when a coupon duration is configured, but the
                    // game continues either way.
                    if (!TextUtils.isEmpty(hour)) {
                        ToastUtil.showToast(
                                String.format(
                                        UiUtils.getStringById(AppContextProvider.getContext(), R.string.toast_accel_coupon_success),
                                        hour));
                    }
                    // Acceleration resumes 200 ms later on the main thread, after the toast has
                    // been posted.
                    MainThreadHandler.getInstance().postDelayed(() -> proceedToGame(activity), 200L);
                    break;
                }
                case 3: {
                    new IdentifyRetryDialog(activity, parentHandler, game).show();
                    break;
                }
                case 2: {
                    new TrialRetryDialog(activity, parentHandler, game).show();
                    break;
                }
            }
        }
    }

    /**
     * 加速劵请求成功，但实名后仍无权限重试弹窗
     */
    private static class IdentifyRetryDialog extends StyledDialog {
        /**
         * 加速劵请求成功，但实名后仍无权限重试弹窗
         */
        public IdentifyRetryDialog(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
            // It uses the same title and message as TrialRetryDialog, but its retry runs identity
            // verification rather than a new trial request.
            super(activity);
            setTitle(R.string.dialog_accel_intercept_fail_title);
            setMessageRes(R.string.dialog_accel_intercept_fail_message);
            setPositiveButton(R.string.retry, (di, i) -> onRetryIdentify(activity, parentHandler, game, di, i));
            setNegativeButton(R.string.cancel, (di, i) -> onCancelIdentify(di, i));
            // The constant "trial_request_failed" is passed where buildPopupShowStats expects a
            // game name, so it lands in the game_name field.
            buildPopupShowStats("trial_request_failed");
        }

        private void onRetryIdentify(Activity activity, InlandAccelIntercept parentHandler, AccelGameInfo game, DialogInterface dialog, int which) {
            // If verification fails again, requestTrialAndIdentify opens a new
            // IdentifyRetryDialog, so the user can keep retrying until they cancel.
            requestTrialAndIdentify(activity, parentHandler, game);
            dismiss();
            buildPopupClickStats("trial_request_failed", "retrial");
        }

        private void onCancelIdentify(DialogInterface dialog, int which) {
            dismiss();
            buildPopupClickStats("trial_request_failed", "cancel");
        }
    }

    /**
     * 申请加速券失败，重试弹窗
     */
    private static class TrialRetryDialog extends StyledDialog {

        /**
         * Shown for result code 2; it reports itself as a popup with the same
         * "trial_request_failed" name as IdentifyRetryDialog.
         */
        public TrialRetryDialog(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
            super(activity);
            setTitle(R.string.dialog_accel_intercept_fail_title);
            setMessageRes(R.string.dialog_accel_intercept_fail_message);
            setPositiveButton(R.string.retry, (di, i) -> onRetryTrial(activity, parentHandler, game, di, i));
            setNegativeButton(R.string.cancel, (di, i) -> onCancelTrial(di, i));
            buildPopupShowStats("trial_request_failed");
        }

        /**
         * 申请加速券失败，弹窗重试申请事件处理
         */
        private void onRetryTrial(Activity activity, InlandAccelIntercept parentHandler, AccelGameInfo game, DialogInterface dialog, int which) {
            // Retrying starts a fresh PaywallTrial with a new TrialResultCallback, so its outcome
            // is handled again by the same result switch.
            requestTrialFlow(activity, parentHandler, game);
            dismiss();
            buildPopupClickStats("trial_request_failed", "retrial");
        }

        /**
         * 申请加速券失败，重试弹窗取消事件处理
         */
        private void onCancelTrial(DialogInterface dialog, int which) {
            // Cancelling only dismisses the dialog, and acceleration does not continue from here.
            dismiss();
            buildPopupClickStats("trial_request_failed", "cancel");
        }
    }

    /**
     * The user group flag is read at the moment of the click, not when the dialog opened.
     */
    private static void buildPopupClickStats(String gameName, String btnName) {
        final HashMap<String, Object> args = new HashMap<>();
        args.put("popup_name", "accel_domestic_game_popup");
        args.put("game_name", gameName);
        args.put("is_first_recharge", UserAuthManager.isUserGroupSpecial());
        args.put("click_action", btnName);
        SensorsStatistic.trackEventWithMap("app_popup_click_intercept_scenario", args);
    }

    /**
     * button_name is always "view_ad", because only the video path reports results.
     */
    private static void buildPopupResultStats(String gameName, String result, String message) {
        final HashMap<String, Object> args = new HashMap<>();
        args.put("popup_name", "accel_domestic_game_popup");
        args.put("button_name", "view_ad");
        args.put("game_name", gameName);
        args.put("result", result);
        // An empty or null failure message is sent as "empty", so the fail_reason field is never
        // blank.
        args.put("fail_reason", TextUtils.isEmpty(message) ? "empty" : message);
        SensorsStatistic.trackEventWithMap("app_popup_click_result_intercept_scenario", args);
    }

    /**
     * Callers pass either a real game name or the "trial_request_failed" label.
     */
    private static void buildPopupShowStats(String gameName) {
        final HashMap<String, Object> args = new HashMap<>();
        args.put("popup_name", "accel_domestic_game_popup");
        args.put("is_first_recharge", UserAuthManager.isUserGroupSpecial());
        args.put("game_name", gameName);
        SensorsStatistic.trackEventWithMap("app_popup_show_intercept_scenario", args);
    }

    /**
     * Sent only after a fully watched video, and separately from the result event sent at ad load.
     */
    private static void buildVideoCompletedStats(String gameName) {
        final HashMap<String, Object> stats = new HashMap<>();
        stats.put("game_name", gameName);
        stats.put("from", "accel_domestic_game_popup");
        SensorsStatistic.trackEventWithMap("app_ad_video_completed_xy", stats);
    }

    /**
     * Each call builds a new PaywallTrial, and the coupon id is read from configuration when the
     * request is made, not when the dialog was shown.
     */
    private static void requestTrialFlow(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
        final PaywallTrial paywallTrial = new PaywallTrial(new WeakReference<>(activity), new TrialResultCallback(activity, parentHandler, game));
        paywallTrial.start(PortalImageUrls.getInstance().getNewInlandDialogCouponId());
    }

    /**
     * Runs the auth refresh flow; on a failed auth result it reopens IdentifyRetryDialog.
     */
    private static void requestTrialAndIdentify(@NonNull Activity activity, @NonNull InlandAccelIntercept parentHandler, @NonNull AccelGameInfo game) {
        AuthDialogHelper.AuthCallback callback = new AuthDialogHelper.AuthCallback() {
            @Override
            public void onAuthResult(int resultCode) {
                log("Request trial succeed, identify failed, code=" + resultCode);
                new IdentifyRetryDialog(activity, parentHandler, game).show();
            }

            @Override
            public boolean shouldRetry() {
                // shouldRetry returns false and shouldCancel returns true, and their effect
                // depends on AuthDialogHelper.
                return false;
            }

            @Override
            public boolean shouldCancel() {
                return true;
            }

            @Override
            public void onSuccess() {
                // A successful verification is only logged, and this callback does not call
                // applyMode.
                log("Request trial succeed, identify succeed");
            }
        };
        // The main-thread handler is passed so AuthDialogHelper can deliver its callbacks on the
        // UI thread, where the retry dialog is created.
        AuthDialogHelper.startRefresh(activity, MainThreadHandler.getInstance(), callback);
    }
}
