/*
 * Measures a view from its exact size when the parent fixes one. In every other case it uses the
 * suggested minimum size, which subclasses can override.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class BaseView extends View {
    public BaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureDimension(widthMeasureSpec, true);
        int h = measureDimension(heightMeasureSpec, false);
        setMeasuredDimension(w, h);
    }

    private int measureDimension(int measureSpec, boolean isWidth) {
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:	    // 确定的大小
                return MeasureSpec.getSize(measureSpec);
            case MeasureSpec.UNSPECIFIED:   // 未指定
            case MeasureSpec.AT_MOST:		// 尽量和父视图一样大
            default:
                // The AT_MOST limit is not applied here, so the result can be larger than the
                // space the parent offers.
                return (isWidth) ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight();
        }
    }
}
