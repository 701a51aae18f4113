// Stand-in for the MPAndroidChart library: a line series as the chart reads it.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    String getLabel();

    LineDataSet.Mode getMode();

    int getColor();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    int getFillAlpha();
}
