/*
 * Stacks its children in one vertical column, each spanning the full width of this view. onMeasure
 * measures every child against the parent's specs, then sizes the view to the widest child
 * (resolved against the width spec) and the sum of child heights. onLayout places the children top
 * to bottom using those measured heights, so it depends on onMeasure having run first.
 */
package cn.valnetia.gamemaster.ui.memoryclean.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SmoothGridView extends ViewGroup {

    public SmoothGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothGridView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Children are repositioned on every layout pass.

        int top = 0;
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View childView = getChildAt(i);

            int childHeight = childView.getMeasuredHeight();
            // Each child gets the full width r - l, not its own measured width, and sits directly
            // below the previous one.
            childView.layout(0, top, r - l, top + childHeight);
            top += childHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;

        for (int i = 0, n = getChildCount(); i < n; i++) {
            View childView = getChildAt(i);
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, childView.getMeasuredWidth());
            height += childView.getMeasuredHeight();
        }

        // Only the width is resolved against its spec; the height is the raw stacked total even
        // when the height spec is EXACTLY or AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }
}
