/*
 * Runs the acceleration detail screen for one game package. When created with isAccel set, it
 * starts acceleration through AccelProgressController2 and plays rotation and frame animations
 * while the progress view reports back. The ProgressListener built in createProgressView then
 * leads to onAccelSucceeded, which plays the icon animation, starts the timer, the refresh chain
 * and ability detection, or to showAccelFailed, which shows the error area and the re-accelerate
 * button. While the game accelerates, a self-reposting DelayedRefreshTask on the main-thread
 * handler polls effect figures, and the delayPosting flag allows only one ability-detection
 * request to be pending at a time. Stopping, from the confirm dialog or a VPN-close notification,
 * goes through stopAccelerate and onAccelStopped, and the lifecycle callbacks attach, pause,
 * resume and release images, animators and observers.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.state.AbilityStateController;
import cn.valnetia.gamemaster.accelablility.strategy.AbilityStrategy;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.dialog.StopAccelDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.netcheck.NetCheckController;
import cn.valnetia.gamemaster.portal.GameDetailDownloader;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.EventReporter;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.CouponTaskManager;
import cn.valnetia.gamemaster.ui.ActivityAccelMode;
import cn.valnetia.gamemaster.ui.ActivityTutorial;
import cn.valnetia.gamemaster.ui.ActivityWeb;
import cn.valnetia.gamemaster.ui.FragmentBase;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressController2;
import cn.valnetia.gamemaster.ui.accel.progress.AccelProgressView;
import cn.valnetia.gamemaster.ui.accel.progress.ProgressViewHolder;
import cn.valnetia.gamemaster.ui.gamedetails.GameTutorialView;
import cn.valnetia.gamemaster.ui.uiutils.AnimatedImageLoader;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.GameAccDetailGameIconFrame;
import cn.valnetia.gamemaster.ui.view.SettingItemSwitchLayout;
import cn.valnetia.gamemaster.ui.view.SnackBarView;
import cn.valnetia.gamemaster.ui.view.WebUrls;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ForegroundMonitor;
import com.brisario.viewcommon.view.ClipBorderImageView;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import accel.AccelManager;
import dalvolin.logging.SdkLog;
import virtual.VirtualAppManager;
import app.vpn.VpnCloseObserverManager;

/**
 * 游戏加速详情页
 */
public class FragmentAccDetail extends FragmentBase implements AnimatedImageLoader.FrameDisposable {
    /**
     * Argument keys written by newInstance and read back in onCreateView; a fragment created
     * without arguments behaves as not accelerating and has no package.
     */
    protected static final String ARG_PACKAGE_NAME = "packageName";
    protected static final String ARG_IS_ACCEL = "isAccel";

    /***************图标缩放动画插值参数********************/
    private static final double ICON_SCALE_RISE_END = 0.4;
    private static final double ICON_SCALE_FALL_END = 0.6;
    /**
     * Breakpoints and slopes of the piecewise curve in playIconScaleAnimation. Traced: t=0 gives
     * 0.125, t=0.4 gives 0.4*1.6+0.125=0.765, t=0.6 gives 0.76-0.2*0.8=0.6, and t=1 gives
     * 0.4*1.0+0.6=1.0. So the icon overshoots, drops back and then rises linearly to the end
     * value.
     */
    private static final double ICON_SCALE_BASE = 0.125;
    private static final double ICON_SCALE_PEAK = 0.76;
    private static final double ICON_SCALE_TAIL_BASE = 0.6;
    private static final double ICON_SCALE_RISE_RATE = 1.6;
    private static final double ICON_SCALE_FALL_RATE = 0.8;
    private static final double ICON_SCALE_TAIL_RATE = 1.0;

    /**
     * Used both as the delay before the first effect refresh and as the gap between later
     * refreshes.
     */
    private static final long STATUS_REFRESH_INTERVAL_MS = 2000L;

    private View stopAccLayout;
    protected Chronometer accelTimer;
    private View rootView;
    private View errorLayout;
    // 启动游戏按钮
    protected Button launchButton;
    /**
     * Non-null while a refresh chain is queued; startRefreshTask checks it so a second chain never
     * starts, and stopRefreshTask and onAccelStopped null it after removing the callback.
     */
    private DelayedRefreshTask refreshTask;
    protected ViewStub riotViewStub;
    protected View accelAbilityView;
    private FrameLayout bottomView;
    private ConstraintLayout actionBar;
    private ImageView backButton;
    private TextView feedbackButton;
    private ClipBorderImageView accelGameIcon;
    private TextView accelGameName;
    private TextView accelGameArea;
    private TextView titleText;
    private Group accelGameGroup;
    private ScrollView accEffectScroll;
    private View animationAssistView;
    // 计算滚动区域偏移时作为参照的View
    private View actionBarView;
    private TextView speedUpText;
    private TextView delayText;
    private TextView lossRateText;
    protected View accelSettingView;
    private SettingItemSwitchLayout downloadImproveSwitch;
    private View animationLayout;
    private GameTutorialView tutorialView;
    /**
     * Replaced by a new animator on each startRotateAnimation call; the other methods start or
     * cancel whichever instance is current.
     */
    private ObjectAnimator rotateAnimator;
    private ImageView insideAnimView;
    /**
     * Set once an ability strategy has built its view; prepareAbility then only reschedules
     * detection instead of restarting the controller, and re-acceleration clears it.
     */
    private boolean strategyApplied;
    private ImageView bgAnimView;
    private ImageView bgImage;
    private ImageView insideImage;
    private GameAccDetailGameIconFrame gameIconFrame;
    private GameAccDetailGameIconFrame translateIconFrame;
    private View accelProgressView;
    private TextView loadingText;
    private TextView textStartAccel;
    private ImageView outsideAnimView;
    @Nullable
    private AnimatedImageLoader insideFrameAnimation;
    @Nullable
    private AnimatedImageLoader bgFrameAnimation;
    /**
     * True after showAcceleratingState starts both frame loaders and false once any path stops
     * them; onPause and onResume pass it to updateAnimations so frames restart only if they were
     * playing.
     */
    private boolean isAnimationRunning;
    private AccelProgressView progressViewHolder;
    private String packageName;
    @Nullable
    protected GameIconInfo gameInfo;
    private String gameName;
    protected View chartLayout;
    private FrameLayout buttonLayout;
    private Button restartAccBt;
    /**
     * Both observers are registered in bindViews and unregistered and nulled in onDestroy.
     */
    private DataChangeListener dataListener = new DataChangeListener();
    private StateChangeListener stateListener = new StateChangeListener();
    // 动画过程中隐藏的UI元素，动画结束时恢复显示
    private final List<View> hiddenViews = new ArrayList<>();
    /**
     * Chooses between the two success animations and the two idle layouts; it starts true and
     * changes only through setFirstEntry.
     */
    private boolean isFirstEntry = true;
    /**
     * True while a detection start is pending or its result has not yet been handled;
     * scheduleRegistration posts only when it is false, and onStrategyReady clears it 200 ms after
     * a strategy arrives.
     */
    private volatile AtomicBoolean delayPosting = new AtomicBoolean();

    /**
     * Sends a statistics event each time the app moves to the background; added in onCreateView
     * and removed in onDestroy.
     */
    private final ForegroundMonitor.ForegroundListener backCallback = new ForegroundMonitor.ForegroundListener() {
        @Override
        public void onBackground() {
            HashMap<String, String> attributes = UmengStatistic.getBaseParams(AppMain.getContext());
            UmengStatistic.sendEventWithMap(AppMain.getContext(), "back_accelerating_page", attributes);
        }

        @Override
        public void onForeground() {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }
    };

    /**
     * 加速成功后的界面处理
     */
    private void onAccelSucceeded() {
        FragmentActivity activity = getActivity();
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        // With succeeded set, the first entry fades the animations out completely, while later
        // entries switch to the static background and keep the rotation.
        hideAccelAnimation(activity, true);
        // On first entry the icon flies into the title bar and the effect area slides up; later
        // entries only scale the icon in place.
        if (isFirstEntry) {
            playIconTranslateAnimation(activity);
        } else {
            playIconScaleAnimation(activity);
        }
        textStartAccel.setVisibility(View.GONE);
        accelProgressView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        // The game is now running, so this sets the chronometer base from the stored start time
        // and starts ticking.
        updateAccelTimer();
        fadeIn(activity, stopAccLayout, 200);
        showEffectScroll();
        // Starts the refresh chain, ability detection, the launch countdown and the coupon tasks.
        startAccelTasks(activity, this.gameInfo);
        restartAccBt.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // fadeOutAnimations cancels the rotation on first entry, so this check starts it again; on
        // later entries it is usually still running and is left alone.
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }

        // A missing gameInfo is reported as domestic.
        boolean isForeign = gameInfo != null && gameInfo.isForeign();
        AppEventReporter.getInstance().postEvent("accelSucceeded", isForeign);

        // The profile property key depends on the region, and either key is set to the string
        // "true".
        SensorsStatistic.setProfileProperty(true, isForeign ? "is_accel_oversea" : "is_accel_cn", "true");
        SensorsStatistic.trackEventWithParams("app_accel_result",
                "game_name", gameName,
                "accel_privilege_type", EventReporter.getGameAccelType(gameInfo),
                "area_name", EventReporter.getGameRegionType(gameInfo),
                "is_oversea", isForeign,
                "is_succeed", Boolean.TRUE,
                "from", "local");
    }

    /**
     * Reports the click before finishing, and does nothing if the activity is already invalid.
     */
    private void onBackClicked(Activity activity) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_back_button");
        activity.finish();
    }

    /**
     * fromListener is true when the VPN-close observer triggers the stop and false when the
     * dialog's stop button does; onAccelStopped uses it to skip recording and navigation.
     */
    private void stopAccelerate(boolean fromListener) {
        FragmentActivity activity = getActivity();
        if (UiUtils.isInvalid(activity) || gameInfo == null) {
            return;
        }
        stopAccLayout.setVisibility(View.GONE);
        // Refreshes the chronometer; it stops if the store no longer reports the game as
        // accelerating.
        U1Guard();
        restartAccBt.setVisibility(View.VISIBLE);
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        // UI and navigation handling runs before the network listener is removed and before
        // resources are released.
        onAccelStopped(activity, fromListener);
        NetworkStateHelper.unregisterNetworkListener();
        // Resources are released only while the game still reports a running acceleration, so a
        // stop that has already taken effect does not release them a second time.
        if (!gameInfo.isAccelRunning()) {
            return;
        }

        AccelController.releaseAccelResources(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    private void U1Guard() {
        updateAccelTimer();
    }

    /**
     * Opens in-app customer service when AccelManager enables it; otherwise it opens the
     * help-center web page with "page=category" appended to its URL.
     */
    private void onFeedbackClicked(Activity activity) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_feedback_button");
        if (AccelManager.getInstance().isCustomerServiceEnabled()) {
            UiUtils.openFeedback(activity, "tutorial");
        } else {
            ActivityWeb.startWebPage(activity, WebUrls.getHelpCenterUrl(activity) + "page=category",
                    R.string.activity_label_help_center, false);
        }
    }

    /**
     * LoadCallback calls this from a worker thread, so the body is posted to the main thread
     * before gameInfo is read or detection is scheduled. Detection is rescheduled only while the
     * game is still accelerating.
     */
    private void scheduleStatusRefresh() {
        MainThreadHandler.getInstance().post(() -> {
            if (gameInfo != null && gameInfo.isAccelRunning()) {
                scheduleRegistration(getActivity());
            }
        });
    }

    private void onReaccelerateClicked() {
        AppEventReporter.getInstance().postEvent("accelClick", gameInfo != null && gameInfo.isForeign());
        SensorsStatistic.trackEventWithParams("app_accel_click",
                "game_name", gameName,
                "accel_privilege_type", EventReporter.getGameAccelType(gameInfo),
                "area_name", EventReporter.getGameRegionType(gameInfo),
                "is_oversea", gameInfo != null && gameInfo.isForeign(),
                "from", "acceldetail");
        StatisticEvents.reportCustomEventThree();
        // After a first-entry success the animation area was hidden and the effect area moved up,
        // so these steps bring the animation area back and put the scroll area under it again.
        if (isFirstEntry) {
            outsideAnimView.setVisibility(View.VISIBLE);
            updateGameInfo(false);
            resetScrollLayout();
            gameIconFrame.setVisibility(View.VISIBLE);
            animationAssistView.setVisibility(View.VISIBLE);
            animationLayout.setVisibility(View.VISIBLE);
        }
        showEffectScroll();
        errorLayout.setVisibility(View.GONE);
        accelProgressView.setVisibility(View.VISIBLE);
        // The icon stays hidden while progress runs; the success or failure animation shows it
        // again.
        gameIconFrame.setVisibility(View.GONE);
        // The progress counter restarts from "0" for the new attempt.
        loadingText.setText("0");
        loadingText.setVisibility(View.VISIBLE);
        textStartAccel.setText("");
        textStartAccel.setVisibility(View.VISIBLE);
        restartAccBt.setVisibility(View.GONE);
        // Builds a fresh rotation animator and fresh frame loaders, and hides the title-bar
        // buttons during the attempt.
        showAcceleratingState();
        // The view reset above happens even if the activity is invalid, but in that case nothing
        // is reported and acceleration is not started.
        FragmentActivity activity = getActivity();
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_re-accelerate_button");
        StatisticEvents.reportAccelerateClick(gameInfo, true, "accel_detail");
        if (activity instanceof ActivityAccDetail) {
            ((ActivityAccDetail) activity).onReaccelerate();
        }
        AccelStateNotifier.getInstance().notifyAccelReady();
        // Passing true makes startAccel resolve the game's uid and start the progress controller.
        startAccel(getActivity(), true);
        accelAbilityView.setVisibility(View.GONE);
        // Cleared so that the next prepareAbility builds the ability view again instead of only
        // rescheduling detection.
        strategyApplied = false;
    }

    /**
     * The click only shows a confirmation; acceleration stops only from the dialog's positive
     * button.
     */
    private void onStopClicked() {
        if (gameInfo == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_stop_button");
        showStopDialog(activity);
    }

    /**
     * Called through StrategyReceiver when AbilityStateController delivers a strategy.
     */
    private void onStrategyReady(AbilityStrategy strategy) {
        // 创建能力view
        strategy.createView(getContext(), 1, accelAbilityView, null);
        strategyApplied = true;
        NetworkStateHelper.setScore(strategy.getScore());
        // For 200 ms after a result, scheduleRegistration still sees the flag set and drops new
        // detection requests.
        MainThreadHandler.getInstance().postDelayed(() -> delayPosting.set(false), 200L);
    }

    /**
     * If more than one game is accelerating (for example a count of 2), only this game's effect
     * query is stopped; with one or none, all querying stops.
     */
    private void recordAccelStop() {
        AccelEffectManager accelEffectManager = AccelEffectManager.getInstance();
        if (GameIconInfoManager.getInstance().countAccelGames() > 1) {
            accelEffectManager.stopSingleQuery(gameInfo);
        } else {
            accelEffectManager.stopQuery(gameInfo);
        }
    }

    /**
     * At most one detection is pending: the flag is set before the 1000 ms post and stays set
     * until onStrategyReady clears it.
     */
    @MainThread
    private void scheduleRegistration(Activity activity) {
        if (!UiUtils.isInvalid(activity) && !delayPosting.get()) {
            delayPosting.set(true);
            MainThreadHandler.getInstance().postDelayed(() -> startAbilityDetect(activity), 1000L);
        }
    }

    /**
     * remaining is in milliseconds. For example 2500 gives 2500/1000+1 = 3 and shows "… 3s", 1000
     * shows 2s, and exactly 0 shows the plain label.
     */
    private void updateLaunchButtonText(long remaining) {
        if (remaining == 0L) {
            launchButton.setText(UiUtils.getString(getContext(), R.string.string_start_game));
        } else {
            launchButton.setText(String.format("%s %ss", UiUtils.getString(getContext(), R.string.string_start_game),
                    remaining / 1000L + 1L));
        }
    }

    /**
     * The tutorial is shown only when the compliance config allows it and the page has at least
     * one step. Its callback reports later shows and clicks, and the first show is reported at
     * once; otherwise the view is hidden.
     */
    private void showTutorial(@Nullable Activity activity, String gameId, @NonNull GameDetails details) {
        if (tutorialView != null && !UiUtils.isInvalid(activity)) {
            boolean tutorialFitShowConfig = ComplianceStrategyManager.isTutorialFitShowConfig(AppMain.getContext());
            GameDetails.TutorialPage tutorialPage = details.getTutorialPage();
            if (tutorialFitShowConfig && tutorialPage != null && tutorialPage.getSteps() != null
                    && !tutorialPage.getSteps().isEmpty()) {
                tutorialView.setVisibility(View.VISIBLE);
                tutorialView.setup(activity, gameId, tutorialPage, isShow -> reportTutorialBanner(isShow));
                reportTutorialBanner(true);
                return;
            }
            tutorialView.setVisibility(View.GONE);
            SdkLog.logDebug("[%s] - Accel detail hide tutorial", "VendorGame");
            return;
        }
        SdkLog.logError("[%s] - Accel detail tutorial view or activity null", "VendorGame");
    }

    /**
     * true reports a banner show and false a banner click, both tagged with this game's name.
     */
    private void reportTutorialBanner(boolean isShow) {
        String event = isShow ? "app_banner_show_new" : "app_banner_click";
        HashMap map = new HashMap<>();
        map.put("banner_name", "gamedetail_course");
        map.put("from", "acceldetail");
        map.put("game_name", gameName);
        SensorsStatistic.trackEventWithMap(event, map);
    }

    /**
     * 恢复加速效果区域的布局并拦截其touch事件
     */
    private void resetScrollLayout() {
        // Undoes animateScrollCollapse and animateIconToTitle so the layout is back in its
        // pre-animation state.
        if (UiUtils.isInvalid(getActivity())) {
            return;
        }
        ConstraintLayout.LayoutParams accEffectScrollLp = new ConstraintLayout.LayoutParams(
                accEffectScroll.getLayoutParams());
        // A height of 0 with both top and bottom constrained is match-constraint, so the scroll
        // area fills the space from the assist view to the bottom of the parent.
        accEffectScrollLp.height = 0;
        accEffectScrollLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        accEffectScrollLp.topToBottom = R.id.animation_assist_view;

        accEffectScroll.setLayoutParams(accEffectScrollLp);
        accEffectScroll.setTranslationY(0);
        accEffectScroll.scrollTo(0, 0);

        translateIconFrame.setTranslationX(0);
        translateIconFrame.setTranslationY(0);
        translateIconFrame.setScaleX(1);
        translateIconFrame.setScaleY(1);

        // Consumes every touch, so the user cannot scroll the effect area until
        // animateScrollCollapse removes the listener.
        accEffectScroll.setOnTouchListener((v, event) -> true);
        // animateIconToTitle fades the title to 0, so the alpha is restored here.
        titleText.setAlpha(1);
    }

    /**
     * 启动加速旋转动画
     */
    private void startRotateAnimation() {
        // One full turn per second with a linear interpolator, restarting from 0 forever; it runs
        // until some path cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(outsideAnimView,
                "rotation", 0, 90, 180, 270, 360);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * 加速效果数据刷新
     */
    private void refreshAccelEffect() {
        // The polled event is expected as "a,b": the first value is the delay after acceleration
        // and the second is the comparison delay. Any other number of parts leaves the view
        // unchanged, and a part that does not parse stays 0.
        int[] delayArray = {0, 0};
        String avgDelay = AccelEffectManager.getInstance().pollRecentEvent();
        if (avgDelay == null) {
            return;
        }
        String[] stringSpeedDataArray;
        try {
            stringSpeedDataArray = avgDelay.split(",");
        } catch (IllegalArgumentException e) {
            SdkLog.logException(e, "[%s] - Get accel delay data failed", "VendorAcc");
            stringSpeedDataArray = null;
        }
        if (stringSpeedDataArray == null || stringSpeedDataArray.length != 2) {
            return;
        }

        for (int i = 0; i < stringSpeedDataArray.length; i++) {
            String s = stringSpeedDataArray[i];
            if (s != null) {
                try {
                    delayArray[i] = Integer.parseInt(s);
                } catch (NumberFormatException ignored) {
                    SdkLog.logError("[%s] - number format error", "VendorAcc");
                }
            }
        }

        // The arrows and units are hidden until the first valid data arrives; after that they stay
        // visible.
        rootView.findViewById(R.id.iv_speed_up_arrow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_speed_up_percent_sign).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_delay_after_acc_arrow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_delay_after_acc_unit).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_lose_package_rate_arrow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tv_lose_package_rate_percent_sign).setVisibility(View.VISIBLE);

        float firstDelay = delayArray[0];
        float secondDelay = delayArray[1];
        // Example: "30,50" gives (50-30)/50*100 = 40 percent faster with a 30 ms delay, and
        // "60,50" gives -20. A second value of 0 yields 0 rather than dividing by zero.
        int speedUpValue = secondDelay != 0 ? (int) ((secondDelay - firstDelay) / secondDelay * 100) : 0;

        speedUpText.setText(String.format("%d", speedUpValue));
        delayText.setText(String.format("%d", (int) firstDelay));

        // The third label shows getAvgDelay as a string, or "--" when it returns null.
        String lossRate = AccelEffectManager.getInstance().getAvgDelay();
        lossRateText.setText(lossRate == null ? "--" : lossRate);
    }

    /**
     * 恢复或暂停加速动画
     *
     * @param resume       true为恢复，false为暂停
     * @param runAnimation 帧动画是否处于播放状态
     */
    private void updateAnimations(boolean resume, boolean runAnimation) {
        // Resuming while the game still accelerates restarts only the rotation. Otherwise all
        // three animations restart, but only if frames were playing at pause time and every
        // animator exists.
        if (resume) {
            GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
            if (gameIconInfo != null && gameIconInfo.isAccelRunning() && rotateAnimator != null) {
                rotateAnimator.start();
                return;
            }
            if (gameIconInfo != null && runAnimation && insideFrameAnimation != null && bgFrameAnimation != null
                    && rotateAnimator != null) {
                rotateAnimator.start();
                insideFrameAnimation.start();
                bgFrameAnimation.start();
            }
            return;
        }
        // The pause branch stops the frame loaders and drops their drawables, but leaves
        // isAnimationRunning unchanged so the next resume knows what to restart.
        if (insideFrameAnimation != null && insideFrameAnimation.isPlaying()) {
            insideFrameAnimation.stop();
        }
        insideAnimView.setImageDrawable(null);
        if (bgFrameAnimation != null && bgFrameAnimation.isPlaying()) {
            bgFrameAnimation.stop();
        }
        bgAnimView.setImageDrawable(null);
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Null-safe so lifecycle callbacks can call it before the views are bound.
     */
    private void clearImage(ImageView view) {
        if (view == null) {
            return;
        }
        view.setImageDrawable(null);
    }

    /**
     * The view is made visible before the animation starts so the fade can be seen; with an
     * invalid activity the view keeps its current visibility.
     */
    private static void fadeIn(Activity activity, View view, int duration) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        AlphaAnimation fadeInAnim = (AlphaAnimation) AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeInAnim.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeInAnim);
    }

    /**
     * 更新加速时长计时
     */
    private void updateAccelTimer() {
        // With no record for the package the timer is left as it is.
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (gameIconInfo == null) {
            return;
        }
        if (!gameIconInfo.isAccelRunning()) {
            accelTimer.stop();
        } else {
            // A start time of zero or below means none was recorded, so restoreAccelTimes is
            // called to fill it before it is used as the base.
            if (gameIconInfo.getAccelStartElapsed() <= 0) {
                gameIconInfo.restoreAccelTimes();
            }
            long base = gameIconInfo.getAccelStartElapsed();
            accelTimer.setBase(base);
            // The tick listener replaces the default text with the elapsed seconds since the
            // captured base. For example, base 10000 ms and elapsedRealtime 75000 ms show 65
            // seconds through formatDuration.
            accelTimer.setOnChronometerTickListener(chronometer -> accelTimer.setText(
                    StringUtils2.formatDuration((SystemClock.elapsedRealtime() - base) / 1000L)));
            accelTimer.start();
        }
    }

    /**
     * 游戏图标缩放渐显动画
     *
     * @param activity 当前Activity
     */
    private void playIconScaleAnimation(Activity activity) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (gameIconInfo == null) {
            return;
        }

        // Loads the icon URL, falls back to the installed drawable on error, and crops it to a
        // circle. A runtime exception is swallowed, so the animation still plays with whatever
        // image the view already had.
        try {
            ((RequestBuilder<?>) Glide.with(activity)
                    .load(gameIconInfo.getIconUrl())
                    .error(gameIconInfo.getIconDrawable()))
                    .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .into(gameIconFrame);
        } catch (RuntimeException ignored) {
        }

        final ScaleAnimation accAnim = (ScaleAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.animation_game_icon_scale);
        // 先放大，再回落，最后线性变化
        accAnim.setInterpolator(t -> {
            double input = t;
            if (input <= ICON_SCALE_RISE_END) {
                return (float) (input * ICON_SCALE_RISE_RATE + ICON_SCALE_BASE);
            }
            if (input > ICON_SCALE_RISE_END && input <= ICON_SCALE_FALL_END) {
                return (float) (ICON_SCALE_PEAK - (input - ICON_SCALE_RISE_END) * ICON_SCALE_FALL_RATE);
            }
            return (float) ((input - ICON_SCALE_FALL_END) * ICON_SCALE_TAIL_RATE + ICON_SCALE_TAIL_BASE);
        });
        AlphaAnimation accLogoAlpha = (AlphaAnimation) AnimationUtils.loadAnimation(activity,
                R.anim.fade_in);
        accLogoAlpha.setDuration(400);
        // fillAfter keeps the icon at its final scale when the animation ends; fillBefore is off
        // so the start transform is not applied before it begins.
        accAnim.setFillEnabled(true);
        accAnim.setFillBefore(false);
        accAnim.setFillAfter(true);

        // false means each child keeps its own interpolator, so the piecewise curve affects only
        // the scale and not the 400 ms fade.
        AnimationSet mainAnimationSet = new AnimationSet(false);
        mainAnimationSet.addAnimation(accLogoAlpha);
        mainAnimationSet.addAnimation(accAnim);

        // The listener acts only on a layout pass where the icon has a height and is not yet
        // VISIBLE; the first such pass shows it, starts the set and removes the listener.
        gameIconFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (gameIconFrame.getVisibility() == View.VISIBLE
                                || gameIconFrame.getHeight() == 0) {
                            return;
                        }
                        gameIconFrame.setVisibility(View.VISIBLE);
                        gameIconFrame.startAnimation(mainAnimationSet);
                        gameIconFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    /**
     * 游戏图标移动到标题栏的动画
     *
     * @param activity 当前Activity
     */
    private void playIconTranslateAnimation(Activity activity) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (gameIconInfo == null) {
            return;
        }

        // The image goes into translateIconFrame, the copy that moves; gameIconFrame is made
        // visible here so it gets laid out and measured.
        try {
            ((RequestBuilder<?>) Glide.with(activity)
                    .load(gameIconInfo.getIconUrl())
                    .error(gameIconInfo.getIconDrawable()))
                    .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .into(translateIconFrame);
        } catch (RuntimeException ignored) {
        }
        gameIconFrame.setVisibility(View.VISIBLE);
        // animateIconToTitle reads gameIconFrame's window position and size, so the move waits for
        // a layout pass with a non-zero height and then unregisters itself.
        gameIconFrame.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (gameIconFrame.getHeight() == 0) {
                            return;
                        }
                        playIconMoveAnimation(activity);
                        gameIconFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    /**
     * In a Chinese locale the Chinese area name is used; other locales use the English name and
     * fall back to the Chinese one. An absent location or an empty name hides the area label.
     */
    private void bindGameArea(@NonNull Activity activity, @NonNull GameIconInfo gameIconInfo) {
        GameServerLocation gameServerLocation = gameIconInfo.getGameServerLocation();
        if (gameServerLocation == null) {
            accelGameArea.setVisibility(View.GONE);
            return;
        }
        String areaName;
        if (UiUtils.isChineseLocale(activity)) {
            areaName = gameServerLocation.getChineseName();
        } else {
            areaName = StringUtils2.isEmpty(gameServerLocation.getEnglishName())
                    ? gameServerLocation.getChineseName() : gameServerLocation.getEnglishName();
        }
        if (StringUtils2.isEmpty(areaName)) {
            accelGameArea.setVisibility(View.GONE);
            return;
        }
        accelGameArea.setText(String.format(UiUtils.getString(null, R.string.fragment_acc_detail_area_name),
                areaName));
        accelGameArea.setVisibility(View.VISIBLE);
    }

    /**
     * 获取加速效果区域顶部到参照View底部的距离
     */
    private float getActionBarBottomOffset() {
        // Both positions are window coordinates and include the current translation. Example: bar
        // top 60 with height 120 and scroll top 900 gives 60+120-900 = -720, which moves the
        // scroll top onto the bar bottom.
        int[] locationEffectScroll = new int[2];
        accEffectScroll.getLocationInWindow(locationEffectScroll);

        int[] locationTitle = new int[2];
        actionBarView.getLocationInWindow(locationTitle);

        return locationTitle[1] + actionBarView.getHeight() - locationEffectScroll[1]; //两层view之间顶部的差值
    }

    private void bindActionBar(Activity activity, View fragmentLayout, boolean isAccel) {
        // actionBarView starts as the action bar itself; the snack-bar dismiss sets it back to
        // actionBar before collapsing.
        actionBarView = actionBar = fragmentLayout.findViewById(R.id.action_bar);
        if (!UiUtils.isInvalid(activity)) {
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) actionBar.getLayoutParams();
            // The top margin equals the status-bar height, so the bar sits below the status bar;
            // with an invalid activity the layout default stays.
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(activity);
            actionBar.setLayoutParams(layoutParams);
        }
        backButton = fragmentLayout.findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> onBackClicked(activity));

        titleText = fragmentLayout.findViewById(R.id.text_title);
        bindGameTitle(activity, titleText, gameInfo);
        accelGameIcon = fragmentLayout.findViewById(R.id.accel_game_icon);
        accelGameName = fragmentLayout.findViewById(R.id.accel_game_name);
        accelGameArea = fragmentLayout.findViewById(R.id.accel_game_area);
        feedbackButton = fragmentLayout.findViewById(R.id.button_feedback);
        feedbackButton.setOnClickListener(v -> onFeedbackClicked(activity));
        accelGameGroup = fragmentLayout.findViewById(R.id.group_accel_game);
        // The plain title starts hidden; updateTitleVisibility later decides whether the title or
        // the game group is shown.
        titleText.setVisibility(View.GONE);

        // While accelerating, the game name group is hidden until the success animation or the
        // idle setup shows it.
        if (isAccel) {
            accelGameGroup.setVisibility(View.GONE);
        } else {
            accelGameGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tutorial view is looked up even when the fetch is skipped, so later callbacks can still
     * hide it. A missing game id only logs, leaving the view as the layout defines it.
     */
    private void loadTutorial(@Nullable Activity activity) {
        tutorialView = rootView.findViewById(R.id.layout_tutorial);
        if (gameInfo != null && !UiUtils.isInvalid(activity)) {
            String gameId = gameInfo.getGameUid();
            if (StringUtils2.isEmpty(gameId)) {
                SdkLog.logError("[%s] - Accel detail tutorial game id null", "VendorGame");
                return;
            }
            GameDetailDownloader.fetch(activity, gameId, new GameDetailDownloader.GameDetailListener() {
                @Override
                public void onError(int code) {
                    if (tutorialView != null) {
                        tutorialView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSuccess(@NonNull GameDetails details) {
                    showTutorial(activity, gameId, details);
                }
            });
            return;
        }
        SdkLog.logError("[%s] - Accel detail tutorial game or activity null", "VendorGame");
    }

    /**
     * Picks the Chinese or English label by locale and falls back to the generic label when that
     * one is empty; an invalid activity or null info clears the text.
     */
    private void bindGameTitle(Activity activity, TextView view, GameIconInfo gameIconInfo) {
        if (!UiUtils.isInvalid(activity) && gameIconInfo != null) {
            if (UiUtils.isChineseLocale(activity)) {
                view.setText(TextUtils.isEmpty(gameIconInfo.getAppLabelCn())
                        ? gameIconInfo.getAppLabel() : gameIconInfo.getAppLabelCn());
            } else {
                view.setText(TextUtils.isEmpty(gameIconInfo.getAppLabelEn())
                        ? gameIconInfo.getAppLabel() : gameIconInfo.getAppLabelEn());
            }
            return;
        }
        view.setText("");
    }

    private void createProgressView(Activity activity, View fragmentLayout) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        // The listener maps progress outcomes: onProgress reports a failed result with its error
        // code, onStart runs the success path only when the host is ActivityAccDetail, and
        // onFinish runs showAccelFailed for any host.
        progressViewHolder = new AccelProgressView(
                activity,
                fragmentLayout,
                new ProgressViewHolder.ProgressListener() {
                    @Override
                    public void onProgress(int errorCode) {
                        SensorsStatistic.trackEventWithParams("app_accel_result",
                                "game_name", gameName,
                                "is_oversea", gameInfo != null && gameInfo.isForeign(),
                                "area_name", EventReporter.getGameRegionType(gameInfo),
                                "accel_privilege_type", EventReporter.getGameAccelType(gameInfo),
                                "is_succeed", Boolean.FALSE,
                                "from", "local",
                                "failed_reason", errorCode);
                    }

                    @Override
                    public void onStart() {
                        if (activity instanceof ActivityAccDetail) {
                            ((ActivityAccDetail) activity).onAccelSuccess();
                            onAccelSucceeded();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (activity instanceof ActivityAccDetail) {
                            ((ActivityAccDetail) activity).onAccelFail();
                        }
                        showAccelFailed();
                    }
                }
        );
    }

    /**
     * Null-safe so onStart can run before or without bound views.
     */
    private void setImage(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageResource(resId);
    }

    private void bindSettingItems(@Nullable Activity activity, @NonNull View fragmentLayout) {
        accelSettingView = fragmentLayout.findViewById(R.id.accel_setting_view);
        downloadImproveSwitch = fragmentLayout.findViewById(R.id.game_download_improve);
        // While some game is accelerating in the space, the download switch is hidden and neither
        // switch gets a listener.
        if (SpaceGameHelper.hasAcceleratingGame()) {
            downloadImproveSwitch.setVisibility(View.GONE);
            return;
        }
        downloadImproveSwitch.setOnCheckedChangeListener((buttonView, isChecked)
                -> onDownloadImproveChanged(activity, buttonView, isChecked));
        SettingItemSwitchLayout protectSwitch = fragmentLayout.findViewById(R.id.anti_interrupted);
        protectSwitch.setButtonListener(v -> onPreventInterruptionClicked(activity, v));
    }

    /**
     * The hint appears only for a foreign game whose login-question hint has not been closed
     * before. Closing it records that, empties the bottom view and slides the effect area up over
     * 400 ms.
     */
    private void showForeignSnackBar(@Nullable Activity activity) {
        if (activity == null || gameInfo == null
                || !gameInfo.isForeign() || AppSettings.getInstance().isLoginQuestionClosed()) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.addView(
                    new SnackBarView(activity, bottomView,
                            UiUtils.getString(activity.getApplicationContext(),
                                    R.string.fragment_acc_detail_login_question_snack_bar),
                            0, true, false, false, new SnackBarView.SnackBarCallback() {
                        @Override
                        public void onDismiss() {
                            StatisticEvents.reportSnackbarEvent("again_acceleration", "click_close");
                            bottomView.removeAllViews();
                            AppSettings.getInstance().setLoginQuestionClosed(true);
                            actionBarView = actionBar;
                            animateScrollCollapse(activity, 400L);
                        }

                        @Override
                        public void onAction() {
                        }
                    }));
            bottomView.setVisibility(View.VISIBLE);
            StatisticEvents.reportSnackbarEvent("again_acceleration", "show");
        }
    }

    /**
     * 初始化界面显示内容相关控件View
     *
     * @param activity       当前页面
     * @param fragmentLayout Fragment整体布局
     * @param isAccel        是否处于加速中
     */
    private void bindViews(Activity activity, View fragmentLayout, boolean isAccel) {
        // 动画区域
        animationLayout = fragmentLayout.findViewById(R.id.layout_animation);
        // Binds every view before any show method runs, because the state setup below reads them
        // without null checks.
        insideAnimView = fragmentLayout.findViewById(R.id.iv_acc_detail_animation_inside);
        bgAnimView = fragmentLayout.findViewById(R.id.iv_acc_detail_animation_bg);
        bgImage = fragmentLayout.findViewById(R.id.iv_acc_detail_bg);
        insideImage = fragmentLayout.findViewById(R.id.iv_acc_detail_inside);
        gameIconFrame = fragmentLayout.findViewById(R.id.iv_acc_detail_game_icon);
        translateIconFrame = fragmentLayout.findViewById(R.id.iv_translate_game_icon);
        outsideAnimView = fragmentLayout.findViewById(R.id.acc_detail_outside_animation);

        loadingText = fragmentLayout.findViewById(R.id.text_loading);
        accelProgressView = fragmentLayout.findViewById(R.id.layout_accel_progress);

        textStartAccel = fragmentLayout.findViewById(R.id.text_start_accel);
        // The "start accel" text shows only when the fragment opens in the accelerating state.
        textStartAccel.setVisibility(isAccel ? View.VISIBLE : View.GONE);

        chartLayout = fragmentLayout.findViewById(R.id.layout_accelerate_chart);
        buttonLayout = fragmentLayout.findViewById(R.id.layout_button);
        restartAccBt = fragmentLayout.findViewById(R.id.button_restart_acc);
        restartAccBt.setOnClickListener(v -> onReaccelerateClicked());
        stopAccLayout = fragmentLayout.findViewById(R.id.layout_stop_acc);
        errorLayout = fragmentLayout.findViewById(R.id.layout_error_message);

        accelTimer = fragmentLayout.findViewById(R.id.text_acc_time);
        launchButton = fragmentLayout.findViewById(R.id.button_launch_game);
        riotViewStub = fragmentLayout.findViewById(R.id.riot_view_stub);
        accelAbilityView = fragmentLayout.findViewById(R.id.accel_ability_view);

        View stopAccButton = fragmentLayout.findViewById(R.id.button_stop_acc);
        stopAccButton.setOnClickListener(v -> onStopClicked());

        launchButton.setOnClickListener(v -> onLaunchClicked());

        bottomView = fragmentLayout.findViewById(R.id.fragment_acc_detail_bottom_view);

        bindActionBar(activity, fragmentLayout, isAccel);

        accEffectScroll = fragmentLayout.findViewById(R.id.accelerate_effect_container);
        // The effect area ignores touches until animateScrollCollapse removes this listener.
        accEffectScroll.setOnTouchListener((v, event) -> true);
        animationAssistView = fragmentLayout.findViewById(R.id.animation_assist_view);

        delayText = fragmentLayout.findViewById(R.id.text_delay_after_acc_data);
        speedUpText = fragmentLayout.findViewById(R.id.tv_speed_up_data);
        lossRateText = fragmentLayout.findViewById(R.id.tv_lose_package_rate);

        bindSettingItems(activity, fragmentLayout);

        // The list and VPN-close observers are registered here and removed in onDestroy.
        GameIconInfoManager.getInstance().registerObserver(dataListener);
        VpnCloseObserverManager.getInstance().registerObserver(stateListener);

        showEffectScroll();
        // The progress view must exist before onCreateView calls startAccel, which starts the
        // controller that reports to it.
        createProgressView(activity, fragmentLayout);

        // Opening while accelerating starts the animations at once; otherwise the idle layout is
        // built from the game's stored state.
        if (isAccel) {
            showAcceleratingState();
        } else {
            showIdleState(activity);
        }
        layoutAnimationViews(activity);
        showForeignSnackBar(activity);

        loadTutorial(activity);
    }

    /**
     * 按屏幕尺寸调整动画相关控件的布局
     */
    private void layoutAnimationViews(Activity activity) {
        // insideImage and insideAnimView get the same ratio, 0.22, so the static image and the
        // frame animation overlay each other; the frame around the icon and outsideAnimView share
        // 0.28.
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        animationLayout.setLayoutParams(
                UiUtils.scaleLayoutParams(activity,
                        animationLayout.getLayoutParams(), 0.4, 0.0, 0.0, 0.0, 0.0, 0.0));

        RelativeLayout frame = rootView.findViewById(R.id.layout_animation_arround_game_icon);
        frame.setLayoutParams(UiUtils.scaleLayoutParams(activity,
                frame.getLayoutParams(), 0.28, 1.0, 0.0, 0.0, 0.0, 0.0));

        gameIconFrame.setLayoutParams(UiUtils.scaleLayoutParams(activity,
                gameIconFrame.getLayoutParams(), 0.153, 1.0, 0.0, 0.0, 0.0, 0.0));

        insideImage.setLayoutParams(UiUtils.scaleLayoutParams(activity,
                insideImage.getLayoutParams(), 0.22, 1.0, 0.0, 0.0, 0.0, 0.0));

        insideAnimView.setLayoutParams(UiUtils.scaleLayoutParams(activity,
                insideAnimView.getLayoutParams(), 0.22, 1.0, 0.0, 0.0, 0.026, 0.0));

        outsideAnimView.setLayoutParams(UiUtils.scaleLayoutParams(activity,
                outsideAnimView.getLayoutParams(), 0.28, 1.0, 0.0, 0.0, 0.0, 0.0));
    }

    /**
     * When mode switching is available a StopAccelDialog describing the current accel mode is
     * used; otherwise a plain dialog with a red message. Only the positive button stops
     * acceleration; cancel and back just report.
     */
    private void showStopDialog(@NonNull Activity activity) {
        StyledDialog dialog;
        if (NetCheckController.isModeSwitchAvailable(activity, NetworkMonitor.getInstance(),
                AppSettings.getInstance())) {
            StopAccelDialog stopAccelDialog = new StopAccelDialog(activity);
            dialog = stopAccelDialog;
            stopAccelDialog.updateContent(activity, ActivityAccelMode.getAccelMode());
        } else {
            dialog = new StyledDialog(activity);
            dialog.setMessageColor(UiUtils.getColor(R.color.color_FF5454));
            dialog.setMessage(R.string.dialog_stop_accel_continue_content);
        }
        dialog.setTitle(R.string.dialog_stop_accel_title);
        dialog.setPositiveButton(R.string.dialog_stop_accel_button_do_stop, (di, which) -> {
            stopAccelerate(false);
            StatisticEvents.reportStopAccelConfirmClick("stop_button");
        });
        dialog.setNegativeButton(R.string.cancel, (di, which) -> StatisticEvents.reportStopAccelConfirmClick("cancel_button"));
        dialog.setOnCancelListener(di -> StatisticEvents.reportStopAccelConfirmClick("back_button"));
        dialog.show();
        UmengStatistic.sendEventWithMap(activity, "stop_acceleration_confirmation_popup_display",
                UmengStatistic.getBaseParams(activity));
    }

    /**
     * Does nothing with an invalid activity.
     */
    private void hideAccelAnimation(Activity activity, boolean succeeded) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        if (succeeded && isFirstEntry) {
            fadeOutAnimations(activity);
            return;
        }
        switchToStaticBackground(activity, succeeded);
    }

    /**
     * The background animation fades over 200 ms and is cleared when the fade ends; the inner
     * animation, the rotation and the outer ring are removed at once.
     */
    private void fadeOutAnimations(@NonNull Activity activity) {
        AlphaAnimation fadeOutAnim = (AlphaAnimation) AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(200L);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bgAnimView.setImageDrawable(null);
                bgAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        bgAnimView.startAnimation(fadeOutAnim);
        if (bgFrameAnimation != null) {
            isAnimationRunning = false;
            bgFrameAnimation.stop();
        }
        insideAnimView.setImageDrawable(null);
        insideAnimView.setVisibility(View.GONE);
        if (insideFrameAnimation != null) {
            isAnimationRunning = false;
            insideFrameAnimation.stop();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        outsideAnimView.setVisibility(View.GONE);
    }

    /**
     * The hint is shown only on the first toggle, and its flag is then cleared. The mode passed to
     * DownloadHelper is read back from settings after the new value is stored.
     */
    private static void onDownloadImproveChanged(Activity activity, CompoundButton buttonView, boolean isChecked) {
        if (AppSettings.getInstance().isDownloadImproveFirstSwitch()) {
            DownloadSpeedupHintHelper.showDownloadSpeedupHint(activity);
            AppSettings.getInstance().clearDownloadImproveFirstSwitch();
        }
        AppSettings.getInstance().setDownloadImproveEnabled(isChecked);
        DownloadHelper.setDownloadAccelMode(AppSettings.getInstance().isDownloadImproveEnabled(),
                AppSettings.getInstance().getDownloadAccelOption());
        StatisticEvents.reportAccelerateDetailsClick(AppMain.getContext(), "switch_click", "in_game_download_speedup");
    }

    /**
     * A crossfade: the static background is hidden, the animated one fades out over 200 ms, and
     * only then does the static one fade in over 200 ms.
     */
    private void switchToStaticBackground(@NonNull Activity activity, boolean succeeded) {
        bgImage.setVisibility(View.GONE);
        AlphaAnimation fadeOutAnim = (AlphaAnimation) AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOutAnim.setDuration(200L);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeInAnim = (AlphaAnimation) AnimationUtils.loadAnimation(activity,
                        R.anim.fade_in);
                fadeInAnim.setDuration(200L);
                bgImage.setVisibility(View.VISIBLE);
                bgImage.startAnimation(fadeInAnim);
                bgAnimView.setImageDrawable(null);
                bgAnimView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        bgAnimView.startAnimation(fadeOutAnim);
        if (bgFrameAnimation != null) {
            isAnimationRunning = false;
            bgFrameAnimation.stop();
        }
        insideAnimView.setImageDrawable(null);
        insideAnimView.setVisibility(View.GONE);
        if (insideFrameAnimation != null) {
            isAnimationRunning = false;
            insideFrameAnimation.stop();
        }
        insideImage.setVisibility(View.VISIBLE);
        // After a success the rotation keeps running around the static background; only failure
        // cancels it.
        if (!succeeded) {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
    }

    private static void onPreventInterruptionClicked(Activity activity, View view) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        UiUtils.startActivity(activity, ActivityTutorial.class);
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_prevent_interruption_button");
    }

    /**
     * 显示加速中的动画
     */
    private void showAcceleratingState() {
        // Hides the back and feedback buttons and shows only the title during an attempt. New
        // loaders replace any earlier ones on each call.
        updateTitleVisibility(true, false);
        buttonLayout.setVisibility(View.GONE);
        startRotateAnimation();
        insideAnimView.setVisibility(View.VISIBLE);
        insideImage.setVisibility(View.GONE);
        bgAnimView.setVisibility(View.VISIBLE);
        bgImage.setVisibility(View.GONE);
        insideFrameAnimation = new AnimatedImageLoader(
                R.drawable.acc_detail_inside_animation_list, insideAnimView);
        insideFrameAnimation.setDisposable(this);
        insideFrameAnimation.start();
        bgFrameAnimation = new AnimatedImageLoader(
                R.drawable.acc_detail_bg_animation_list, bgAnimView);
        bgFrameAnimation.setDisposable(this);
        bgFrameAnimation.start();
        isAnimationRunning = true;
    }

    /**
     * 未处于加速动画过程中时的界面初始化
     *
     * @param activity 当前Activity
     */
    private void showIdleState(Activity activity) {
        // Static background images are shown only on later entries; the first entry keeps them
        // hidden.
        bgImage.setVisibility(!isFirstEntry ? View.VISIBLE : View.GONE);
        if (insideFrameAnimation != null) {
            isAnimationRunning = false;
            insideFrameAnimation.stop();
        }
        if (bgAnimView != null) {
            bgAnimView.setImageDrawable(null);
            bgAnimView.setVisibility(View.GONE);
        }
        if (bgFrameAnimation != null) {
            isAnimationRunning = false;
            bgFrameAnimation.stop();
        }
        if (insideAnimView != null) {
            insideAnimView.setImageDrawable(null);
            insideAnimView.setVisibility(View.GONE);
        }
        insideImage.setVisibility(!isFirstEntry ? View.VISIBLE : View.GONE);

        accelProgressView.setVisibility(View.GONE);
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        // With no stored record for the package, only the animations are cleared and the progress
        // view hidden.
        if (gameIconInfo == null || UiUtils.isInvalid(activity)) {
            return;
        }
        // The idle state still shows the stop area, timer and refresh chain; updateAccelTimer
        // stops the chronometer if the game is not running.
        buttonLayout.setVisibility(View.VISIBLE);
        stopAccLayout.setVisibility(View.VISIBLE);
        updateAccelTimer();
        startRefreshTask();

        // Later entries show the icon in place and run the scale animation for only 1 ms so it
        // lands at its final scale without visible motion.
        if (!isFirstEntry) {
            gameIconFrame.setVisibility(View.VISIBLE);

            if (!UiUtils.isInvalid(activity) && !activity.isDestroyed()) {
                ((RequestBuilder<?>) Glide.with(activity)
                        .load(gameIconInfo.getIconUrl())
                        .error(gameIconInfo.getIconDrawable()))
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(gameIconFrame);
            } else {
                gameIconFrame.setImageDrawable(gameIconInfo.getIconDrawable());
            }

            final ScaleAnimation accAnim = (ScaleAnimation) AnimationUtils.loadAnimation(activity,
                    R.anim.animation_game_icon_scale);
            accAnim.setDuration(1L);
            gameIconFrame.startAnimation(accAnim);
            return;
        }
        // The first entry shows the game in the title bar, hides the animation area and collapses
        // the effect area. Posting 10 ms later lets layout run before window positions are read.
        updateTitleVisibility(false, true);
        updateGameInfo(false);
        animationLayout.setVisibility(View.GONE);
        animationAssistView.setVisibility(View.GONE);
        MainThreadHandler.getInstance().postDelayed(() -> animateScrollCollapse(activity, 1L), 10L);
    }

    /**
     * 发起加速
     */
    private void startAccel(Activity activity, boolean isAccel) {
        // The uid comes from the package manager for a normally installed game, from GameManager
        // when a virtual game's host app is installed, and from VirtualAppManager otherwise. A
        // missing record aborts without starting.
        if (isAccel && !UiUtils.isInvalid(activity)) {
            if (gameInfo != null) {
                int uid;
                if (!gameInfo.isVirtualGame()) {
                    ApplicationInfo info = CommonUtils.getApplicationInfo(activity.getPackageManager(), gameInfo.getPackageName());
                    if (info == null) {
                        return;
                    }
                    uid = info.uid;
                } else if (gameInfo.isHostInstalled()) {
                    AppInfo appInfo = GameManager.getInstance().getGameByPackage(gameInfo.getPackageName());
                    if (appInfo == null) {
                        return;
                    }
                    uid = appInfo.getUid();
                } else {
                    uid = VirtualAppManager.getInstance(activity).getUid(gameInfo.getPackageName());
                }
                AccelProgressController2.getInstance().start(activity, uid, gameInfo);
                if (isAccel) {
                    StatisticEvents.reportAccelStart(gameInfo, gameName, gameInfo.isForeign());
                }
            }
        }
    }

    /**
     * Runs the icon flight and the scroll collapse together, both over 1000 ms.
     */
    private void playIconMoveAnimation(@NonNull Activity activity) {
        animateIconToTitle(activity);
        animateScrollCollapse(activity, 1000L);
    }

    /**
     * 游戏图标从动画中心移动并缩小到标题栏图标位置
     */
    private void animateIconToTitle(@NonNull Activity activity) {
        // A copy of the icon is resized to match gameIconFrame and then moved and scaled toward
        // accelGameIcon.
        int[] startLocation = new int[2];
        gameIconFrame.getLocationInWindow(startLocation);
        int startLeft = startLocation[0];
        int startTop = startLocation[1];

        int[] endLocation = new int[2];
        accelGameIcon.getLocationInWindow(endLocation);
        int endLeft = endLocation[0];
        int endTop = endLocation[1];

        int width = gameIconFrame.getWidth();
        int height = gameIconFrame.getHeight();
        ViewGroup.LayoutParams layoutParams = translateIconFrame.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        translateIconFrame.setLayoutParams(layoutParams);

        // Example: width 150 px and 30 dp = 90 px give scale 0.6. With startLeft 300, endLeft 40
        // and 15 dp = 45 px, distanceX = -(300-40+75-45) = -290, moving the centre from 375 to 85,
        // which is endLeft plus 15 dp.
        float scale = (float) DisplayUtil.dpToPx(activity, 30.0F) / width;
        int halfWidth = width / 2;
        float distanceX = -(float) (startLeft - endLeft + halfWidth - DisplayUtil.dpToPx(activity, 15.0F));
        // The vertical distance also uses halfWidth, so the same centring works only for a square
        // icon.
        float distanceY = -(float) (startTop - endTop + halfWidth - DisplayUtil.dpToPx(activity, 15.0F));

        ObjectAnimator oaX = ObjectAnimator.ofFloat(translateIconFrame, "translationX", 0, distanceX);
        ObjectAnimator oaY = ObjectAnimator.ofFloat(translateIconFrame, "translationY", 0, distanceY);
        ObjectAnimator oaScaleY = ObjectAnimator.ofFloat(translateIconFrame, "scaleY", 1, scale);
        ObjectAnimator oaScaleX = ObjectAnimator.ofFloat(translateIconFrame, "scaleX", 1, scale);
        // The plain title fades out while the icon moves in; resetScrollLayout restores its alpha.
        ObjectAnimator oaAlpha = ObjectAnimator.ofFloat(titleText, "alpha", 1, 0);

        AnimatorSet set = new AnimatorSet();
        set.play(oaX).with(oaY).with(oaScaleY).with(oaScaleX).with(oaAlpha);
        set.setDuration(1000L);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                translateIconFrame.setVisibility(View.GONE);
                updateTitleVisibility(false, true);
                updateGameInfo(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Hiding the original at start leaves only the moving copy on screen.
            @Override
            public void onAnimationStart(Animator animation) {
                gameIconFrame.setVisibility(View.GONE);
            }
        });
        set.start();
        translateIconFrame.setVisibility(View.VISIBLE);
    }

    /**
     * 加速效果区域上移到参照View下方，并恢复被隐藏的views
     */
    private void animateScrollCollapse(Activity activity, long duration) {
        if (UiUtils.isInvalid(activity)) {
            return;
        }
        // Removing the touch blocker lets the user scroll the effect area after the collapse.
        accEffectScroll.setOnTouchListener(null);

        ConstraintLayout.LayoutParams accEffectScrollLp = new ConstraintLayout.LayoutParams(
                accEffectScroll.getLayoutParams());
        // A fixed height of screen height minus 128 dp with the bottom constraint unset stops the
        // area from stretching to the parent bottom.
        accEffectScrollLp.height = DisplayUtil.getScreenHeight(activity, false) - DisplayUtil.dpToPx(activity, 128.0F);
        accEffectScrollLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        accEffectScrollLp.topToBottom = R.id.animation_assist_view;
        accEffectScroll.setLayoutParams(accEffectScrollLp);

        float actionBarBottomOffset = getActionBarBottomOffset();
        float fromScrollY = accEffectScroll.getTranslationY();

        // The offset is measured from the current translated position, so it is added to the
        // current translation. For example, -100 with an offset of -620 animates from -100 to
        // -720.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(accEffectScroll, "translationY",
                fromScrollY, actionBarBottomOffset + fromScrollY);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            private void restoreHiddenViews() {
                for (View view : hiddenViews) {
                    view.setVisibility(View.VISIBLE);
                }
                hiddenViews.clear();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A running game shows the stop area; otherwise the re-accelerate button. Either
                // way the button layout becomes visible.
                if (gameInfo != null && gameInfo.isAccelRunning()) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    restartAccBt.setVisibility(View.GONE);
                    stopAccLayout.setVisibility(View.VISIBLE);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    restartAccBt.setVisibility(View.VISIBLE);
                    stopAccLayout.setVisibility(View.GONE);
                }
                restoreHiddenViews();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * Only one chain runs at a time. The first refresh comes after 2000 ms, and the task holds the
     * fragment weakly so a queued run does not keep it alive.
     */
    private void startRefreshTask() {
        if (refreshTask != null) {
            return;
        }
        refreshTask = new DelayedRefreshTask(new WeakReference<>(this));
        MainThreadHandler.getInstance().postDelayed(refreshTask, STATUS_REFRESH_INTERVAL_MS);
    }

    /**
     * A new StrategyReceiver is installed on each start, so the result goes to this fragment.
     */
    private void startAbilityDetect(Activity activity) {
        AbilityStateController stateController = AbilityStateController.getInstance();
        stateController.setCallback(new StrategyReceiver(this));
        stateController.start(activity.getApplicationContext());
    }

    /**
     * Removes a queued run and drops the reference so startRefreshTask can start a new chain.
     */
    private void stopRefreshTask() {
        if (refreshTask != null) {
            MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        }
        refreshTask = null;
    }

    /**
     * 创建游戏加速详情Fragment对象
     *
     * @param packageName 游戏包名
     * @param isAccel     是否处于加速中
     * @return 游戏加速详情Fragment对象
     */
    public static FragmentAccDetail newInstance(String packageName, boolean isAccel) {
        // The package name and accelerating flag travel in the arguments bundle, and onCreateView
        // reads them back.
        FragmentAccDetail fragment = new FragmentAccDetail();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putBoolean(ARG_IS_ACCEL, isAccel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加速失败后的界面处理
     */
    private void showAccelFailed() {
        // On failure the title shows without game info and the effect area is removed. The
        // re-accelerate button fades in over 1000 ms, the rotation is cancelled and the error area
        // appears.
        updateTitleVisibility(false, false);
        accEffectScroll.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        fadeIn(getActivity(), restartAccBt, 1000);
        hideAccelAnimation(getActivity(), false);
        accelProgressView.setVisibility(View.GONE);
        playIconScaleAnimation(getActivity());
        showView(errorLayout);
    }

    /**
     * The countdown uses the gameInfo field while the coupon tasks use the parameter;
     * onAccelSucceeded passes that same field, so both refer to one object there.
     */
    protected void startAccelTasks(@NonNull Activity activity, @Nullable GameIconInfo gameIconInfo) {
        startRefreshTask();
        prepareAbility(activity.getApplicationContext());
        AccelController.startCountdown(activity, gameInfo, remaining -> updateLaunchButtonText(remaining));
        CouponTaskManager couponTaskManager = CouponTaskManager.getInstance();
        couponTaskManager.handleTask("task_exchange_coupon", gameIconInfo);
        couponTaskManager.handleTask("task_accel_time_task", gameIconInfo);
    }

    /**
     * The countdown callback feeds updateLaunchButtonText, which shows the remaining seconds on
     * the button.
     */
    protected void onLaunchClicked() {
        AccelController.clickStartAccel(getActivity(), gameInfo, launchButton,
                remaining -> updateLaunchButtonText(remaining));
    }

    /**
     * Runs on every resume and sets visibility from the config list alone; the checked state
     * mirrors the stored setting.
     */
    protected void updateDownloadImproveSwitch() {
        if (SundryConfigLoader.getSundryConfig().getGameDownloadAccelList().contains(packageName)) {
            downloadImproveSwitch.setVisibility(View.VISIBLE);
            AppSettings appSettings = AppSettings.getInstance();
            downloadImproveSwitch.setChecked(appSettings.isDownloadImproveEnabled());
        } else {
            downloadImproveSwitch.setVisibility(View.GONE);
        }
    }

    protected void showEffectScroll() {
        accEffectScroll.setVisibility(View.VISIBLE);
    }

    /**
     * clear blanks every title-bar field. Otherwise the fields are filled from a fresh store
     * lookup, and an image load failure is ignored.
     */
    public void updateGameInfo(boolean clear) {
        if (clear) {
            titleText.setText("");
            accelGameName.setText("");
            accelGameIcon.setImageDrawable(null);
            accelGameArea.setText("");
            return;
        }
        FragmentActivity activity = getActivity();
        GameIconInfo gameIconInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
        if (gameIconInfo != null && !UiUtils.isInvalid(activity)) {
            bindGameTitle(activity, titleText, gameIconInfo);
            bindGameTitle(activity, accelGameName, gameIconInfo);
            try {
                ((RequestBuilder<?>) Glide.with((Activity) activity)
                        .load(gameIconInfo.getIconUrl())
                        .error(gameIconInfo.getIconDrawable()))
                        .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(accelGameIcon);
            } catch (RuntimeException ignored) {
            }
            bindGameArea(activity, gameIconInfo);
        }
    }

    /**
     * Three states: hideButtons shows only the title and keeps the buttons' space with INVISIBLE;
     * showGameInfo shows the buttons and the game group; otherwise the buttons and the plain
     * title. Focus moves to whichever text is shown.
     */
    public void updateTitleVisibility(boolean hideButtons, boolean showGameInfo) {
        if (hideButtons) {
            titleText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            feedbackButton.setVisibility(View.INVISIBLE);
            accelGameGroup.setVisibility(View.INVISIBLE);
            titleText.requestFocus();
            return;
        }
        backButton.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.VISIBLE);
        if (showGameInfo) {
            titleText.setVisibility(View.INVISIBLE);
            accelGameGroup.setVisibility(View.VISIBLE);
            accelGameName.requestFocus();
            return;
        }
        titleText.setVisibility(View.VISIBLE);
        accelGameGroup.setVisibility(View.INVISIBLE);
        titleText.requestFocus();
    }

    public void setActionBarVisible(boolean visible) {
        actionBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setFirstEntry(boolean firstEntry) {
        isFirstEntry = firstEntry;
    }

    /**
     * 准备加速能力检测
     */
    protected void prepareAbility(Context context) {
        // Once a strategy has been applied, only a detection request is scheduled, and it is
        // dropped while delayPosting is set.
        if (strategyApplied) {
            scheduleRegistration(getActivity());
            return;
        }
        accelAbilityView.setVisibility(View.VISIBLE);
        // Set before starting the controller, so scheduleRegistration cannot post a second start
        // until onStrategyReady clears it.
        delayPosting.set(true);

        AbilityStateController stateController = AbilityStateController.getInstance();
        stateController.setCallback(new StrategyReceiver(this));
        stateController.start(context);
        // Network changes reach scheduleStatusRefresh through LoadCallback; stopAccelerate and
        // onDestroy unregister it.
        NetworkStateHelper.registerNetworkListener(AppMain.getContext(), new LoadCallback(this));
    }

    public void openPendingAccelDetail(Activity activity) {
        ActivityAccDetail.start(activity, 2, packageName, false);
    }

    @Override
    public void dispose() {
    }

    protected void showMobileDataTip() {
        AccelGuideHelper.showMobileDataTip(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without arguments, packageName and gameInfo stay null and the screen opens in the idle
        // state.
        boolean isAccel;
        Bundle args = getArguments();
        if (args != null) {
            packageName = args.getString(ARG_PACKAGE_NAME);
            isAccel = args.getBoolean(ARG_IS_ACCEL);
            gameInfo = GameIconInfoManager.getInstance().findByPackage(packageName);
            // The name used for events prefers the Chinese label regardless of locale.
            gameName = gameInfo != null ? (TextUtils.isEmpty(gameInfo.getAppLabelCn())
                    ? gameInfo.getAppLabel() : gameInfo.getAppLabelCn()) : "";
        } else {
            isAccel = false;
        }
        rootView = inflater.inflate(R.layout.fragment_acc_detail, container, false);
        FragmentActivity activity = getActivity();
        // Views must be bound before startAccel, whose controller reports to the progress view
        // created in bindViews.
        bindViews(activity, rootView, isAccel);
        startAccel(activity, isAccel);

        StatisticEvents.reportAccelerateEnter(gameName, packageName);
        ForegroundMonitor.getInstance().addListener(backCallback);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are unregistered and nulled first, so no later list or VPN callback reaches
        // this fragment.
        GameIconInfoManager.getInstance().unregisterObserver(dataListener);
        VpnCloseObserverManager.getInstance().unregisterObserver(stateListener);
        dataListener = null;
        stateListener = null;
        if (progressViewHolder != null) {
            progressViewHolder.detach();
            progressViewHolder = null;
        }
        if (gameIconFrame != null) {
            gameIconFrame.release();
            gameIconFrame.clearAnimation();
        }
        clearImage(insideImage);
        clearImage(outsideAnimView);
        clearImage(bgImage);
        if (outsideAnimView != null) {
            outsideAnimView.clearAnimation();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (insideAnimView != null) {
            insideAnimView.clearAnimation();
        }
        if (bgAnimView != null) {
            bgAnimView.clearAnimation();
        }
        // Frame loaders are released here; onPause only stops them.
        if (insideFrameAnimation != null) {
            insideFrameAnimation.release();
        }
        if (bgFrameAnimation != null) {
            bgFrameAnimation.release();
        }
        if (bgImage != null) {
            bgImage.clearAnimation();
        }
        stopRefreshTask();
        ForegroundMonitor.getInstance().removeListener(backCallback);
        NetworkStateHelper.unregisterNetworkListener();
    }

    /**
     * 停止动画播放与状态刷新
     */
    @Override
    public void onPause() {
        super.onPause();
        // Passes the current flag so onResume can tell whether the frame animations were playing.
        updateAnimations(false, isAnimationRunning);
        stopRefreshTask();
    }

    /**
     * 恢复动画播放，加速中时恢复状态刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        updateAnimations(true, isAnimationRunning);
        // Refresh, ability detection and the mobile-data tip resume only while the game
        // accelerates.
        if (gameInfo != null && gameInfo.isAccelRunning()) {
            startRefreshTask();
            prepareAbility(getContext());
            showMobileDataTip();
        }
        updateDownloadImproveSwitch();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Static images are attached in onStart and cleared in onStop, so they are held only while
        // the fragment is started.
        setImage(insideImage, R.drawable.acc_detail_inside_static);
        setImage(outsideAnimView, R.drawable.acc_detail_outside_animation_src);
        setImage(bgImage, R.drawable.acc_detail_bg_4);
    }

    @Override
    public void onStop() {
        super.onStop();
        clearImage(insideImage);
        clearImage(outsideAnimView);
        clearImage(bgImage);
        // Stopping also cancels the rotation; onResume restarts it only through updateAnimations.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (outsideAnimView != null) {
            outsideAnimView.clearAnimation();
        }
    }

    /**
     * 加速停止后的处理
     *
     * @param fromListener 是否由VPN关闭通知触发
     */
    protected void onAccelStopped(@NonNull Activity activity, boolean fromListener) {
        // The refresh chain always ends here. A VPN-close notification (fromListener) skips
        // recording and navigation.
        if (refreshTask != null) {
            MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        }
        refreshTask = null;
        StatisticEvents.reportStopAccelerateClick(gameInfo);
        if (!fromListener) {
            recordAccelStop();
            boolean isDetailActivity = activity instanceof ActivityAccDetail;
            // In the detail activity a logged-out user leaves the screen at once, before any
            // pending effect is opened.
            if (isDetailActivity && !AccountManager.isLoggedIn()) {
                activity.finish();
                return;
            }
            // A pending effect opens another detail screen for this package; the detail activity
            // is then told acceleration stopped.
            if (AccelEffectManager.getInstance().getPendingEffect() != null) {
                openPendingAccelDetail(activity);
            }
            if (isDetailActivity) {
                ((ActivityAccDetail) activity).onAccelStopped();
            }
        }
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Finishes the host detail activity when this fragment's package is removed from the game
     * list; the other events are ignored.
     */
    private class DataChangeListener implements GameIconInfoManager.GameListObserver {

        @Override
        public void onListChanged() {
        }

        @Override
        public void onGameRemoved(@NonNull GameIconInfo gameIconInfo) {
            Activity activity = FragmentAccDetail.this.getActivity();
            if (activity instanceof ActivityAccDetail
                    && TextUtils.equals(packageName, gameIconInfo.getPackageName())) {
                activity.finish();
            }
        }

        @Override
        public void onRefreshed() {
        }
    }

    /**
     * VPN关闭的观察者
     */
    private class StateChangeListener implements VpnCloseObserverManager.VpnCloseObserver {
        /**
         * Every state value is treated as a stop and goes through stopAccelerate(true).
         */
        @Override
        public void onVpnClosed(int state) {
            stopAccelerate(true);
        }
    }

    /**
     * Reposts itself after each refresh, forming a chain that stopRefreshTask breaks by removing
     * the queued run; once the fragment is collected the next run ends the chain.
     */
    private static class DelayedRefreshTask implements Runnable {
        @NonNull
        private final WeakReference<FragmentAccDetail> detailRef;

        public DelayedRefreshTask(@NonNull WeakReference<FragmentAccDetail> ref) {
            this.detailRef = ref;
        }

        @Override
        public void run() {
            FragmentAccDetail detail = detailRef.get();
            if (detail == null) {
                return;
            }
            detail.refreshAccelEffect();
            MainThreadHandler.getInstance().postDelayed(this, STATUS_REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Holds the fragment weakly so the controller's callback does not keep a destroyed fragment
     * alive.
     */
    private static class StrategyReceiver implements AbilityStateController.StrategyCallback {

        private final WeakReference<FragmentAccDetail> detailRef;

        public StrategyReceiver(FragmentAccDetail detail) {
            this.detailRef = new WeakReference<>(detail);
        }

        @Override
        public void onStrategyResult(@NonNull AbilityStrategy strategy) {
            FragmentAccDetail detail = detailRef.get();
            if (detail != null) {
                detail.onStrategyReady(strategy);
            }
        }
    }

    /**
     * Network changes may arrive on a worker thread, so it only forwards to scheduleStatusRefresh,
     * which posts to the main thread.
     */
    private static class LoadCallback implements NetworkStateHelper.NetworkChangeListener {

        private final WeakReference<FragmentAccDetail> detailRef;

        public LoadCallback(FragmentAccDetail detail) {
            this.detailRef = new WeakReference<>(detail);
        }

        @Override
        @WorkerThread
        public void onNetworkChanged() {
            FragmentAccDetail detail = detailRef.get();
            if (detail != null) {
                detail.scheduleStatusRefresh();
            }
        }
    }
}
