/*
 * Draws the image as a circle or a rounded rectangle with an optional stroke border. Attributes
 * set the border width, color, corner radius and shape. onMeasure squares the view and fixes
 * circleRadius in circle mode, while onSizeChanged builds rect for rounded rectangles. Each onDraw
 * rebuilds a BitmapShader from the current drawable in updateShader, fills the shape with it, then
 * strokes the border on top. setImageDrawable forces FIT_XY, so the shader normally stretches the
 * bitmap to the view's size.
 */
package com.brisario.viewcommon.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brisario.viewcommon.R;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.DalvolinEnvUtils;

/**
 * 实现边框圆角
 */
public class ClipBorderImageView extends AppCompatImageView {
    //默认边框宽度
    private static final float DEFAULT_BORDER_WIDTH = 2f;
    //默认四角的弧度
    private static final int DEFAULT_CORNER_RADIUS = 10;

    /**
     * These match the values of the type attribute; circle is the default.
     */
    private static final int SHAPE_CIRCLE = -1;
    private static final int SHAPE_ROUND_RECT = 0;

    //边框的宽度
    private int borderWidth;
    //边框颜色
    private int borderColor;
    //四角的弧度
    private int cornerRadius;

    private Paint fillPaint;
    private Paint borderPaint;

    //圆形的半径
    private int circleRadius;
    //绘制的矩形区域
    private RectF rect;
    /**
     * Local matrix for the shader, mapping bitmap pixels onto view coordinates.
     */
    private Matrix matrix;

    private int shapeType;
    /**
     * Side of the square view in circle mode; circleRadius is half of it.
     */
    private int diameter;

    public ClipBorderImageView(Context context) {
        this(context, null);
    }

    public ClipBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        matrix = new Matrix();
        Resources resources = getResources();
        if (attrs != null) {
            TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.ClipBorderImageView);
            // Border width is read as a plain float in dp and then converted, while border_radius
            // is already a px dimension with a 10dp fallback.
            borderWidth = DisplayUtil.dpToPx(context, typeArray.getFloat(R.styleable.ClipBorderImageView_border_width, DEFAULT_BORDER_WIDTH));
            borderColor = typeArray.getColor(R.styleable.ClipBorderImageView_border_color, resources.getColor(R.color.transparent));
            cornerRadius = typeArray.getDimensionPixelSize(R.styleable.ClipBorderImageView_border_radius, DisplayUtil.dpToPx(context, DEFAULT_CORNER_RADIUS));
            shapeType = typeArray.getInt(R.styleable.ClipBorderImageView_type, SHAPE_CIRCLE);
            typeArray.recycle();
        } else {
            borderWidth = DisplayUtil.dpToPx(context, DEFAULT_BORDER_WIDTH);
            cornerRadius = DisplayUtil.dpToPx(context, DEFAULT_CORNER_RADIUS);
            borderColor = resources.getColor(R.color.transparent);
            shapeType = SHAPE_CIRCLE;
        }
    }

    private void initPaints() {
        fillPaint = new Paint();
        borderPaint = new Paint();
    }

    // 根据当前图片生成 shader 并设置给填充画笔；取不到图片时保留原来的 shader
    private void updateShader() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // Adaptive icons are not BitmapDrawables, so they are rendered into an ARGB_8888
            // bitmap at their intrinsic size.
            if (DalvolinEnvUtils.isAtLeastO() && drawable instanceof AdaptiveIconDrawable) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                // Any other drawable that is not a BitmapDrawable fails this cast; the exception
                // is swallowed and fillPaint keeps its previous shader.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        } catch (Exception ignored) {
        }
        if (bitmap == null) {
            return;
        }
        BitmapShader result = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();

        if (imageWidth > 0 && imageHeight > 0) {
            drawable.setBounds(0, 0, imageWidth, imageHeight);
            if (ScaleType.CENTER == getScaleType()) {
                // CENTER keeps the bitmap unscaled and centred, e.g. a 100x100 view and a 60x40
                // image give a translation of (20, 30).
                matrix.setTranslate(Math.round((viewWidth - imageWidth) * 0.5f), Math.round((viewHeight - imageHeight) * 0.5f));
            } else {
                // Other scale types stretch each axis independently, e.g. a 200x100 view and a
                // 100x100 image give a scale of (2, 1).
                matrix.setScale(1.0f * viewWidth / imageWidth, 1.0f * viewHeight / imageHeight);
            }
        } else {
            // When the bitmap has no size, the shader gets no local matrix.
            drawable.setBounds(0, 0, viewWidth, viewHeight);
            matrix = null;
        }
        if (ScaleType.FIT_XY == getScaleType() && matrix != null) {
            matrix.setScale(1.0f * viewWidth / imageWidth, 1.0f * viewHeight / imageHeight);
        }
        result.setLocalMatrix(matrix);
        fillPaint.setShader(result);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Paint settings are reapplied on every draw, so values changed by the setters reach the
        // paints here.
        fillPaint.setAntiAlias(true);

        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // The shader is rebuilt every frame, so changes to the image or the size take effect
        // without extra calls.
        updateShader();

        if (shapeType == SHAPE_CIRCLE) {
            //画圆形区域
            canvas.drawCircle(circleRadius, circleRadius, circleRadius, fillPaint);
            if (borderWidth > 0) {
                // A stroke straddles its path, so pulling the radius in by half the width keeps it
                // inside, e.g. radius 50 and width 4 stroke at 48, covering 46 to 50.
                canvas.drawCircle(circleRadius, circleRadius, (circleRadius - borderWidth / 2), borderPaint);
            }

        } else {
            final Path path = new Path();
            // rect is built only in onSizeChanged, so the view must already have a size here.
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.drawPath(path, fillPaint);
            if (borderWidth > 0) {
                canvas.drawPath(path, borderPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (shapeType == SHAPE_CIRCLE) {
            // Circle mode trims the view to its smaller side, e.g. a measured 120x80 becomes 80x80
            // with circleRadius 40.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            circleRadius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeType == SHAPE_ROUND_RECT) {
            final int halfBorderWidth = borderWidth / 2;
            // Insetting by half the border keeps the stroke inside the view, e.g. 100x60 with
            // width 4 gives (2, 2, 98, 58).
            rect = new RectF(halfBorderWidth, halfBorderWidth, getWidth() - halfBorderWidth, getHeight() - halfBorderWidth);
        }
    }

    //设置边框颜色
    public void setBorderColor(int borderColor) {
        if (this.borderColor == borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    //设置边框宽度
    public void setBorderWidth(int borderWidth) {
        // The argument is in dp and is compared after conversion, so an unchanged px value skips
        // the redraw; borderPaint picks up the new width in onDraw.
        final int newWidth = DisplayUtil.dpToPx(getContext(), borderWidth);
        if (this.borderWidth != newWidth) {
            this.borderWidth = newWidth;
            invalidate();
        }
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Setting FIT_XY before the drawable makes updateShader stretch the new bitmap to the
        // view, unless the scale type is changed afterwards.
        setScaleType(ScaleType.FIT_XY);
        super.setImageDrawable(drawable);
    }

}
