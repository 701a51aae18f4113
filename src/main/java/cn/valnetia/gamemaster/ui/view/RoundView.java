/*
 * Draws a full background ring with a clockwise progress arc over it, fitted to the largest
 * centred square in the view. Colors and stroke widths come from the RoundView styleable
 * attributes. setPercentage stores a clamped value and redraws, onSizeChanged recomputes the
 * square and the sweep gradient, and onDraw paints the ring first and then the arc.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * A ring with a progress arc over it, from the top clockwise, in a gradient from the start to the
 * end color.
 */
public class RoundView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int startColor;
    private final int endColor;
    /**
     * Stays 0 until setPercentage is called, so no arc is drawn before then.
     */
    private float percentage;

    public RoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        ringPaint.setColor(a.getColor(R.styleable.RoundView_ring_color, Color.LTGRAY));
        // getDimension returns pixels, so the fallback of 8 is 8 px.
        ringPaint.setStrokeWidth(a.getDimension(R.styleable.RoundView_ring_width, 8));
        startColor = a.getColor(R.styleable.RoundView_progress_ring_start_color, Color.CYAN);
        endColor = a.getColor(R.styleable.RoundView_progress_ring_end_color, Color.BLUE);
        progressPaint.setStrokeWidth(a.getDimension(R.styleable.RoundView_progress_ring_width, 8));
        // Recycled only after every attribute has been read.
        a.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param percentage 0 to 100; values outside are clamped
     */
    public void setPercentage(float percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Strokes are centred on the oval's edge, so the oval is inset by half the wider stroke to
        // keep both strokes inside the view; widths 8 and 12 give an inset of 6.
        float inset = Math.max(ringPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2;
        float size = Math.min(w, h);
        // Example: w=200, h=100 and an inset of 4 give size 100 and bounds (54, 4, 146, 96), a
        // circle in the middle of the view.
        bounds.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
        // The square is centred, so the view's centre is also the ring's centre. The gradient runs
        // from the start to the end color once around the circle.
        progressPaint.setShader(new SweepGradient(w / 2f, h / 2f, startColor, endColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, ringPaint);
        canvas.save();
        // The gradient starts at 3 o'clock; turned so the arc and its gradient start at the top.
        canvas.rotate(-90, bounds.centerX(), bounds.centerY());
        // The sweep grows with the percentage: 25 gives 90 degrees, a quarter turn clockwise from
        // the top after the rotation.
        canvas.drawArc(bounds, 0, 360 * percentage / 100, false, progressPaint);
        canvas.restore();
    }
}
