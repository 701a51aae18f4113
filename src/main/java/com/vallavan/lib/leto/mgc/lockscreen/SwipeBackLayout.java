/*
 * A frame the user can drag to the right. On release past a third of its width it calls the
 * listener; otherwise it snaps back. Intercepting steals the gesture from child views once the
 * finger has moved sideways beyond the touch slop, and onTouchEvent then moves the frame.
 */
package com.vallavan.lib.leto.mgc.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** A frame that a sideways swipe of more than a third of its width closes (the lock screen's unlock). */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /** Closes the activity on a swipe. */
    public static class ActivitySwipeBackListener implements SwipeBackListener {

        private final Activity activity;

        public ActivitySwipeBackListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
        }
    }

    private final int touchSlop;
    private SwipeBackListener listener;
    private float downX;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's distance below which a movement still counts as a tap, so small jitters do
        // not start a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded on every down, even when a child keeps the touch, so the
            // slop test measures from where the finger landed.
            downX = ev.getX();
        }
        // Math.abs lets a leftward move intercept too, but the translation below is clamped at 0,
        // so that move does nothing.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // event.getX() is relative to the frame, which has already moved, so adding the
                // current translation gives the finger's offset in the parent. With downX 100,
                // translation 50 and the finger at x 120, the new translation is 120 + 50 - 100 =
                // 70. Math.max keeps the frame from moving left of its place.
                setTranslationX(Math.max(0, event.getX() + getTranslationX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // For a width of 900 the threshold is 300, so a release at a translation of 320
                // calls the listener. With no listener set, the frame always snaps back.
                if (getTranslationX() > getWidth() / 3f && listener != null) {
                    listener.onSwipeBack();
                } else {
                    setTranslationX(0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
