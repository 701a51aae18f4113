/*
 * Extends LineChart with a data refresh that pins the x-axis range at 10, and with a moveViewToX
 * that uses a pooled MyMoveViewJob.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;

public class MyLineChart extends LineChart {
    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void updateRenderers() {
        // Without data there is nothing to measure, so the refresh is skipped.
        if (mData == null) {
            return;
        }

        if (mRenderer != null) {
            mRenderer.initBuffers();
        }

        calcMinMax();

        // Set after calcMinMax, which computes the axis range from the data; setting it earlier
        // would be overwritten. The later axis and offset steps then see a span of 10 whatever the
        // data covers.
        mXAxis.mAxisRange = 10f;

        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, mAxisLeft.isInverted());
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum,
                mAxisRight.isInverted());

        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);

        if (mLegend != null) {
            mLegendRenderer.computeLegend(mData);
        }

        calculateOffsets();
    }

    @Override
    public void moveViewToX(float xValue) {
        // Centers on xValue with y fixed at 0, using the left-axis transformer; the job is queued
        // through addViewportJob.
        Runnable job = MyMoveViewJob.obtain(
                mViewPortHandler, xValue, 0f,
                getTransformer(YAxis.AxisDependency.LEFT), this);
        addViewportJob(job);
    }
}
