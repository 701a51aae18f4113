/*
 * Floating marker icon that can be dragged and snaps to the nearer edge when released after a drag
 * or after the first touch on its half-hidden form. It half-hides 5 s after a snap or after
 * initHideMessage. A tap counts only in the IDLE state, and then this view is swapped for the card
 * list through FloatWindowManager. hideState, rawX/rawY and side are shared by the touch listener,
 * the snap animator and the hide runnable. The screen size is re-read on every touch down.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonemarker;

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
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 炉石卡牌悬浮球view
 *
 */
@SuppressLint("ViewConstructor")
public class FloatHSMarkerView extends AbstractFloatView {
    /**
     * Edge the icon is parked on; it selects the gravity and drawable of the half-hidden image.
     */
    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    /**
     * 悬浮窗口大小
     */
    private static final int ICON_SIZE_DP = 56;

    /**
     * 拖动距离
     */
    private static final int DRAG_THRESHOLD = 5;
    /**
     * 延迟隐藏时间（毫秒）
     */
    private static final long HIDE_DELAY_MS = 5000L;
    /**
     * 靠边动画时长（毫秒）
     */
    private static final long SIDE_ANIM_DURATION_MS = 400L;
    /**
     * End value of the snap animator; the update step divides by it, so the last value lands
     * exactly on an edge.
     */
    private static final int SIDE_ANIM_STEPS = 100;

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
     * Raw finger coordinates at ACTION_DOWN, the reference for the drag threshold.
     */
    private float downRawX, downRawY;
    /**
     * Current raw finger position, which the snap animator then rewrites frame by frame.
     */
    private float rawX, rawY;
    private int screenWidth;
    private int screenHeight;
    /**
     * {@code hideRunnable}：隐藏执行任务
     */
    private final Runnable hideRunnable = () -> handleHideHalf(true);
    /**
     * {@code sideAnimator}：靠边动画
     */
    @Nullable
    private ValueAnimator sideAnimator;

    /**
     * 图标
     */
    private ImageView fullImage;

    /**
     * 半隐藏 展示的图标
     */
    private ImageView hideImage;

    /**
     * Nullable; when it is null, updateWindowXYPosition does nothing and the icon cannot move.
     */
    @Nullable
    private final WindowManager windowManager;
    /**
     * view内容
     */
    private View rootView;

    /**
     * Inflates the layout and builds the snap animator immediately, so both exist before the first
     * touch.
     */
    public FloatHSMarkerView(Context context) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        initView();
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
                    // The window follows every MOVE, but only a move of more than DRAG_THRESHOLD
                    // pixels on either axis from the down point marks a drag. Example: down at y
                    // 400 and move to 394 gives 6 > 5, so the state becomes DRAGGING.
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
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    };

    /**
     * Refreshes the screen size, records the grab offset and down point, and cancels any running
     * snap. It then resets rawX/rawY to the finger, steps the icon one level out of hiding and
     * drops any pending half-hide.
     */
    private void handleActionDown(MotionEvent event) {
        //判断屏幕横纵宽度
        updateScreenWidthHeight();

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
     * Order matters: openRecorderTool reads hideState before standBySide resets it to IDLE, so a
     * drag or a restoring touch never opens the list.
     */
    private void handleActionUp() {
        openRecorderTool(); //打开录屏工具
        standBySide();
    }

    /**
     * 初始化view
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hsmarker_float_view, this);
        rootView.setOnTouchListener(touchListener);

        initSideAnim();

        hideImage = rootView.findViewById(R.id.hide_img);
        fullImage = rootView.findViewById(R.id.full_img);
    }

    /**
     * 初始化靠边动画
     */
    private void initSideAnim() {
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        // Each frame rewrites rawX from its current value, so the motion compounds, and only step
        // 100 lands exactly on 0 or screenWidth. Example with screenWidth 1080 and rawX 200: the
        // left branch gives 180 at step 10 and 0 at step 100. With rawX 880, step 50 gives 980. No
        // position is saved when the snap ends.
        sideAnimator.addUpdateListener((value) -> {
            int stepValue = (int) value.getAnimatedValue();
            if (rawX < screenWidth / 2.0) {
                rawX = rawX / SIDE_ANIM_STEPS * (SIDE_ANIM_STEPS - stepValue);
                side = SIDE_LEFT;
            } else {
                rawX = rawX + (screenWidth - rawX) / SIDE_ANIM_STEPS * stepValue;
                side = SIDE_RIGHT;
            }
            updateViewPosition();
        });
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(SIDE_ANIM_DURATION_MS);
    }

    /**
     * 初始化显示图标的位置
     */
    private void initViewSide() {
        // Chooses the side from the stored position: with screen width 2400, x 0 gives left and x
        // 2400 gives right. If getParams() returns null, side keeps its current value.
        FloatViewParams floatViewParams = getParams();
        if (floatViewParams == null) {
            return;
        }
        if ((float) floatViewParams.getX() < (float) floatViewParams.getScreenWidth() / 2) {
            side = SIDE_LEFT;
        } else {
            side = SIDE_RIGHT;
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
     * 打开录屏工具
     */
    private void openRecorderTool() {
        // Only IDLE counts as a tap; any other state returns before the statistic and the view
        // swap.
        if (getContext() == null) {
            return;
        }
        if (hideState == STATE_HALF_HIDDEN || hideState == STATE_DRAGGING || hideState == STATE_ICON_ONLY) {
            return;
        }

        //记录录屏按钮点击量
        SensorsStatistic.trackEventWithProperty(
                "app_recorder_tool_button_click", "button", "recorder_tool");

        // The marker view is dismissed before the card list is shown.
        FloatWindowManager.getInstance().dismissHsMarkerView(getContext());
        FloatWindowManager.getInstance().showHsCardListView(getContext());
    }

    /**
     * 发送消息延迟隐藏
     */
    private void sendHideMessage() {
        // Removing first keeps at most one hide pending, and each call restarts the 5 s delay.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    /**
     * 处理隐藏半个球
     *
     * @param flag true 隐藏一半
     *             false 恢复显示
     */
    private void handleHideHalf(boolean flag) {
        // Hiding sets HALF_HIDDEN from any state and aligns the half image to the parked side,
        // with a different drawable for each side.
        if (flag) {
            hideState = STATE_HALF_HIDDEN;
            hideImage.setVisibility(VISIBLE);
            fullImage.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hideImage.getLayoutParams();
            if (side == SIDE_LEFT) {
                params.gravity = Gravity.START;
                hideImage.setBackgroundResource(R.drawable.hearthstone_hide_img);
            } else {
                params.gravity = Gravity.END;
                hideImage.setBackgroundResource(R.drawable.shape_hearthstone_hide_img_rotate);
            }
            hideImage.setLayoutParams(params);
        } else {
            // Restoring moves one step per call: HALF_HIDDEN shows the full icon and becomes
            // ICON_ONLY, ICON_ONLY becomes IDLE, and other states are left unchanged.
            if (hideState == STATE_HALF_HIDDEN) {
                hideState = STATE_ICON_ONLY;
                hideImage.setVisibility(GONE);
                fullImage.setVisibility(VISIBLE);
            } else if (hideState == STATE_ICON_ONLY) {
                hideState = STATE_IDLE;
            }
        }
    }


    /**
     * 靠边
     */
    private void standBySide() {
        // ICON_ONLY also triggers this branch, so the first touch on a half-hidden icon snaps it
        // and restarts the 5 s hide. A tap in IDLE does neither.
        if (hideState == STATE_DRAGGING || hideState == STATE_ICON_ONLY) {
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
     * 更新屏幕的宽度、高度
     */
    private void updateScreenWidthHeight() {
        // Runs on every touch down, so the snap midpoint follows the current orientation; the size
        // is also written into floatViewParams when it exists.
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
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
     * 对初始化view的位置信息
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition floatPosition) {
        // Makes the icon 56 dp square. A saved x is forced to an edge: 150 or less gives 0,
        // anything larger gives screenWidth. A saved y is kept if it lies above screenHeight,
        // otherwise it falls back to four fifths, for example 864 on a 1080 px high screen.
        // Without a saved position the icon starts at x 0 and three fifths down, for example y
        // 648. side is not set here; initHideMessage does that.
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        floatViewParams.width = DisplayUtil.dpToPx(context, ICON_SIZE_DP);
        floatViewParams.height = DisplayUtil.dpToPx(context, ICON_SIZE_DP);

        if (floatPosition != null) {
            int initX = floatPosition.getX();
            int initY = floatPosition.getY();
            if (initX <= 150) {
                floatViewParams.x = 0;
            } else {
                floatViewParams.x = screenWidth;
            }
            if (initY < screenHeight) {
                floatViewParams.y = initY;
            } else {
                floatViewParams.y = screenHeight * 4 / 5;
            }
        } else {
            floatViewParams.x = 0;
            floatViewParams.y = screenHeight * 3 / 5;
        }

        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        this.floatViewParams = floatViewParams;
        return floatViewParams;
    }


    /**
     * 初始化靠边位置并延迟隐藏
     */
    public void initHideMessage() {
        // Sets side from the current params and then schedules the half-hide 5 s later.
        initViewSide();
        sendHideMessage();
    }
}
