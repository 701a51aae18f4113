/*
 * Draws text with an outline by painting it twice in onDraw: first with a stroke copy of the text
 * paint in the outline color and width, then with the fill paint in the current text color, so the
 * fill covers the inner half of the stroke. Outline color and width come from XML and default to
 * white and 1 dp. The super onDraw is not called, so the text is placed as a single line at x 0
 * with its baseline at the text size rather than by the normal layout.
 */
package com.brisario.viewcommon.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brisario.viewcommon.R;
import com.brisario.viewcommon.utils.DisplayUtil;

public class OutlinedTextView extends AppCompatTextView {
    private int outlineColor;
    private float outlineWidth;
    /**
     * Set to the view's own paint in onDraw, so the style and color changes made there stay on
     * that paint.
     */
    private TextPaint fillPaint;
    private TextPaint strokePaint;

    public OutlinedTextView(Context context) {
        super(context);
    }

    public OutlinedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 从XML中获取属性值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.OutlinedTextView);
        outlineColor = typedArray.getColor(R.styleable.OutlinedTextView_outlineColor, Color.WHITE);
        outlineWidth = typedArray.getDimension(R.styleable.OutlinedTextView_outlineWidth, DisplayUtil.dpToPx(getContext(), 1.0f));
        typedArray.recycle();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        // 获取TextView的Paint
        fillPaint = getPaint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getCurrentTextColor());

        // A copy, so the stroke style, width and color do not change the fill paint.
        strokePaint = new TextPaint(fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(outlineWidth);
        strokePaint.setColor(outlineColor);

        // 绘制描边
        String text = getText().toString();
        // The stroke is drawn first so the later fill sits on top of it.
        canvas.drawText(text, 0, getTextSize(), strokePaint);
        // 绘制文字
        canvas.drawText(text, 0, getTextSize(), fillPaint);

    }

}
