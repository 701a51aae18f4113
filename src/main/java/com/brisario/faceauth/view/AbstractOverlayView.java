/*
 * Draws a full-view gradient with a hole cut out by a shape that a subclass supplies. onDraw
 * resets the shared maskPath, asks buildMaskPath to fill it for the current size, fills the view
 * rectangle combined with that path, then strokes the mask outline. Subclasses also report the
 * shape's bounds through getMaskBounds.
 */
package com.brisario.faceauth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.brisario.faceauth.R;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/** 人脸验证的遮罩视图 */
public abstract class AbstractOverlayView extends View {

    /**
     * 得到遮罩层
     *
     * @param dest Path，用于保存结果
     * @param width 视图宽度
     * @param height 视图高度
     */
    protected abstract void buildMaskPath(@NonNull Path dest, int width, int height);

    public abstract Rect getMaskBounds();

    private Paint strokePaint, fillPaint;

    private Path maskPath = new Path();

    public AbstractOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public AbstractOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AbstractOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // The outline colour comes from R.color.transparent and its width is 1 dp.
        strokePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.transparent, getContext().getTheme()));
        strokePaint.setStrokeWidth(DisplayUtil.dpToPx(getContext(), 1F));
    }

    /**
     * The gradient paint is created on first draw and cached, so its diagonal spans the view size
     * at that moment.
     */
    private Paint getBackgroundPaint() {
        if (fillPaint != null) {
            return fillPaint;
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.clearShadowLayer();
        fillPaint.setStyle(Paint.Style.FILL);
        LinearGradient linearGradient = new LinearGradient(0, 0, getWidth(), getHeight(),
                getResources().getColor(R.color.color_1B414D),
                getResources().getColor(R.color.color_1E374A),
                Shader.TileMode.CLAMP);
        fillPaint.setShader(linearGradient);
        return fillPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        maskPath.reset();
        // 得到遮罩层
        buildMaskPath(maskPath, getWidth(), getHeight());
        Path path = new Path();
        // The rectangle is added clockwise. Under the default winding fill rule, a mask subpath
        // wound the other way, such as the counterclockwise circle in the interactive overlay,
        // cancels it and stays unfilled.
        path.addRect(new RectF(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight())), Path.Direction.CW);
        path.addPath(maskPath);
        canvas.drawPath(path, getBackgroundPaint());
        // 裁剪
        if (DalvolinEnvUtils.isAndroidOOrLater()) {
            canvas.clipOutPath(maskPath);
        } else {
            canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
        }
        canvas.restore();
        // 绘制框线
        canvas.drawPath(maskPath, strokePaint);
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The colour argument is not applied; the call only schedules a redraw with the gradient.
        invalidate();
    }
}
