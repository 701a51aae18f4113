package cn.valnetia.gamemaster.gametools.plugin.frontSight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * Draws one of four sight styles from a FrontSightConfig, sized by its scale (0–100).
 */
@SuppressLint("ViewConstructor")
public class FrontSightView extends View {

    private static final int MODE_LINES = 0;
    private static final int MODE_GAP = 1;
    private static final int MODE_CIRCLE = 2;
    private static final int MODE_DOT_CIRCLE = 3;
    private static final float STROKE_BASE = 2;
    private static final float STROKE_SCALE = 1.54f;
    private static final float GAP_BASE = 10;
    private static final float GAP_SCALE = 8;
    private static final float BASE_RADIUS = 4;
    private static final float RING_BASE_WIDTH = 4f;
    private static final float RING_SCALE = 3f;

    private FrontSightConfig config;
    private Context context;
    private Paint strokePaint;
    private Paint fillPaint;
    private float strokeWidth;

    public FrontSightView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void drawCircleSight(Canvas canvas, int width, int height) {
        int centerX = width / 2;
        int centerY = height / 2;
        // The ring is inset by the full stroke width so the stroke, which is centered on the
        // radius, stays inside the view. Only the width is used, so the view is assumed to be
        // square.
        canvas.drawCircle(centerX, centerY, centerX - strokeWidth, strokePaint);
        // The center dot radius is (4 dp + scale% of 3 dp) / 2. For example, scale 50 gives 2.75
        // dp.
        canvas.drawCircle(centerX, centerY, DisplayUtil.dpToPx(context, (BASE_RADIUS + (config.getScale() / 100f) * RING_SCALE) / 2), fillPaint);
    }

    private void drawCrossLines(Canvas canvas, int width, int height) {
        canvas.drawLine(0, height / 2f, width, height / 2f, strokePaint);
        canvas.drawLine(width / 2f, 0, width / 2f, height, strokePaint);
    }

    private void drawDotCircleSight(Canvas canvas, int width, int height) {
        int centerX = width / 2;
        int centerY = height / 2;
        drawGapLines(canvas, width, height);
        canvas.drawCircle(centerX, centerY, DisplayUtil.dpToPx(context, (BASE_RADIUS + (config.getScale() / 100f) * RING_SCALE) / 2), fillPaint);
    }

    private void drawGapLines(Canvas canvas, int width, int height) {
        int centerX = width / 2;
        int centerY = height / 2;
        // The gap at the center is 10 dp plus up to 8 dp by scale, so scale 50 gives 14 dp. Each
        // arm stops half the gap away from the center.
        float distance = DisplayUtil.dpToPx(context, config.getScale() * GAP_SCALE / 100f + GAP_BASE);
        canvas.drawLine(0, centerY, centerX - distance / 2, centerY, strokePaint);
        canvas.drawLine(centerX + distance / 2, centerY, width, centerY, strokePaint);
        canvas.drawLine(centerX, 0, centerX, centerY - distance / 2, strokePaint);
        canvas.drawLine(centerX, centerY + distance / 2, centerX, height, strokePaint);
    }

    /**
     * Rebuilds both paints, so every config change must pass through here before invalidate.
     */
    public void setConfig(FrontSightConfig config) {
        this.config = config;
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.front_sight_color_list);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(typedArray.getColor(config.getColorIndex(), 0x000000));
        // setAlpha after setColor replaces the color's own alpha, so the fallback color's zero
        // alpha never shows.
        strokePaint.setAlpha(config.getAlpha());
        // The stroke is 2 dp plus up to 1.54 dp by scale. For example, scale 50 gives 2.77 dp.
        strokeWidth = DisplayUtil.dpToPx(context, config.getScale() * STROKE_SCALE / 100f + STROKE_BASE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(typedArray.getColor(config.getColorIndex(), 0x000000));
        fillPaint.setAlpha(config.getAlpha());
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // Styles outside 0–3 draw nothing.
        switch (config.getStyle()) {
            case MODE_LINES:
                drawCrossLines(canvas, width, height);
                break;
            case MODE_CIRCLE:
                drawCircleSight(canvas, width, height);
                break;
            case MODE_DOT_CIRCLE:
                drawDotCircleSight(canvas, width, height);
                break;
            case MODE_GAP:
                drawGapLines(canvas, width, height);
                break;
        }
    }
}
