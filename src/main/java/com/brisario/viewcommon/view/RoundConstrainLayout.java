/*
 * A ConstraintLayout that clips itself and its children to a rounded rectangle of cornerRadius,
 * which is 8dp by default. draw paints a white rounded rectangle into one offscreen layer. It then
 * draws the view into a second layer whose SRC_IN paint keeps only the pixels over that shape, and
 * the two restores composite the result. onLayout keeps bounds equal to the view's size, and
 * setCorner changes the radius, with zero turning clipping off.
 */
package com.brisario.viewcommon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.brisario.viewcommon.banner.DensityUtils;

public class RoundConstrainLayout extends ConstraintLayout {

    /**
     * Area of both layers and of the rounded shape, refreshed in onLayout.
     */
    private final RectF bounds = new RectF();

    private final Paint maskPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private float cornerRadius;

    public RoundConstrainLayout(Context context) {
        this(context, null);
    }

    public RoundConstrainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        maskPaint.setAntiAlias(true);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is, inside
        // the rounded shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setStyle(Paint.Style.FILL);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        cornerRadius = DensityUtils.dpToPx(context, 8f);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void draw(Canvas canvas) {
        if (cornerRadius > 0) {
            canvas.saveLayer(bounds, backgroundPaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);

            // This layer is composited onto the first through maskPaint when it is restored, which
            // is how the mask gets applied.
            canvas.saveLayer(bounds, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            // The inner restore applies the mask first; the outer restore then puts the clipped
            // result onto the target canvas.
            canvas.restore();
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
    }

    public void setCorner(float corner) {
        if (corner > 0f) {
            // COMPLEX_UNIT_PX returns the value unchanged, so corner is taken as pixels and the
            // DisplayMetrics plays no part.
            cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, corner, new DisplayMetrics());
        } else {
            // A zero or negative corner disables rounding, and draw then takes the plain path.
            cornerRadius = 0f;
        }
        invalidate();
    }
}
