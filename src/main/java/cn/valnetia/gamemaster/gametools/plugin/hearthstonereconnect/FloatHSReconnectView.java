/*
 * Draggable floating reconnect button run by a small state machine. A touch down cancels any snap
 * animation, reveals a half-hidden button and cancels the pending hide. Moves track the finger,
 * and travel of more than 5 px from the down point marks the gesture as a drag. On release, a tap
 * in the full state starts a reconnect, while a drag snaps the button to the nearer screen edge
 * and schedules a half-hide after 3 s. The count text is refreshed through a weakly held observer
 * that the constructor installs in ReconnectState.
 */
package cn.valnetia.gamemaster.gametools.plugin.hearthstonereconnect;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import dalvolin.logging.SdkLog;

/**
 * 炉石重连悬浮按钮
 */
@SuppressLint("ViewConstructor")
public class FloatHSReconnectView extends AbstractFloatView {

    /**
     * Side length of the square window, in dp.
     */
    private static final int SIZE_DP = 60;
    /**
     * Pixels the finger must travel on either axis from the down point before the gesture counts
     * as a drag.
     */
    private static final int MOVE_THRESHOLD = 5;
    /**
     * The snap animator runs from 0 to this value, and each frame uses progress / SIDE_ANIM_STEPS
     * as the fraction moved.
     */
    private static final int SIDE_ANIM_STEPS = 100;
    private static final long HIDE_DELAY_MS = 3000;
    private static final long SIDE_ANIM_DURATION = 400;

    /**
     * Subtracted from the finger's screen position so the window keeps the same grab point under
     * the finger.
     */
    private float touchViewX;    //按下时处于View中的X坐标
    private float touchViewY;   //按下时处于View中的Y坐标

    private float rawX; // 手指当前在屏幕中的X轴位置
    private float rawY; // 手指当前在屏幕中的Y轴位置

    private float downRawX;    //按下时在屏幕中的X坐标
    private float downRawY;    //按下时在屏幕中的Y坐标


    private int screenWidth; //屏幕宽
    private int screenHeight; //屏幕 高

    //设置状态 0.半遮挡 1.恢复显示 2.满状态 3.移动状态
    private int state = STATE_FULL;
    /**
     * Cycle: FULL goes to MOVING on a drag and back to FULL on release, and FULL goes to HIDE_HALF
     * when the hide timer fires. HIDE_HALF becomes SHOWING on the next press, and SHOWING becomes
     * FULL on the press after that. Only FULL lets a tap reconnect.
     */
    private static final int STATE_HIDE_HALF = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_FULL = 2;
    private static final int STATE_MOVING = 3;
    //判断半隐藏边界 0 左 1右
    private int sideState = SIDE_RIGHT;
    /**
     * Edge the button last snapped to; it picks the gravity and drawable used when half-hiding.
     */
    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;
    private View rootView;
    private ImageView fullImg; //满状态
    private ImageView hideImg; //半隐藏状态
    private TextView countText; //显示断开次数

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_HIDE_HALF, STATE_SHOWING, STATE_FULL, STATE_MOVING})
    @interface SideStateFlag {

    }


    @Nullable
    private final WindowManager windowManager;

    @Nullable
    private ValueAnimator sideAnimator;

    /**
     * Each new instance replaces ReconnectState's listener with one that holds this view weakly,
     * so the static slot does not keep a removed view alive.
     */
    public FloatHSReconnectView(Context ctx) {
        super(ctx);
        windowManager = DisplayUtil.getWindowManager(ctx);
        initView();

        //添加数据刷新监听器
        ReconnectState.dataListener = new ReconnectDataObserver(this);
    }


    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_hs_reconnect_float_view, this);
        // inflate attaches the layout to this view and returns it, so the touch listener sits on
        // this floating view itself.
        rootView.setOnTouchListener(touchListener);
        initSideAnim();
        hideImg = rootView.findViewById(R.id.hide_img);
        fullImg = rootView.findViewById(R.id.full_img);
        countText = rootView.findViewById(R.id.reconnect_counts);
        updateCountText();
    }


    /**
     * 初始化滑动动画
     */
    private void initSideAnim() {
        // rawX is rewritten cumulatively on each frame. On the left half it is scaled by (100 -
        // progress) / 100 and reaches 0 at progress 100. On the right half it gains progress / 100
        // of the gap to screenWidth and reaches screenWidth at the end. On a 1080 px screen, rawX
        // 300 is left of 540 and snaps left, while 700 snaps right. The side is chosen again each
        // frame from the current rawX.
        sideAnimator = ValueAnimator.ofInt(0, SIDE_ANIM_STEPS);
        sideAnimator.addUpdateListener(animation -> {
            int progress = (int) animation.getAnimatedValue();
            if (rawX < screenWidth / 2f) {
                rawX = rawX / SIDE_ANIM_STEPS * (SIDE_ANIM_STEPS - progress);
                sideState = SIDE_LEFT;
            } else {
                rawX = rawX + (screenWidth - rawX) / SIDE_ANIM_STEPS * progress;
                sideState = SIDE_RIGHT;
            }
            updateViewPosition();
        });
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        //设置贴边动画时长
        sideAnimator.setDuration(SIDE_ANIM_DURATION);
    }


    @SuppressLint("ClickableViewAccessibility")
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);

                    break;
                case MotionEvent.ACTION_MOVE:
                    // The window follows the finger on every move, even under the threshold; only
                    // the state change waits for the 5 px.
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    //更新浮动窗口位置参数
                    updateViewPosition();
                    //5像素以上算移动了
                    boolean hasMoved = Math.abs(rawX - downRawX) > MOVE_THRESHOLD
                            || Math.abs(rawY - downRawY) > MOVE_THRESHOLD;
                    if (hasMoved) {
                        // Once set, MOVING stays until the finger lifts, even if the finger
                        // returns to the down point.
                        state = STATE_MOVING;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                // Lifting a finger while another stays down does not end the gesture.
                case MotionEvent.ACTION_POINTER_UP:
                    break;
            }
            // Consuming every event keeps MOVE and UP coming to this listener after DOWN.
            return true;
        }

    };

    /**
     * Screen size is read again on every press, so snapping uses the current dimensions.
     */
    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s] - FloatHSReconnectView action down state=%s, screenWidth=%s, screenHeight=%s",
                "DemoHsReconnect", state, screenWidth, screenHeight);
        //更新宽高
        updateScreenWidthHeight();
        //获取view中x轴的位置
        touchViewX = event.getX();
        //获取view中y轴的位置
        touchViewY = event.getY();
        //获取手机屏幕中的x轴的位置
        downRawX = event.getRawX();
        //获取手机屏幕中y轴的位置
        downRawY = event.getRawY();
        // Stops a running snap so it does not keep rewriting rawX under the new drag.
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        // Seeds the position with the down point, so the window does not jump before the first
        // move.
        rawX = downRawX;
        rawY = downRawY;
        //若原本就是隐藏状态，则恢复全状态
        handleHideHalf(false);
        //取消待执行的半隐藏
        removeCallbacks(hideRunnable);
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s] - FloatHSReconnectView action up state=%s, screenWidth:%s, screenHeight:%s",
                "DemoHsReconnect", state, screenWidth, screenHeight);
        // Order matters: the click check runs while a drag still reads MOVING, so a drag never
        // reconnects, and standBySide then turns MOVING into FULL.
        onUnplugClicked();
        standBySide();
    }


    /**
     * Window top-left is the finger's screen position minus the grab offset inside the view.
     */
    private void updateViewPosition() {
        //更新浮动窗口位置参数
        updateWindowXYPosition((int) (rawX - touchViewX), (int) (rawY - touchViewY));
    }

    /**
     * Does nothing until the window manager and the inherited window params exist.
     * updateViewLayout throws IllegalArgumentException for a view that is not attached to the
     * window manager, and that is ignored here.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        if (windowManager == null || windowParams == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context ctx, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // 60 dp square. With no saved position it starts at the left edge at 2/5 of the screen
        // height, e.g. y = 960 on a 2400 px screen.
        floatViewParams.height = DisplayUtil.dpToPx(ctx, SIZE_DP);
        floatViewParams.width = DisplayUtil.dpToPx(ctx, SIZE_DP);
        if (floatPosition != null) {
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else {
            floatViewParams.x = 0;
            floatViewParams.y = screenHeight * 2 / 5;
        }
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        return (this.floatViewParams = floatViewParams);
    }

    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            //同步更新软键盘弹起所带来的高度变化
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    private void sendHideMessage() {
        // Removing first keeps at most one hide pending, so the 3 s delay counts from the latest
        // release.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private final Runnable hideRunnable = () -> handleHideHalf(true);

    /**
     * 设置半遮挡
     *
     * @param hide //是否通知to半遮挡
     */
    private void handleHideHalf(boolean hide) {
        SdkLog.logDebug("[%s] - FloatHSReconnectView handleHideHalf hide=%s, state=%s, sideState=%s",
                "DemoHsReconnect", hide, state, sideState);
        if (hide) {

            // A hide only happens from FULL; a press or drag in the meantime changes the state,
            // and the timer then does nothing.
            if (state != STATE_FULL) {
                return;
            }
            state = STATE_HIDE_HALF;

            hideImg.setVisibility(VISIBLE);
            fullImg.setVisibility(GONE);
            countText.setVisibility(GONE);
            FrameLayout.LayoutParams ly = (FrameLayout.LayoutParams) hideImg.getLayoutParams();
            // The half image hugs the edge the button snapped to, with a separate drawable for
            // each side.
            if (sideState == SIDE_LEFT) {
                ly.gravity = Gravity.START;
                hideImg.setBackgroundResource(R.drawable.hearthstone_reconnect_hide_img);
            } else {
                ly.gravity = Gravity.END;
                hideImg.setBackgroundResource(R.drawable.shape_hearthstone_reconnect_hide_img_rotate);

            }
            hideImg.setLayoutParams(ly);
        } else {
            // The first press on a half-hidden button only reveals it and returns; the next press
            // promotes SHOWING to FULL, so a reconnect takes a second tap. No hide is scheduled on
            // this path, so a revealed button stays shown until it is dragged.
            if (state == STATE_HIDE_HALF) {
                state = STATE_SHOWING;
                hideImg.setVisibility(GONE);
                fullImg.setVisibility(VISIBLE);
                countText.setVisibility(VISIBLE);
                return;
            }
            if (state == STATE_SHOWING) { //在用户操作的时候 显示该悬浮窗的所有按钮
                state = STATE_FULL;
            }
        }

    }

    /**
     * 启动侧身动画
     */
    private void startSideAnim() {
        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }

    private void standBySide() {
        // Only a drag leads to snapping and the hide timer; a plain tap leaves the button where it
        // is.
        if (state == STATE_MOVING) {
            state = STATE_FULL;
            startSideAnim();
            sendHideMessage();
        }

    }

    private void onUnplugClicked() {
        if (getContext() == null) {
            return;
        }
        // Reconnects only in FULL. After a press, a drag reads MOVING and a just-revealed button
        // reads SHOWING, and both are refused here.
        if (state == STATE_HIDE_HALF || state == STATE_MOVING || state == STATE_SHOWING) { //隐藏or不可操作状态
            return;
        }
        SensorsStatistic.trackSimpleEvent("app_unplug_tool_button_click");

        // Tells the float window manager first, then asks ReconnectState to reconnect.
        FloatWindowManager.getInstance().onHearthstoneReconnect();
        ReconnectState.tryReconnect();
    }


    /**
     * 供外部调用，刷新界面
     */
    public void refreshCounts(){
        updateCountText();
    }

    /**
     * 数据变化监听器
     */
    public static class ReconnectDataObserver implements ReconnectState.DataChangeListener {
        @NonNull
        public final WeakReference<FloatHSReconnectView> viewRef;

        public ReconnectDataObserver(FloatHSReconnectView floatHSReconnectView) {
            viewRef = new WeakReference<>(floatHSReconnectView);
        }

        @Override
        public void onDataChanged() {
            // Once the view has been collected, the callback does nothing.
            FloatHSReconnectView floatHSReconnectView = viewRef.get();
            if (floatHSReconnectView == null) {
                return;
            }
            floatHSReconnectView.refreshCounts();
        }
    }

    /* 更新连接次数*/
    public void updateCountText(){
        // Guards calls made before initView has found the text view.
        if(countText == null)
            return;

        // Formats the current reconnect count into a string resource read through the application
        // context.
        countText.setText(String.format(UiUtils.getStringById(AppMain.getContext(),R.string.reconnect_counts),ReconnectState.getReconnectCount()));

    }


}
