/*
 * Fills the text with a two-color linear gradient running from the view's top-left to its
 * bottom-right corner. Both colors come from XML, defaulting to white, and the shader is rebuilt
 * on every size change so the gradient always spans the current bounds.
 */
package com.brisario.viewcommon.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brisario.viewcommon.R;

public class GradientTextView2 extends AppCompatTextView {

    /**
     * Only the attribute constructor sets the colors; after the one-argument constructor both stay
     * 0, which is fully transparent.
     */
    private int startColor;
    private int endColor;

    public GradientTextView2(Context context) {
        super(context);
    }

    public GradientTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 从XML中获取属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView2);
        startColor = typedArray.getColor(R.styleable.GradientTextView2_startColor, Color.WHITE);
        endColor = typedArray.getColor(R.styleable.GradientTextView2_endColor, Color.WHITE);
        typedArray.recycle();
    }

    private void updateGradient() {
        // 按TextView的宽度和高度创建渐变效果
        int[] colors = {startColor, endColor};
        // Positions 0 and 1 pin the two colors to the exact ends of the gradient line.
        float[] positions = {0f, 1f};
        // Using getWidth and getHeight as the end point makes the gradient diagonal; a zero size
        // yields a degenerate gradient line.
        LinearGradient gradient = new LinearGradient(0, 0, getWidth(), getHeight(), colors, positions, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
        // Needed so the view redraws with the new shader.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }
}
