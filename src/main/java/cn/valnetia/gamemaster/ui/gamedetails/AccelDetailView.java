/*
 * Shows the acceleration detail panel for one bound game and slides it in and out by animating its
 * translationY. It runs a chronometer from the game's acceleration start time and, every two
 * seconds, polls the latest delay sample from AccelEffectManager into three stat text views. While
 * the panel is open it starts AbilityStateController and gets the strategy result through weakly
 * held callbacks. It repeats that check after network changes, and accelBusy keeps checks from
 * overlapping. bindGame supplies the listener and GameIconInfo that the timer, launch and stop
 * actions read; until it runs, both are null.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.accelablility.NetworkStateHelper;
import cn.valnetia.gamemaster.accelablility.state.AbilityStateController;
import cn.valnetia.gamemaster.accelablility.strategy.AbilityStrategy;
import cn.valnetia.gamemaster.data.AccelEffectManager;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityTutorial;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.accel.detail.DownloadSpeedupHintHelper;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.SettingItemSwitchLayout;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class AccelDetailView extends ConstraintLayout implements ProgressAnimator, View.OnClickListener {
    private static final String LOG_TAG = "DalvolinAcc";

    /**
     * Duration in milliseconds of the hide animation in setOnEndListener; animate takes its
     * duration from the caller instead.
     */
    public static final long ANIMATION_DURATION = 400L;

    /**
     * Period in milliseconds between RefreshTask runs, and also the delay before its first run.
     */
    private static final long REFRESH_INTERVAL = 2000L;

    /**
     * Non-null while a refresh chain is posted; startRefreshTask checks it to avoid starting a
     * second chain, and stopRefreshTask removes it from the handler.
     */
    @Nullable
    private RefreshTask refreshTask;

    // 是否已经收到过加速能力策略结果
    private boolean accelStarted;

    /**
     * Receives onSelected(3, code) events: -1 after acceleration stops, 2 on the collapse tap, and
     * 4 from the onAccelStop callback.
     */
    @Nullable
    private ValueSelectListener listener;

    /**
     * Set by bindGame; while it is null, updateTimer does nothing and scheduleAccelIfRunning never
     * starts a check.
     */
    @Nullable
    private GameIconInfo gameIconInfo;

    /**
     * Background overlay: shown fully transparent when animate starts, dimmed to 0.5 alpha when it
     * ends, and hidden when the hide animation starts.
     */
    private View bgView;

    // 预计提速
    private View speedUpArrow;
    private TextView speedUpData;
    private View speedUpPercentSign;

    // 加速后延时
    private View delayAfterAccArrow;
    private TextView delayAfterAccData;
    private View delayAfterAccUnit;

    // 加速后丢包率
    private View losePackageRateArrow;
    private TextView losePackageRateData;
    private View losePackageRatePercentSign;

    /**
     * Container the strategy draws into through createView; made visible on the first startAccel.
     */
    protected View accelAbilityView;

    private SettingItemSwitchLayout downloadImproveLayout;

    /**
     * Driven by updateTimer; updateTimerText overwrites its text on each tick.
     */
    protected Chronometer accelTimer;

    // 启动游戏按钮
    protected Button launchGameButton;

    // 游戏空间模式
    private boolean spaceMode;

    // 游戏空间模型
    private SpaceGameInfo spaceGameInfo;

    // 是否等待Google登录
    private boolean loginPending;

    // 为true时不重复启动加速能力检测
    private volatile AtomicBoolean accelBusy = new AtomicBoolean();

    public AccelDetailView(Context context) {
        this(context, null);
    }

    public AccelDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this layout, so the findViewById calls in initView must run after this
        // line.
        LayoutInflater.from(context).inflate(R.layout.game_accel_detail_view, this);
        initView();
    }

    /**
     * Update listener for the setOnEndListener animator; it moves the panel by the current
     * animated offset.
     */
    private void translateOnShow(ValueAnimator animation) {
        setTranslationY((float) animation.getAnimatedValue());
    }

    /**
     * Update listener for the animate animator; it applies values running from startValue toward
     * -yTranslationDiff.
     */
    private void translateOnHide(ValueAnimator animation) {
        setTranslationY((float) animation.getAnimatedValue());
    }

    /**
     * Self-reposting poll that holds the view only weakly, so a pending handler post does not keep
     * a detached view alive; once the view is collected, the chain ends on its next run.
     */
    private static class RefreshTask implements Runnable {

        @NonNull
        private final WeakReference<AccelDetailView> viewRef;

        public RefreshTask(@NonNull WeakReference<AccelDetailView> viewRef) {
            this.viewRef = viewRef;
        }

        @Override
        public void run() {
            AccelDetailView instance = this.viewRef.get();
            if (instance == null)
                return;

            instance.refreshDelayData();
            // Reposts this same instance, so the chain repeats every REFRESH_INTERVAL until
            // stopRefreshTask removes it.
            MainThreadHandler.getInstance().postDelayed(this, REFRESH_INTERVAL);
        }
    }

    /**
     * 调用onStrategyReady的回调。
     */
    private static class StateListener implements AbilityStateController.StrategyCallback {

        /**
         * 对AccelDetailView的弱引用
         */
        private final WeakReference<AccelDetailView> viewRef;

        /**
         * 构造方法
         *
         * @param view AccelDetailView
         */
        public StateListener(AccelDetailView view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * 收到一个策略结果
         *
         * @param strategy 策略
         */
        @Override
        public void onStrategyResult(@NonNull AbilityStrategy strategy) {
            AccelDetailView view = this.viewRef.get();
            if (view != null) {
                view.onStrategyReady(strategy);
            }
        }
    }

    /**
     * 收到网络变化通知时调用scheduleAccelCheck的回调
     */
    private static class WorkerCallback implements NetworkStateHelper.NetworkChangeListener {

        /**
         * 对AccelDetailView的弱引用
         */
        private final WeakReference<AccelDetailView> viewRef;

        /**
         * 构造方法
         *
         * @param view AccelDetailView
         */
        public WorkerCallback(AccelDetailView view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * 网络切换完成
         */
        @WorkerThread
        @Override
        public void onNetworkChanged() {
            AccelDetailView instance = this.viewRef.get();
            if (instance != null) {
                // Runs on a worker thread; scheduleAccelCheck only posts to the main thread, so
                // view and accelBusy work stays off this thread.
                instance.scheduleAccelCheck();
            }
        }
    }

    private void onStopAccClick(View view) {
        // Asks for confirmation first; the stop itself is passed to the dialog as its callback.
        AccelController.showStopAccelDialog(getActivity(), this::stopAccel);
    }

    private void onLaunchGameClick(View view) {
        onLaunchGame();
    }

    private static void onDownloadImproveChecked(Activity activity, CompoundButton buttonView, boolean isChecked) {
        // Shows the hint once: the shown flag is saved right after, so later toggles skip it.
        if (AppSettings.getInstance().isDownloadSpeedupHintNeeded()) {
            DownloadSpeedupHintHelper.showDownloadSpeedupHint(activity);
            AppSettings.getInstance().setDownloadSpeedupHintShown();
        }
        AppSettings.getInstance().setDownloadSpeedupEnabled(isChecked);
        // Reads the enabled flag back from AppSettings instead of using isChecked, so
        // DownloadHelper gets the stored value together with the stored config.
        DownloadHelper.setDownloadAccelMode((AppSettings.getInstance().isDownloadSpeedupEnabled()), (AppSettings.getInstance().getDownloadAccelConfig()));
        StatisticEvents.reportAccelerateDetailsClick(AppMain.getContext(), "switch_click", "in_game_download_speedup");
    }

    private static void onAntiInterruptClick(Activity activity, View v) {
        // Skips both the tutorial launch and the statistic when the activity is gone.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        UiUtils.launchActivity(activity, ActivityTutorial.class);
        StatisticEvents.reportAccelerateDetailsClick(activity, "button_click", "click_prevent_interruption_button");
    }

    /**
     * 获取当前的Activity
     * 如果当前的Context不是Activity，则返回ActivityBase.getCurrentActivity()
     *
     * @return 当前的Activity；可能为null
     */
    @Nullable
    public Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Fallback for a view inflated with a context that is not an Activity.
        return ActivityBase.getCurrentActivity();
    }

    private void onLaunchGame() {
        if (this.spaceMode && this.spaceGameInfo != null) {
            SpaceDialogHelper.registerGoogleLoginReceiver();
            if (this.spaceGameInfo.needChangeEN()) {
                // Switches the locale for both the Google services package and the game when the
                // space game asks for it.
                SpaceSandboxHelper.setSpaceLocale(GoogleInstallerManager.GMS_PACKAGE);
                SpaceSandboxHelper.setSpaceLocale(this.spaceGameInfo.getPackageName());
            }
            // 需要Google登录但尚未登录时，先等待登录
            if (this.spaceGameInfo.needLoginGoogle() && !SpaceSandboxHelper.isGoogleLoggedIn()) {
                // Marks the launch as deferred; resume() completes it once isGoogleLoggedIn
                // reports true.
                this.loginPending = true;
                SpaceDialogHelper.showGoogleLoginDialog(getActivity(), this.spaceGameInfo.getGameName());
                return;
            }
        }
        // The callback resets the launch button text to the start-game string when the controller
        // invokes it.
        AccelController.clickStartAccel(getActivity(), this.gameIconInfo, this.launchGameButton, this::showStartGameText);
    }

    @MainThread
    private void scheduleAccelStart(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        // Drops the request while a check is pending or running; the flag is cleared 200 ms after
        // a strategy result arrives.
        if (this.accelBusy.get()) {
            return;
        }
        this.accelBusy.set(true);
        // accelBusy is set before this one-second delay, so further calls during the delay and
        // until the result are ignored, and a burst of network changes yields a single check.
        MainThreadHandler.getInstance().postDelayed(() -> {
            startAccelStateMonitor(activity);
        }, 1000L);
    }

    private void startAccelStateMonitor(Activity activity) {
        AbilityStateController controller = AbilityStateController.getInstance();
        // 策略执行结果的回调
        controller.setCallback(new StateListener(this));
        controller.start(activity.getApplicationContext());
    }

    private void onStrategyReady(AbilityStrategy strategy) {
        strategy.createView(this.getContext(), 1, accelAbilityView, null);
        // Once this is set, later startAccel calls go through scheduleAccelStart instead of
        // registering the network listener again.
        this.accelStarted = true;
        NetworkStateHelper.setScore(strategy.getScore());
        // The 200 ms delay keeps accelBusy set briefly after the result, so a network notice
        // arriving right after it is still ignored.
        MainThreadHandler.getInstance().postDelayed(this::clearBusyFlag, 200L);
    }

    private void clearBusyFlag() {
        this.accelBusy.set(false);
    }

    private void scheduleAccelCheck() {
        // Posts to the main thread because the caller is the network listener's worker thread, and
        // scheduleAccelStart is main-thread only.
        MainThreadHandler.getInstance().post(this::scheduleAccelIfRunning);
    }

    private void scheduleAccelIfRunning() {
        // Starts a check only while this game is accelerating; otherwise network changes are
        // ignored.
        if (this.gameIconInfo != null && this.gameIconInfo.isAccelRunning()) {
            scheduleAccelStart(getActivity());
        }
    }

    /**
     * 更新加速计时器显示的文本
     *
     * @param chronometer 计时器
     */
    @SuppressLint("SetTextI18n")
    private void updateTimerText(long startTimestamp, Chronometer chronometer) {
        long diffTimestamp = SystemClock.elapsedRealtime();
        // Elapsed whole seconds since the start: a start of 10000 ms and a current time of 75500
        // ms give 65500 / 1000 = 65, with the remainder truncated.
        long seconds = (diffTimestamp - startTimestamp) / 1000;
        accelTimer.setText(StringUtils2.formatDuration(seconds));
    }

    private void startRefreshTask() {
        // 防止重复创建
        if (this.refreshTask != null) {
            return;
        }

        this.refreshTask = new RefreshTask(new WeakReference<>(this));
        MainThreadHandler.getInstance().postDelayed(this.refreshTask, REFRESH_INTERVAL);
    }

    private void stopRefreshTask() {
        if (this.refreshTask != null) {
            MainThreadHandler.getInstance().removeCallbacks(this.refreshTask);
        }
        // Cleared even when nothing was posted, so the next startRefreshTask always creates a
        // fresh chain.
        this.refreshTask = null;
    }

    /**
     * 更新延迟数据
     */
    private void refreshDelayData() {
        // Defaults to zeros; if parsing throws partway, the entries not yet parsed stay 0 and the
        // views below are still updated.
        int[] delayValue = new int[2];
        String delayData = AccelEffectManager.getInstance().pollRecentEvent();
        // No new sample: the views keep their previous values.
        if (delayData == null) {
            return;
        }
        try {
            String[] values = delayData.split(",");
            // Expects exactly two comma-separated integers; any other count leaves every view
            // untouched.
            if (values.length != 2) {
                return;
            }
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (value != null) {
                    delayValue[i] = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            DalvolinLog.error(LOG_TAG, "Get accel delay data failed", e);
        }
        speedUpArrow.setVisibility(View.VISIBLE);
        speedUpPercentSign.setVisibility(View.VISIBLE);
        delayAfterAccArrow.setVisibility(View.VISIBLE);
        delayAfterAccUnit.setVisibility(View.VISIBLE);
        losePackageRateArrow.setVisibility(View.VISIBLE);
        losePackageRatePercentSign.setVisibility(View.VISIBLE);
        float fbefore = delayValue[0];
        float fafter = delayValue[1];
        // Percentage from the two values: "40,50" gives (50 - 40) / 50 * 100 = 20, and "60,40"
        // gives -50. A second value of 0 gives 0 instead of dividing by zero. The int cast
        // truncates, so "30,45" gives 33.
        int speedUpValue = fafter != 0 ? (int) ((fafter - fbefore) / fafter * 100) : 0;
        speedUpData.setText(String.format("%d", speedUpValue));
        // Shows the first value, truncated to an int.
        delayAfterAccData.setText(String.format("%d", (int) fbefore));
        String avgDelay = AccelEffectManager.getInstance().getAvgDelay();
        // Falls back to "--" when no average delay is available.
        losePackageRateData.setText(avgDelay == null ? "--" : avgDelay);
    }

    private void bindSpeedUpViews() {
        speedUpArrow = findViewById(R.id.iv_speed_up_arrow);
        speedUpData = findViewById(R.id.tv_speed_up_data);
        speedUpPercentSign = findViewById(R.id.tv_speed_up_percent_sign);

        delayAfterAccArrow = findViewById(R.id.iv_delay_after_acc_arrow);
        delayAfterAccData = findViewById(R.id.text_delay_after_acc_data);
        delayAfterAccUnit = findViewById(R.id.tv_delay_after_acc_unit);

        losePackageRateArrow = findViewById(R.id.iv_lose_package_rate_arrow);
        losePackageRateData = findViewById(R.id.tv_lose_package_rate);
        losePackageRatePercentSign = findViewById(R.id.tv_lose_package_rate_percent_sign);
    }

    private void bindButtons() {
        this.accelTimer = findViewById(R.id.text_acc_time);
        findViewById(R.id.button_stop_acc).setOnClickListener(this::onStopAccClick);
        this.launchGameButton = findViewById(R.id.button_launch_game);
        this.launchGameButton.setOnClickListener(this::onLaunchGameClick);
    }

    private void bindDownloadImprove(@Nullable Activity activity) {
        this.downloadImproveLayout = findViewById(R.id.game_download_improve);
        // In space mode the download switch is hidden and the anti-interrupt button gets no
        // listener.
        if (this.spaceMode) {
            this.downloadImproveLayout.setVisibility(GONE);
            return;
        }
        // Captures the activity passed at bind time instead of calling getActivity again on each
        // toggle.
        this.downloadImproveLayout.setOnCheckedChangeListener((buttonView, isChecked) -> onDownloadImproveChecked(activity, buttonView, isChecked));

        SettingItemSwitchLayout antiInterruptedLayout = findViewById(R.id.anti_interrupted);
        antiInterruptedLayout.setButtonListener(v -> onAntiInterruptClick(activity, v));
    }

    public void stopAccel() {
        // Shares its teardown with onAccelStateChanged: timer sync, refresh stop, listener notice
        // and network listener removal. This path also reports the statistic and calls
        // startAccelIfAllowed.
        StatisticEvents.reportStopAccelerateClick(this.gameIconInfo);
        updateTimer();
        stopRefreshTask();
        if (this.listener != null) {
            this.listener.onSelected(3, -1);
        }
        NetworkStateHelper.unregisterNetworkListener();

        // onAccelStop sends onSelected(3, 4) when the controller calls it back.
        AccelController.startAccelIfAllowed(getActivity(), this.gameIconInfo, this::onAccelStop);
        AccelController.releaseAccelResources(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    /**
     * Stops polling without touching acceleration; resume restarts it.
     */
    public void pauseRefresh() {
        stopRefreshTask();
    }

    public void resume() {
        // Restarts polling and the ability check; once a strategy result has arrived, startAccel
        // goes through the debounced path.
        startRefreshTask();
        startAccel();
        // Finishes a launch that onLaunchGame deferred, once Google login has completed.
        if (this.loginPending && SpaceSandboxHelper.isGoogleLoggedIn()) {
            this.loginPending = false;
            AccelController.clickStartAccel(getActivity(), this.gameIconInfo, this.launchGameButton, this::showStartGameTextDelayed);
        }
    }

    public void onAccelStateChanged(int code) {
        // A STOP_ACCEL code returns at once; any other code runs the same teardown as stopAccel,
        // without the statistic or startAccelIfAllowed.
        if (ServiceProtocol.VpnState.STOP_ACCEL.ordinal() == code) {
            // 已是停止加速状态，不再处理
            return;
        }
        updateTimer();
        stopRefreshTask();
        if (this.listener != null) {
            this.listener.onSelected(3, -1);
        }
        NetworkStateHelper.unregisterNetworkListener();
        AccelController.releaseAccelResources(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    /**
     * 设置启动游戏按钮的“开始游戏”文字
     */
    private void showStartGameText(long ignore) {
        setLaunchButtonText(UiUtils.getStringById(getActivity(), R.string.string_start_game));
    }

    public void setLaunchButtonText(String text) {
        launchGameButton.setText(text);
    }

    private void showStartGameTextDelayed(long ignore) {
        setLaunchButtonText(UiUtils.getStringById(getActivity(), R.string.string_start_game));
    }

    private void updateTimer() {
        if (this.gameIconInfo == null) {
            return;
        }
        if (this.gameIconInfo.isAccelRunning()) {
            // Restores the stored accel times before getAccelStartElapsed is read, so the base
            // uses the restored value.
            if (this.gameIconInfo.isTampGameForDownload()) {
                this.gameIconInfo.restoreAccelTimes();
            }
            long startTimestamp = this.gameIconInfo.getAccelStartElapsed();
            // The base and the tick text both use this elapsedRealtime-based start, so the display
            // counts from when acceleration began, not from this call.
            accelTimer.setBase(startTimestamp);
            accelTimer.setOnChronometerTickListener(t -> {
                this.updateTimerText(startTimestamp, t);
            });
            accelTimer.start();
        } else {
            accelTimer.stop();
        }
    }

    public void showCollapsed() {
        // Duration 0 opens the panel at once: its height becomes the full screen height, and
        // translationY goes from 0 to minus that height.
        animate(0, (float) DisplayUtil.getScreenHeight(AppMain.getContext(), true), 0);
    }

    /**
     * 启动加速能力检测，并显示加速能力视图
     */
    protected void startAccel() {
        // After the first strategy result, later calls only reschedule a check through
        // scheduleAccelStart.
        if (this.accelStarted) {
            scheduleAccelStart(getActivity());
            return;
        }
        this.accelAbilityView.setVisibility(View.VISIBLE);
        // Set directly here, not through scheduleAccelStart, so network-triggered checks are
        // ignored until the first result arrives.
        this.accelBusy.set(true);
        AbilityStateController controller = AbilityStateController.getInstance();
        // 策略执行结果的回调
        controller.setCallback(new StateListener(this));
        controller.start(AppMain.getContext());
        // Registered only on the first run; stopAccel and onAccelStateChanged unregister it.
        NetworkStateHelper.registerNetworkListener(AppMain.getContext(), new WorkerCallback(this));
    }

    public void onAccelStop() {
        if (this.listener != null) {
            this.listener.onSelected(3, 4);
        }
    }

    @Override
    public void setOnEndListener(@Nullable OnEndListener onEndListener) {
        float oldTranslationY = getTranslationY();
        // A translationY of 0 is replaced by the full screen height as the start value; with the
        // panel at -2000, the animation runs from -2000 to 0.
        float fromValue = oldTranslationY == 0 ? (float) DisplayUtil.getScreenHeight(AppMain.getContext(), true) : oldTranslationY;
        ValueAnimator animator = ValueAnimator.ofFloat(fromValue, 0);
        animator.addUpdateListener(this::translateOnShow);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Polling stops as soon as the hide begins, so no refresh runs while the panel
                // moves out.
                stopRefreshTask();
                bgView.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                // Removes the touch blocker set by animate, so touches reach the views behind
                // again.
                setOnTouchListener(null);
                if (onEndListener != null) {
                    onEndListener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    /**
     * @param startValue       TranslationY的起点
     * @param yTranslationDiff 移动的高度
     * @param duration         动画时长
     */
    @Override
    public void animate(float startValue, float yTranslationDiff, long duration) {
        // 设置动画执行的时候该view的高度
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // Sets the layout height to the travel distance before moving: a diff of 2000 gives height
        // 2000 and a translationY running from startValue to -2000.
        layoutParams.height = (int) yTranslationDiff;
        this.setLayoutParams(layoutParams);

        ValueAnimator animator = ValueAnimator.ofFloat(startValue, -yTranslationDiff);
        animator.addUpdateListener(this::translateOnHide);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgView.setAlpha(0f);
                bgView.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bgView.setAlpha(0.5f);
                // Consumes every touch while the panel is open, so nothing reaches the views
                // behind it.
                setOnTouchListener(AccelDetailView.this::blockTouch);
                // Polling, the ability check and the timer begin only after the show animation
                // ends.
                startRefreshTask();
                startAccel();
                updateTimer();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 拦截触屏事件，防止其向下传递
     * @param v 触屏事件的View对象
     * @param event 触屏事件
     * @return true，表示拦截
     */
    private boolean blockTouch(View v, MotionEvent event) {
        return true;
    }

    public void initView() {
        bgView = findViewById(R.id.accel_detail_bg);
        findViewById(R.id.accel_detail_collapse_click).setOnClickListener(this);

        this.accelAbilityView = findViewById(R.id.accel_ability_view);

        bindSpeedUpViews();
        // getActivity here falls back to ActivityBase.getCurrentActivity when the inflating
        // context is not an Activity.
        bindDownloadImprove(getActivity());
        bindButtons();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Only the collapse area is wired to this listener; a tap on it sends onSelected(3, 2).
        switch (view.getId()) {
            case R.id.accel_detail_collapse_click:
                if (listener != null) {
                    listener.onSelected(3, 2);
                }
                break;
        }
    }

    /**
     * 绑定加速的游戏
     *
     * @param pkg 游戏包名
     */
    public void bindGame(String pkg, ValueSelectListener l, boolean spaceMode) {
        // pkg is used as the uid for both lookups.
        this.listener = l;
        this.spaceMode = spaceMode;
        if (spaceMode) {
            // If this lookup returns null, gameIconInfo keeps whatever value it had before.
            this.spaceGameInfo = SpaceGameHelper.getSpaceGameInfoByUid(pkg);
            if (this.spaceGameInfo != null) {
                this.gameIconInfo = this.spaceGameInfo.getGameIconInfo();
            }
        } else {
            this.gameIconInfo = GameIconInfoManager.getInstance().findByGameUid(pkg, false);
        }
    }
}
