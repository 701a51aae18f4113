/*
 * Shows the collapsed loot handle that floats at a screen edge and asks expandPanel to open the
 * full loot panels when tapped. Touches drive a two-state machine: moving more than touchSlop raw
 * pixels from the down point switches to dragging, while every move repositions the window and
 * saves its origin for the current orientation. On release, a tap that is still idle goes to
 * expandPanel. A drag instead resets to idle and starts an animator that slides the handle to the
 * nearer horizontal edge and swaps the icon to match. A new touch cancels that slide.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.gametools.plugin.oneclickloot.ClickLootLog;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import dalvolin.logging.SdkLog;

@SuppressLint("ViewConstructor")
public class FloatLootPanelSmallView extends AbstractFloatView {
    private static final String logTag = "AcmeLoot";
    private static final String logSource = "FloatLootPanelSmallView";
    /**
     * Collapsed window size in dp, converted to pixels in initFloatViewParams.
     */
    private static final int collapsedWidthDp = 25;
    private static final int collapsedHeightDp = 104;
    /**
     * Compared with raw pixel distances, not dp.
     */
    private static final int touchSlop = 5;
    private static final long sideAnimDuration = 400;
    /**
     * The animator runs 0 to 100 over 400 ms, and onSideAnimUpdate treats its value as a
     * percentage of the way to the edge.
     */
    private static final int sideAnimMaxValue = 100;

    /**
     * IDLE until movement passes touchSlop; standBySide returns the state to IDLE after a drag.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_DRAGGING = 2;

    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;

    private float touchOffsetX;
    private float touchOffsetY;
    private float rawX;
    private float rawY;
    /**
     * The down point, used only to measure movement against touchSlop.
     */
    private float downRawX;
    private float downRawY;
    private int state = STATE_IDLE;
    /**
     * Set by the constructor and by each slide frame; chooses the handle icon.
     */
    private int side = SIDE_RIGHT;
    private int screenWidth;
    private int screenHeight;
    @Nullable
    private final WindowManager windowManager;
    private View contentView;
    private ImageView openButton;

    @Nullable
    private ValueAnimator sideAnimator;

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    FloatLootPanelSmallView.this.handleActionDown(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    updateViewPosition();
                    // The handle follows the finger even inside the slop; only the state waits for
                    // the threshold, and once dragging it stays so until release.
                    if (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop) {
                        state = STATE_DRAGGING;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    FloatLootPanelSmallView.this.handleActionUp();
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    break;
                }
                default:
                    break;
            }
            // Returning true for every event keeps the whole gesture on this view.
            return true;
        }
    };

    private void handleActionDown(MotionEvent event) {
        SdkLog.logDebug("[%s][%s] - action down state=%s, screenWidth=%s, screenHeight=%s", "AcmeLoot", "FloatLootPanelSmallView", state, screenWidth, screenHeight);
        updateScreenWidthHeight();
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        // Cancelling stops a running slide so the finger takes over from where the handle now
        // stands.
        if (sideAnimator != null) {
            sideAnimator.cancel();
        }
        // Reset to the down point so later moves and slides start from this touch rather than from
        // values left by an earlier slide.
        rawX = downRawX;
        rawY = downRawY;
    }

    private void handleActionUp() {
        SdkLog.logDebug("[%s][%s] - action up state=%s, screenWidth:%s, screenHeight:%s", "AcmeLoot", "FloatLootPanelSmallView", state, screenWidth, screenHeight);
        // Order matters: expandPanel must see DRAGGING before standBySide resets it to IDLE, or
        // every drag would also open the panels.
        expandPanel();
        standBySide();
    }

    private void initSideAnim() {
        sideAnimator = ValueAnimator.ofInt(0, sideAnimMaxValue);
        sideAnimator.addUpdateListener(this::onSideAnimUpdate);
        // Accelerating, so the handle starts slowly and speeds up toward the edge.
        sideAnimator.setInterpolator(new AccelerateInterpolator());
        sideAnimator.setDuration(sideAnimDuration);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_click_panel_small_view, this);
        contentView.setOnTouchListener(touchListener);
        openButton = findViewById(R.id.panel_open_btn);
        // side is already set by the constructor, so the first icon matches it.
        updateOpenIcon();
        initSideAnim();
    }

    public FloatLootPanelSmallView(Context context, int side) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        // Assigned before initView because updateOpenIcon reads it there.
        this.side = side;
        initView();
    }


    /**
     * A release that ends a drag never expands. Outside a game (portrait) a toast is shown instead
     * of expanding, as the crosshair ball does.
     */
    private void expandPanel() {
        if (state == STATE_DRAGGING) {
            return;
        }

        // DisplayUtil.isLandscape answers true for a portrait screen (its own comment says so).
        if (DisplayUtil.isLandscape(getContext())) {
            ToastOverlay.showToastResId(R.string.loot_open_in_game_remind);
        } else {
            ClickLootLog.showLootPanels(AppMain.getContext(), true);
        }
    }

    private void onSideAnimUpdate(ValueAnimator animator) {
        int newValue = (int) animator.getAnimatedValue();
        // The side is picked each frame by which half holds rawX, and each frame rescales the rawX
        // the previous frame left: on the left, 200 at value 10 becomes 180; at value 100 left
        // gives 0 and right gives screenWidth.
        if (rawX < screenWidth / 2.0) {
            rawX = rawX / sideAnimMaxValue * (sideAnimMaxValue - newValue);
            side = SIDE_LEFT;
            openButton.setImageResource(R.drawable.icon_loot_packup_view_left);
        } else {
            rawX = rawX + (screenWidth - rawX) / sideAnimMaxValue * newValue;
            side = SIDE_RIGHT;
            openButton.setImageResource(R.drawable.icon_loot_packup_view_right);
        }
        updateViewPosition();
    }

    private void persistLocation(String key, int x, int y) {
        // Stored as "x:y", for example "0:936".
        String result = String.format("%d%s%d", x, ":", y);
        SettingsUtils.putString(AppMain.getContext(), key, result);
    }


    private void standBySide() {
        // Only a drag ends with a slide; a tap leaves the handle where it is.
        if (state == STATE_DRAGGING) {
            state = STATE_IDLE;
            startSideAnim();
        }
    }

    private void startSideAnim() {
        if (sideAnimator != null) {
            sideAnimator.start();
        }
    }


    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // The new size also goes into the float params once initFloatViewParams has set them.
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    private void updateViewPosition() {
        // The window origin is the raw position minus the touch offset; it is saved on every move
        // and every slide frame, keyed by orientation.
        updateWindowXYPosition((int) (rawX - touchOffsetX), (int) (rawY - touchOffsetY));
        if (DisplayUtil.isPortrait()) {
            persistLocation("loot_panel_small_view_loaction_portrait", (int) (rawX - touchOffsetX), (int) (rawY - touchOffsetY));
        } else {
            persistLocation("loot_panel_small_view_location_landscape", (int) (rawX - touchOffsetX), (int) (rawY - touchOffsetY));
        }
    }


    private synchronized void updateWindowXYPosition(int x, int y) {

        if (windowManager == null) {
            return;
        }

        // Moves the window by editing the view's existing layout params; nothing happens until the
        // window manager and params exist.
        WindowManager.LayoutParams wmParams = windowParams;
        if (wmParams == null) {
            return;
        }

        wmParams.x = x;
        wmParams.y = y;

        try {
            windowManager.updateViewLayout(this, wmParams);
        } catch (IllegalArgumentException ignored) {
            return;
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context activity, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        floatViewParams.width = DisplayUtil.dpToPx(activity, collapsedWidthDp);
        floatViewParams.height = DisplayUtil.dpToPx(activity, collapsedHeightDp);
        if (floatPosition != null) {
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else {
            // With no given position the handle sits at x 0, two fifths down the screen: 936 on a
            // 2340 px tall screen.
            floatViewParams.x = 0;
            floatViewParams.y = screenHeight * 2 / 5;
        }
        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);

        return this.floatViewParams = floatViewParams;
    }

    public void updateOpenIcon() {
        // Left and right icons follow the side the handle rests on.
        int res = side == SIDE_LEFT ? R.drawable.icon_loot_packup_view_left : R.drawable.icon_loot_packup_view_right;
        openButton.setImageResource(res);
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SourceOnlyMarker {
    }
}
