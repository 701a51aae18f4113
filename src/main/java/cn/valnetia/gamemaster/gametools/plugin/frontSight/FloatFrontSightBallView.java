/*
 * Floating ball that docks to a screen edge and opens the front sight panels when tapped. Its
 * touch listener drives a state field. A down expands a half-hidden ball and cancels any pending
 * hide; a move beyond 5px drags the window and marks it moving. An up either opens the sight (a
 * tap while in standby) or, after a drag, animates rawX to the nearest edge and schedules a hide 5
 * s later. Hiding swaps to a narrow edge image and a window built by createSideParams, and
 * expanding rebuilds the full-width window with initFloatViewParams; rawX, rawY and the touch
 * offsets are shared by all of these steps.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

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

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import dalvolin.logging.SdkLog;

/**
 * 准星的球
 */
public class FloatFrontSightBallView extends AbstractFloatView {
    private static final String TAG = "DalvolinFrontSight";

    @IntDef({STATE_HIDDEN, STATE_FULL, STATE_STANDBY, STATE_MOVING})
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    /**
     * STATE_STANDBY is the resting state. Tapping a hidden ball goes HIDDEN to FULL on down and
     * opens nothing on up; the next down moves FULL to STANDBY, so only that second tap opens the
     * panels.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_FULL = 1;
    private static final int STATE_STANDBY = 2;
    private static final int STATE_MOVING = 3;

    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    private static final int FULL_WIDTH_DP = 74;
    private static final int HEIGHT_DP = 33;

    private static final int HIDE_WIDTH_DP = 40;
    /**
     * Distance in raw pixels, per axis, that a move must exceed before it counts as a drag and
     * suppresses the tap action.
     */
    private static final int MOVE_THRESHOLD = 5;

    private static final long HIDE_DELAY_MS = 5000;

    private static final long ANIM_DURATION_MS = 400;
    private static final int ANIM_MAX = 100;

    /**
     * Status bar height, used by clampY as the smallest allowed window y while dragging.
     */
    private static final int MIN_Y = ScreenUtils.getStatusBarHeight(AppMain.getContext());
    private @StateDef
    int state = STATE_STANDBY;
    private int side = SIDE_RIGHT;

    @Nullable
    private final WindowManager windowManager;

    private View rootView;
    private ImageView fullImage;
    private ImageView hideImage;

    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private int screenWidth;
    private int screenHeight;

    @Nullable
    private ValueAnimator sideAnimator;


    /**
     * Posted by sendHideMessage; when it runs, the ball only hides if the state is still STANDBY.
     */
    private final Runnable hideRunnable = () -> handleHideHalf(true);

    /**
     * 构造函数
     *
     * @param context 用户的应用上下文 Context
     */
    public FloatFrontSightBallView(Context context) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        initView();
    }

    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s] - action down state=%s, screenWidth=%s, screenHeight=%s, xInView=%s, xInScreen=%s",
                TAG, state, screenWidth, screenHeight, touchOffsetX, rawX);
        // The screen size is refreshed first because the snap animation and the hide position both
        // read screenWidth.
        updateScreenWidthHeight();
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // Cancelling the snap animation stops it from writing rawX while a new gesture starts from
        // the finger's position.
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        rawX = downRawX;
        rawY = downRawY;
        // Expands a hidden ball, or moves FULL to STANDBY, and then the pending hide is cancelled.
        handleHideHalf(false);
        removeCallbacks(hideRunnable);
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s] - action up state=%s, xInView=%s, xInScreen=%s", TAG, state, touchOffsetX, rawX);
        // Order matters: openFrontSight only acts in STANDBY, so a drag (MOVING) never opens the
        // panels, and standBySide then turns MOVING back into STANDBY.
        openFrontSight();
        standBySide();
    }

    private void updateViewPosition() {
        // The window position is the finger's raw position minus where it touched inside the view,
        // with y kept below the status bar; x is not clamped.
        updateWindowXYPosition((int) (rawX - touchOffsetX), clampY((int) (rawY - touchOffsetY)));
    }

    private void openFrontSight() {
        //拖拽不打开
        if (state == STATE_HIDDEN || state == STATE_MOVING
                || state == STATE_FULL) {
            return;
        }
        SensorsStatistic.trackSimpleEvent("app_front_sight_click");
        Context context = AppMain.getContext();
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);
        // In portrait only a reminder toast is shown; the panels open only when the screen is
        // wider than it is tall.
        if (screenWidth < screenHeight) {
            ToastUtil.showStringResToast(R.string.fps_in_game_remind);
        } else {
            FloatWindowManager.getInstance().dismissFpsBallView(context);
            // An empty stored setting falls back to the default config; otherwise the saved JSON
            // is parsed. The ball is dismissed first, and the same config object goes to both the
            // show view and the action panel.
            String jsonStr = AppSettings.getInstance().getFrontSightSetting();
            FrontSightConfig frontSightBean = null;
            if (StringUtils2.isEmpty(jsonStr)) {
                frontSightBean = FrontSightConfig.createDefault();
            } else {
                frontSightBean = FrontSightConfig.fromJson(jsonStr);
            }

            FloatWindowManager.getInstance().showFpsShowView(context, frontSightBean, FloatFrontSightShowView.MODE_VISIBLE);
            FloatWindowManager.getInstance().showFpsActionView(context, frontSightBean);
        }
    }

    private int clampY(int y) {
        if (y < MIN_Y) {
            return MIN_Y;
        }
        return y;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_front_sight_float_ball_view, this);
        // touchListener is a field initializer, so it is already set when the constructor calls
        // initView.
        rootView.setOnTouchListener(touchListener);

        initFullImage();

        initSideAnim();

        initHideImage();
    }

    private void initFullImage() {
        fullImage = rootView.findViewById(R.id.full_img);
    }

    private void initHideImage() {
        hideImage = rootView.findViewById(R.id.hide_img);
    }

    private void initSideAnim() {
        sideAnimator = ValueAnimator.ofInt(0, ANIM_MAX);
        sideAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // Each frame moves the current rawX, not the starting one, so the step compounds until
            // value reaches 100. On the left, rawX scales by (100 - value)/100 and ends at 0. On
            // the right it moves value% of the remaining gap: screenWidth 2000, rawX 1500 and
            // value 50 give 1750, and value 100 gives exactly 2000. The side found here is kept
            // for the later hide.
            if (rawX < screenWidth / (double) 2) {
                rawX = (rawX / (float) ANIM_MAX) * (ANIM_MAX - value);
                side = SIDE_LEFT;
            } else {
                rawX = rawX + ((screenWidth - rawX) / ANIM_MAX) * value;
                side = SIDE_RIGHT;
            }
            updateViewPosition();
        });
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(ANIM_DURATION_MS);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    updateViewPosition();
                    // Once past the threshold on either axis the gesture stays a drag even if the
                    // finger returns near the start, since nothing resets the state until up.
                    if (Math.abs(rawX - downRawX) > MOVE_THRESHOLD
                            || Math.abs(rawY - downRawY) > MOVE_THRESHOLD){//移动超过阈值才算拖动
                        state = STATE_MOVING;
                    }
                    break;
            }
            return true;
        }
    };

    private void standBySide() {
        SdkLog.logDebug("[%s] - standBySide state=%s", TAG, state);
        // Only a finished drag snaps to an edge and schedules hiding; a plain tap leaves the state
        // as it is.
        if (state == STATE_MOVING) {
            state = STATE_STANDBY;
            startSideAnim();
            sendHideMessage();
        }
    }

    private void sendHideMessage() {
        // Removing first keeps a single pending hide, so the 5 s count restarts from the latest
        // drag.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    private void startSideAnim() {
        if (sideAnimator == null) {
            return;
        }
        sideAnimator.start();
    }

    private void handleHideHalf(boolean hide) {
        SdkLog.logDebug("[%s] - handleHideHalf hide=%s, state=%s, sideState=%s", TAG, hide, state, side);
        Context context = getContext();
        FloatViewParams.FloatPosition position;
        FrameLayout.LayoutParams layoutParams;
        if (hide) {
            // Hiding only happens from STANDBY, so a ball that is being dragged, already hidden or
            // just expanded stays as it is.
            if (state != STATE_STANDBY) {
                return;
            }
            state = STATE_HIDDEN;
            hideImage.setVisibility(VISIBLE);
            fullImage.setVisibility(GONE);
            layoutParams = (FrameLayout.LayoutParams) hideImage.getLayoutParams();
            if (side == SIDE_LEFT) {
                position = new FloatViewParams.FloatPosition(0, (int) (rawY - touchOffsetY));
                layoutParams.gravity = Gravity.START;
                hideImage.setImageResource(R.drawable.front_sight_float_ball_left);
            } else {
                // The narrow window is placed so its 40dp width ends at the right edge; y reuses
                // the last window top, rawY minus the touch offset.
                position = new FloatViewParams.FloatPosition(screenWidth - DisplayUtil.dpToPx(context, HIDE_WIDTH_DP), (int) (rawY - touchOffsetY));
                layoutParams.gravity = Gravity.END;
                hideImage.setImageResource(R.drawable.front_sight_float_ball_right);
            }
            hideImage.setLayoutParams(layoutParams);
            FloatViewParams sideParams = createSideParams(context, position);
            WindowManager.LayoutParams windowParams = initSystemWindowParams(context, sideParams);
            updateWindowLayout(windowParams);
        } else {
            if (state == STATE_HIDDEN) {
                state = STATE_FULL;
                hideImage.setVisibility(GONE);
                fullImage.setVisibility(VISIBLE);
                if (side == SIDE_LEFT) {
                    position = new FloatViewParams.FloatPosition(0, (int) (rawY - touchOffsetY));
                } else {
                    // Only the side of this x matters, because initFloatViewParams snaps any x
                    // above 150 to screenWidth and anything else to 0; 2000 - 222 = 1778 becomes
                    // 2000.
                    position = new FloatViewParams.FloatPosition(screenWidth - DisplayUtil.dpToPx(context, FULL_WIDTH_DP), (int) (rawY - touchOffsetY));
                }

                FloatViewParams windowParams  = initFloatViewParams(context, position);
                updateWindowLayout(initSystemWindowParams(context, windowParams));
            } else if (state == STATE_FULL) {
                state = STATE_STANDBY;
            }
        }
    }

    /**
     * Fetches the window manager afresh and ignores any exception from updateViewLayout, such as
     * the IllegalArgumentException thrown when this view is not attached.
     */
    private void updateWindowLayout(WindowManager.LayoutParams params) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ViewManager viewManager = DisplayUtil.getWindowManager(context);
        if (viewManager == null) {
            return;
        }
        try {
            viewManager.updateViewLayout(this, params);
        } catch (Exception e) {
            //ignore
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

    /**
     * Synchronized and in place: it overwrites x and y of the stored window params, and does
     * nothing until both the window manager and windowParams exist; only IllegalArgumentException
     * is swallowed.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        ViewManager windowManager = this.windowManager;
        WindowManager.LayoutParams params = this.windowParams;
        if (windowManager != null && params != null) {
            params.x = x;
            params.y = y;
            try {
                windowManager.updateViewLayout(this, params);
            } catch (IllegalArgumentException e) {
                /*ignore*/
            }
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        params.height = DisplayUtil.dpToPx(context, HEIGHT_DP);//高
        params.width = DisplayUtil.dpToPx(context, FULL_WIDTH_DP);//宽

        //x y
        if (position != null) {
            int x = position.getX();
            int y = position.getY();
            // x only picks an edge: 150 px or less docks left at 0, and anything larger uses
            // screenWidth. A y at or beyond the screen height falls back to four fifths of it, 864
            // on a 1080 px tall screen.
            if (x <= 150) {
                params.x = 0;
            } else {
                params.x = screenWidth;
            }
            if (y < screenHeight) {
                params.y = y;
            } else {
                params.y = (screenHeight * 4 / 5);//默认靠近底部的位置
            }
        } else {
            params.x = 0;
            params.y = screenHeight * 4 / 5;//默认放在靠近底部的位置
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }

    public FloatViewParams createSideParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        params.height = DisplayUtil.dpToPx(context, HEIGHT_DP);//高
        params.width = DisplayUtil.dpToPx(context, HIDE_WIDTH_DP);//宽

        //x y
        if (position != null) {
            params.x = position.getX();
            params.y = position.getY();
        } else {
            // Without a position the narrow window sits flush against the right edge near the
            // bottom. Like initFloatViewParams, this builder stores its result in floatViewParams
            // for updateScreenWidthHeight.
            params.x = screenWidth - params.width;
            params.y = (screenHeight * 4 / 5);//默认靠近底部的位置
        }

        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }
}
