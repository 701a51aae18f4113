/*
 * A draggable overlay target that the user moves around the screen with a finger. The touch
 * listener on the inflated layout records where the press landed inside the view on down. It moves
 * the system window to follow the raw screen position on each move. On release it clamps that
 * position into the screen bounds held in floatViewParams. targetType picks the small (0) or large
 * width and which text image shows. The two init overrides build floatViewParams and windowParams;
 * until they are set, releases and moves do nothing.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.uiutils.ScreenUtils;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import dalvolin.logging.SdkLog;

/**
 * 可拖动的游戏消息目标浮窗
 */
@SuppressLint("ViewConstructor")
public class GameMessageTargetWidget extends AbstractFloatView {
    private static final String TAG = "GameMessageTarget";
    private static final int TARGET_WIDTH_DP = 102;
    private static final int TARGET_LARGE_WIDTH_DP = 180;
    private static final int TARGET_TOP_DP = 51;
    private static final int TARGET_SIDE_DP = 90;
    /**
     * Pixel sizes are computed once, when the class loads, from the application context returned
     * by AppMain, so that context must already exist the first time this class is touched.
     */
    public static final int TARGET_WIDTH_SMALL =
            DisplayUtil.dpToPx(AppMain.getContext(), TARGET_WIDTH_DP);
    public static final int TARGET_WIDTH_LARGE =
            DisplayUtil.dpToPx(AppMain.getContext(), TARGET_LARGE_WIDTH_DP);
    public static final int TARGET_HEIGHT = DisplayUtil.dpToPx(AppMain.getContext(), 68);
    public static final int OFFSET_TOP = DisplayUtil.dpToPx(AppMain.getContext(), TARGET_TOP_DP);
    public static final int OFFSET_LEFT = DisplayUtil.dpToPx(AppMain.getContext(), TARGET_SIDE_DP);
    public static final int PADDING = DisplayUtil.dpToPx(AppMain.getContext(), 20);

    /**
     * When no window manager is obtained, drags never move the window, because
     * updateWindowXYPosition checks this first.
     */
    @Nullable
    private final WindowManager windowManager;
    /**
     * 0 selects the small width and the first text image; any other value selects the large width
     * and the second text image.
     */
    private final int targetType;
    private final int targetWidth;
    private final int statusBarHeight;

    private float touchXInView;  // 浮球内部按下点x
    private float touchYInView;  // 浮球内部按下点y
    /**
     * Window top-left during a drag is this raw point minus the in-view press offset stored above.
     */
    private float rawTouchX;   // 浮球按下点X(相对于屏幕)
    private float rawTouchY;   // 浮球按下点Y(相对于屏幕)
    private int screenWidth;
    private int screenHeight;
    private View rootView;
    /**
     * Returning false leaves each event unconsumed, so the view's own touch handling still sees it
     * after this listener runs.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawTouchX = event.getRawX();
                    rawTouchY = event.getRawY();
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Cancel, a second pointer lifting, and the final release all end the drag the
                // same way.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public GameMessageTargetWidget(Context context, int targetType) {
        super(context);
        this.windowManager = DisplayUtil.getWindowManager(context);
        this.targetType = targetType;
        this.targetWidth = targetType == 0 ?
                TARGET_WIDTH_SMALL : TARGET_WIDTH_LARGE;
        this.statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        initView();
    }


    /**
     * Both images are set from code, and the second depends on targetType.
     */
    private void updateTargetIcon() {
        ImageView icon = rootView.findViewById(R.id.iv_game_message_target);
        icon.setImageResource(R.drawable.game_message_target_icon);
        icon = rootView.findViewById(R.id.iv_game_message_target_text);
        icon.setImageResource(targetType == 0 ?
                R.drawable.game_message_target_text_1 : R.drawable.game_message_target_text_2);
    }

    // 根据当前位置，更新float view params
    private void handleActionUp() {
        // Params exist only after initFloatViewParams has run; before that, a release is ignored.
        if ((null == floatViewParams)) {
            return;
        }

        //   防止拖出框外
        int x = (int) (rawTouchX - touchXInView);
        // Keeps the window's left edge within the screen, e.g. with screenWidth 1080 and width
        // 204, x of -30 becomes 0 and x of 950 becomes min(950, 876) = 876.
        x = x >= 0 ? Math.min(x, floatViewParams.screenWidth - floatViewParams.width) : 0;
        int y = (int) (rawTouchY - touchYInView);
        // Same clamp vertically, using the screen height stored at the last press.
        y = y >= 0 ? Math.min(y, floatViewParams.screenHeight - floatViewParams.height) : 0;
        floatViewParams.x = x;
        floatViewParams.y = y;

        SdkLog.logDebug("[%s] - update target view params:%s", TAG, floatViewParams);
    }

    // 第一次按下的时候，获取界面相关关键位置
    private void handleActionDown(MotionEvent event) {
        // Screen size is re-read on every press, so a rotation between drags updates the bounds
        // that handleActionUp clamps against.
        updateScreenWidthHeight();
        touchXInView = event.getX();
        touchYInView = event.getY();
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY();
        SdkLog.logDebug("[%s] - action down screenWidth=%s, screenHeight=%s, " +
                "xInView=%s, yInView=%s, xInScreen=%s, yInScreen=%s",
                TAG, screenWidth, screenHeight, touchXInView, touchYInView, rawTouchX, rawTouchY);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // inflate with this as parent attaches the layout and returns this widget itself, so the
        // listener below is set on the widget.
        rootView = LayoutInflater.from(getContext()).inflate(
                R.layout.game_message_target_widget, this);
        rootView.setOnTouchListener(touchListener);
        updateTargetIcon();
    }

    private void updateScreenWidthHeight() {
        this.screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        this.screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (this.floatViewParams != null) {
            this.floatViewParams.screenWidth = screenWidth;
            this.floatViewParams.screenHeight = screenHeight;
        }
    }

    private void updateViewPosition() {
        // The press offset keeps the finger on the same spot of the view, e.g. pressed 30px inside
        // and finger at raw x 500 gives window x 470.
        float desX = rawTouchX - touchXInView;
        float desY = rawTouchY - touchYInView;
        updateWindowXYPosition((int) desX, (int) desY);
    }

    /**
     * Any exception from updateViewLayout, such as the view no longer being attached, is
     * swallowed, and that move is dropped.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        if (this.windowManager != null && null != windowParams) {
            windowParams.x = x;
            windowParams.y = y;
            try {
                windowManager.updateViewLayout(this, windowParams);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context mContext, FloatViewParams.FloatPosition floatPosition) {
        FloatViewParams floatViewParams = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);

        floatViewParams.type = this.targetType;

        // 自身宽高
        floatViewParams.width = this.targetWidth;
        floatViewParams.height = TARGET_HEIGHT;

        // A saved position wins over the defaults, so a remembered placement is reused as is.
        if (null != floatPosition) {
            // 有记录用记录
            floatViewParams.x = floatPosition.getX();
            floatViewParams.y = floatPosition.getY();
        } else if (targetType == 0) {
            // The small target sits left of centre, e.g. on a 1920-wide screen with a 204px width:
            // 960 - 204 - 102 = 654.
            floatViewParams.x = (screenWidth / 2) - targetWidth - (TARGET_WIDTH_SMALL / 2);
            floatViewParams.y = screenHeight / 2 - floatViewParams.height;
        } else {
            // The large target starts with its left edge at the horizontal centre; both types put
            // their bottom edge at the vertical centre.
            floatViewParams.x = screenWidth / 2;
            floatViewParams.y = screenHeight / 2 - floatViewParams.height;
        }

        floatViewParams.setScreenWidth(screenWidth);
        floatViewParams.setScreenHeight(screenHeight);
        // Stored so that the press and release handlers can read and update it.
        this.floatViewParams = floatViewParams;

        SdkLog.logDebug("[%s] - init game message target view params:%s", TAG, floatViewParams);
        return floatViewParams;
    }

    @Override
    public WindowManager.LayoutParams initSystemWindowParams(
            Context context,
            FloatViewParams floatViewParams) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.packageName = context.getPackageName();
        // Not focusable, so key input stays with the app beneath. Not touch modal, so touches
        // outside the window pass through. No layout limits, so the window may extend past the
        // screen edge.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O onward; older releases use
        // TYPE_SYSTEM_ALERT.
        if (DalvolinEnvUtils.isAndroidOOrLater()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen's top-left corner, matching
        // the values the drag code writes.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        layoutParams.width = floatViewParams.width;
        layoutParams.height = floatViewParams.height;

        layoutParams.x = floatViewParams.x;
        layoutParams.y = floatViewParams.y;

        // Kept so that updateWindowXYPosition can change x and y in place during a drag.
        this.windowParams = layoutParams;
        return layoutParams;
    }
}
