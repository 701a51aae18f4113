// Stand-in for the MPAndroidChart library: turns values into pixels of the content area for one y axis.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.components.AxisBase;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private final AxisBase xAxis;
    private final AxisBase yAxis;

    public Transformer(ViewPortHandler viewPortHandler, AxisBase xAxis, AxisBase yAxis) {
        this.viewPortHandler = viewPortHandler;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /** pts holds x, y pairs; each is replaced by its pixel. mAxisRange of the x axis is the span shown at once. */
    public void pointValuesToPixel(float[] pts) {
        android.graphics.RectF content = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + viewPortHandler.getTransX()
                    + (pts[i] - xAxis.mAxisMinimum) / xAxis.mAxisRange * content.width();
            pts[i + 1] = content.bottom - (pts[i + 1] - yAxis.mAxisMinimum) / yAxis.mAxisRange * content.height();
        }
    }
}
