/*
 * Shows a draggable crosshair as an overlay window. The constructor inflates the layout and
 * applies a FrontSightConfig. initFloatViewParams picks the window size and start position, and
 * createLayoutParams turns those params into window parameters that it keeps for later moves.
 * Touch drags move the window through WindowManager.updateViewLayout, and updateConfig swaps the
 * config, resizes the crosshair and changes the mode in place.
 */
package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import dalvolin.logging.SdkLog;

public class FloatFrontSightShowView extends AbstractFloatView {

    private static final String BALL_LOG_TAG = "MobaFloatBall";
    private static final String GUIDE_LOG_TAG = "DalvolinMobaGuideLine";

    /**
     * Any mode other than MODE_VISIBLE hides the background view, while only MODE_HIDDEN stops
     * dragging.
     */
    public final static int MODE_HIDDEN = 0;//隐藏
    public final static int MODE_VISIBLE = 1;//可见
    /**
     * Window width and height in dp, converted to pixels in initFloatViewParams.
     */
    private static final int DEFAULT_SIZE = 150;
    /**
     * Crosshair size in dp is BASE_PADDING + scale * PADDING_SCALE / 100, so scale 0 gives 26 dp,
     * the default 50 gives 36 dp and 100 gives 46 dp.
     */
    private static final int BASE_PADDING = 26;
    private static final int PADDING_SCALE = 20;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowMode {
    }

    /**
     * Touch point inside this view at ACTION_DOWN; subtracting it from the raw screen position
     * keeps the same spot of the view under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    @Nullable private final WindowManager windowManager;
    private float lastRawX;
    private float lastRawY;
    private float downRawX;
    private float downRawY;
    private int displayMode = MODE_VISIBLE;
    private int screenWidth;
    private int screenHeight;
    private View contentView;
    private View backgroundView;
    private FrontSightView frontSightView;
    private FrontSightConfig frontSightConfig;

    public FloatFrontSightShowView(Context context, FrontSightConfig config, int showMode) {
        super(context);
        this.windowManager = DisplayUtil.getWindowManager(context);
        this.frontSightConfig = config;
        this.displayMode = showMode;
        initView();
    }

    /**
     * Consumes every event; ACTION_UP needs no work because each ACTION_MOVE has already moved the
     * window.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(final View view, final MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // In MODE_HIDDEN moves are ignored and the window stays put.
                    if (displayMode != MODE_HIDDEN) {
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        updateViewPosition();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        }
    };

    /**
     * Refreshes the screen size before recording the offsets; the log line runs first, so it
     * prints the size cached earlier.
     */
    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s][%s] - action down state=%s, screenWidth=%s, screenHeight=%s", GUIDE_LOG_TAG, BALL_LOG_TAG, displayMode, screenWidth, screenHeight);
        updateScreenWidthHeight();
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        lastRawX = downRawX = event.getRawX();
        lastRawY = downRawY = event.getRawY();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the touch listener is set on the float view itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_front_sight_show_view, this);
        contentView.setOnTouchListener(touchListener);
        backgroundView = contentView.findViewById(R.id.front_sight_show_view_bg);
        frontSightView = contentView.findViewById(R.id.front_sight_show_view);
        backgroundView.setVisibility(displayMode == MODE_VISIBLE ? View.VISIBLE : View.GONE);
        frontSightView.setConfig(frontSightConfig);
        frontSightView.invalidate();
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
     * Example: a down at (40, 30) inside the view and a move to raw (500, 800) put the window's
     * top-left corner at (460, 770).
     */
    private void updateViewPosition() {
        updateWindowXYPosition(
                (int) (lastRawX - touchOffsetX),
                (int) (lastRawY - touchOffsetY)
        );
    }

    /**
     * Does nothing when no WindowManager was found, or before createLayoutParams has stored
     * windowParams.
     */
    private synchronized void updateWindowXYPosition(int updateX, int updateY) {
        if (windowManager == null || this.windowParams == null) {
            return;
        }
        this.windowParams.x = updateX;
        this.windowParams.y = updateY;
        try {
            // updateViewLayout throws IllegalArgumentException when this view is not attached to
            // the window manager; that case is dropped so a late move does nothing.
            windowManager.updateViewLayout(this, this.windowParams);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public WindowManager.LayoutParams createLayoutParams(Context context, FloatViewParams viewParams) {
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.packageName = context.getPackageName();
        // FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE pass touches and key input to the windows
        // below; the layout flags let the window reach over the status bar and screen edges.
        windowParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older releases use
        // TYPE_SYSTEM_ALERT.
        if (DalvolinEnvUtils.isOreoOrLater()) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowParams.alpha = 0.7f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // With START | TOP gravity, x and y are offsets from the top-left corner, which is the
        // same frame as the raw coordinates in updateViewPosition.
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.width = viewParams.width;
        windowParams.height = viewParams.height;
        windowParams.x = viewParams.x;
        windowParams.y = viewParams.y;
        this.windowParams = windowParams;
        return windowParams;
    }

    public void updateConfig(FrontSightConfig newConfig, int showMode) {
        this.displayMode = showMode;
        this.frontSightConfig = newConfig;
        backgroundView.setVisibility(displayMode == MODE_VISIBLE ? View.VISIBLE : View.GONE);
        ViewGroup.LayoutParams params = frontSightView.getLayoutParams();
        // Only the crosshair view is resized; the window keeps the size set in
        // initFloatViewParams.
        int size = DisplayUtil.dpToPx(getContext(), BASE_PADDING + newConfig.getScale() * PADDING_SCALE / 100f);
        params.height = params.width = size;
        frontSightView.setLayoutParams(params);
        frontSightView.setConfig(newConfig);
        frontSightView.invalidate();
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams viewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        viewParams.width = DisplayUtil.dpToPx(context, DEFAULT_SIZE);
        viewParams.height = DisplayUtil.dpToPx(context, DEFAULT_SIZE);
        if (floatPosition != null) {
            viewParams.x = floatPosition.getX();
            viewParams.y = floatPosition.getY();
        } else {
            // With no saved position the window is centered: a 1080 px wide screen and a 450 px
            // window give x = 540 - 225 = 315.
            viewParams.x = screenWidth / 2 - viewParams.width / 2;
            viewParams.y = screenHeight / 2 - viewParams.height / 2;
        }
        viewParams.setScreenWidth(screenWidth);
        viewParams.setScreenHeight(screenHeight);
        this.floatViewParams = viewParams;
        return viewParams;
    }
}
