/*
 * Draws the text twice when a stroke width is set. The first pass draws an outline in the stroke
 * colour; the second is the normal filled text drawn on top. The view's own Paint is switched to
 * stroke mode for the first pass and back afterwards.
 */
package com.pelnefen.game.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** Text drawn with an outline of the given width and colour under it (the ladder rank number). */
public class StrokeTextView extends TextView {

    private int strokeWidth;
    private int strokeColor;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 0, the default, only the normal single pass runs.
        if (strokeWidth > 0) {
            // The current colour is saved here because setTextColor below replaces it for the
            // outline pass.
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            // The Paint is shared with the second super.onDraw, so it must go back to FILL and the
            // original colour before that pass.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
        }
        super.onDraw(canvas);
    }
}
