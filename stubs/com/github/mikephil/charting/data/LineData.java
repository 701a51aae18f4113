// Stand-in for the MPAndroidChart library: the series of a line chart and their value range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }

    /** {xMin, xMax, yMin, yMax} over every entry; null without entries. */
    public float[] calcMinMax() {
        float[] range = null;
        for (ILineDataSet set : dataSets) {
            for (Entry entry : set.getEntries()) {
                if (range == null) {
                    range = new float[]{entry.getX(), entry.getX(), entry.getY(), entry.getY()};
                }
                range[0] = Math.min(range[0], entry.getX());
                range[1] = Math.max(range[1], entry.getX());
                range[2] = Math.min(range[2], entry.getY());
                range[3] = Math.max(range[3], entry.getY());
            }
        }
        return range;
    }
}
