/*
 * Shows one loot tap point as a draggable circular float view. The ring is a translucent oval with
 * an opaque outline. Touch moves the window through the WindowManager, keeping the finger at the
 * same spot inside the ring, and initFloatViewParams places the ring so it is centred on the
 * stored tap position.
 */
package cn.valnetia.gamemaster.gametools.plugin.oneclickloot.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;

import com.brisario.viewcommon.floatview.AbstractFloatView;
import com.brisario.viewcommon.floatview.FloatViewParams;
import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * One tap point of the loot template, shown as a ring the user can drag onto the game's button.
 */
@SuppressLint("ViewConstructor")
public class LootSingleClickOverlay extends AbstractFloatView {
    /**
     * Side of the ring in pixels, converted once from 48 dp when the class loads.
     */
    public static final int VIEW_WIDTH = DisplayUtil.dpToPx(AppMain.getContext(), 48);

    /**
     * These are ARGB values: the outline uses the colour fully opaque, and the fill uses the same
     * colour at alpha 0x33, about 20%.
     */
    private static final int RING_COLOR = 0xFFFFC138;
    private static final int FILL_COLOR = 0x33FFC138;

    @Nullable
    private final WindowManager windowManager;
    /**
     * This is where the finger touched inside the ring on ACTION_DOWN, subtracted on every move so
     * the ring does not jump under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    public LootSingleClickOverlay(Context context) {
        super(context);
        windowManager = DisplayUtil.getWindowManager(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(FILL_COLOR);
        ring.setStroke(DisplayUtil.dpToPx(context, 2), RING_COLOR);
        setBackground(ring);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (windowManager != null && windowParams != null) {
                    // For example, a finger that went down 20,20 inside the ring and is now at raw
                    // 500,300 puts the window at 480,280.
                    windowParams.x = (int) (event.getRawX() - touchOffsetX);
                    windowParams.y = (int) (event.getRawY() - touchOffsetY);
                    try {
                        // WindowManager throws IllegalArgumentException if the view is no longer
                        // attached; such a move is simply dropped.
                        windowManager.updateViewLayout(this, windowParams);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                break;
        }
        // Every event is consumed so the view keeps receiving the rest of the move sequence.
        return true;
    }

    /**
     * The ring is centred on the tap position.
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        params.width = VIEW_WIDTH;
        params.height = VIEW_WIDTH;
        if (position != null) {
            // For example, with a 144 px ring and a tap at 1000,500, the window goes to 928,428.
            // With no position, x and y keep their defaults.
            params.x = position.getX() - VIEW_WIDTH / 2;
            params.y = position.getY() - VIEW_WIDTH / 2;
        }
        params.setScreenWidth(DisplayUtil.getScreenWidth(context, true));
        params.setScreenHeight(DisplayUtil.getScreenHeight(context, true));
        floatViewParams = params;
        return params;
    }
}
