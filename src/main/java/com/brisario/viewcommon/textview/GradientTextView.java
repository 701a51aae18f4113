/*
 * Animates a light band sweeping across the text by putting a LinearGradient shader on the text
 * paint and shifting it sideways on each draw. onSizeChanged builds the gradient and matrix once
 * the first positive width arrives; from then on, each onDraw advances the offset and schedules
 * the next draw 90 ms later, so the loop runs only after sizing.
 */
package com.brisario.viewcommon.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 渐变线条动画的TextView
 */

public class GradientTextView extends AppCompatTextView {

    private Matrix matrix;
    private int viewWidth;
    /**
     * Current horizontal shift of the gradient in pixels; it climbs in steps and wraps from just
     * past the width back to minus the width.
     */
    private int translateX;
    private LinearGradient gradient;

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (matrix != null) {
            // 若不为空，在原有位置基础上平移并重新设置到LinearGradient中
            translateX += viewWidth / 20;  //每次平移距离为View宽度一部分
            if (translateX > viewWidth) {
                translateX = -viewWidth;
            }
            matrix.setTranslate(translateX, 0); //矩阵x轴平移&矩阵y轴不变
            gradient.setLocalMatrix(matrix); //关联本地矩阵到渐变效果中
            postInvalidateDelayed(90); //延迟后重新绘制View
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 首次调用时对渐变效果初始化
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            if (viewWidth > 0) {
                //此处为线性渐变效果，两端金色、中间浅色
                gradient = new LinearGradient(0, 0, viewWidth / 6, viewWidth / 6, new int[]{-15216, -1812, -15216}, null, Shader.TileMode.CLAMP);
                getPaint().setShader(gradient);
                matrix = new Matrix(); //新建矩阵用于完成渐变效果
            }
        }
    }
}
