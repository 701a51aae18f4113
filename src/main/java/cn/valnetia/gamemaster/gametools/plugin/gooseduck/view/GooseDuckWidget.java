/*
 * Floating icon for the goose-duck tool that the user can drag, with its WindowManager layout
 * updated as the finger moves. A tap calls the registered ClickListener. Releasing after a drag
 * snaps the icon to the nearer screen edge with a 400 ms animation and posts a half-hide for 4 s
 * later. hideState is shared by the touch listener, the snap and the delayed hide: IDLE becomes
 * DRAGGING once the finger moves more than 5 px, and a half-hidden icon needs one touch to reach
 * ICON_ONLY and another to reach IDLE, where taps count. The window position is stored through
 * GooseDuckWindowManager when a snap ends and when a gesture is cancelled.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.gooseduck.GooseDuckWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 鹅鸭杀工具悬浮窗View
 *
 */
public class GooseDuckWidget extends AbstractFloatView {

    private static final String TAG = "DalvolinGooseDuckWidget";

    /**
     * 悬浮窗口大小
     */
    public static final int ICON_SIZE_DP = 58;

    /**
     * 半隐藏 状态
     */
    private static final int STATE_HALF_HIDDEN = 0;
    /**
     * 图标态
     */
    private static final int STATE_ICON_ONLY = 1;
    /**
     * 默认态
     */
    private static final int STATE_IDLE = 2;
    /**
     * 拖动态
     */
    private static final int STATE_DRAGGING = 3;
    /**
     * Limits hideState to the four STATE_ constants for lint checks; SOURCE retention keeps the
     * annotation out of the compiled class.
     */
    @IntDef({
            STATE_HALF_HIDDEN,
            STATE_ICON_ONLY, STATE_IDLE, STATE_DRAGGING
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }
    /**
     * 拖动距离
     */
    private static final int DRAG_THRESHOLD = 5;
    /**
     * 延迟隐藏时间（毫秒）
     */
    private static final long HIDE_DELAY_MS = 4000L;

    /**
     * 靠边动画时长（毫秒）
     */
    private static final long SIDE_ANIM_DURATION_MS = 400L;

    /**
     * The snap animator counts from 0 to this value, and onSideAnimUpdate divides by it, so the
     * final value 100 puts the icon fully on the edge.
     */
    private static final int SIDE_ANIM_STEPS = 100;
    /**
     * Pixel x below which a position counts as the left side in initFloatViewParams; in landscape,
     * a saved x above it is pushed to the right edge.
     */
    private static final int SIDE_THRESHOLD_PX = 200;

    /**
     * 靠左
     */
    public static final int SIDE_LEFT = 0;
    /**
     * 靠右
     */
    public static final int SIDE_RIGHT = 1;

    /**
     * 图标状态
     */
    @StateDef
    private int hideState = STATE_IDLE;
    /**
     * 靠边位置
     */
    private int side = SIDE_RIGHT;
    /**
     * 按下时触点相对于 View 左上角 X 坐标
     */
    private float touchOffsetX;
    /**
     * 按下时触点相对于 View 左上角 Y 坐标
     */
    private float touchOffsetY;

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, the reference point for the drag
     * threshold.
     */
    private float downRawX, downRawY;
    /**
     * Current raw finger position during a drag; the snap animator then rewrites rawX frame by
     * frame, so it also holds the animated position.
     */
    private float rawX, rawY;
    /**
     * Set only in initFloatViewParams, so the snap uses the screen size captured there.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * {@code hideRunnable}：隐藏执行任务
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Runnable hideRunnable = () -> onHideDelayElapsed();
    /**
     * {@code sideAnimator}：靠边动画
     */
    @Nullable
    private ValueAnimator sideAnimator;

    /**
     * 图标
     */
    private ImageView widgetView;
    /**
     * 半隐藏 展示的图标
     */
    private ImageView hideView;

    /**
     * Used for the portrait check in onIconClick and as the context for saving the location.
     */
    private final Context hostContext;

    /**
     * Nullable; when it is null, updateWindowXYPosition skips every move and the icon stays put.
     */
    @Nullable
    private final WindowManager windowManager;

    /**
     * The layout is inflated and the snap animator is created here, so both exist before the touch
     * listener can run.
     */
    public GooseDuckWidget(@NonNull Context context) {
        super(context);
        hostContext = context;
        windowManager = DisplayUtil.getWindowManager(context);
        initView(context);
    }

    /**
     * 触摸事件监听
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window follows every MOVE, even below the threshold, but only a move of
                    // more than DRAG_THRESHOLD pixels on either axis from the down point marks a
                    // drag. Example: down at x 100 and move to 106 gives 6 > 5, so the state
                    // becomes DRAGGING and stays so until release even if the finger comes back.
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    onTouchMove();
                    if (Math.abs(rawX - downRawX) > DRAG_THRESHOLD ||
                            Math.abs(rawY - downRawY) > DRAG_THRESHOLD) {
                        hideState = STATE_DRAGGING;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture skips both tap and snap and just stores the position
                    // reached so far.
                    GooseDuckWindowManager.getInstance().setWidgetLocation(hostContext, getParams());
                    break;
            }
            // Returning true for every action keeps the rest of the gesture, MOVE and UP included,
            // coming to this listener.
            return true;
        }
    };

    /**
     * Records the grab point inside the view and on screen so updateViewPosition can keep that
     * point under the finger. A running snap is cancelled first, which also fires its end listener
     * and saves the position. Then rawX/rawY are reset to the finger, the icon steps one level out
     * of hiding, and any pending half-hide is dropped.
     */
    private void handleActionDown(MotionEvent event) {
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

    /**
     * Order matters: onIconClick reads hideState before standBySide turns DRAGGING back into IDLE,
     * so a drag release is never taken as a tap.
     */
    private void handleActionUp() {
        onIconClick();
        standBySide();
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_goose_duck_float_view, this);
        view.setOnTouchListener(touchListener);

        widgetView = view.findViewById(R.id.widget_view);
        hideView = view.findViewById(R.id.hide_img);


        initSideAnim();
    }

    /**
     * 初始化靠边动画
     */
    private void initSideAnim() {
        // One animator, accelerating over 400 ms, is reused for every snap.
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        sideAnimator.addUpdateListener(animation -> onSideAnimUpdate(animation));
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(SIDE_ANIM_DURATION_MS);
        sideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when a snap finishes and also when a new touch cancels it, so the position
                // is saved in both cases.
                GooseDuckWindowManager.getInstance().setWidgetLocation(hostContext, getParams());
            }
        });
    }

    /**
     * 靠边
     */
    private void onSideAnimUpdate(ValueAnimator animator) {
        // Each frame rewrites rawX from its current value rather than the start value, so the
        // motion compounds, and only the final value 100 lands exactly on 0 or screenWidth.
        // Example with screenWidth 1000 and rawX 300: the left branch gives 240 at step 20, 120 at
        // step 50 and 0 at step 100. With rawX 700, the right branch gives 850 at step 50. The
        // window x is then rawX minus touchOffsetX.
        int stepValue = (int) animator.getAnimatedValue();
        if (rawX < screenWidth / 2.0) {
            rawX = rawX / SIDE_ANIM_STEPS * (SIDE_ANIM_STEPS - stepValue);
            side = SIDE_LEFT;
        } else {
            rawX = rawX + (screenWidth - rawX) / SIDE_ANIM_STEPS * stepValue;
            side = SIDE_RIGHT;
        }
        updateViewPosition();
    }

    private void onHideDelayElapsed() {
        handleHideHalf(true);
    }

    private static void reportMarkClick() {
        SensorsStatistic.trackEventWithProperty(
                "app_goose_mark_float_view_click", "button", "goose_duck_mark");
    }

    /**
     * 点击图标
     */
    private void onIconClick() {
        // Only IDLE counts as a tap. The first touch on a half-hidden icon just restores it to
        // ICON_ONLY, the next touch brings IDLE, and drags never click.
        if (hideState == STATE_HALF_HIDDEN || hideState == STATE_DRAGGING || hideState == STATE_ICON_ONLY) {
            return;
        }
        // On a portrait screen a toast is shown instead, and neither the listener nor the
        // statistic runs.
        if (DisplayUtil.getScreenWidth(hostContext, false) < DisplayUtil.getScreenHeight(hostContext, false)) {
            ToastUtil.showStringResToast(R.string.goose_duck_toast_use_in_game);
            return;
        }

        if (clickListener != null) {
            clickListener.onClick();
        }
        reportMarkClick();

    }

    /**
     * Set through setWidgetCLickListener; while it is null, a tap only records the statistic.
     */
    protected ClickListener clickListener;

    /**
     * 处理隐藏半个球
     *
     * @param flag true 隐藏一半
     *             false 恢复显示
     */
    private void handleHideHalf(boolean flag) {
        // Hiding starts only from IDLE, so a hide that runs in any other state is ignored. The
        // half icon is aligned to the side it is parked on, and each side uses its own drawable.
        if (flag) {
            if (hideState != STATE_IDLE) {
                return;
            }
            hideState = STATE_HALF_HIDDEN;
            hideView.setVisibility(VISIBLE);
            widgetView.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hideView.getLayoutParams();
            if (side == SIDE_LEFT) {
                params.gravity = Gravity.START;
                hideView.setBackgroundResource(R.drawable.shape_goose_duck_hide_icon_rotate);
            } else {
                params.gravity = Gravity.END;
                hideView.setBackgroundResource(R.drawable.widget_goose_duck_hide_icon);
            }

            hideView.setLayoutParams(params);
        } else {
            // Restoring moves one step per call: HALF_HIDDEN shows the full icon and becomes
            // ICON_ONLY, ICON_ONLY becomes IDLE, and IDLE or DRAGGING is left unchanged.
            if (hideState == STATE_HALF_HIDDEN) {
                hideState = STATE_ICON_ONLY;
                hideView.setVisibility(GONE);
                widgetView.setVisibility(VISIBLE);
            } else if (hideState == STATE_ICON_ONLY) {
                hideState = STATE_IDLE;
            }
        }
    }

    private void onTouchDown(MotionEvent event) {
        handleActionDown(event);
    }

    private void onTouchMove() {
        updateViewPosition();
    }

    private void onTouchUp() {
        handleActionUp();
    }

    /**
     * 发送消息延迟隐藏
     */
    private void sendHideMessage() {
        // Removing first keeps at most one hide pending, and each call restarts the 4 s delay.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * 靠边
     */
    private void standBySide() {
        // Only a release after a drag snaps the icon and schedules the half-hide; a plain tap
        // leaves it in place with no hide pending.
        if (hideState == STATE_DRAGGING) {
            hideState = STATE_IDLE;
            startSideAnim();
            sendHideMessage();
        }
    }

    private void startSideAnim() {
        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }

    /**
     * 移动view
     */
    private void updateViewPosition() {
        // Subtracting the grab offset keeps the same point of the icon under the finger.
        float x = rawX - touchOffsetX;
        float y = rawY - touchOffsetY;

        updateWindowXYPosition((int) x, (int) y);
    }

    /**
     * 更新悬浮窗位置
     */
    private synchronized void updateWindowXYPosition(final int x, final int y) {
        // Writes the new position into the base class window parameters and relayouts.
        // updateViewLayout throws IllegalArgumentException when the view is not attached to the
        // window manager, and that case is ignored.
        if (windowManager != null && windowParams != null) {
            windowParams.x = x;
            windowParams.y = y;
            try {
                windowManager.updateViewLayout(this, windowParams);
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /**
     * 获取view处于左右侧状态
     *
     * @return 左边、右边
     */
    public int getSideState() {
        return side;
    }

    @Override
    public FloatViewParams getParams() {
        // Copies the current window position, which drags and the side snap move, into
        // floatViewParams.
        if (floatViewParams != null && windowParams != null) {
            floatViewParams.x = windowParams.x;
            floatViewParams.y = windowParams.y;
        }
        return floatViewParams;
    }

    /**
     * 对初始化view的位置信息
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition floatPosition) {
        // Makes the icon 58 dp square and picks its start position. A saved landscape x right of
        // 200 px is raised to at least the right edge: with screenWidth 2400 and width 174, x 1000
        // becomes 2226, while x 2300 stays. Without a saved position the icon starts at the right
        // edge, four fifths down, for example y 864 on a 1080 px high screen.
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        params.width = DisplayUtil.dpToPx(context, ICON_SIZE_DP);
        params.height = DisplayUtil.dpToPx(context, ICON_SIZE_DP);
        if (floatPosition != null) {
            boolean isLandscape = screenWidth > screenHeight;
            params.x = floatPosition.getX();
            params.y = floatPosition.getY();
            if (isLandscape && params.x > SIDE_THRESHOLD_PX) {
                params.x = Math.max(params.x, screenWidth - params.width);
            }
        } else {
            params.x = screenWidth - params.width;
            params.y = screenHeight * 4 / 5;
        }

        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        this.floatViewParams = params;
        // Uses the same 200 px rule, so any x from 200 up, including the middle of the screen,
        // counts as the right side.
        side = params.x < SIDE_THRESHOLD_PX ? SIDE_LEFT : SIDE_RIGHT;
        return params;
    }

    /**
     * view点击监听
     */
    public interface ClickListener {
        /**
         * 点击事件回调
         */
        void onClick();
    }

    public void setWidgetCLickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
