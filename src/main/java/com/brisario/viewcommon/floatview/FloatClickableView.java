package com.brisario.viewcommon.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * A square float view that follows the finger and reports a tap as a click. Subclasses give its
 * width, how far right it may go and its default height step, and inflate their content.
 */
public abstract class FloatClickableView extends AbstractFloatView {
    /**
     * Pixels of travel before a press counts as a drag instead of a tap.
     */
    private static final int MOVE_THRESHOLD = 5;

    private float touchOffsetX;
    private float touchOffsetY;
    private float downRawX;
    private float downRawY;
    private boolean moved;

    protected final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(event.getRawX() - downRawX) > MOVE_THRESHOLD
                            || Math.abs(event.getRawY() - downRawY) > MOVE_THRESHOLD) {
                        moved = true;
                    }
                    if (moved) {
                        updateWindowPosition((int) (event.getRawX() - touchOffsetX), (int) (event.getRawY() - touchOffsetY));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        performClick();
                    }
                    break;
            }
            return true;
        }
    };

    public FloatClickableView(Context context) {
        super(context);
        initContentView(context);
    }

    /**
     * Width and height of the view in dp.
     */
    protected abstract int getViewWidth();

    protected abstract int getMaxXOffset(FloatViewParams floatViewParams, int screenHeight);

    protected abstract int getYOffsetStep(FloatViewParams floatViewParams, int screenWidth);

    protected abstract void initContentView(Context context);

    /**
     * A saved position is kept, with x no further right than the max x offset; without one the view
     * sits at the left edge one y step down.
     */
    @Override
    public FloatViewParams initFloatViewParams(Context context, FloatViewParams.FloatPosition position) {
        FloatViewParams params = new FloatViewParams();
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);
        params.width = DisplayUtil.dpToPx(context, getViewWidth());
        params.height = params.width;
        if (position != null) {
            params.x = Math.max(0, Math.min(position.getX(), getMaxXOffset(params, screenHeight)));
            params.y = position.getY();
        } else {
            params.x = 0;
            params.y = getYOffsetStep(params, screenWidth);
        }
        params.setScreenWidth(screenWidth);
        params.setScreenHeight(screenHeight);
        floatViewParams = params;
        return params;
    }

    private void updateWindowPosition(int x, int y) {
        WindowManager windowManager = DisplayUtil.getWindowManager(getContext());
        if (windowManager == null || windowParams == null) {
            return;
        }
        windowParams.x = x;
        windowParams.y = y;
        floatViewParams.x = x;
        floatViewParams.y = y;
        try {
            windowManager.updateViewLayout(this, windowParams);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
