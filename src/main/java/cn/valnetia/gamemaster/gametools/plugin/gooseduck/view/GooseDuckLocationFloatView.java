/*
 * Shows one draggable location marker in a floating window. Side 0 selects the first image and a
 * default slot left of centre; any other side selects the second image and a slot right of centre.
 * A touch listener on the inflated content drives dragging: ACTION_DOWN refreshes the screen size
 * and records where the finger sits inside the view and on screen. Each ACTION_MOVE moves the
 * window so that offset stays under the finger. The end of the gesture writes the final, clamped
 * position into floatViewParams. Moves reach the WindowManager only once the inherited
 * windowParams is set.
 */
package cn.valnetia.gamemaster.gametools.plugin.gooseduck.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

import dalvolin.logging.SdkLog;

@SuppressLint("ViewConstructor")
public class GooseDuckLocationFloatView extends AbstractFloatView {
    private static final String TAG = "AcmeGooseDuckLocation";
    /**
     * Width and height of the marker in pixels, fixed when the class loads.
     */
    public static final int ICON_SIZE = DisplayUtil.dpToPx(AppMain.getContext(), 128f);
    private final int side;
    private View contentView;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // getActionMasked strips the pointer index, so ACTION_POINTER_UP from a second finger
            // also ends the drag.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handleActionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the raw screen position changes during a move; the in-view offset stays
                    // as captured on ACTION_DOWN.
                    touchRawX = event.getRawX();
                    touchRawY = event.getRawY();
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    handleActionUp();
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    private float touchXInView, touchYInView;
    private float touchRawX, touchRawY;
    private int screenWidth, screenHeight;
    @Nullable
    private final WindowManager windowManager;

    public GooseDuckLocationFloatView(Context context, int side) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        this.side = side;
        this.initView();
    }

    private void updateLocationImage() {
        ImageView imageView = contentView.findViewById(R.id.goose_location_img);
        // Side 0 maps to the first image; every other side value maps to the second.
        imageView.setImageResource(side == 0 ?
                R.drawable.goose_duck_location_img_one : R.drawable.goose_duck_location_img_two);
    }

    private void syncFloatViewParams() {
        if (floatViewParams != null) {
            // The window origin is the finger's screen position minus its offset inside the view,
            // clamped into [0, screen - size]. With a 1080 screen and a 384-pixel icon, maxX =
            // 696, so rawX -20 becomes 0 and rawX 800 becomes 696. The screen size used here is
            // the one updateScreenWidthHeight stored on ACTION_DOWN.
            int rawX = (int) (touchRawX - touchXInView);
            int maxX = floatViewParams.screenWidth - floatViewParams.width;
            int rawY = (int) (touchRawY - touchYInView);
            int maxY = floatViewParams.screenHeight - floatViewParams.height;
            floatViewParams.x = rawX < 0 ? 0 : Math.min(rawX, maxX);
            floatViewParams.y = rawY < 0 ? 0 : Math.min(rawY, maxY);
        }
        SdkLog.logDebug("[%s] - update goose location view params:%s", TAG, floatViewParams);
    }

    private void handleActionDown(MotionEvent motionEvent) {
        // Refreshes the screen size first so the clamp at the end of the gesture uses the current
        // dimensions.
        updateScreenWidthHeight();
        touchXInView = motionEvent.getX();
        touchYInView = motionEvent.getY();
        touchRawX = motionEvent.getRawX();
        touchRawY = motionEvent.getRawY();
        SdkLog.logDebug("[%s] - action down screenWidth=%s, screenHeight=%s, xInView=%s, yInView=%s, xInScreen=%s, yInScreen=%s",
                TAG, screenWidth, screenHeight, touchXInView, touchYInView, touchRawX, touchRawY);
    }

    private void handleActionUp() {
        syncFloatViewParams();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_goose_location_float_view, this);
        contentView.setOnTouchListener(touchListener);
        updateLocationImage();
    }

    private void updateScreenWidthHeight() {
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        if (floatViewParams != null) {
            floatViewParams.screenWidth = screenWidth;
            floatViewParams.screenHeight = screenHeight;
        }
    }

    private void updateViewPosition() {
        // Moves the live window without clamping; only floatViewParams is clamped, when the
        // gesture ends.
        updateWindowXYPosition(
                (int) (touchRawX - touchXInView),
                (int) (touchRawY - touchYInView)
        );
    }

    /**
     * Does nothing until both the WindowManager and the inherited windowParams exist. An exception
     * from updateViewLayout is dropped.
     */
    private synchronized void updateWindowXYPosition(int x, int y) {
        final WindowManager wm = windowManager;
        final WindowManager.LayoutParams params = windowParams;
        if (wm == null || params == null) {
            return;
        }
        params.x = x;
        params.y = y;
        try {
            wm.updateViewLayout(this, params);
        } catch (Exception ignored) {
        }
    }

    @Override
    public FloatViewParams initFloatViewParams(Context context,
                                               FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        screenWidth = DisplayUtil.getScreenWidth(AppMain.getContext(), true);
        screenHeight = DisplayUtil.getScreenHeight(AppMain.getContext(), true);
        // type carries the side value given to the constructor.
        params.type = side;
        params.width = ICON_SIZE;
        params.height = ICON_SIZE;
        if (position != null) {
            params.x = position.getX();
            params.y = position.getY();
        } else {
            if (side == 0) {
                // Places the two markers on either side of the centre with a gap of half an icon
                // between them. With screenWidth 1080 and ICON_SIZE 384, side 0 gets x = 540 - 384
                // - 96 = 60 and the other side gets x = 540 + 96 = 636.
                params.x = screenWidth / 2 - ICON_SIZE - ICON_SIZE / 4;
            } else {
                params.x = screenWidth / 2 + ICON_SIZE / 4;
            }
            // The marker is centred vertically: y = screenHeight / 2 - ICON_SIZE / 2.
            params.y = screenHeight / 2 - ICON_SIZE / 2;
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        SdkLog.logDebug("[%s] - init goose duck location view params:%s", TAG, floatViewParams);
        return params;
    }

}
