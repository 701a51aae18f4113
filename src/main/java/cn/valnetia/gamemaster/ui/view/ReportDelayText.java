/*
 * Draws an integer value followed by a smaller "ms" unit. The pair is centered horizontally and
 * rests on the bottom padding, and the number is stretched vertically by heightScale. Sizes and
 * color come from ReportDelayText attributes, while the font metrics and reserved widths are fixed
 * in the constructor. animateValue and animateToValue change currentValue either at once or
 * through a ValueAnimator whose listener writes each frame's value and invalidates; onDraw only
 * reads currentValue.
 */
package cn.valnetia.gamemaster.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

import com.brisario.viewcommon.utils.DisplayUtil;

/**
 * 绘制数字和单位说明，数字支持动画
 */

public class ReportDelayText extends BaseView {

    private static final int defaultValueTextSize = 50;
    private static final int defaultUnitTextSize = 16;
    /**
     * Gap in raw pixels between the number and the unit; it is not scaled by density.
     */
    private static final int unitGap = 8;
    /**
     * Vertical stretch applied only to the number, pivoting on the baseline.
     */
    private static final float heightScale = 1.4f;
    private final Paint valuePaint;
    private final Paint unitPaint;
    private final Paint.FontMetrics fontMetrics;
    private final float textHeight;
    private final float unitWidth;
    private final float totalTextWidth;
    private int currentValue;
    @Nullable
    private ValueAnimator valueAnimator;

    public ReportDelayText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        TypedArray typedArray = resources.obtainAttributes(attrs, R.styleable.ReportDelayText);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(DisplayUtil.getDimensionDip(resources.getDisplayMetrics(), typedArray, R.styleable.ReportDelayText_numberTextSize, defaultValueTextSize));
        valuePaint.setColor(typedArray.getColor(R.styleable.ReportDelayText_textColor, resources.getColor(R.color.color_181A28)));
        // Right alignment lets both texts be placed by their right edges; unitPaint copies this
        // along with the color.
        valuePaint.setTextAlign(Paint.Align.RIGHT);

        unitPaint = new Paint(valuePaint);
        unitPaint.setTextSize(DisplayUtil.getDimensionDip(resources.getDisplayMetrics(), typedArray, R.styleable.ReportDelayText_msTextSize, defaultUnitTextSize));

        typedArray.recycle();

        fontMetrics = valuePaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // Space is reserved for a three-digit number in the value font, so the centered block does
        // not shift as the digits change.
        float valueWidth = valuePaint.measureText("888");
        unitWidth = unitPaint.measureText("ms");
        totalTextWidth = valueWidth + unitGap + unitWidth;
    }

    /**
     * Places the baseline so the value font's descent ends exactly at the bottom padding edge.
     */
    private float getDrawBaseline() {
        return getMeasuredHeight() - getPaddingBottom() - fontMetrics.descent;
    }

    /**
     * Any running animation is cancelled first, so only one animator writes currentValue at a
     * time. Changes smaller than 2 skip animation: going from 40 to 41 just sets 41 and redraws.
     */
    public void animateValue(int fromValue, int toValue, long duration) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }

        if (Math.abs(fromValue - toValue) < 2) {
            currentValue = toValue;
            invalidate();
            return;
        }

        DelayAnimatorListener delayAnimatorListener = new DelayAnimatorListener(this);
        valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.addListener(delayAnimatorListener);
        valueAnimator.addUpdateListener(delayAnimatorListener);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Starts from whatever is shown now, including a value from the middle of an animation.
     */
    public void animateToValue(int toValue, long duration) {
        animateValue(currentValue, toValue, duration);
    }

    @Override
    public int getBaseline() {
        return Math.round(getDrawBaseline());
    }

    /**
     * Leaves room for the ascent stretched by heightScale, plus the unstretched descent and the
     * padding.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return Math.round(-fontMetrics.ascent * heightScale + fontMetrics.descent + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return Math.round(totalTextWidth + getPaddingRight() + getPaddingLeft());
    }

    /**
     * Centers the reserved block, with padding equal to half the spare width. The unit's right
     * edge is at drawX, and the number's right edge sits unitGap plus the unit width further left.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float padding = (textWidth - totalTextWidth) * 0.5f;

        float drawX = getMeasuredWidth() - getPaddingRight() - padding;
        float drawY = getDrawBaseline();
        canvas.drawText("ms", drawX, drawY, unitPaint);

        canvas.save();
        // Scaling about the baseline makes the number grow upward while it shares the unit's
        // baseline; save and restore keep the stretch to the number only.
        canvas.scale(1, heightScale, 0f, drawY);

        canvas.drawText(Integer.toString(currentValue), drawX - unitGap - unitWidth, drawY, valuePaint);
        canvas.restore();
    }

    private static class DelayAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {

        private final ReportDelayText delayText;

        DelayAnimatorListener(ReportDelayText delayText) {
            this.delayText = delayText;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Clears the field only if it still refers to this animator, so an older animator that
            // ends cannot drop a newer one.
            if (animation == delayText.valueAnimator) {
                delayText.valueAnimator = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // An ofInt animator yields Integer values.
            delayText.currentValue = (Integer) animation.getAnimatedValue();
            delayText.invalidate();
        }
    }
}
