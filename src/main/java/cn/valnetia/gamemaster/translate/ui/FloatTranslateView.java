/*
 * Shows a draggable floating button over other apps that starts a screenshot translation when
 * tapped and snaps to the nearest screen edge when dragged. Touches go from touchListener to
 * handleActionDown, the move branch and handleActionUp. A tap in the normal state runs
 * requestTranslateAccess, which checks permissions and login, fetches the foreground app
 * asynchronously and passes it to checkGameAndTranslate, whose result code goes to
 * handleTranslateResult. On success the view registers onTranslateCallback with TranslateUtils and
 * loops the Lottie animation; the callback later shows the result overlay and reports statistics.
 * The state field gates every step: taps translate only in the normal state, and the half-hidden
 * edge icon appears only after a drag ends and the hide delay passes without a new touch.
 */
package cn.valnetia.gamemaster.translate.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.SundryConfigLoader;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.translate.screenrecord.TranslateScreenOperator;
import cn.valnetia.gamemaster.translate.util.TranslateUtils;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.SystemSettingsUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;

import model.TranslateResponse;
import model.TranslateResultItem;

/**
 * 截图翻译的悬浮按钮。
 */
@SuppressLint("ViewConstructor")
public class FloatTranslateView extends AbstractFloatView {
    private static final String LOG_TAG = "DalvolinTranslate";

    /**
     * Result codes passed through TranslateResultCallback and reported as fail_code;
     * RESULT_SUCCESS leads on to a translation, while handleTranslateResult reports any other code
     * as a failure and resets the button.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_BLACKLISTED = 701;
    public static final int RESULT_NOT_GAME = 702;
    public static final int RESULT_NO_PERMISSION = 703;
    public static final int RESULT_THROTTLED = 704;
    public static final int RESULT_FAILED = 705;
    public static final int RESULT_NOT_CREDITED = 706;
    public static final int RESULT_GAME_EXCLUDED = 707;
    public static final int RESULT_SYSTEM_EXCLUDED = 708;

    /**
     * HALF_HIDDEN shows only the edge image, HALF_SHOWN follows the first tap out of hiding,
     * NORMAL accepts taps, DRAGGING is set once a move passes MOVE_THRESHOLD_PX, and TRANSLATING
     * lasts from a successful check until onTranslateOver.
     */
    private static final int STATE_HALF_HIDDEN = 0;
    private static final int STATE_HALF_SHOWN = 1;
    private static final int STATE_NORMAL = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_TRANSLATING = 4;

    private static final long SIDE_ANIM_DURATION_MS = 400L;
    /**
     * The side animator counts from 0 to 100 over 400 ms, and onSideAnimUpdate treats the count as
     * the share of the way to the edge.
     */
    private static final int SIDE_ANIM_STEPS = 100;

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    private static final int MOVE_THRESHOLD_PX = 5;

    /**
     * Minimum gap between two translations that get past canTriggerTranslate; HIDE_DELAY_MS is how
     * long the button waits after a drag before hiding half.
     */
    private static final long THROTTLE_INTERVAL_MS = 3000L;
    private static final long HIDE_DELAY_MS = 3000L;

    @IntDef({STATE_HALF_HIDDEN, STATE_HALF_SHOWN, STATE_NORMAL, STATE_DRAGGING, STATE_TRANSLATING})
    @Retention(RetentionPolicy.SOURCE)
    @interface TranslateState {
    }

    private interface TranslateResultCallback {
        void onResult(int resultCode);
    }

    private static final int ICON_SIZE_DP = 40;
    /** 记录屏幕宽高、按钮的状态与位置 **/
    private int screenWidth;
    private int screenHeight;
    @TranslateState
    private int state = STATE_NORMAL;
    /**
     * Edge the button last snapped to; it decides which image and gravity handleHideHalf uses for
     * the hidden button.
     */
    private int sideState = SIDE_RIGHT;
    /**
     * Touch point inside the view at ACTION_DOWN, subtracted from the raw coordinates so the
     * button keeps the same spot under the finger while dragging.
     */
    private float touchOffsetX, touchOffsetY;
    /**
     * Current raw finger position; after a drag, onSideAnimUpdate rewrites rawX as it moves the
     * view to the edge.
     */
    private float rawX, rawY;
    /**
     * Position at ACTION_DOWN, the reference point for the drag threshold.
     */
    private float downRawX, downRawY;
    /**
     * Time of the last translation let through by canTriggerTranslate; it starts at 0, so the
     * first attempt passes the throttle.
     */
    private long lastTriggerTime;
    /**
     * Foreground package found by checkGameAndTranslate; it is later used for reports, the credit
     * threshold and the result overlay.
     */
    private String gamePackageName;
    private String gameName;
    @Nullable
    private final WindowManager windowManager;

    // 截图翻译功能真实 loading 动画
    private LottieAnimationView translateAnimView;
    private final Drawable idleDrawable = UiUtils.getDrawableById(null,
            R.drawable.shape_black_circle_background);

    private ImageView hideImageView;
    // 翻译按钮贴边隐藏显示的位移动画
    @Nullable
    private ValueAnimator sideAnimator;
    private View rootView;

    /**
     * Posted by sendHideMessage and removed on every ACTION_DOWN and on a successful check, so the
     * button hides only after HIDE_DELAY_MS without touches.
     */
    private final Runnable hideRunnable = () -> handleHideHalf(true);

    public FloatTranslateView(Context context) {
        super(context);
        this.windowManager = DisplayUtil.getWindowManager(context);
        initView();
    }

    /**
     * Listener for the asynchronous Lottie load; a null composition leaves the view as it was.
     */
    private void applyAnimComposition(LottieComposition composition) {
        if (composition != null)
            translateAnimView.setComposition(composition);
    }

    /**
     * 处理翻译结果的逻辑
     */
    private void handleTranslateResult(int code) {
        // TRANSLATING blocks further taps and the auto-hide until onTranslateOver. The listener is
        // registered before the animation starts so that the later result reaches
        // onTranslateCallback.
        if (code == RESULT_SUCCESS) {
            state = STATE_TRANSLATING;
            removeCallbacks(hideRunnable);
            registerTranslateListener();
            showIdleState();
        } else {
            // A failed check never reaches the translation, so it is reported and the button is
            // reset at once.
            reportTranslateFunctionClick(code, false);
            TranslateUtils.recordTranslateResult(code);
            onTranslateOver();
        }
    }

    private void onTranslateResponse(int code, String result) {
        // The result is shown only when isTranslateResultValid finds at least one item at or above
        // the credit threshold; otherwise the attempt is reported as RESULT_FAILED.
        TranslateResponse response = GsonUtils.parseJson(result, TranslateResponse.class);
        if (isTranslateResultValid(response) && gamePackageName != null) {
            TranslateFullScreenFloatView.showFullScreenResult(AppMain.getContext(),
                    gamePackageName, response.getResults());
            reportTranslateFunctionClick(code, true);
            TranslateUtils.recordTranslateResult(RESULT_SUCCESS);
        } else {
            reportTranslateFunctionClick(RESULT_FAILED, false);
            TranslateUtils.recordTranslateResult(RESULT_FAILED);
        }
    }

    /**
     * 上报：翻译功能按钮点击事件。
     * @param success 是否成功
     */
    private void reportTranslateFunctionClick(int failCode, boolean success) {
        // Each call sends two events: this one keyed by package name and, through
        // reportTranslateStatistic, one keyed by game name. A failure adds the code and its reason
        // text to both.
        Map<String, String> params = new HashMap<>();
        params.put("game_package_name", gamePackageName);
        if (success) {
            params.put("function_result", "success");
        } else {
            params.put("function_result", "fail");
            params.put("fail_code", String.valueOf(failCode));
            params.put("fail_reasons", TranslateUtils.getFailReason(failCode));
        }
        TranslateUtils.reportEvent("translate_function_click", params);
        reportTranslateStatistic(failCode, success);
    }

    private void reportTranslateStatistic(int failCode, boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put("game_name", gameName);
        if (success) {
            params.put("click_result", "success");
        } else {
            params.put("click_result", "fail");
            params.put("fail_code", String.valueOf(failCode));
            params.put("fail_reasons", TranslateUtils.getFailReason(failCode));
        }
        SensorsStatistic.trackEventWithMap("app_translation_function_click", params);
    }

    /**
     * Loops the loading animation on the idle background; the repeat count is INFINITE from
     * initTranslateAnim, so it runs until resetTranslateAnim cancels it.
     */
    private void showIdleState() {
        if (translateAnimView != null) {
            translateAnimView.setBackground(idleDrawable);
            translateAnimView.playAnimation();
        }
    }

    /**
     * Stops the loop, rewinds to progress 0 and restores the normal button background.
     */
    private void resetTranslateAnim() {
        if (translateAnimView != null) {
            translateAnimView.cancelAnimation();
            translateAnimView.setProgress(0f);
            translateAnimView.setBackground(ResourcesCompat
                    .getDrawable(getResources(), R.drawable.translate_normal_img, null));
        }
    }

    /**
     * 请求翻译(动画处理)
     */
    private void requestTranslate() {
        SdkLog.logDebug("[%s] - translate state=%s", LOG_TAG, state);
        // Only NORMAL starts a check. A tap that reveals a half-hidden button, a drag, or a
        // running translation leaves the view in another state, so nothing happens here.
        if (state == STATE_NORMAL) {
            requestTranslateAccess(this::handleTranslateResult);
        }
    }

    private void onTranslateOver() {
        SdkLog.logDebug("[%s] - translateOver", LOG_TAG);
        // Returning to NORMAL makes the button accept taps again and lets the auto-hide act.
        state = STATE_NORMAL;
        resetTranslateAnim();
    }

    /**
     * Uses the same threshold rule as showFullScreenResult: a package without GameIconInfo needs
     * the other-app switch and uses its credit value, while a known game uses getPreferredMode.
     * One item at or above the threshold is enough; for example, a threshold of 80 with credits
     * [60, null, 85] returns true at the third item.
     */
    private boolean isTranslateResultValid(@Nullable TranslateResponse result) {
        if (result == null) {
            return false;
        }
        List<TranslateResultItem> infos = result.getResults();
        if (infos == null || infos.size() == 0) {
            return false;
        }
        GameIconInfo iconInfo = GameIconInfoManager.getInstance().findByPackage(gamePackageName);
        if (iconInfo == null && !SundryConfigLoader.getSundryConfig().getTranslateOtherAppSwitch()) {
            return false;
        }
        int minCredit = iconInfo == null
                ? SundryConfigLoader.getSundryConfig().getOtherAppCreditValue()
                : iconInfo.getPreferredMode();
        for (TranslateResultItem info : infos) {
            if (info == null) {
                continue;
            }
            if (info.getCredit() >= minCredit) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the touch reference points and stops any running snap animation, which would
     * otherwise keep rewriting rawX and moving the window. It also steps a hidden button out of
     * hiding and cancels the pending hide so the button does not hide while touched.
     */
    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s] - action down state=%s, screenWidth=%s, screenHeight=%s, xInView=%s, xInScreen=%s",
                LOG_TAG, state, screenWidth, screenHeight, touchOffsetX, rawX);

        // 1.更新屏幕数据，因为应用运行时显示屏幕的方向，长宽都有可能发生变化
        updateScreenWidthHeight();

        // 2.更新需要用到的参数
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        rawX = downRawX;
        rawY = downRawY;
        handleHideHalf(false);
        removeCallbacks(hideRunnable);
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s] - action up state=%s, xInView=%s, xInScreen=%s",
                LOG_TAG, state, touchOffsetX, rawX);
        // requestTranslate must run before standBySide, because standBySide turns DRAGGING back
        // into NORMAL, which would make the end of a drag start a translation.
        requestTranslate();
        standBySide();
    }

    /**
     * hide=true acts only in NORMAL and swaps the button for the edge image aligned to sideState.
     * hide=false steps HALF_HIDDEN to HALF_SHOWN and HALF_SHOWN to NORMAL, so a hidden button
     * needs one tap to reappear and another to translate.
     */
    private void handleHideHalf(boolean hide) {
        SdkLog.logDebug("[%s] - handleHideHalf hide=%s, state=%s, sideState=%s",
                LOG_TAG, hide, state, sideState);
        if (hide) {
            if (state != STATE_NORMAL) {
                return;
            }
            state = STATE_HALF_HIDDEN;
            hideImageView.setVisibility(VISIBLE);
            translateAnimView.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hideImageView.getLayoutParams();
            if (sideState == SIDE_LEFT) {
                params.gravity = Gravity.START;
                hideImageView.setBackgroundResource(R.drawable.shape_translate_hide_img_rotate);
            } else {
                params.gravity = Gravity.END;
                hideImageView.setBackgroundResource(R.drawable.translate_hide_img);
            }
            hideImageView.setLayoutParams(params);
        } else {
            if (state == STATE_HALF_HIDDEN) {
                state = STATE_HALF_SHOWN;
                hideImageView.setVisibility(GONE);
                translateAnimView.setVisibility(VISIBLE);
            } else if (state == STATE_HALF_SHOWN) {
                state = STATE_NORMAL;
            }
        }
    }

    /**
     * AccelerateInterpolator makes the snap start slowly and speed up toward the edge.
     */
    private void initSideAnim() {
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        sideAnimator.addUpdateListener(this::onSideAnimUpdate);
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(SIDE_ANIM_DURATION_MS);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The layout is inflated into this view before the init steps below, which look up their
        // children in rootView.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_translate_float_view, this);
        rootView.setOnTouchListener(touchListener);

        // 1.初始化翻译按钮的触发「翻译」的刷新动画
        initTranslateAnim();

        // 2.初始化侧滑隐藏、显示等的动画
        initSideAnim();

        // 3.初始化隐藏的时候显示的图片
        initHideImage();
    }

    /**
     * 检查翻译所需的权限与登录状态，通过后再检查前台应用
     */
    private void requestTranslateAccess(@NonNull TranslateResultCallback callback) {
        // First checks the overlay permission and the permission data held by
        // TranslateScreenOperator, then login. Only then does it start the asynchronous
        // foreground-app lookup, whose answer goes to checkGameAndTranslate.
        boolean hasOverlayPermission =
                PermissionsManager.canDrawOverlays(getContext());
        if (!hasOverlayPermission || !TranslateScreenOperator.getInstance().hasPermissionData()) {
            callback.onResult(RESULT_NO_PERMISSION);
            return;
        }

        if (!AccountManager.isLoggedIn()) {
            callback.onResult(200);
            return;
        }

        SystemSettingsUtils.asyncGetTopApp(getContext(),
                packageName -> checkGameAndTranslate(callback, packageName));
    }

    private void registerTranslateListener() {
        TranslateUtils.setResultListener(this::onTranslateCallback);
    }

    /**
     * Removing first keeps a single pending hide, so each drag restarts the delay instead of
     * stacking hides.
     */
    private void sendHideMessage() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * 贴边动画
     */
    private void standBySide() {
        // Only a finished drag snaps. The state returns to NORMAL before the hide is scheduled
        // because handleHideHalf(true) ignores every other state.
        if (state == STATE_DRAGGING) {
            state = STATE_NORMAL;
            startSideAnim();
            sendHideMessage();
        }
    }

    private void startSideAnim() {
        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }

    private boolean isTranslateBlocked(@NonNull String packageName) {
        return GameIconInfoManager.isGameShownOnHome(packageName);
    }

    private void initHideImage() {
        hideImageView = rootView.findViewById(R.id.hide_img);
    }

    /**
     * Keeps the copy in floatViewParams in step with the screenWidth that onSideAnimUpdate uses
     * for its half-screen split.
     */
    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    /**
     * Subtracts the in-view touch offset so the window's top-left follows the finger; for example,
     * the finger at raw (500, 900) with offset (30, 40) puts the window at (470, 860).
     */
    private void updateViewPosition(){
        updateWindowXYPosition((int) (rawX - touchOffsetX), (int) (rawY - touchOffsetY));
    }

    /**
     * Skips when the window manager or window params are missing. updateViewLayout throws
     * IllegalArgumentException when the view is not attached, and that case is dropped.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        if (windowManager == null || windowParams == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (@SuppressWarnings("unused") IllegalArgumentException ignored) {
        }
    }

    private void initTranslateAnim() {
        translateAnimView = rootView.findViewById(R.id.translate_img);
        // The composition loads asynchronously from assets and is applied by applyAnimComposition
        // when it arrives.
        LottieCompositionFactory.fromAsset(getContext(), "translate/translate.json")
                .addListener(this::applyAnimComposition);
        translateAnimView.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Updates lastTriggerTime only when the call passes. For example, after a trigger at 10000 ms,
     * a call at 12000 ms is refused and the stored time stays 10000, so a call at 13001 ms passes.
     */
    private boolean canTriggerTranslate() {
        long currentTimeStamp = System.currentTimeMillis();
        boolean triggerable = (currentTimeStamp - lastTriggerTime) > THROTTLE_INTERVAL_MS;
        if (triggerable){
            lastTriggerTime = currentTimeStamp;
        }
        return triggerable;
    }

    /**
     * 检查前台应用能否翻译，同时限制触发间隔，防止重复触发。
     */
    private void checkGameAndTranslate(@NonNull TranslateResultCallback callback,
            @Nullable String packageName) {
        // The order of checks decides which code is reported: missing package, this app itself or
        // a translation already running; then an unknown package with the other-app switch off;
        // then the blacklist, game and system exclusions. The throttle comes last, so rejected
        // attempts do not use up the interval.
        gamePackageName = packageName;
        if (gamePackageName == null
                || "cn.valnetia.gamemaster".equals(gamePackageName)
                || TranslateUtils.isTranslating()) {
            callback.onResult(RESULT_NOT_GAME);
            return;
        }
        GameIconInfo gameInfo = GameIconInfoManager.getInstance().findByPackage(gamePackageName);
        gameName = gameInfo == null ? "not_game" : gameInfo.getGameName();
        // gameName is set before any later rejection, so failure reports carry it.
        TranslateUtils.setCurrentGameName(gameName);
        if (gameInfo == null &&
                !SundryConfigLoader.getSundryConfig().getTranslateOtherAppSwitch()) {
            callback.onResult(RESULT_NOT_CREDITED);
            return;
        }
        if (isTranslateBlocked(gamePackageName)) {
            callback.onResult(RESULT_BLACKLISTED);
            return;
        }
        if (TranslateUtils.isGameExcluded()) {
            callback.onResult(RESULT_GAME_EXCLUDED);
            return;
        }
        if (TranslateUtils.isSystemExcluded()) {
            callback.onResult(RESULT_SYSTEM_EXCLUDED);
            return;
        }
        if (!canTriggerTranslate()) {
            callback.onResult(RESULT_THROTTLED);
            return;
        }
        callback.onResult(RESULT_SUCCESS);
    }

    /**
     * 翻译回调方法
     * <p>
     * 主要处理翻译相关的逻辑，比如上报结果、显示翻译结果、结束动画等
     * </p>
     */
    private void onTranslateCallback(int code, String result) {
        // Both outcomes end with onTranslateOver posted 200 ms later on the main thread, which
        // leaves TRANSLATING and stops the animation.
        if (code != RESULT_SUCCESS) {
            reportTranslateFunctionClick(code, false);
            TranslateUtils.recordTranslateResult(code);
        } else {
            onTranslateResponse(code, result);
        }
        MainThreadHandler.getInstance()
                .postDelayed(this::onTranslateOver, 200L);
    }

    /**
     * 贴边动画的监听回调
     */
    private void onSideAnimUpdate(ValueAnimator animator) {
        int currentValue = (int) animator.getAnimatedValue();
        // The half-screen split picks the edge. Left of centre shrinks rawX toward 0: rawX 300 at
        // count 50 becomes 300/100*50 = 150. Right of centre adds a share of the gap: width 1080,
        // rawX 800 and count 50 give 800 + 2.8*50 = 940. At count 100, rawX reaches 0 or
        // screenWidth.
        if (rawX < (screenWidth / 2d)) {
            rawX = (rawX / SIDE_ANIM_STEPS) * (SIDE_ANIM_STEPS - currentValue);
            sideState = SIDE_LEFT;
        } else {
            rawX += ((screenWidth - rawX) / SIDE_ANIM_STEPS) * currentValue;
            sideState = SIDE_RIGHT;
        }
        updateViewPosition();
    }

    /**
     * 重写{@link AbstractFloatView#initFloatViewParams(Context, FloatViewParams.FloatPosition)}
     * <p>
     *     startPosition 为空时，按钮默认放在屏幕右侧、4/5 高度处。
     * </p>
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context,
                                               FloatViewParams.FloatPosition startPosition) {
        // Example: on a 1080 x 2340 screen, with 40 dp = 120 px, the default is x = 960 and y =
        // 1872, leaving the button flush with the right edge.
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        floatViewParams.height = DisplayUtil.dpToPx(context, ICON_SIZE_DP);
        int viewWidth = DisplayUtil.dpToPx(context, ICON_SIZE_DP);
        floatViewParams.width = viewWidth;
        if (startPosition != null) {
            floatViewParams.x = startPosition.getX();
            floatViewParams.y = startPosition.getY();
        } else {
            int x = screenWidth - viewWidth;
            int y = screenHeight * 4 / 5;
            floatViewParams.x = x;
            floatViewParams.y = y;
        }
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        this.floatViewParams = floatViewParams;
        return floatViewParams;
    }

    /**
     * ACTION_CANCEL falls to the default branch, so a cancelled gesture leaves the state as it
     * was.
     */
    private final OnTouchListener touchListener = new OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    updateViewPosition();
                    // The window follows the finger even under the threshold; only a move of more
                    // than 5 px on either axis from the down point, such as (100, 200) to (106,
                    // 200), turns the tap into a drag.
                    if (Math.abs(rawX - downRawX) > MOVE_THRESHOLD_PX
                            || Math.abs(rawY - downRawY) > MOVE_THRESHOLD_PX) {
                        state = STATE_DRAGGING;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                default:
                    break;
            }
            /*
              返回 true 表示事件已在 onTouch 中消费，不再继续传递给 onTouchEvent。
             */
            return true;
        }
    };
}
