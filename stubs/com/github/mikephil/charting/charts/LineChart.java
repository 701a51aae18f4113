// Stand-in for the MPAndroidChart library: a plain View that draws line series with their axes, grid, limit lines and legend. It takes no
// touch gestures (dragging, scaling, zooming); the app turns them all off.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.AxisRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws axes, left-axis limit lines, series and legend on a plain View. Unlike MPAndroidChart's
 * LineChart, which extends BarLineChartBase, it has no touch handling and draws no highlights,
 * circles or value labels.
 */
public class LineChart extends View {

    protected LineData mData;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Legend mLegend = new Legend();
    protected LineChartRenderer mRenderer = new LineChartRenderer(this);
    protected final AxisRenderer mXAxisRenderer = new AxisRenderer(mXAxis, false);
    protected final AxisRenderer mAxisRendererLeft = new AxisRenderer(mAxisLeft, true);
    protected final AxisRenderer mAxisRendererRight = new AxisRenderer(mAxisRight, true);
    protected final LegendRenderer mLegendRenderer = new LegendRenderer();
    private final Transformer leftTransformer = new Transformer(mViewPortHandler, mXAxis, mAxisLeft);
    private final Transformer rightTransformer = new Transformer(mViewPortHandler, mXAxis, mAxisRight);
    /**
     * The text starts empty here, so onDraw skips the description until setText is called;
     * MPAndroidChart's Description starts as "Description Label" and is drawn by default.
     */
    private Description description = new Description();
    private String noDataText = "No chart data available.";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setTextSize(10f * context.getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        mData = data;
        if (mData == null) return;
        mRenderer.initBuffers();
        calcMinMax();
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, mAxisLeft.isInverted());
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum, mAxisRight.isInverted());
        mXAxisRenderer.computeAxis(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum, false);
        mLegendRenderer.computeLegend(mData);
        calculateOffsets();
    }

    public LineData getData() {
        return mData;
    }

    protected void calcMinMax() {
        float[] range = mData.calcMinMax();
        if (range == null) return;
        mXAxis.calculate(range[0], range[1]);
        mAxisLeft.calculate(range[2], range[3]);
        mAxisRight.calculate(range[2], range[3]);
    }

    /** The content area: the view less room for the shown labels and legend. */
    protected void calculateOffsets() {
        float text = paint.getTextSize();
        float left = labelRoom(mAxisLeft, mAxisRendererLeft);
        float right = getWidth() - labelRoom(mAxisRight, mAxisRendererRight);
        float bottom = getHeight() - text / 2f
                - (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? text + 4f : 0f)
                - (mLegend.isEnabled() ? text * 1.5f : 0f);
        float span = mXAxis.mAxisRange == 0f ? 0f : (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) / mXAxis.mAxisRange;
        float width = right - left;
        mViewPortHandler.restrainViewPort(left, text / 2f, right, bottom, width - span * width);
    }

    private float labelRoom(YAxis axis, AxisRenderer renderer) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        float widest = 0f;
        for (float value : renderer.getEntries()) {
            widest = Math.max(widest, paint.measureText(axis.getValueFormatter().getAxisLabel(value, axis)));
        }
        return widest + 12f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? leftTransformer : rightTransformer;
    }

    /** Runs the job once the view is laid out. */
    public void addViewportJob(Runnable job) {
        // Always posts the job. MPAndroidChart posts it only once the viewport has the chart's
        // size, and otherwise holds it until onSizeChanged runs it.
        post(job);
    }

    /** Scrolls so xValue is in the middle (as far as the data reaches). */
    public void moveViewToX(float xValue) {
        addViewportJob(() -> {
            float[] pts = {xValue, 0f};
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
            mViewPortHandler.centerViewPort(pts, this);
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        mAxisRendererLeft.render(canvas, content, paint, true);
        mAxisRendererRight.render(canvas, content, paint, false);
        mXAxisRenderer.render(canvas, content, paint, false);
        drawLimitLines(canvas, content);
        canvas.save();
        canvas.clipRect(content);
        mRenderer.drawData(canvas, leftTransformer, content);
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        if (mLegend.isEnabled()) {
            mLegendRenderer.render(canvas, content.left, getHeight() - paint.getTextSize() / 2f, paint);
        }
        if (description.isEnabled() && !description.getText().isEmpty()) {
            paint.setColor(description.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right, content.bottom - 4f, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    private void drawLimitLines(Canvas canvas, RectF content) {
        // Only the left axis's limit lines are drawn; MPAndroidChart also draws those added to the
        // x axis and the right axis.
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            float[] pts = {mXAxis.mAxisMinimum, line.getLimit()};
            leftTransformer.pointValuesToPixel(pts);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getLineWidth());
            paint.setColor(line.getLineColor());
            paint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(content.left, pts[1], content.right, pts[1], paint);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            boolean below = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
            boolean leftSide = line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_TOP
                    || line.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            paint.setTextAlign(leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float y = below ? pts[1] + paint.getTextSize() + line.getLineWidth() : pts[1] - line.getLineWidth() - 2f;
            canvas.drawText(line.getLabel(), leftSide ? content.left + 4f : content.right - 4f, y, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Neither a grid background nor borders are drawn here. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    /** This chart takes no gestures: dragging, scaling and zooming stay off whatever is set. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }
}
