/*
 * ExpandableListView that wraps its child drawing, so an exception thrown while drawing is printed
 * and reported to CrashReporter instead of propagating; children not yet drawn in that frame are
 * skipped.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 捕获ExpandableListView绘制时出现的异常
 */
public class ExpandableListViewCatchDispatchDraw extends ExpandableListView {

    public ExpandableListViewCatchDispatchDraw(Context context) {
        super(context);
    }

    public ExpandableListViewCatchDispatchDraw(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListViewCatchDispatchDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            // Only Exception is caught, so errors still propagate.
            e.printStackTrace();
            cn.valnetia.gamemaster.CrashReporter.report(e);
        }
    }
}
