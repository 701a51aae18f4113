// Stand-in for the MPAndroidChart library: works out the label values of an axis and draws its grid lines and labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;

public class AxisRenderer {

    private final AxisBase axis;
    private final boolean vertical;
    private float[] entries = new float[0];

    public AxisRenderer(AxisBase axis, boolean vertical) {
        this.axis = axis;
        this.vertical = vertical;
    }

    /** Label values from min to max: exactly labelCount evenly spaced when forced, otherwise round steps. */
    public void computeAxis(float min, float max, boolean inverted) {
        int count = Math.max(2, axis.getLabelCount());
        float range = Math.abs(max - min);
        if (range == 0f) {
            entries = new float[]{min};
            return;
        }
        float step;
        float first;
        if (axis.isForceLabelsEnabled()) {
            step = range / (count - 1);
            first = min;
        } else {
            // Unlike MPAndroidChart, which divides the range by the label count and keeps one
            // significant digit (raising only 6–9 to 10), this picks 1, 2, 5 or 10 times a power
            // of ten.
            double raw = range / (count - 1);
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double normalized = raw / magnitude;
            step = (float) ((normalized > 5 ? 10 : normalized > 2 ? 5 : normalized > 1 ? 2 : 1) * magnitude);
            first = (float) (Math.ceil(min / step) * step);
        }
        int n = 0;
        for (float value = first; value <= max + step / 1000f; value += step) n++;
        entries = new float[n];
        for (int i = 0; i < n; i++) entries[i] = first + i * step;
    }

    public float[] getEntries() {
        return entries;
    }

    /** Grid lines across the content and labels outside it (left of it when labelsLeft). */
    public void render(Canvas canvas, RectF content, Paint paint, boolean labelsLeft) {
        if (!axis.isEnabled()) return;
        float min = axis.mAxisMinimum;
        float range = axis.mAxisRange == 0f ? 1f : axis.mAxisRange;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(axis.getGridColor());
        paint.setPathEffect(axis.getGridDashPathEffect());
        for (float value : entries) {
            float pos = vertical ? content.bottom - (value - min) / range * content.height()
                    : content.left + (value - min) / range * content.width();
            if (axis.isDrawGridLinesEnabled()) {
                if (vertical) canvas.drawLine(content.left, pos, content.right, pos, paint);
                else canvas.drawLine(pos, content.top, pos, content.bottom, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(axis.getTextColor());
                text.setTextSize(paint.getTextSize());
                String label = axis.getValueFormatter().getAxisLabel(value, axis);
                if (vertical) {
                    text.setTextAlign(labelsLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(label, labelsLeft ? content.left - 8f : content.right + 8f, pos + text.getTextSize() / 3f, text);
                } else {
                    text.setTextAlign(Paint.Align.CENTER);
                    // Labels go below the content here; MPAndroidChart's XAxis defaults to labels
                    // on top.
                    canvas.drawText(label, pos, content.bottom + text.getTextSize() + 4f, text);
                }
            }
        }
        paint.setPathEffect(null);
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(axis.getGridColor());
            if (vertical) {
                float x = labelsLeft ? content.left : content.right;
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            } else {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            }
        }
    }
}
