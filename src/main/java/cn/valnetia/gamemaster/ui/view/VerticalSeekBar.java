/*
 * Draws and drives a standard seek bar turned on its side. Measurement and size changes swap width
 * and height, drawing rotates the canvas, and touch maps the vertical position to progress with
 * the top as the maximum.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 垂直的SeekBar
 */
public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and shifting by the view height bring the horizontal drawing
        // into the view's bounds, running bottom to top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int progress = getProgress();
            switch (keyCode) {
                // DPAD_UP lowers and DPAD_DOWN raises progress by one; at 0 or at the maximum, the
                // key falls through to the superclass.
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (progress > 0) {
                        setProgress(progress - 1);
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (progress < getMax()) {
                        setProgress(progress + 1);
                        return true;
                    }
                    break;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The superclass measures with the specs swapped, then the result is swapped back so the
        // view is tall where the bar is long.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(final int w, int h, final int oldw, final int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(final int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size-change path with the current size after every progress change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            // Example: with max 100 and height 200, a touch at y 50 gives 100 - 25 = 75; y 0 gives
            // the maximum, and y equal to the height gives 0.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;
        default:
            break;
        }
        return true;
    }
}
