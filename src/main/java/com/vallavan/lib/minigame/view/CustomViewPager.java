/*
 * Lets swiping between pages be switched off: while disabled, both touch methods return false, so
 * drags do not move the pager and touches are not intercepted from its children.
 */
package com.vallavan.lib.minigame.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts enabled; passing null to the setter makes the next touch throw when the Boolean is
     * unboxed.
     */
    private Boolean scrollDisabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return scrollDisabled ? false : super.onInterceptTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollDisabled ? false : super.onTouchEvent(event);
    }

    public void setScrollDisabled(Boolean scrollDisabled){
        this.scrollDisabled = scrollDisabled;
    }
}
