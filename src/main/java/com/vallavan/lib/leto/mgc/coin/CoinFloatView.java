/*
 * Shows a draggable coin-timer badge over an activity's decor view, along with a tap popup and a
 * hint bubble, and turns time the user spends actively playing into coin rewards. The constructor
 * builds the three views and reads the config and today's saved play time. It then starts a 20 ms
 * tick loop on the main looper and requests the user's coin status to decide whether the badge is
 * visible. Each tick adds real elapsed time to the circle timer while not stopped. A finished
 * circle either asks the server to pre-add coins or, in high-coin mode every circleThreshold
 * circles, opens a reward dialog. applyStopState recomputes the stopped flag from a list of
 * conditions such as pause, popup, a pending request, missing config and inactivity. The host is
 * expected to forward onResume, onPause, onUserAction, onConfigurationChanged and destroy.
 */
package com.vallavan.lib.leto.mgc.coin;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.LetoConst;
import com.vallavan.lib.leto.LetoGameRouter;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.ILetoContainer;
import com.vallavan.lib.leto.interfaces.ILetoContainerProvider;
import com.vallavan.lib.leto.interfaces.DurationCallback;
import com.vallavan.lib.leto.mgc.AppChannel;
import com.vallavan.lib.leto.mgc.MeActivity;
import com.vallavan.lib.leto.mgc.bean.GetUserCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.PreAddCoinResultBean;
import com.vallavan.lib.leto.mgc.dialog.GameCoinDialog;
import com.vallavan.lib.leto.mgc.dialog.HideCoinDialog;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IWithdraw;
import com.vallavan.lib.leto.mgc.thirdparty.WithdrawRequest;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;
import com.vallavan.lib.leto.mgc.util.MGCDialogUtil;
import com.vallavan.lib.leto.trace.LetoTrace;
import com.vallavan.lib.leto.utils.MarginLayoutAnimator;
import com.vallavan.lib.leto.widget.ClickGuard;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.pelnefen.game.base.statistic.GameStatisticManager;
import com.pelnefen.game.base.statistic.StatisticEvent;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.pelnefen.game.base.util.DensityUtil;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.MResource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The constructor is private, so instances come only from create(Activity); building one attaches
 * views to that activity's decor view and starts the tick loop straight away.
 */
public class CoinFloatView {

    final private static String logTag = "CoinFloatView";

    /**
     * Read in the constructor from the activity when it implements one of the two container
     * interfaces, and replaceable later through setAppConfig.
     */
    private AppConfig appConfig;
    /**
     * Pixel size of the display from its DisplayMetrics, refreshed by onConfigurationChanged; used
     * for clamping, edge snapping and choosing which side the popup opens on.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Badge size, fixed at 36dp converted to pixels; for example 108 px at a density of 3.
     */
    private int floatWidth;
    private int floatHeight;
    private int popupWidth;
    private int bubbleWidth;
    private int bubbleHeight;
    /**
     * Drag bounds that keep the whole badge on screen: maxX is screenWidth - floatWidth, so 1080 -
     * 108 = 972 on a 1080 px wide screen.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * Raw screen coordinates and the badge margins captured on ACTION_DOWN; every move delta is
     * measured against these.
     */
    private float touchDownX;
    private float touchDownY;
    private int dragStartX;
    private int dragStartY;
    /**
     * True while the edge-snap animation runs; ACTION_DOWN is not consumed and handleStateChange
     * returns early until it ends.
     */
    private boolean animating;
    /**
     * Set only from the shared model's init and coin-enabled flags after the first coin request
     * succeeds, and false until then.
     */
    private boolean coinAvailable;
    /**
     * When true, hiding the badge records no hide time, and updateVisibility skips the next-day
     * reshow.
     */
    private boolean sandboxMode;
    private boolean highCoin;
    private boolean landscape;
    /**
     * coinTotal collects rewards from reward dialogs and pendingCoin collects pre-added coins; the
     * popup shows their sum with a leading plus sign.
     */
    private int coinTotal;
    private int pendingCoin;
    /**
     * Circles completed in high-coin mode; every circleThreshold-th one opens a reward dialog
     * instead of a pre-add request.
     */
    private int circleCount;
    /**
     * Default of 4, recomputed as highCoinInterval / circleTime with a floor of 1; for example
     * 120000 / 30000 gives 4.
     */
    private int circleThreshold = 4;
    /**
     * Starts true, so ticks add no time until applyStopState finds no stop reason.
     */
    private boolean stopped;
    private boolean paused;
    private boolean popupShowing;
    /**
     * Starts at 0, so until the first onUserAction the 10-second inactivity check keeps the timer
     * stopped.
     */
    private long lastUserActionTime;
    /**
     * STANDBY or DRAG for the current gesture; pendingState is what state becomes when the snap
     * animation ends.
     */
    private FloatViewState state = FloatViewState.STANDBY;
    private FloatViewState pendingState;
    /**
     * Calendar year and day-of-year that todayTimeMillis belongs to; isToday compares against
     * these, not against the real date.
     */
    private int todayYear;
    private int todayDayOfYear;
    /**
     * Active play time counted today in milliseconds, saved under "TODAY_TIME" and sent, in
     * seconds, with each pre-add request.
     */
    private long todayTimeMillis;
    /**
     * Ticks since creation; every 1000th tick, about every 20 seconds, checks whether the recorded
     * day has passed.
     */
    private int tickCount;
    private long lastTickTime;
    /**
     * True while a pre-add request or reward dialog is outstanding; onTick does nothing and it
     * counts as a stop reason.
     */
    private boolean circleRunning;
    /**
     * Sum of circle durations credited so far, used as the claim duration outside high-coin mode.
     */
    private long circleTotalTime;
    private long circleElapsed;
    /**
     * Rebuilt by updateStopReasons on every applyStopState; index i lines up with stopReasons[i],
     * and both hold twelve entries.
     */
    private List<Boolean> stopReasonFlags = new ArrayList<>();

    /**
     * Held so destroy can dismiss the confirmation dialog if it is still open.
     */
    HideCoinDialog hideCoinDialog;
    /**
     * Bound to the main looper; it runs the tick loop, the delayed hide runnables and the view
     * updates posted from the coin callbacks.
     */
    private Handler mainHandler;

    private FrameLayout floatView;
    private LinearLayout bubbleLayout;
    private TextView bubbleText;
    private View leftArrow;
    private View rightArrow;
    private LinearLayout popupLayout;
    /**
     * All three views use top-left gravity, so their leftMargin and topMargin are absolute
     * positions inside the decor view.
     */
    private FrameLayout.LayoutParams floatParams;
    private FrameLayout.LayoutParams popupParams;
    private FrameLayout.LayoutParams bubbleParams;
    /**
     * Moves the badge by rewriting floatParams margins; it is driven directly while dragging and
     * by an ObjectAnimator on its "translationX" property when snapping.
     */
    private MarginLayoutAnimator marginAnimator;
    private ProgressBar progressBar;
    private TextView coinAddedText;
    private ImageView coinIcon;
    private ImageView closeIcon;
    private TextView coinText;

    /**
     * Log text for each stop flag; the order must match the additions in updateStopReasons, or the
     * wrong reason is logged.
     */
    private final static String[] stopReasons = new String[]{
            "游戏进入后台",
            "游戏还未启动完成",
            "正在请求奖励",
            "全局配置还未获取",
            "AppConfig为空",
            "没有游戏id",
            "浮窗创建失败",
            "后台没有打开金币中心",
            "今日视频剩余次数为0且为高倍模式",
            "今日能领的金币为0",
            "弹出窗口正在显示",
            "用户无操作时间超过阈值"
    };

    /**
     * A press starts in STANDBY and becomes DRAG once movement passes 6 px; a release still in
     * STANDBY is treated as a tap.
     */
    private enum FloatViewState {
        STANDBY , DRAG ;
    }

    /**
     * Reposts itself every 20 ms until destroy removes it, and it keeps running while stopped so
     * the day check still happens.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            long nowTime = System.currentTimeMillis();
            if (!stopped) {
                // Uses real elapsed time rather than a fixed 20 ms, so a delayed post still
                // credits the full gap; lastTickTime is reset when the timer restarts, so stopped
                // time is never counted.
                long elapsed = nowTime - lastTickTime;
                circleElapsed += elapsed;
                todayTimeMillis += elapsed;
                lastTickTime = nowTime;

                long userActionElapsed = nowTime - lastUserActionTime;
                // After 10 s without onUserAction the loop stops itself; inactivity is also a stop
                // reason, so only a later onUserAction lets applyStopState start it again.
                if (userActionElapsed > 10 * 1000) {
                    stopped = true;
                }

                // Runs after the inactivity check, so the tick that sets stopped still evaluates
                // the circle once.
                onTick();
            }
            tickCount++;
            if (tickCount % 1000 == 0) {
                // On a new calendar day the counter is zeroed, the new day recorded and the zero
                // saved at once, so a restart does not load yesterday's total.
                if (!isToday(nowTime)) {
                    todayTimeMillis = 0;
                    recordToday();
                    saveTodayTime();
                }
            }
            // Reposting at the end means a tick that throws ends the loop.
            mainHandler.postDelayed(tickRunnable, 20);
        }
    };

    /**
     * Preference key for the timestamp of the last save; loadTodayTime trusts "TODAY_TIME" only
     * when this timestamp falls on the recorded day.
     */
    private static final String TIME_TAG = "TODAY_TAG";

    private CoinFloatView(Activity activity) {
        // The badge size must be set before updateScreenMetrics, because maxX and maxY subtract
        // it.
        floatWidth = DensityUtil.dip2px(activity, 36f);
        floatHeight = DensityUtil.dip2px(activity, 36f);
        // A null configuration leaves landscape false until the first onConfigurationChanged.
        updateScreenMetrics(activity, null);
        mainHandler = new Handler(Looper.getMainLooper());
        // Stays stopped until something calls applyStopState and no reason holds.
        stopped = true;

        // Views are built before the config and saved time are read, because loadTodayTime takes
        // its Context from floatView.
        sandboxMode = LetoGameRouter.isGameCenterActivityAvailable();
        initBubble(activity);
        initPopup(activity);
        initFloatView(activity);
        if (activity instanceof ILetoContainer) {
            appConfig = ((ILetoContainer) activity).getAppConfig();
        }else if (activity instanceof ILetoContainerProvider) {
            appConfig = ((ILetoContainerProvider) activity).getLetoContainer().getAppConfig();
        }
        // highCoin is fixed from this config until setAppConfig supplies a different one.
        highCoin = appConfig.isHighCoin();

        // The day must be recorded before loadTodayTime, which compares the saved timestamp
        // against it.
        recordToday();
        loadTodayTime();

        mainHandler.postDelayed(tickRunnable, 20);

        // The response body is not read; on success the shared model's flags decide availability,
        // and the result is posted to the main thread because it changes views.
        MGCApiUtil.getUserCoin(activity, new HttpCallbackDecode<GetUserCoinResultBean>(activity, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                onUserCoinResult(data);
            }

            public void onUserCoinResult(GetUserCoinResultBean data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The two H5 classify values pick coinEnabledH5, while any other classify
                        // uses coinEnabled; both also need initOK.
                        boolean gameBox = (appConfig.getClassify() == LetoConst.APP_CLASSIFY_H5_GAME || appConfig.getClassify() == LetoConst.APP_CLASSIFY_H5_GAME_URL)
                                ? true : false;
                        coinAvailable = MGCSharedModel.initOK
                                && (gameBox && MGCSharedModel.coinEnabledH5 || !gameBox && MGCSharedModel.coinEnabled);
                        // A circleTime of 0 keeps the default of 4, which avoids dividing by zero.
                        if (MGCSharedModel.circleTime > 0) {
                            circleThreshold = MGCSharedModel.highCoinInterval / MGCSharedModel.circleTime;
                            circleThreshold = Math.max(1, circleThreshold);
                        }else{
                            circleThreshold = 4;
                        }
                        updateVisibility();
                    }
                });
            }

            // If the coin status can't be fetched, the badge is hidden and stays hidden until a
            // later visibility update shows it.
            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code,msg);
                // 查询coin异常时，隐藏浮标
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideFloat();
                    }
                });
            }
        });
    }

    /**
     * Re-evaluates the stop state first, so the timer reflects the new coinAvailable, then decides
     * visibility, may show a hint bubble and reports the timer status.
     */
    private void updateVisibility() {
        applyStopState();
        if (floatView == null || floatView.getContext() == null) {
            return;
        }
        // Shown only when coins are enabled, the shared flag allows it, coins remain today, and in
        // high-coin mode videos remain.
        if (coinAvailable && MGCSharedModel.showCoinFloat
                && MGCSharedModel.todayReceivableCoin > 0
                && (!highCoin || MGCSharedModel.leftVideoTimes > 0)) {
            if (MGCSharedModel.shouldShowCoinFloat(floatView.getContext())) {
                showFloat();
            } else if (!sandboxMode && !isSameDay(MGCSharedModel.getCoinFloatHideTime(floatView.getContext()), System.currentTimeMillis())) {
                showFloat();
                MGCSharedModel.setShowCoinFloat(floatView.getContext(), true);
            }
        } else {
            hideFloat();
        }
        showHintIfNeeded();
        reportStatistic(StatisticEvent.LETO_COIN_GAMECENTER_TIMER_STATUS.ordinal());
    }

    /**
     * Hints are string resources named by a stored step number; each shown hint advances the step,
     * so each shows once, and a step with no resource (id 0) shows nothing and stays put.
     */
    private void showHintIfNeeded() {
        if (floatView.getVisibility() == View.VISIBLE && !popupShowing) {
            int hintStep = MGCSharedModel.getCoinFloatHintStep(floatView.getContext());
            // For example step 2 looks up "R.string.leto_coin_float_hint2".
            String resourceName = "R.string.leto_coin_float_hint" + hintStep;
            int resourceId = MResource.getIdByName(floatView.getContext(), resourceName);
            if ( resourceId != 0) {
                MGCSharedModel.setCoinFloatHintStep(floatView.getContext(), hintStep + 1);
                showBubble(floatView.getContext().getString(resourceId));
            }
        }
    }

    /**
     * Clamps into [minX, maxX]; with maxX 972, an x of 1010 becomes 972 and an x of -30 becomes 0.
     */
    private float clampX(float x) {
        return Math.max(minX, Math.min(maxX, x));
    }

    private float clampY(float y) {
        return Math.max(minY, Math.min(maxY, y));
    }

    /**
     * Inflates the bubble once, adds it hidden to the decor view and lets showBubble place it
     * through bubbleParams margins.
     */
    private void initBubble(Activity activity) {
        if (bubbleLayout == null) {
            View decorView = activity.getWindow().getDecorView();
            bubbleLayout = (LinearLayout)LayoutInflater.from(activity).inflate(
                    MResource.getIdByName(activity, "R.layout.leto_coin_float_bubble"),
                    null);
            bubbleText = bubbleLayout.findViewById(MResource.getIdByName(activity,"R.id.msg"));
            leftArrow = bubbleLayout.findViewById(MResource.getIdByName(activity, "R.id.left_arrow"));
            rightArrow = bubbleLayout.findViewById(MResource.getIdByName(activity, "R.id.right_arrow"));
            // Raises both arrows above the message view so they draw on top where they overlap.
            leftArrow.bringToFront();
            rightArrow.bringToFront();
            bubbleParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
            ((ViewGroup)decorView).addView(bubbleLayout, bubbleParams);
            bubbleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the popup once, adjusts its buttons by channel and by the hide-exchange flag, wires
     * the hide and withdraw actions, and adds it hidden to the decor view.
     */
    private void initPopup(Activity activity) {
        if (popupLayout == null) {
            View decorView = activity.getWindow().getDecorView();
            popupLayout = (LinearLayout)LayoutInflater.from(activity).inflate(
                    MResource.getIdByName(activity, "R.layout.leto_coin_float_popup"),
                    null);
            TextView hideText = popupLayout.findViewById(MResource.getIdByName(activity,"R.id.hide"));
            TextView withdrawText = popupLayout.findViewById(MResource.getIdByName(activity, "R.id.withdraw"));
            View split = popupLayout.findViewById(MResource.getIdByName(activity,
                    "R.id.split"));
            View functionSplit = popupLayout.findViewById(MResource.getIdByName(activity,"R.id.function_split"));

            // Each check compares the channel ID with one AppChannel value; they are independent,
            // so a later match can hide items an earlier one left visible.
            if (BaseAppUtil.getChannelID(activity).equals(AppChannel.BUSHUBAO.getValue())) {
                withdrawText.setText("兑换");
            }
            if (BaseAppUtil.getChannelID(activity).equals(AppChannel.YKGAMEBOX.getValue())) {
                hideText.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            }
            if (BaseAppUtil.getChannelID(activity).equals(AppChannel.LETOUTIAO.getValue())) {
                functionSplit.setVisibility(View.GONE);
                hideText.setVisibility(View.GONE);
                withdrawText.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            }

            // Read once when the popup is built, so later changes to hideExchangeBtn do not affect
            // this popup.
            if (MGCSharedModel.hideExchangeBtn) {
                withdrawText.setVisibility(View.GONE);
                split.setVisibility(View.GONE);
            }

            coinText = popupLayout.findViewById(MResource.getIdByName(activity, "R.id.coin"));

            // Opens a confirmation dialog; any button closes the popup, and only the positive
            // button hides the badge and saves that choice.
            hideText.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    hideCoinDialog =
                            new HideCoinDialog(activity,
                                    activity.getResources().getString(MResource.getIdByName(activity, "R.string.leto_mgc_hide_coin_title")),
                                    activity.getResources().getString(MResource.getIdByName(activity, "R.string.leto_mgc_hide_coin_msg")),
                                    true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hidePopup();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        hideFloat();
                                        MGCSharedModel.setShowCoinFloat(floatView.getContext(), false);
                                        if (!sandboxMode) {
                                            // The saved hide time is what lets updateVisibility
                                            // bring the badge back on a later day.
                                            MGCSharedModel.setCoinFloatHideTime(floatView.getContext(), System.currentTimeMillis());
                                        }
                                        reportStatistic(StatisticEvent.LETO_COIN_GAMECENTER_TIMER_HIDDEN.ordinal());
                                    }
                                }
                            });
                    hideCoinDialog.show();
                    return true;
                }
            });

            // Uses the third-party withdraw only when the shared flag is on and an implementation
            // is registered; otherwise it opens MeActivity with the current config.
            withdrawText.setOnClickListener(new ClickGuard.GuardedOnClickListener() {
                @Override
                public boolean onClicked() {
                    hidePopup();
                    IWithdraw withdraw = Leto.getInstance().getThirdpartyWithdraw();
                    if (MGCSharedModel.thirdpartyWithdraw && withdraw != null) {
                        requestWithdraw(activity);
                    } else {
                        MeActivity.start(floatView.getContext(), appConfig);
                    }
                    reportStatistic(StatisticEvent.LETO_COIN_GAMECENTER_WITHDRAWPAGE.ordinal());
                    return true;
                }
            });

            // Fixed width, so showPopup can shift the popup left by exactly this amount when it
            // opens toward the left.
            popupWidth = DensityUtil.dip2px(activity, 120f);
            popupParams = new FrameLayout.LayoutParams(
                    popupWidth,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            popupParams.gravity = Gravity.TOP | Gravity.LEFT;
            ((ViewGroup)decorView).addView(popupLayout, popupParams);
            popupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the implementation again, so a null here does nothing.
     */
    private void requestWithdraw(Context context) {
        IWithdraw withdraw = Leto.getInstance().getThirdpartyWithdraw();
        if (withdraw != null) {
            WithdrawRequest request = new WithdrawRequest(context);
            withdraw.requestWithdraw(context, request);
        }else{
            noop();
        }
    }

    /** 初始化悬浮窗 */
    private void initFloatView(final Activity activity) {
        // Builds the badge only once, places it at the saved or default position, snaps it to an
        // edge, attaches it, and installs the touch handling.
        if (floatView == null) {
            View decorView = activity.getWindow().getDecorView();
            if (floatParams == null) {
                floatParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                floatParams.gravity = Gravity.TOP | Gravity.LEFT; // 设置重力，用于拖动

            }
            floatView = (FrameLayout)LayoutInflater.from(activity).inflate(
                    MResource.getIdByName(activity, "R.layout.leto_coin_float_view"),
                    null);

            progressBar = floatView.findViewById(MResource.getIdByName(activity, "R.id.progress"));
            coinAddedText = floatView.findViewById(MResource.getIdByName(activity, "R.id.coin_added"));
            coinIcon = floatView.findViewById(MResource.getIdByName(activity, "R.id.icon"));
            closeIcon = floatView.findViewById(MResource.getIdByName(activity, "R.id.close"));

            // A coordinate of -1 means nothing was saved; the defaults are the right edge and a
            // quarter of the way down, for example x 972 and y 480 on a 1080x1920 screen.
            Point lastPoint = MGCSharedModel.getCoinFloatPos(activity);
            if (lastPoint.x == -1) {
                lastPoint.x = screenWidth - floatWidth;
            }
            if (lastPoint.y == -1) {
                lastPoint.y = screenHeight / 4;
            }

            // 设置初始位置
            floatParams.leftMargin = lastPoint.x;
            floatParams.topMargin = lastPoint.y;

            // 吸边处理
            snapToEdge();

            // 将悬浮窗添加到顶层视图
            ((ViewGroup)decorView).addView(floatView, floatParams);

            // 设置触摸事件
            setupTouchListener();
            // Starts hidden; updateVisibility or updateVisibilityByConfig decides when it appears.
            floatView.setVisibility(View.GONE);
            state = FloatViewState.STANDBY;
        }
    }

    private void setupTouchListener() {
        // Must run after floatParams exists and the view is built, because the animator writes
        // those margins.
        marginAnimator = new MarginLayoutAnimator(floatView, floatParams);

        // At rest the badge shows only the coin icon; the close icon appears while the popup is
        // open and the added-coin text appears for 3 s.
        closeIcon.setVisibility(View.INVISIBLE);
        coinAddedText.setVisibility(View.INVISIBLE);

        // 设置触摸事件监听器
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // During the snap animation, ACTION_DOWN is not consumed, so Android
                        // delivers no further events of that gesture.
                        if (!animating) {
                            // The start point is taken only in STANDBY, so a press while still in
                            // DRAG keeps the old origin.
                            if (state == FloatViewState.STANDBY) {
                                // 按下时记录初始触摸位置
                                touchDownX = event.getRawX();
                                touchDownY = event.getRawY();
                                dragStartX = floatParams.leftMargin;
                                dragStartY = floatParams.topMargin;
                            }
                            return true; // 返回true以捕获事件
                        }
                        return false;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging is disabled while the popup is visible, so the popup can't be
                        // separated from the badge.
                        if (!isPopupShowing()) {
                            // 移动时更新悬浮窗位置
                            float currentX = event.getRawX();
                            float currentY = event.getRawY();
                            // 计算移动距离
                            float deltaX = currentX - touchDownX;
                            float deltaY = currentY - touchDownY;
                            // 判断是否是拖拽
                            if (state != FloatViewState.DRAG) {
                                if (state == FloatViewState.STANDBY) {
                                    // 如果移动距离小于阈值，不触发拖拽，也不清除触摸状态
                                    if (Math.abs(deltaX) > 6 || Math.abs(deltaY) > 6) {
                                        state = FloatViewState.DRAG; // 切换为拖拽状态
                                    }
                                }
                            }
                            // 执行拖动操作
                            if (state == FloatViewState.DRAG) {
                                // The new position is the start margin plus the finger delta,
                                // clamped; with dragStartX 972 and deltaX -500 this gives 472.
                                float newX = dragStartX + deltaX;
                                float newY = dragStartY + deltaY;
                                newX = clampX(newX);
                                newY = clampY(newY);
                                marginAnimator.setTranslation(newX, newY);
                                return true; // 返回true以捕获事件
                            }
                        }
                        return false;

                    case MotionEvent.ACTION_UP:
                        // Ending a drag starts the animated snap to an edge instead of toggling
                        // the popup.
                        if (state == FloatViewState.DRAG) {
                            // 在拖拽结束后吸边
                            handleStateChange(FloatViewState.STANDBY);
                            return true;
                        }
                        // getX and getY are relative to the badge, so a release outside its 36dp
                        // square is not a tap.
                        if (event.getX() < 0 || event.getX() > floatWidth || event.getY() < 0 || event.getY() > floatHeight) {
                            return false;
                        }
                        // Returns false after toggling, so the event is reported as not consumed.
                        togglePopup();
                        return false;

                    // A cancelled drag still snaps to an edge; a cancelled tap does nothing.
                    case MotionEvent.ACTION_CANCEL:
                        if (state == FloatViewState.DRAG) {
                            // 在拖拽结束后吸边
                            handleStateChange(FloatViewState.STANDBY);
                            return true;
                        }
                        return false;

                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Posted 3 s after a coin hint to swap the added-coin text back to the icon; showPopup and
     * destroy remove it early.
     */
    private Runnable hideCoinAddedRunnable = new Runnable() {
        @Override
        public void run() {
            coinAddedText.setVisibility(View.INVISIBLE);
            coinIcon.setVisibility(View.VISIBLE);
        }
    };

    private Runnable hideBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            bubbleLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Callers pass values from 0 to 1000, where 1000 means a full circle.
     */
    private void setProgress(int progress) {
        progressBar.setSecondaryProgress(progress);
    }

    /**
     * Advances one circle: while a request or dialog is pending it does nothing, before the end it
     * updates the bar, and at the end it claims coins.
     */
    private void onTick() {
        // 当前是否在领取广告奖励
        if (circleRunning) {
            // 跳过
            return;
        }

        // 倒计时未结束，更新进度条
        if (circleElapsed < MGCSharedModel.circleTime) {
            // Multiplies before dividing to keep precision, so 7500 ms of a 30000 ms circle gives
            // 250.
            setProgress((int)(circleElapsed * 1000 / MGCSharedModel.circleTime));
        }
        // 倒计时结束
        else {
            setProgress(1000);
            if (highCoin) {
                circleCount++;
                // With a threshold of 4, circles 1 to 3 send pre-add requests and circle 4 opens
                // the reward dialog.
                if (circleCount % circleThreshold == 0) {
                    // 已到达弹出广告的界限
                    circleRunning = true;
                    applyStopState();
                    // Pre-added coins are cleared here, so afterwards the popup total is coinTotal
                    // plus any later pre-adds.
                    pendingCoin = 0;
                    circleTotalTime += MGCSharedModel.circleTime;
                    if (floatView.getContext() != null) {
                        // The dialog covers every circle since the last one; for example 30000 ms
                        // times 4 gives 120000 ms.
                        long duration = MGCSharedModel.circleTime * circleThreshold;
                        MGCDialogUtil.showGameCoinDialog(floatView.getContext(), todayTimeMillis, duration,new GameCoinDialog.GameCoinDoneListener() {
                            @Override
                            public void onGameCoinDone(boolean cancel, int reward) {
                                addDialogCoin(reward);
                            }
                        });
                    } else {
                        // Without a context no reward is offered, and the circle simply restarts.
                        resetCircle();
                    }
                } else {
                    submitPreAddCoin();
                }
            } else {
                // 直接添加金币
                submitPreAddCoin();
            }
        }
    }

    /**
     * Sets circleRunning first, so ticks pause until onCoinAdded clears it; a null body or a
     * failed request still credits the configured per-circle coins, so the timer always resumes.
     */
    private void submitPreAddCoin() {
        circleRunning = true;
        applyStopState();
        Context ctx = floatView.getContext();
        int type = highCoin ? 4 : 1;
        // Sends today's active time and the circle length in whole seconds, for example 95400 ms
        // as 95; the type is 4 in high-coin mode and 1 otherwise.
        MGCApiUtil.preAddCoin(ctx, appConfig.getAppId(), (int)(todayTimeMillis / 1000), MGCSharedModel.circleTime / 1000, type, new HttpCallbackDecode<PreAddCoinResultBean>(ctx, null) {
            @Override
            public void onDataSuccess(PreAddCoinResultBean data) {
                onPreAddCoinResult(data);
            }

            public void onPreAddCoinResult(PreAddCoinResultBean data) {
                if (data != null) {
                    onCoinAdded(data.getAdd_coins());
                } else {
                    onCoinAdded(highCoin ? MGCSharedModel.circleHighCoin : MGCSharedModel.circleCoin);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                super.onFailure(code,msg);
                onCoinAdded(highCoin ? MGCSharedModel.circleHighCoin : MGCSharedModel.circleCoin);
            }
        });
    }

    /**
     * Restarts the circle from zero and lets applyStopState resume the timer, because
     * circleRunning is now false.
     */
    private void resetCircle() {
        circleElapsed = 0;
        circleRunning = false;
        applyStopState();
        setProgress(0);
    }

    /**
     * Dialog rewards go to coinTotal and the shared todayCoin; circleTotalTime is not increased
     * here because onTick already added this circle when the dialog opened.
     */
    private void addDialogCoin(int rawCoin) {
        coinTotal += rawCoin;
        MGCSharedModel.todayCoin += rawCoin;
        int totalCoin = coinTotal + pendingCoin;
        coinText.setText(String.format("+%d", totalCoin));
        circleElapsed = 0;
        circleRunning = false;
        applyStopState();
        setProgress(0);
        refreshUserCoin();
    }

    /**
     * Pre-added coins build up in pendingCoin, the circle is credited to circleTotalTime, and the
     * bar restarts; a reward of 0 updates the totals but shows no hint.
     */
    private void onCoinAdded(int rawCoin) {
        pendingCoin += rawCoin;
        int totalCoin = coinTotal + pendingCoin;
        coinText.setText(String.format("+%d", totalCoin));
        circleTotalTime += MGCSharedModel.circleTime;
        circleElapsed = 0;
        circleRunning = false;
        applyStopState();
        setProgress(0);
        if (rawCoin > 0) {
            showCoinAddedHint(rawCoin);
        }
        refreshUserCoin();
    }

    private void showCoinAddedHint(int rawCoin) {
        // No added-coin hint is shown while the popup's close icon is visible.
        if (closeIcon.getVisibility() == View.VISIBLE) {
            return;
        }
        coinAddedText.setVisibility(View.VISIBLE);
        coinAddedText.setText(String.format("+%d", rawCoin));
        coinIcon.setVisibility(View.INVISIBLE);
        mainHandler.postDelayed(hideCoinAddedRunnable, 3000);
        // Also checks the day here, but unlike the tick loop it does not save the zeroed time.
        if (!isToday(System.currentTimeMillis())) {
            todayTimeMillis = 0;
            recordToday();
        }
    }

    /**
     * Each entry is one stop condition, and the order must stay matched to stopReasons.
     */
    private void updateStopReasons() {
        stopReasonFlags.clear();
        stopReasonFlags.add(paused);
        stopReasonFlags.add(!popupShowing);
        stopReasonFlags.add(circleRunning);
        stopReasonFlags.add(!MGCSharedModel.initOK || !MGCSharedModel.isCoinConfigInited());
        stopReasonFlags.add(appConfig == null);
        stopReasonFlags.add(appConfig != null && TextUtils.isEmpty(appConfig.getAppId()));
        stopReasonFlags.add(floatView == null || floatView.getContext() == null);
        stopReasonFlags.add(!coinAvailable);
        stopReasonFlags.add(
                highCoin && MGCSharedModel.leftVideoTimes <= 0 );
        stopReasonFlags.add(MGCSharedModel.todayReceivableCoin <= 0);
        stopReasonFlags.add(isPopupShowing());
        // The same 10-second inactivity rule the tick loop applies, so the two agree on when idle
        // time stops the timer.
        stopReasonFlags.add(System.currentTimeMillis() - lastUserActionTime > 10 * 1000);
    }

    /**
     * Logs every true reason and stops the timer if any holds. When it stops, it credits time
     * since the last tick and runs one onTick so no partial time is lost. When it restarts, it
     * resets lastTickTime so the stopped interval is not counted.
     */
    private void applyStopState() {
        updateStopReasons();
        // 在没停止时重置倒计时
        boolean newStopped = false;
        for (int i = 0; i < stopReasonFlags.size(); i++) {
            boolean stop = stopReasonFlags.get(i);
            if (stop) {
                LetoTrace.d(logTag, "Coin float will be stopped because: " + stopReasons[i]);
                newStopped = true;
            }
        }
        if (newStopped != stopped) {
            stopped = newStopped;
            if (stopped) {
                long elapsed = System.currentTimeMillis() - lastTickTime;
                circleElapsed += elapsed;
                onTick();
            }else{
                lastTickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * 游戏需要恢复时调用
     */
    public void onResume() {
        // The pause flag is cleared first so applyStopState can restart the timer; the saved daily
        // time is then reloaded and the coin status fetched again.
        paused = false;
        applyStopState();
        updateVisibilityByConfig();
        loadTodayTime();
        refreshUserCoin();
    }

    /**
     * 游戏需要暂停时调用
     */
    public void onPause() {
        // Saves today's time on pause so that onResume, or a new instance, reloads the same total.
        paused = true;
        applyStopState();
        saveTodayTime();
    }

    /**
     * Does nothing once destroy has cleared floatView; only success is handled here, so a failure
     * leaves visibility as it was.
     */
    private void refreshUserCoin() {
        if (floatView == null) {
            return;
        }
        Context ctx = floatView.getContext();
        if (ctx == null) {
            return;
        }
        MGCApiUtil.getUserCoin(ctx, new HttpCallbackDecode<GetUserCoinResultBean>(ctx, null) {
            @Override
            public void onDataSuccess(GetUserCoinResultBean data) {
                onUserCoinResult(data);
            }

            public void onUserCoinResult(GetUserCoinResultBean data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVisibilityByConfig();
                    }
                });
            }
        });
    }

    /**
     * Unlike updateVisibility, a user-hidden badge stays hidden here, and no stop-state update,
     * hint or statistic happens.
     */
    private void updateVisibilityByConfig() {
        if (floatView == null) {
            return;
        }
        if (coinAvailable && MGCSharedModel.showCoinFloat
                && MGCSharedModel.todayReceivableCoin > 0
                && (!highCoin || MGCSharedModel.leftVideoTimes > 0)) {
            if (MGCSharedModel.shouldShowCoinFloat(floatView.getContext())) {
                showFloat();
            } else {
                hideFloat();
            }
        } else {
            hideFloat();
        }
    }

    /**
     * Sets popupShowing, which claimCircleCoin clears again.
     */
    public void onPopupDialogShow() {
        popupShowing = true;
        applyStopState();
    }

    /**
     * A null config keeps the previous highCoin value.
     */
    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
        if (this.appConfig != null) {
            highCoin = appConfig.isHighCoin();
        }
        applyStopState();
    }

    /**
     * 按累计时长显示金币弹窗，结束后回调该时长
     */
    public void claimCircleCoin(final Activity activity, final DurationCallback callback) {
        popupShowing = false;
        applyStopState();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // In high-coin mode only the circles since the last dialog count: with circleTime 30000,
        // circleCount 6 and threshold 4, 6 % 4 = 2 gives 60000 ms; otherwise it uses the total
        // credited time.
        final long duration = highCoin ? MGCSharedModel.circleTime * (circleCount % circleThreshold) : circleTotalTime;
        // With nothing to claim, no dialog opens and the callback gets 0 at once.
        if (duration > 0) {
            MGCDialogUtil.showGameCoinDialog(activity, todayTimeMillis, duration, new GameCoinDialog.GameCoinDoneListener() {
                @Override
                public void onGameCoinDone(boolean cancel, int reward) {
                    // The callback receives the duration whether the dialog was cancelled or
                    // rewarded.
                    if (callback != null) {
                        callback.onDuration(duration);
                    }
                }
            });
        }else{
            if (callback != null) {
                callback.onDuration(duration);
            }
        }
    }

    /**
     * 当屏幕发生旋转时调用
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Metrics must be refreshed before snapping, because snapToEdge uses the new width and
        // orientation.
        updateScreenMetrics(activity, newConfig);
        snapToEdge();
    }

    /** 吸附到最近的边 */
    private void snapToEdge() {
        // Moves the badge without animation; in portrait it goes to the nearer side and in
        // landscape always to the left, with y clamped into bounds. For example leftMargin 600 on
        // a 1080 px screen passes 540 and becomes 972.
        if (floatView == null) {
            return;
        }
        float currentX = clampX(floatParams.leftMargin);
        float currentY = clampY(floatParams.topMargin);
        float targetX;
        if (!landscape) {
            if (currentX > screenWidth / 2) {
                targetX = screenWidth - floatWidth;
            } else {
                targetX = 0;
            }
        }else{
            targetX = 0;
        }
        floatParams.leftMargin = (int)targetX;
        floatParams.topMargin = (int)currentY;
    }

    private void updateScreenMetrics(Context context, Configuration newConfig) {
        // Only a passed-in configuration can set landscape; a null one always gives portrait.
        landscape = newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        minX = 0;
        minY = 0;
        maxX = screenWidth - floatWidth;
        maxY = screenHeight - floatHeight;
    }

    /**
     * 当做出用户操作时调用
     */
    public void onUserAction() {
        // The host must call this at least every 10 s while the user plays, or the timer stops for
        // inactivity.
        lastUserActionTime = System.currentTimeMillis();
        applyStopState();
    }

    private void togglePopup() {
        if (isPopupShowing()) {
            hidePopup();
        } else {
            showPopup();
        }
    }

    private boolean isPopupShowing() {
        // Null-safe, because destroy clears popupLayout.
        return popupLayout != null && popupLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Restores the coin icon, hides the popup, and lets applyStopState re-check the popup reason.
     */
    private void hidePopup() {
        if ( popupLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        coinIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.INVISIBLE);
        popupLayout.setVisibility(View.GONE);
        applyStopState();
        reportStatistic(StatisticEvent.LETO_COIN_GAMECENTER_TIMER_CLOSE.ordinal());
    }

    /**
     * Places the popup's corner at the badge's center, opening toward the screen's middle. With
     * leftMargin 972, floatWidth 108 and popupWidth 360 it opens left at 972 + 54 - 360 = 666. It
     * also cancels any pending coin hint and refreshes the total.
     */
    private void showPopup() {
        if (popupLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        coinIcon.setVisibility(View.INVISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        coinAddedText.setVisibility(View.INVISIBLE);
        mainHandler.removeCallbacks(hideCoinAddedRunnable);
        int totalCoin = coinTotal + pendingCoin;
        coinText.setText(String.format("+%d", totalCoin));

        boolean appeaireLeft = ! (floatParams.leftMargin >= screenWidth / 2);

        popupParams.topMargin = floatParams.topMargin + floatHeight / 2;
        if (appeaireLeft) {
            popupParams.leftMargin = floatParams.leftMargin + floatWidth / 2;
        } else {
            popupParams.leftMargin = floatParams.leftMargin + floatWidth / 2 - popupWidth;
        }
        popupLayout.setVisibility(View.VISIBLE);
        applyStopState();
        reportStatistic(StatisticEvent.LETO_COIN_GAMECENTER_TIMER_OPEN.ordinal());
    }

    /**
     * Measures with UNSPECIFIED specs to get the bubble's natural size before placing it 10 px
     * beside the badge, with the arrow pointing back at it. For example a badge top of 600, height
     * 108 and bubble height 80 give a top of 600 + 54 - 40 = 614.
     */
    private void showBubble(String message) {
        if (bubbleLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        bubbleText.setText(message);

        boolean appeaireLeft = ! (floatParams.leftMargin >= screenWidth / 2);
        leftArrow.setVisibility(appeaireLeft ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(appeaireLeft ? View.GONE : View.VISIBLE);
        bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bubbleWidth = bubbleLayout.getMeasuredWidth();
        bubbleHeight = bubbleLayout.getMeasuredHeight();
        bubbleParams.topMargin = floatParams.topMargin + floatHeight / 2 - bubbleHeight / 2;
        if (appeaireLeft) {
            bubbleParams.leftMargin = floatParams.leftMargin + floatWidth + 10;
        }else {
            bubbleParams.leftMargin = floatParams.leftMargin - 10 - bubbleWidth;
        }

        bubbleLayout.setVisibility(View.VISIBLE);
        // Hides itself after 3 s; a second call in that time is ignored by the visibility check.
        mainHandler.postDelayed(hideBubbleRunnable, 3000);
    }

    /** 销毁悬浮窗 */
    public void destroy() {
        // Each view is removed and nulled only if still attached; the tick loop and both hide
        // runnables are then cancelled so nothing runs on removed views.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup)floatView.getParent()).removeView(floatView);
            floatView = null;
        }
        if (popupLayout != null && popupLayout.getParent() != null) {
            ((ViewGroup)popupLayout.getParent()).removeView(popupLayout);
            popupLayout = null;
        }
        if (bubbleLayout != null && bubbleLayout.getParent() != null) {
            ((ViewGroup)bubbleLayout.getParent()).removeView(bubbleLayout);
            bubbleLayout = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(hideBubbleRunnable);
            mainHandler.removeCallbacks(hideCoinAddedRunnable);
            mainHandler.removeCallbacks(tickRunnable);
        }
        if (hideCoinDialog != null && hideCoinDialog.isShowing()) {
            hideCoinDialog.dismiss();
        }
        hideCoinDialog = null;
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloat() {
        // Hides all three views but leaves the timer state untouched.
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
        if (popupLayout != null) {
            popupLayout.setVisibility(View.GONE);
        }
        if (bubbleLayout != null) {
            bubbleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloat() {
        // Shows only the badge; the popup and bubble keep their own visibility.
        if (floatView != null) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Building the view attaches it to the activity at once and starts its timer loop.
     */
    public static CoinFloatView create(Activity activity) {
        return new CoinFloatView(activity);
    }

    /**
     * Only a drag ending in STANDBY does anything, and nothing happens while a snap is animating;
     * state stays DRAG until the animation ends.
     */
    private void handleStateChange(FloatViewState newState) {
        if (animating) {
            return;
        }
        switch (newState) {
            case STANDBY: {
                switch (state) {
                    case DRAG: {
                        animateToEdge();
                    }
                    break;
                }
            }
            break;
        }
    }

    /** 吸附到最近的边 */
    private void animateToEdge() {
        // Uses the same side rule as snapToEdge, without clamping, and animates leftMargin over
        // 300 ms. When it ends, state becomes pendingState and both margins are saved as the
        // restore position for the next build.
        animating = true;
        pendingState = FloatViewState.STANDBY;
        float currentX = floatParams.leftMargin;
        float targetX;
        boolean leftSide = (currentX < screenWidth / 2);
        if (landscape || leftSide) {
            targetX = 0;
        }else {
            targetX = screenWidth - floatWidth;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(marginAnimator, "translationX", floatParams.leftMargin, targetX);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                state = pendingState;
                if (floatView != null && floatView.getContext() != null) {
                    MGCSharedModel.setCoinFloatPos(floatView.getContext(), floatParams.leftMargin, floatParams.topMargin);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Compares calendar year and day-of-year in the default time zone, so two times a minute apart
     * across midnight count as different days.
     */
    private boolean isSameDay(long millis1, long millis2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis1);
        int year1 = calendar.get(Calendar.YEAR);
        int dayOfYear1 = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(millis2);
        int year2 = calendar.get(Calendar.YEAR);
        int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);

        // 比较年份和天数是否相同
        return (year1 == year2) && (dayOfYear1 == dayOfYear2);
    }

    /**
     * Checks against the recorded day, so callers see a rollover only once recordToday has stored
     * the old date.
     */
    private boolean isToday(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return todayYear == year && todayDayOfYear == dayOfYear;
    }

    private void recordToday() {
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A saved total from another day is dropped; for example a timestamp from yesterday gives 0.
     */
    private void loadTodayTime() {
        Context ctx = floatView.getContext();
        long tag = GameUtil.loadLongForCurrentUser(ctx, TIME_TAG);
        if (isToday(tag)) {
            todayTimeMillis = GameUtil.loadLongForCurrentUser(ctx, "TODAY_TIME");
        }else{
            todayTimeMillis = 0;
        }
    }

    /**
     * Stores the current timestamp as the day tag together with the total, so a later
     * loadTodayTime can tell which day the total belongs to.
     */
    private void saveTodayTime() {
        if (floatView == null || floatView.getContext() == null) {
            return;
        }
        long time = System.currentTimeMillis();
        GameUtil.saveLongForCurrentUser(floatView.getContext(), todayTimeMillis, "TODAY_TIME");
        GameUtil.saveLongForCurrentUser(floatView.getContext(), time, TIME_TAG);
    }

    /**
     * Pre-added coins not yet cleared by a reward dialog.
     */
    public int getPendingCoin() {
        return pendingCoin;
    }

    /**
     * Sum of all rewards credited through reward dialogs.
     */
    public int getCoinTotal() {
        return coinTotal;
    }

    /**
     * Sends the given status with the app's identifiers and whether the badge is visible now; the
     * remaining numeric fields are always 0.
     */
    private void reportStatistic(int status){
        if (floatView == null || floatView.getContext() == null) {
            return;
        }
        GameStatisticManager.statisticCoinLog(
                floatView.getContext(),
                appConfig.getAppId(),
                status,
                appConfig.getClientKey(),
                appConfig.getPackageType(),
                appConfig.getMgcGameVersion(),
                floatView.getVisibility() == View.VISIBLE,
                0, 0, 0, appConfig.getCompact(), 0);
    }

    private void noop() {
    }
}
