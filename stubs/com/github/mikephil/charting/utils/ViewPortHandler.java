// Stand-in for the MPAndroidChart library: the chart's content area and how far it is scrolled sideways.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float transX;
    private float minTransX;

    public void restrainViewPort(float left, float top, float right, float bottom, float minTransX) {
        contentRect.set(left, top, right, bottom);
        this.minTransX = Math.min(0f, minTransX);
        transX = Math.max(this.minTransX, Math.min(0f, transX));
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float getTransX() {
        return transX;
    }

    /** Scrolls so the pixel pts[0] comes to the middle (as far as the data reaches) and redraws. */
    public void centerViewPort(float[] pts, View view) {
        transX = Math.max(minTransX, Math.min(0f, transX + contentRect.centerX() - pts[0]));
        view.invalidate();
    }
}
