/*
 * Shows the acceleration progress panel on the game details screen. After bind supplies the
 * activity, game id, mode and callback, updateState sets the title and icon, restarts or stops the
 * elapsed timer, and shows exactly one of the start, fail or success view groups, opening or
 * closing a full-screen start dialog to match. Game data is looked up again by id on each bind and
 * update, from the space helper or the shared icon manager, and drives both the server-area label
 * and the timer. Every click goes through one inner listener that launches or stops acceleration,
 * opens feedback, or passes numeric codes to the callback. A launch held back for sign-in is
 * remembered in pendingLogin and resumed by launchGame.
 */
package cn.valnetia.gamemaster.ui.gamedetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.GoogleInstallerManager;
import cn.valnetia.gamemaster.dialog.FullScreenAccelDialog;
import cn.valnetia.gamemaster.service.ServiceProtocol;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.accel.AccelController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;

/**
 * 加速状态展示
 */
public class GameDetailAccelStateView extends ConstraintLayout implements ProgressAnimator {
    /**
     * Host activity set by bind and used for dialogs, string lookups and starting acceleration, so
     * bind must run before updateState or any click.
     */
    private Activity activity;
    @Nullable
    private ValueSelectListener callback;
    private ImageView resultIcon;
    private TextView titleText;

    private TextView areaText;
    private Group startAccelGroup;
    private TextView loadingText;
    private TextView startAccelText;
    private Group failGroup;
    private Group successGroup;
    private TextView restartButton;
    private TextView checkDetailText;
    private Chronometer elapsedTimer;
    private TextView stopButton;
    private TextView launchButton;
    /**
     * Looked up again from gameId by refreshGameInfo; while it is null the timer and the area
     * label are left untouched.
     */
    private GameIconInfo gameInfo;
    /**
     * Chooses where game data comes from (space game info or the shared icon manager) and whether
     * a launch first checks sandbox sign-in.
     */
    private boolean spaceMode;
    private String gameId;
    /**
     * Holds only the most recently created start dialog; dismissStartDialog acts on this reference
     * alone.
     */
    private Dialog startDialog;
    /**
     * Set when a launch click is held back for sign-in; launchGame resumes the launch only while
     * this is set, and clears it first.
     */
    private boolean pendingLogin;


    public GameDetailAccelStateView(@NonNull Context context) {
        this(context, null);
    }

    public GameDetailAccelStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameDetailAccelStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Called once from the three-argument constructor, which the other constructors chain to, so
     * every later method can rely on these child references.
     */
    private void initView(@NonNull Context context) {

        // Inflating with this view as the root attaches the layout's children directly, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_game_details_accel_progress, this);

        resultIcon = findViewById(R.id.iv_accel_result_icon);
        titleText = findViewById(R.id.tv_accel_progress_title);
        areaText = findViewById(R.id.tv_accel_progress_area);
        startAccelGroup = findViewById(R.id.group_start_accel);
        loadingText = findViewById(R.id.text_loading);
        startAccelText = findViewById(R.id.text_start_accel);
        failGroup = findViewById(R.id.group_accel_fail);
        restartButton = findViewById(R.id.restart_accel_btn);
        successGroup = findViewById(R.id.group_accel_success);
        checkDetailText = findViewById(R.id.tv_check_accel_detail);
        stopButton = findViewById(R.id.button_stop_acc);
        elapsedTimer = findViewById(R.id.text_acc_time);
        launchButton = findViewById(R.id.button_launch_game);
    }

    /**
     * Does nothing when no dialog was ever created or the current one is already hidden.
     */
    private void dismissStartDialog() {
        if (startDialog != null) {
            if (startDialog.isShowing()) {
                startDialog.dismiss();
            }
        }
    }

    /**
     * A single listener that dispatches on view id for all five clickable children. It holds the
     * callback passed at bind time, and each bind installs a new listener carrying the new
     * callback.
     */
    private class AccelClickListener implements View.OnClickListener {
        private final ValueSelectListener callback;

        public AccelClickListener(ValueSelectListener callback) {
            this.callback = callback;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.button_launch_game: { // 启动游戏

                    // In space mode the launch stops here when the game needs sign-in and the
                    // sandbox is not signed in; when no space info exists for gameId, it falls
                    // through to the normal start.
                    if (spaceMode) { // 空间模式下 判断谷歌是否登录
                        SpaceGameInfo spaceGameInfo = SpaceGameHelper.getSpaceGameInfoByUid(gameId);
                        if (spaceGameInfo != null) {
                            // 注册账号登录的消息广播
                            SpaceDialogHelper.registerGoogleLoginReceiver();
                            // 设置 "沙盒" 手机系统语言为英文
                            if (spaceGameInfo.needChangeEN()) {
                                // Both the package named by GMS_PACKAGE and the game's own package
                                // get the locale change before the launch goes on.
                                SpaceSandboxHelper.setSpaceLocale(GoogleInstallerManager.GMS_PACKAGE);
                                SpaceSandboxHelper.setSpaceLocale(spaceGameInfo.getPackageName());
                            }
                            // 需要登录 并且 谷歌帐号未登录
                            if (spaceGameInfo.needLoginGoogle() && !SpaceSandboxHelper.isGoogleLoggedIn()) {
                                // The return skips clickStartAccel entirely, and the flag lets
                                // launchGame retry once the sandbox reports that sign-in has
                                // succeeded.
                                pendingLogin = true;
                                // 显示帐号登录提示
                                SpaceDialogHelper.showGoogleLoginDialog(activity, spaceGameInfo.getGameName());
                                return;
                            }
                        }
                    }
                    // The controller's completion callback resets the button label to the
                    // start-game string; the time it passes is ignored.
                    AccelController.clickStartAccel(activity, gameInfo, launchButton,
                            this::refreshLaunchText);
                    break;
                }

                case R.id.button_stop_acc: { // 停止加速
                    // Stopping only happens after the confirmation dialog, which calls stopAccel
                    // on the outer view.
                    AccelController.showStopAccelDialog(activity, GameDetailAccelStateView.this::stopAccel);
                    break;
                }

                case R.id.report_feedback: {
                    // When UiUtils reports the activity gone, neither the statistic nor the
                    // feedback page is sent or opened.
                    if (UiUtils.isActivityGone(activity)) {
                        return;
                    }
                    // The network parameters come first, and the click marker is added to that
                    // same map before the event is sent.
                    HashMap<String, String> params = UmengStatistic.getNetworkParams(activity.getApplicationContext());
                    params.put("button_click", "click_feedback_button");
                    UmengStatistic.sendEventWithMap(activity.getApplicationContext(),
                            "accelerate_details_page_click", params);
                    UiUtils.openCustomerService(activity, "tutorial");
                    break;
                }

                case R.id.restart_accel_btn: {
                    StatisticEvents.reportCustomEventThree();
                    if (callback != null) {
                        // Reports (5, 0) to the callback after the custom statistic event; this
                        // view changes no state of its own here.
                        callback.onSelected(5, 0);
                    }
                    break;
                }
                case R.id.tv_check_accel_detail:
                    if (callback != null) {
                        callback.onSelected(2, 3);
                    }
                    break;
                default:
                    break;
            }
        }


        /**
         * Ignores its time argument and does the same as refreshLaunchButtonText in the outer
         * class.
         */
        private void refreshLaunchText(long time) {
            setLaunchGameBtnText(UiUtils.getStringById(activity, R.string.string_start_game));
        }
    }

    /**
     * Ends at once, with no animation: it hides the panel, closes any start dialog, then calls
     * onEnd synchronously when a listener is given.
     */
    @Override
    public void setOnEndListener(@Nullable OnEndListener onEndListener) {
        setVisibility(View.GONE);
        dismissStartDialog();
        if (onEndListener != null) {
            onEndListener.onEnd();
        }
    }

    /**
     * No animation runs; the positions and the duration are ignored and the panel is simply made
     * visible.
     */
    @Override
    public void animate(float startXPosOfProgress, float endXPosOfProgress, long duration) {
        setVisibility(View.VISIBLE);
    }

    /**
     * Must come before updateState or any click. It stores the context that every later step uses,
     * installs fresh click listeners carrying this callback, and loads game info so the area label
     * is filled right away.
     */
    public void bind(@NonNull Activity activity, String gameId, ValueSelectListener callback, boolean spaceMode) {
        this.callback = callback;
        this.activity = activity;
        this.gameId = gameId;
        this.spaceMode = spaceMode;
        bindClickListeners(callback);
        // 获取游戏相关信息
        refreshGameInfo();
    }

    /**
     * Proceeds only when a launch was held back by the sign-in check and the sandbox now reports
     * signed in. The flag is cleared before starting, so a second call does nothing.
     */
    public void launchGame() {
        if (!pendingLogin || !SpaceSandboxHelper.isGoogleLoggedIn()) {
            return;
        }
        pendingLogin = false;
        AccelController.clickStartAccel(activity, gameInfo, launchButton,
                this::refreshLaunchButtonText);
    }

    /**
     * Runs in this order: report the stop click, refresh the timer from gameInfo's running flag,
     * send (2, -1) to the callback, call startAccelIfAllowed with onStopFinished as its completion
     * callback, and finally release resources with the STOP_ACCEL state.
     */
    public void stopAccel() {
        StatisticEvents.reportStopAccelerateClick(gameInfo);
        updateTimer();
        if (callback != null) {
            callback.onSelected(2, -1);
        }
        AccelController.startAccelIfAllowed(activity, gameInfo, this::onStopFinished);
        AccelController.releaseAccelResources(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    /**
     * A state equal to the STOP_ACCEL ordinal is ignored. Any other value refreshes the timer,
     * sends (2, -1) and releases resources, which is the same tail as stopAccel but without the
     * statistic or the completion callback.
     */
    public void onAccelStateChanged(int accelState) {
        if (accelState == ServiceProtocol.VpnState.STOP_ACCEL.ordinal()) {
            return;
        }
        updateTimer();
        if (callback != null) {
            callback.onSelected(2, -1);
        }
        AccelController.releaseAccelResources(ServiceProtocol.VpnState.STOP_ACCEL);
    }

    /**
     * 刷新启动游戏按钮的文本
     */
    public void setLaunchGameBtnText(String text) {
        launchButton.setText(text);
    }

    /**
     * 设置进度对话框标题状态
     *
     * @param status 状态
     */
    public void setTitleState(@ActivityGameDetails.AccelState int status) {
        // Only 5, 2 and 0 are handled; any other value leaves the title, the icon and the margin
        // as they were.
        switch (status) {
            case 5:
                //加速失败
                titleText.setText(R.string.activity_game_detail_accel_progress_title_fail);
                resultIcon.setVisibility(View.VISIBLE);
                // While the icon is shown the title uses the 2 dp margin; in the start state the
                // icon is hidden and the 24 dp margin applies.
                setTitleMarginLeft(TITLE_MARGIN_SMALL);
                resultIcon.setImageResource(R.drawable.game_detail_accel_fail_icon);
                break;
            case 2:
                //加速成功
                titleText.setText(R.string.activity_game_detail_accel_progress_title_success);
                resultIcon.setVisibility(View.VISIBLE);
                setTitleMarginLeft(TITLE_MARGIN_SMALL);
                resultIcon.setImageResource(R.drawable.game_detail_accel_success_icon);
                break;
            case 0:
                //开始准备加速
                titleText.setText(R.string.activity_game_detail_accel_progress_title_start);
                resultIcon.setVisibility(View.GONE);
                setTitleMarginLeft(TITLE_MARGIN_START);
                break;
            default:
                break;
        }
    }

    /**
     * 根据加速结果来更新当前界面
     *
     * @param status 状态
     */
    public void updateState(@ActivityGameDetails.AccelState int status) {
        // Title, timer and game info are refreshed before the groups switch, so the area label and
        // timer show the latest data for every status, unknown ones included.
        setTitleState(status);
        updateTimer();
        refreshGameInfo();

        // Each known status shows exactly one of the three groups; an unknown status keeps the
        // current visibility and only closes the start dialog.
        switch (status) {
            case 5:
                //加速失败
                startAccelGroup.setVisibility(View.GONE);
                failGroup.setVisibility(View.VISIBLE);
                successGroup.setVisibility(View.GONE);
                dismissStartDialog();
                break;
            case 2:
                //加速成功
                startAccelGroup.setVisibility(View.GONE);
                failGroup.setVisibility(View.GONE);
                successGroup.setVisibility(View.VISIBLE);
                dismissStartDialog();
                break;
            case 0:
                //开始准备加速
                startAccelGroup.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                startAccelText.setVisibility(View.VISIBLE);
                failGroup.setVisibility(View.GONE);
                successGroup.setVisibility(View.GONE);
                // Each entry into status 0 creates and shows a new dialog; it closes when a later
                // update reaches another status or setOnEndListener runs.
                showStartDialog();
                break;
            default:
                dismissStartDialog();
                break;
        }
    }


    /**
     * Title left margins in dp; setTitleMarginLeft converts them to pixels.
     */
    private static final int TITLE_MARGIN_START = 24;
    private static final int TITLE_MARGIN_SMALL = 2;

    /**
     * 停止加速流程结束后通知回调
     */
    public void onStopFinished() {
        if (callback != null) {
            callback.onSelected(2, 4);
        }
    }

    /**
     * The feedback view is looked up here instead of being cached in initView; all five views
     * share one listener instance.
     */
    private void bindClickListeners(ValueSelectListener callback) {
        AccelClickListener clickListener = new AccelClickListener(callback);

        checkDetailText.setOnClickListener(clickListener);
        restartButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
        launchButton.setOnClickListener(clickListener);
        findViewById(R.id.report_feedback).setOnClickListener(clickListener);
    }

    /**
     * 刷新启动游戏按钮的文本
     */
    private void refreshLaunchButtonText(long elapsedRealTime) {
        setLaunchGameBtnText(UiUtils.getStringById(activity, R.string.string_start_game));
    }

    /**
     * 更新计时器文本
     */
    private void updateElapsedText(long timerStart, Chronometer chronometer) {
        // Elapsed time is measured from the captured start, not from the Chronometer's base. For
        // example, now 200000 ms minus start 75000 ms gives 125000 ms, which becomes 125 seconds
        // before formatDuration.
        long timerElapsed = SystemClock.elapsedRealtime() - timerStart;
        String text = StringUtils2.formatDuration(timerElapsed / 1000L);
        elapsedTimer.setText(text);
    }

    /**
     * 获取当前UI对应的游戏信息
     */
    private void refreshGameInfo() {
        // In space mode a failed lookup keeps the previous gameInfo; in normal mode whatever
        // findByGameUid returns replaces it.
        if (spaceMode) {
            SpaceGameInfo spaceGameInfo = SpaceGameHelper.getSpaceGameInfoByUid(gameId);
            if (spaceGameInfo != null) {
                gameInfo = spaceGameInfo.getGameIconInfo();
            }
        } else {
            gameInfo = GameIconInfoManager.getInstance().findByGameUid(gameId, false);
        }
        if (gameInfo != null) {
            GameServerLocation gameServerLocation = gameInfo.getGameServerLocation();
            if (gameServerLocation == null) {
                areaText.setVisibility(View.GONE);
            } else {
                String cityNameDisplay;
                // Sandbox locations use the location's name in the current language and fall back
                // to a fixed string resource. Other locations use the game's server name, and an
                // empty English name falls back to the Chinese one.
                if (gameServerLocation.isSandbox()) {
                    if (UiUtils.isChineseLocale(null)) {
                        cityNameDisplay = gameServerLocation.getChineseName();
                    } else {
                        cityNameDisplay = gameServerLocation.getEnglishName();
                    }
                    if (cityNameDisplay == null) {
                        cityNameDisplay = UiUtils.getStringById(null, R.string.sandbox_hanhua_entry_name);
                    }
                } else {
                    if (UiUtils.isChineseLocale(null)) {
                        cityNameDisplay = gameInfo.getServerName();
                    } else {
                        cityNameDisplay = gameInfo.getServerEnName();
                    }
                    if (StringUtils2.isEmpty(cityNameDisplay)) {
                        cityNameDisplay = gameInfo.getServerName();
                    }
                }
                // The label is hidden only when the final name is null, so an empty name leaves
                // the label visible but blank.
                if (cityNameDisplay == null) {
                    areaText.setVisibility(View.GONE);
                } else {
                    areaText.setVisibility(View.VISIBLE);
                    areaText.setText(cityNameDisplay);
                }
            }
        }
    }

    private void setTitleMarginLeft(int marginLeft) {
        // The cast assumes the title's params are ConstraintLayout params; setting them again
        // makes the new margin take effect.
        ConstraintLayout.LayoutParams params = (LayoutParams) titleText.getLayoutParams();
        params.leftMargin = DisplayUtil.dpToPx(AppMain.getContext(), marginLeft);
        titleText.setLayoutParams(params);
    }

    /**
     * 更新计时器
     */
    private void updateTimer() {
        if (gameInfo == null) {
            return;
        }
        // A stopped session stops the chronometer and leaves its last text in place. A running one
        // rebinds the base and the tick listener to the current start time on each call, then
        // starts the chronometer.
        if (!gameInfo.isAccelRunning()) {
            elapsedTimer.stop();
        } else {
            // restoreAccelTimes runs before getAccelStartElapsed, so the start time read below is
            // the one in place after that call.
            if (gameInfo.isTampGameForDownload()) {
                gameInfo.restoreAccelTimes();
            }
            final long timerStart = gameInfo.getAccelStartElapsed();
            elapsedTimer.setBase(timerStart);
            // The tick listener replaces the chronometer's default text with formatDuration output
            // based on the captured start.
            elapsedTimer.setOnChronometerTickListener(chronometer -> updateElapsedText(timerStart, chronometer));
            elapsedTimer.start();
        }
    }

    /**
     * 显示开始加速对话框
     */
    private void showStartDialog() {
        // No dialog is created when UiUtils reports the activity gone, so startDialog keeps its
        // previous value.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        startDialog = new FullScreenAccelDialog(activity);
        startDialog.show();
    }
}
