// Stand-in for the MPAndroidChart library: the legend's entries (a colour and label per series) and their drawing.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {

    private final List<ILineDataSet> entries = new ArrayList<>();

    public void computeLegend(LineData data) {
        entries.clear();
        entries.addAll(data.getDataSets());
    }

    /** One coloured square and label per series along the bottom edge. */
    public void render(Canvas canvas, float left, float baseline, Paint paint) {
        float x = left;
        for (ILineDataSet set : entries) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            float size = paint.getTextSize();
            canvas.drawRect(x, baseline - size, x + size, baseline, paint);
            x += size * 1.5f;
            String label = set.getLabel();
            paint.setColor(0xFF000000);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + size;
        }
    }
}
