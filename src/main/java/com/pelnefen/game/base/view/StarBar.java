/*
 * Draws five five-pointed stars side by side, each first in grey and then filled in gold up to its
 * share of a mark from 0 to 10. A star's fill is clipped horizontally, so fractional marks give
 * partly filled stars. The single Path is rebuilt for each star before it is drawn.
 */
package com.pelnefen.game.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** Five stars showing a game's mark out of 10 (each star two points; a half star is drawn half). */
public class StarBar extends View {

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float mark;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMark(float mark) {
        // The mark is clamped to 0..10; for example, 12 becomes 10 and -1 becomes 0.
        this.mark = Math.max(0, Math.min(10, mark));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each star asks for 16 dp; at density 2 that is 32 px, so the wanted size is 160 × 32 px.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stars are squares as large as fit both the height and one fifth of the width.
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            buildStar(i * size, size);
            paint.setColor(0xffdddddd);
            canvas.drawPath(star, paint);
            // This is the fraction of star i that is filled. With mark 7, mark/2 is 3.5: stars 0–2
            // get 1, star 3 gets 0.5 and star 4 gets -0.5, clamped to 0.
            float filled = Math.max(0, Math.min(1, mark / 2 - i));
            if (filled > 0) {
                canvas.save();
                // The clip limits the gold pass to the left part of the star's square; restore
                // then removes the clip before the next star is drawn.
                canvas.clipRect(i * size, 0, i * size + size * filled, size);
                paint.setColor(0xffffb400);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float size) {
        star.reset();
        float cx = left + size / 2;
        float cy = size / 2;
        // Ten points alternate between the outer radius (size/2) and the inner radius (size/5),
        // 36° apart. The first point, at -90°, is the top tip.
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float radius = p % 2 == 0 ? size / 2 : size / 5;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (p == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
