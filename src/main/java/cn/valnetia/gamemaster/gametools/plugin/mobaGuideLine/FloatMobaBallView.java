/*
 * Floating ball that the user can drag or tap. The touch listener records the down point, follows
 * the finger on move, and marks a drag once the finger moves more than 5 px on either axis. On
 * release, a drag suppresses the click and starts an animation that snaps the ball to the nearer
 * screen edge. A tap checks for landscape or tablet, queries the foreground game's guide line and,
 * if that game is supported, replaces the ball with the action view. The constructor registers a
 * weakly held listener so that title updates can reach the ball without keeping it alive.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GameGuideLineBean;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import dalvolin.logging.SdkLog;

/**
 * 引导线悬浮球
 *
 */
@SuppressLint("ViewConstructor")
public class FloatMobaBallView extends AbstractFloatView {

    private static final String LOG_MODULE = "DalvolinMobaGuideLine";
    private static final String LOG_TAG = "MobaFloatBall";

    /**
     * Per-axis raw pixel distance from the down point; only a move strictly beyond it counts as a
     * drag, so exactly 5 px does not.
     */
    private static final int MOVE_THRESHOLD_PX = 5;

    /**
     * Window size in dp, converted to pixels in initFloatViewParams.
     */
    private static final int BALL_WIDTH_DP = 60;
    private static final int BALL_HEIGHT_DP = 26;

    /**
     * The snap animation counts from 0 to 100 over 400 ms.
     */
    private static final long SIDE_ANIM_DURATION_MS = 400;
    private static final int SIDE_ANIM_STEPS = 100;

    private static final int STATE_IDLE = 1;
    private static final int STATE_DRAGGING = 2;

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    /**
     * If this is null, updateWindowXYPosition skips every move.
     */
    @Nullable
    private final WindowManager windowManager;

    /**
     * 当前状态：空闲/拖动
     */
    private int state = STATE_IDLE;

    private View rootView;
    private TextView titleView;

    private int screenWidth;
    private int screenHeight;

    /**
     * touchX/Y is the finger's offset inside the view at down; windowX/Y is the finger's current
     * raw position. Subtracting the offset gives the window origin.
     */
    private float touchX;
    private float touchY;
    private float windowX;
    private float windowY;

    /**
     * Raw position at down; move distances are measured from it for the drag threshold.
     */
    private float downRawX;
    private float downRawY;

    /**
     * 悬浮球所在的边
     */
    private int side = SIDE_RIGHT;

    /**
     * Created once in initSideAnim and restarted for each snap.
     */
    @Nullable
    private ValueAnimator sideAnimator;

    public FloatMobaBallView(Context context) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        initView();

        // Replaces any earlier listener; the weak reference lets this ball be collected while it
        // is still registered.
        MobaGuideLineUtils.listener = new WeakBallListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_moba_line_float_ball_view, this);
        rootView.setOnTouchListener(touchListener);

        initSideAnim();

        titleView = findViewById(R.id.title);
    }

    private static void dispatchActionDown(FloatMobaBallView ballView, MotionEvent event) {
        ballView.handleActionDown(event);
    }

    private static void dispatchActionUp(FloatMobaBallView ballView) {
        ballView.handleActionUp();
    }

    private static void dispatchUpdatePosition(FloatMobaBallView ballView) {
        ballView.updateViewPosition();
    }

    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s][%s] - action down state=%s, screenWidth=%s, screenHeight=%s", LOG_MODULE, LOG_TAG,
                state, screenWidth, screenHeight);

        // Re-reads the screen size on every down so the snap uses the current orientation; the log
        // above prints the previous values.
        updateScreenWidthHeight();

        touchX = event.getX();
        touchY = event.getY();

        downRawX = event.getRawX();
        downRawY = event.getRawY();

        if (sideAnimator != null) {
            // Stops a snap in progress so it does not keep moving the window during the new
            // gesture.
            sideAnimator.cancel();
        }
        // Starting windowX/Y at the down point keeps the window still until the finger moves.
        windowX = downRawX;
        windowY = downRawY;
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s][%s] - action up state=%s, screenWidth:%s, screenHeight:%s", LOG_MODULE, LOG_TAG,
                state, screenWidth, screenHeight);
        // This order matters: onBallClick sees STATE_DRAGGING and bails out, and only then does
        // standBySide reset the state. Reversed, every drag would also count as a tap.
        onBallClick();
        standBySide();
    }

    /***
     * 1.悬浮球点击事件
     * 2.引导开始加载
     * 3.展示悬浮框
     */
    private void onBallClick() {
        final Context ctx = getContext();
        if (ctx == null || state == STATE_DRAGGING) {
            return;
        }

        SensorsStatistic.trackSimpleEvent("app_auxiliary_line_click");

        // 游戏中点击引导线执行以下逻辑
        if (!(screenWidth > screenHeight || DisplayUtil.isTablet(AppMain.getContext()))) {
            ToastUtil.showStringResToast(R.string.moba_guide_line_in_game_remind);
            return;
        }

        // The result arrives through the callback, which passes the guide line bean and whether
        // the foreground game is supported.
        MobaGuideLineDataManager.getInstance()
                .queryForegroundGuideLine(AppMain.getContext(),
                        (bean, isSupportGame) -> onGuideLoaded(bean, isSupportGame));
    }

    private void onGuideLoaded(GameGuideLineBean bean, boolean isSupportGame) {
        if (!isSupportGame) {
            ToastUtil.showSimpleToastRes(R.string.moba_guide_line_game_no_support);
            return;
        }

        // 隐藏悬浮球展示Panel页面
        FloatWindowManager.getInstance().dismissMobaBallView(getContext(), false);
        FloatWindowManager.getInstance().showMobaActionView(getContext(), bean);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Every branch returns true, so the whole gesture stays with this view.
                    dispatchActionDown(FloatMobaBallView.this, event);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchActionUp(FloatMobaBallView.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    windowX = event.getRawX();
                    windowY = event.getRawY();

                    dispatchUpdatePosition(FloatMobaBallView.this);

                    // Example: down at (100, 200), move to (104, 207); x moved 4 px, which is not
                    // over 5, but y moved 7 px, so the state becomes dragging.
                    boolean notify = Math.abs(windowX - downRawX) > MOVE_THRESHOLD_PX;
                    notify = notify || Math.abs(windowY - downRawY) > MOVE_THRESHOLD_PX;

                    // Once set, dragging stays set until release, even if the finger returns to
                    // the down point.
                    if (notify) {
                        state = STATE_DRAGGING;
                    }
                    break;
            }
            return true;
        }
    };

    /***
     * 设置动画
     */
    private void initSideAnim() {
        // Each animation frame calls onSideAnimStep with the step value, 0 to 100, shaped by the
        // accelerate interpolator.
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        sideAnimator.addUpdateListener(animator -> onSideAnimStep(animator));
        sideAnimator.setInterpolator(new AccelerateInterpolator()); // 差值器，
        sideAnimator.setDuration(SIDE_ANIM_DURATION_MS);
    }

    private void onSideAnimStep(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        // Left half: each step scales the current windowX by (100 - value)/100. For example, 300
        // at value 50 becomes 150, and value 100 gives 0. Because windowX moves away from the
        // midpoint, the side chosen stays the same for the whole run.
        if (windowX < screenWidth / 2.0) { // 靠左
            windowX = (windowX / (float) SIDE_ANIM_STEPS) * (SIDE_ANIM_STEPS - value);
            side = SIDE_LEFT;
        } else {
            // Right half: each step adds value/100 of the remaining gap. For example, with a width
            // of 1080, windowX 800 at value 10 becomes 828, and value 100 lands exactly on the
            // screen width.
            windowX = windowX + ((screenWidth - windowX) / (float) SIDE_ANIM_STEPS) * value;
            side = SIDE_RIGHT;
        }
        updateViewPosition();
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        floatViewParams = new FloatViewParams();
        // Cached here for first use and refreshed on each down by updateScreenWidthHeight.
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        floatViewParams.width = DisplayUtil.dpToPx(context, BALL_WIDTH_DP);
        floatViewParams.height = DisplayUtil.dpToPx(context, BALL_HEIGHT_DP);
        // Uses the saved position if one is given; otherwise the ball starts at the left edge, two
        // fifths down, e.g. y 960 on a 2400 px screen.
        if (position != null) {
            floatViewParams.x = position.getX();
            floatViewParams.y = position.getY();
        } else {
            floatViewParams.x = 0;
            floatViewParams.y = screenHeight * 2 / 5;
        }
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        return floatViewParams;
    }

    private void updateViewPosition() {
        // Subtracting the grab offset keeps the same point of the ball under the finger.
        updateWindowXYPosition((int) (windowX - touchX), (int) (windowY - touchY));
    }

    private synchronized void updateWindowXYPosition(int x, int y) {
        // windowParams is null until the window params have been built; in that case, and without
        // a window manager, the move is skipped.
        if (windowManager == null || windowParams == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        // updateViewLayout throws IllegalArgumentException when the view is not attached, e.g.
        // after a dismissal during a snap; the move is then dropped.
        try {
            windowManager.updateViewLayout(FloatMobaBallView.this, windowParams);
        } catch (IllegalArgumentException e) {
            // 视图可能已从窗口移除，忽略
        }
    }

    private void standBySide() {
        // A tap leaves the ball where it is; only a finished drag snaps it to an edge.
        if (state != STATE_DRAGGING) {
            return;
        }
        state = STATE_IDLE;
        startSideAnim();
    }

    private void startSideAnim() {
        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }

    public void setTitle(String title) {
        updateTitleText(title);
    }

    private void updateTitleText(String title) {
        final TextView titleView = this.titleView;
        if (titleView == null) {
            return;
        }
        final boolean isEmpty = TextUtils.isEmpty(title);
        // A null or empty title falls back to the default guide line string.
        titleView.setText(isEmpty ? UiUtils.getStringById(null, R.string.moba_guide_line) : title);
    }

    /***
     * 获取屏幕长宽
     */
    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // Keeps the params' stored screen size in step with the values just read.
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    /**
     * Forwards title changes to the ball while it is still alive; once the ball has been
     * collected, updates are dropped.
     */
    public static class WeakBallListener implements MobaGuideLineUtils.OnDataChangedListener {

        @NonNull
        public final WeakReference<FloatMobaBallView> viewRef;

        public WeakBallListener(FloatMobaBallView ball) {
            viewRef = new WeakReference<>(ball);
        }

        @Override
        public void onDataChanged(String title) {
            FloatMobaBallView ball = viewRef.get();
            if (ball == null) {
                return;
            }

            ball.setTitle(title);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface BallState {
    }
}
