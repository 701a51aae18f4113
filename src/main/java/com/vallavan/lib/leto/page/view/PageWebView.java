/*
 * Extends the app's web view with an edge-swipe gesture. A touch that goes down within 50 raw
 * pixels of the screen's left edge, while a SwipeListener is set, is claimed as a swipe. Its
 * horizontal movement is then reported to the listener instead of the page. All other touch events
 * go to the hosting Activity's onTouchEvent and then to the normal web view handling.
 */
package com.vallavan.lib.leto.page.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.vallavan.lib.leto.web.LetoWebView;

public class PageWebView extends LetoWebView {
    private SwipeListener swipeListener;
    private float lastTouchX;
    private final float touchSlop;
    /**
     * Set to true by an accepted ACTION_DOWN and cleared only by the next ACTION_DOWN. MOVE and UP
     * report to the listener only while it is true.
     */
    private boolean swiping = false;

    public PageWebView(Context context) {
        this(context, null);
    }

    public PageWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // System touch slop in pixels; movements within it are not reported.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public String getViewName() {
        return "PageWebView";
    }

    public int getViewId() {
        // Uses the identity hash code, so the id is tied to this instance but not guaranteed
        // unique.
        return this.hashCode();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                // only touches starting near the left edge begin a swipe
                if (event.getRawX() > 50) {
                    break;
                }
                if (swipeListener == null) {
                    break;
                }
                // Stops a SwipeRefreshLayout parent from intercepting the rest of this gesture.
                ViewParent parent = getParent();
                if (null != parent && parent instanceof SwipeRefreshLayout) {
                    (parent).requestDisallowInterceptTouchEvent(true);
                }

                swiping = true;
                lastTouchX = event.getRawX();
                // Returning true consumes the down event, so this view receives the following MOVE
                // and UP events and the page never sees the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    // lastTouchX only advances when a report is made, so small moves accumulate.
                    // With a slop of 24px, moves of 10 then 20px give a single report of dx 30.
                    float dx = event.getRawX() - lastTouchX;
                    if (Math.abs(dx) > touchSlop) {
                        swipeListener.onSwipeMove(dx);
                        lastTouchX = event.getRawX();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    // Passes the final raw x position, not a delta, and consumes the event.
                    swipeListener.onSwipeEnd(event.getRawX());
                    return true;
                }
                // Reached only when no swipe is active; it lets the SwipeRefreshLayout intercept
                // touches again.
                ViewParent parent2 = getParent();
                if (null != parent2 && parent2 instanceof SwipeRefreshLayout) {
                    parent2.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        ((Activity) getContext()).onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface SwipeListener {
        void onSwipeMove(float dx);

        void onSwipeEnd(float currentX);
    }
}
