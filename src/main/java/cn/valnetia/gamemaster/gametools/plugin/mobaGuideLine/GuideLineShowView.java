/*
 * Draws aiming guide lines onto a View canvas for a list of guide line beans, in one of four
 * modes. onDraw walks the list and, by mode, calls drawArcs (adding drawCenterLines in
 * MODE_ARC_CENTER), drawVerticalLines, or drawVerticalLines plus drawHorizontalLine. Each bean
 * holds ratios that the draw methods multiply by two screen sizes fixed in the constructor, not by
 * the view's measured size. Four stroke paints built once in initPaints are shared by all draw
 * calls.
 */
package cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.mobaGuideLine.data.GuideLineBean;

import com.brisario.viewcommon.utils.DisplayUtil;

import java.util.List;

/**
 * 绘制瞄准线的组件
 */
@SuppressLint("ViewConstructor")
public class GuideLineShowView extends View {

    /**
     * 绘制弧形线
     */
    public static final int MODE_ARC = 0;

    /**
     * 绘制竖线
     */
    public static final int MODE_VERTICAL = 1;

    /**
     * 绘制竖线和横线
     */
    public static final int MODE_VERTICAL_HORIZONTAL = 2;

    /**
     * 绘制弧形线及中线
     */
    public static final int MODE_ARC_CENTER = 3;

    private Paint arcPaint;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint yellowPaint;
    private final Context context;
    /**
     * Fixed at construction, so later changes to the display size never reach the draw methods.
     */
    private final int screenWidth;
    private final int screenHeight;


    @GuideLineMode
    private int mode;

    private List<GuideLineBean> guideLines;


    public GuideLineShowView(@NonNull Context context, @NonNull List<GuideLineBean> guideLines, @GuideLineMode int mode) {
        this(context, null, guideLines, mode);
    }

    public GuideLineShowView(@NonNull Context context, @Nullable AttributeSet attrs, @NonNull List<GuideLineBean> guideLines,
                             @GuideLineMode int mode) {
        super(context, attrs);
        // Must be assigned before initPaints, which reads colors through context.getResources().
        this.context = context;
        initPaints();
        this.guideLines = guideLines;
        this.mode = mode;
        // screenWidth gets the value of getScreenHeight and screenHeight gets that of
        // getScreenWidth; the draw methods scale X by their height argument and Y by their width
        // argument.
        screenWidth = DisplayUtil.getScreenHeight(context, true);
        screenHeight = DisplayUtil.getScreenWidth(context, true);
    }


    /**
     * Draws two half-ellipses that share left and right ends but have separate vertical radii.
     * Example: ratios 0.25 and 0.75 with height 2000 give X 500 to 1500 and centre X 1000; a
     * centre ratio of 0.5 with width 1000 gives centre Y 500.
     */
    private void drawArcs(Canvas canvas, @NonNull GuideLineBean guideLineBean, int width, int height, boolean showCenterLine) {
        float longAxisLeftScreenPx = guideLineBean.getLongAxisLeftRatio() * height;
        float longAxisRightScreenPx = guideLineBean.getLongAxisRightRatio() * height;
        float centerYPointScreenPx = guideLineBean.getCenterYPointRatio() * width;
        float centerXPointScreenPx = longAxisLeftScreenPx + (longAxisRightScreenPx - longAxisLeftScreenPx) / 2;
        //上半个弧
        float highMinorAxisScreenPx = guideLineBean.getHighMinorAxisScreenRatio() * width;
        Path highPath = new Path();
        // Starting at the arc's own start point keeps arcTo from adding a connecting line.
        highPath.moveTo(longAxisLeftScreenPx, centerYPointScreenPx);
        // Android angles run clockwise with Y pointing down, so start 180 with sweep 180 goes from
        // the left end, over the top, to the right end.
        highPath.arcTo(new RectF(longAxisLeftScreenPx, centerYPointScreenPx - highMinorAxisScreenPx, longAxisRightScreenPx,
                centerYPointScreenPx + highMinorAxisScreenPx), 180, 180);
        canvas.drawPath(highPath, arcPaint);

        //下半个弧
        float lowMinorAxisScreenPx = guideLineBean.getLowMinorAxisScreenRatio() * width;
        Path lowPath = new Path();
        // Begins at the right end because this sweep starts at 0 and passes 90, the bottom, on its
        // way to the left end.
        lowPath.moveTo(longAxisRightScreenPx, centerYPointScreenPx);
        lowPath.arcTo(new RectF(longAxisLeftScreenPx, centerYPointScreenPx - lowMinorAxisScreenPx, longAxisRightScreenPx,
                centerYPointScreenPx + lowMinorAxisScreenPx), 0, 180);
        canvas.drawPath(lowPath, arcPaint);

        if (showCenterLine) {
            drawCenterLines(canvas, centerXPointScreenPx, centerYPointScreenPx, highMinorAxisScreenPx, lowMinorAxisScreenPx);
        }
    }

    /**
     * Spans X from 0 to the height argument at the same centre Y that drawArcs uses.
     */
    private void drawHorizontalLine(Canvas canvas, @NonNull GuideLineBean guideLineBean, int width, int height) {
        float centerYPointScreenPx = guideLineBean.getCenterYPointRatio() * width;

        Path centerLinePath = new Path();
        centerLinePath.moveTo(0, centerYPointScreenPx);
        centerLinePath.lineTo(height, centerYPointScreenPx);
        canvas.drawPath(centerLinePath, yellowPaint);
    }

    /**
     * Red runs from the top of the upper arc down to the centre, and green from the centre to the
     * bottom of the lower arc. With an upper radius of 200 and centre Y 500, the red segment
     * covers Y 300 to 500.
     */
    private void drawCenterLines(Canvas canvas, float centerXPointScreenPx, float centerYPointScreenPx, float highMinorAxisScreenPx, float lowMinorAxisScreenPx) {
        Path highCenterLinePath = new Path();
        highCenterLinePath.moveTo(centerXPointScreenPx, centerYPointScreenPx - highMinorAxisScreenPx);
        highCenterLinePath.lineTo(centerXPointScreenPx, centerYPointScreenPx);
        canvas.drawPath(highCenterLinePath, redPaint);

        Path lowCenterLinePath = new Path();
        lowCenterLinePath.moveTo(centerXPointScreenPx, centerYPointScreenPx);
        lowCenterLinePath.lineTo(centerXPointScreenPx, centerYPointScreenPx + lowMinorAxisScreenPx);
        canvas.drawPath(lowCenterLinePath, greenPaint);
    }

    /**
     * Draws a red line at the left long-axis end and a green one at the right, each spanning Y 0
     * to the width argument.
     */
    private void drawVerticalLines(Canvas canvas, @NonNull GuideLineBean guideLineBean, int width, int height) {
        float longAxisLeftScreenPx = guideLineBean.getLongAxisLeftRatio() * height;
        float longAxisRightScreenPx = guideLineBean.getLongAxisRightRatio() * height;
        Path lowCenterLinePath = new Path();
        lowCenterLinePath.moveTo(longAxisLeftScreenPx, 0);
        lowCenterLinePath.lineTo(longAxisLeftScreenPx, width);
        canvas.drawPath(lowCenterLinePath, redPaint);

        Path highCenterLinePath = new Path();
        highCenterLinePath.moveTo(longAxisRightScreenPx, 0);
        highCenterLinePath.lineTo(longAxisRightScreenPx, width);
        canvas.drawPath(highCenterLinePath, greenPaint);
    }


    /**
     * Stroke width 4 is in raw pixels, and only arcPaint is anti-aliased.
     */
    private void initPaints() {
        arcPaint = new Paint();
        greenPaint = new Paint();
        redPaint = new Paint();
        yellowPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        float strokeWidth = 4f;
        arcPaint.setStrokeWidth(strokeWidth);

        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setStrokeWidth(strokeWidth);

        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(strokeWidth);

        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setStrokeWidth(strokeWidth);

        Resources resources = context.getResources();
        arcPaint.setColor(resources.getColor(R.color.color_21ECFF));
        greenPaint.setColor(resources.getColor(R.color.color_1AD36D));
        yellowPaint.setColor(resources.getColor(R.color.color_E5DE2E));
        redPaint.setColor(resources.getColor(R.color.color_F54848));
    }

    /**
     * Refills the existing list instead of replacing it and does not invalidate, so the new lines
     * appear on the next draw.
     */
    public void setData(@NonNull List<GuideLineBean> guideLines, @GuideLineMode int mode) {
        this.guideLines.clear();
        this.guideLines.addAll(guideLines);
        this.mode = mode;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null beans are skipped, and an unknown mode draws nothing for any bean.
        for (GuideLineBean guideLine : guideLines) {
            if (guideLine == null) {
                continue;
            }
            switch (mode) {
                case MODE_ARC:
                    drawArcs(canvas, guideLine, screenWidth, screenHeight, false);
                    break;
                case MODE_VERTICAL_HORIZONTAL:
                    drawVerticalLines(canvas, guideLine, screenWidth, screenHeight);
                    drawHorizontalLine(canvas, guideLine, screenWidth, screenHeight);
                    break;
                case MODE_VERTICAL:
                    drawVerticalLines(canvas, guideLine, screenWidth, screenHeight);
                    break;
                case MODE_ARC_CENTER:
                    drawArcs(canvas, guideLine, screenWidth, screenHeight, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Has no elements, retention or target, so it does not itself limit which ints reach mode.
     */
    public @interface GuideLineMode {

    }
}
