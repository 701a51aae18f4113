/*
 * Draws a stroked check mark centred in the view. onSizeChanged builds a three-point path from the
 * measured size and wraps it in a PathMeasure. drawTick copies the full length of that path and
 * strokes it with tickPaint, which each constructor creates and init configures. init also calls
 * setupAnimator, an empty hook here, so a subclass override of it runs during this constructor.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.valnetia.gamemaster.R;

/**
 * 打钩绑定view类，后期扩展动画之类的可以继续在子类扩展
 */
public class TickView extends View {

    /**
     * Created in every constructor before init, because setTickPaint writes to it.
     */
    protected Paint tickPaint;

    protected PathMeasure pathMeasure;

    /**
     * Stroke width in pixels. It sets the paint width, shrinks the radius and pushes the path's
     * end points outward.
     */
    private int strokeWidth = 5;

    public TickView(Context context) {
        super(context);
        tickPaint = new Paint();

        init(context);
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint = new Paint();
        init(context);
    }

    public TickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickPaint = new Paint();
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Integer division by 4 happens before the subtraction. A 200x120 view gives 120/4 = 30,
        // radius 25 and centre (100, 60), so the points are (82.5, 60), (100, 72.5) and (130, 35).
        float radius = (Math.min(getMeasuredWidth(),
                getMeasuredHeight()) / 4) - strokeWidth;
        float centerX = getMeasuredWidth() / 2f;
        float centerY = getMeasuredHeight() / 2f;
        Path mPath = new Path();
        mPath.moveTo(centerX - radius * 0.5f - strokeWidth, centerY);
        mPath.lineTo(centerX, centerY + radius * 0.3f + strokeWidth);
        mPath.lineTo(centerX + radius + strokeWidth, centerY - radius);
        // forceClosed is false, so the measured length covers only the two open strokes and not a
        // closing edge back to the start.
        pathMeasure = new PathMeasure(mPath, false);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void init(Context context) {
        setTickPaint(context);
        setupAnimator();
    }

    private void setTickPaint(Context context) {
        tickPaint.setColor(ContextCompat.getColor(context, R.color.color_game_6));
        tickPaint.setAntiAlias(true);
        tickPaint.setStrokeWidth(strokeWidth);
        tickPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTick(canvas);
    }

    /**
     * 绘制完整的打钩
     */
    protected void drawTick(Canvas canvas) {
        Path dst = new Path();
        //设置path里面的内容
        pathMeasure.getSegment(0, pathMeasure.getLength(), dst, true);
        // Appends a zero-length relative line so the extracted segment still renders on
        // hardware-accelerated canvases of older platform releases.
        dst.rLineTo(0, 0);
        canvas.drawPath(dst, tickPaint);
    }

    protected void setupAnimator() {
    }

}
