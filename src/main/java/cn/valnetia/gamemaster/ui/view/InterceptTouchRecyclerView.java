/*
 * A RecyclerView whose touch interception can be forced on: while the flag is set, every touch
 * event is intercepted, so children see none and the list handles it. Otherwise normal
 * RecyclerView interception applies.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class InterceptTouchRecyclerView extends RecyclerView {
    boolean intercept;

    public void setIsIntercept(boolean on) {
        this.intercept = on;
    }

    public boolean getIsIntercept() {
        return this.intercept;
    }

    public InterceptTouchRecyclerView(Context context) {
        super(context);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // True steals the event from child views.
        if (this.intercept)
            return true;
        return super.onInterceptTouchEvent(e);
    }
}
