/*
 * Runs a small draggable floating ball overlay. A touch listener moves the window with the finger
 * and tracks whether the gesture became a drag. On release it opens the composition panel only for
 * a tap in the normal state, then slides the ball to the nearer horizontal edge and schedules a
 * hide three seconds later. The hide swaps the full image for a half image anchored to the stored
 * side. The next press brings the full image back, and only a later tap opens the panel. The touch
 * handler, the edge animator and the hide task share the finger coordinates, screen size, state
 * and side fields.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.floatview;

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
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccFloatUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 英雄搭配 小球
 */
public class FloatJccBallView extends AbstractFloatView {
    /**
     * 拖动的临界值
     */
    private static final int DRAG_THRESHOLD = 5;

    /**
     * Delay between a release (or initHideMessage) and the switch to the half image; it is
     * reposted on each release, so the countdown restarts every time.
     */
    private static final long HIDE_TIME = 3 * 1000;                     //隐藏时长的计时
    private static final long SIDE_ANIM_TIME = 400;                     //靠边动画时长
    /**
     * The animator runs from 0 to this value, and the edge slide treats each value as a percentage
     * of the way to the edge.
     */
    private static final int SIDE_ANIM_MAX_VALUE = 100;
    /**
     * Used for both width and height, so the window is a 50dp square.
     */
    private static final int VIEW_WIDTH_SIZE_DP = 50;                   //模块原始大小

    /**
     * Transitions: SIDE becomes MOVING once a drag passes the threshold; every release sets SIDE;
     * the hide task sets HIDE; a press while HIDE sets HIDE_SIDE, and a press while HIDE_SIDE sets
     * SIDE.
     */
    @IntDef({STATE_HIDE, STATE_HIDE_SIDE, STATE_SIDE, STATE_MOVING})
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
    }

    private static final int STATE_HIDE = 0;                        //小球已移动靠边并隐藏起来
    private static final int STATE_HIDE_SIDE = 1;                   //小球已移动靠边并隐藏起来后点击，临时显示时被点击中
    private static final int STATE_SIDE = 2;                        //普通状态，小球已移动靠边
    private static final int STATE_MOVING = 3;                      //移动状态判断

    @State
    private int state = STATE_SIDE;

    private static final int SIDE_LEFT = 0;                             //小球停在屏幕左侧
    private static final int SIDE_RIGHT = 1;                            //小球停在屏幕右侧
    /**
     * The edge the ball rests on, which chooses the half image and its gravity; it is set by the
     * slide animator and by initViewSide.
     */
    private int sideState = SIDE_RIGHT;

    /**
     * Refreshed on each press and in initFloatViewParams; the slide animator reads screenWidth to
     * pick the edge and to reach it.
     */
    private int screenWidth;
    private int screenHeight;
    private float xDownInScreen; // 当前手指按下位置距离屏幕左边的距离
    private float yDownInScreen; // 当前手指按下位置距离屏幕顶部的距离

    private float xInScreen;    // 当前手指位置距离屏幕左边的距离
    private float yInScreen;    //  当前手指位置距离屏幕顶部的距离

    /**
     * Offset of the finger inside the ball, subtracted from the raw position so the ball keeps its
     * grip point instead of jumping its corner to the finger.
     */
    private float xInView;       // 当前手指位置距离该控件左边的距离
    private float yInView;       // 当前手指位置距离该控件顶部的距离

    private ImageView hideView; //隐藏时显示的view
    private ImageView fullView; //正常状态时显示的view

    @Nullable
    private final WindowManager windowManager;
    @Nullable
    private ValueAnimator sideValueAnimator;

    public FloatJccBallView(Context context) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_jcc_float_ball, this);
        // inflate with a root attaches the layout and returns that root, so the listener sits on
        // this view and catches touches anywhere on the ball.
        view.setOnTouchListener(onTouchListener);
        initSideAnim();
        hideView = view.findViewById(R.id.hide_img);
        fullView = view.findViewById(R.id.full_img);
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 手指接触屏幕后所产生的一系列事件中的一个事件
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    //记录当前触屏时，手指所在位置距离屏幕顶部的距离
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY();
                    // The window follows every move, even under the threshold; only the state flag
                    // waits for the threshold.
                    updateViewPosition();
                    // Raw pixel distance from the press point on either axis: pressed at (100,
                    // 200), a move to (104, 203) keeps the state, but (106, 200) marks a drag,
                    // which stops the release from opening the panel.
                    if (Math.abs(xInScreen - xDownInScreen) > DRAG_THRESHOLD || Math.abs(yInScreen - yDownInScreen) > DRAG_THRESHOLD) {
                        state = STATE_MOVING;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                default:
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener.
            return true;
        }
    };

    private void initSideAnim() {
        sideValueAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_MAX_VALUE);
        sideValueAnimator.addUpdateListener(animator -> {
            final int value = (int) animator.getAnimatedValue();
            // The side is rechecked each frame, but a left slide only lowers xInScreen and a right
            // slide only raises it, so the side does not flip mid-animation.
            if (xInScreen < screenWidth / 2d) {
                // Each frame scales the already-moved position, so the shrink compounds: from 300,
                // frames at 10 and 20 give 270 and then 270 × 0.8 = 216, and value 100 gives 0.
                xInScreen = xInScreen / SIDE_ANIM_MAX_VALUE * (100 - value);
                sideState = SIDE_LEFT;
            } else {
                // Closes that share of the remaining gap: with screenWidth 1080 and x 800, value
                // 50 gives 800 + 280 × 0.5 = 940, and value 100 lands on 1080; the window x is
                // then this minus xInView.
                xInScreen = xInScreen + (screenWidth - xInScreen) / SIDE_ANIM_MAX_VALUE * value;
                sideState = SIDE_RIGHT;
            }
            updateViewPosition();
        });
        // Accelerating, so the slide starts slowly and speeds up toward the edge.
        sideValueAnimator.setInterpolator(new AccelerateInterpolator());
        sideValueAnimator.setDuration(SIDE_ANIM_TIME);
    }


    private void handleActionDown(@NonNull MotionEvent event) {
        // Screen size is reread on each press, so a rotation since the last gesture is picked up
        // before the drag and slide use it.
        updateScreenWidthHeight();
        xInView = event.getX();
        yInView = event.getY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
        xInScreen = xDownInScreen;
        yInScreen = yDownInScreen;
        // Brings back the full image if the ball was hidden; the press then counts as a reveal,
        // not a panel tap.
        handleHideHalf(false);
        // Cancels a pending hide so the ball cannot shrink while it is held.
        removeCallbacks(hideTask);
    }

    private void handleActionUp() {
        // Must run before standBySide, which resets state to STATE_SIDE and would make every
        // release look like a tap.
        showCompositionPanel();
        standBySide();
    }


    private void showCompositionPanel() {
        if (getContext() == null) {
            return;
        }
        // Only a release in STATE_SIDE opens the panel; drags and the press that revealed a hidden
        // ball are ignored.
        switch (state) {
            case STATE_HIDE:
            case STATE_MOVING:
            case STATE_HIDE_SIDE:
                break;
            case STATE_SIDE:
                // 显示搭配面板
                JccFloatUtils.handleState(JccFloatUtils.STATE_PANEL);
                break;
        }
    }

    private void standBySide() {
        state = STATE_SIDE;
        startSideAnim();
        // The slide and the hide timer start together, so the hide fires about 2.6 s after the 400
        // ms slide ends.
        sendHideMessage();
    }

    /**
     * 靠边隐藏
     */
    private final Runnable hideTask = () -> handleHideHalf(true);

    /**
     * With true the ball shrinks to the edge image; with false it steps the state back toward
     * normal and restores the full image only when coming from STATE_HIDE.
     */
    private void handleHideHalf(boolean hide) {
        if (hide) {
            state = STATE_HIDE;
            hideView.setVisibility(View.VISIBLE);
            fullView.setVisibility(View.GONE);
            // The cast requires hideView's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams paramsHide = (FrameLayout.LayoutParams) hideView.getLayoutParams();
            if (sideState == SIDE_LEFT) {
                paramsHide.gravity = Gravity.START;
                hideView.setBackgroundResource(R.drawable.jcc_ball_left_hide_icon);
            } else {
                paramsHide.gravity = Gravity.END;
                hideView.setBackgroundResource(R.drawable.jcc_ball_right_hide_icon);
            }
            hideView.setLayoutParams(paramsHide);
        } else {
            if (state == STATE_HIDE) {
                state = STATE_HIDE_SIDE;
                hideView.setVisibility(View.GONE);
                fullView.setVisibility(View.VISIBLE);
            } else if (state == STATE_HIDE_SIDE) {
                state = STATE_SIDE;
            }
        }
    }

    /**
     * Takes the side from the window params alone, for a ball shown before any slide has set it;
     * null params leave the side unchanged.
     */
    private void initViewSide() {
        final FloatViewParams params = getParams();
        if (params == null) {
            return;
        }
        if (params.x < params.screenWidth / 2d) {
            sideState = SIDE_LEFT;
        } else {
            sideState = SIDE_RIGHT;
        }
    }


    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition lastPosition) {
        final FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        params.height = DisplayUtil.dpToPx(context, VIEW_WIDTH_SIZE_DP);
        params.width = DisplayUtil.dpToPx(context, VIEW_WIDTH_SIZE_DP);
        if (lastPosition != null) {
            final int x = lastPosition.getX();
            final int y = lastPosition.getY();
            // A saved x up to 150 px snaps to the left edge and anything else to screenWidth, so
            // the ball starts on an edge.
            if (x <= 150) {
                params.x = 0;
            } else {
                params.x = screenWidth ;
            }
            // A saved y past the current screen height falls back to four fifths of it: with
            // height 2000, y 2100 becomes 1600.
            if (y < screenHeight) {
                params.y = y;
            } else {
                params.y =  screenHeight * 4 / 5;
            }
        } else {
            // Without a saved position the ball goes on the left edge, three fifths down (1200 on
            // a 2000 px screen).
            params.x = 0;
            params.y = (screenHeight * 3 / 5);
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        // Kept in the inherited field so updateScreenWidthHeight can later refresh its screen
        // size.
        floatViewParams = params;
        return params;
    }

    private void updateViewPosition() {
        updateWindowXYPosition((int) (xInScreen - xInView), (int) (yInScreen - yInView));
    }

    private synchronized void updateWindowXYPosition(int x, int y) {
        // Does nothing until both the window manager and the inherited window params exist.
        if (windowManager != null && windowParams != null) {
            windowParams.x = x;
            windowParams.y = y;
            try {
                // updateViewLayout throws IllegalArgumentException when this view is not attached
                // to the window manager, and such updates are dropped.
                windowManager.updateViewLayout(this, windowParams);
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }


    private void sendHideMessage() {
        // Removing first keeps at most one hide pending, so repeated releases restart the
        // countdown instead of stacking.
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_TIME);
    }

    private void startSideAnim() {
        if (sideValueAnimator != null) {
            sideValueAnimator.start();
        }
    }

    /**
     * Starts the hide countdown without a touch; the side is set first so the half image faces the
     * correct edge.
     */
    public void initHideMessage() {
        initViewSide();
        sendHideMessage();
    }
}
