// Stand-in for the MPAndroidChart library: draws the series of a line chart as lines (curved for the bezier modes), filled below when asked.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

public class LineChartRenderer {

    private final LineChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] buffer = new float[0];

    public LineChartRenderer(LineChart chart) {
        this.chart = chart;
    }

    /** Sizes the point buffer for the largest series of the chart's data. */
    public void initBuffers() {
        int max = 0;
        for (ILineDataSet set : chart.getData().getDataSets()) {
            max = Math.max(max, set.getEntries().size());
        }
        buffer = new float[max * 2];
    }

    public void drawData(Canvas canvas, Transformer transformer, RectF content) {
        for (ILineDataSet set : chart.getData().getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) continue;
            if (buffer.length < entries.size() * 2) buffer = new float[entries.size() * 2];
            for (int i = 0; i < entries.size(); i++) {
                buffer[i * 2] = entries.get(i).getX();
                buffer[i * 2 + 1] = entries.get(i).getY();
            }
            transformer.pointValuesToPixel(buffer);
            Path line = new Path();
            line.moveTo(buffer[0], buffer[1]);
            boolean curved = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER || set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER;
            for (int i = 1; i < entries.size(); i++) {
                float px = buffer[i * 2 - 2], py = buffer[i * 2 - 1], x = buffer[i * 2], y = buffer[i * 2 + 1];
                // Both bezier modes take the horizontal-bezier shape here, with control points at
                // the middle x. MPAndroidChart's CUBIC_BEZIER instead derives them from the
                // neighbouring points and the cubic intensity.
                if (curved) {
                    float mid = (px + x) / 2f;
                    line.cubicTo(mid, py, mid, y, x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    line.lineTo(x, py);
                    line.lineTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(buffer[entries.size() * 2 - 2], content.bottom);
                fill.lineTo(buffer[0], content.bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                    drawable.draw(canvas);
                } else {
                    canvas.drawColor((set.getFillAlpha() << 24) | (set.getColor() & 0xFFFFFF));
                }
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth());
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
        }
    }
}
