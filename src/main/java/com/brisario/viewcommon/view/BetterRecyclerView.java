/*
 * A RecyclerView that holds back from taking a gesture away from its children. It does so until
 * the finger has moved past touchSlop along an axis the layout manager can scroll, and further
 * along that axis than along the other. Down events record the tracked pointer and its start
 * position in lastX/lastY. Move events compare against that start and hand off to RecyclerView's
 * own interception only when the test passes or a drag is already under way. touchSlop comes from
 * ViewConfiguration and is kept in step with setScrollingTouchSlop.
 */
package com.brisario.viewcommon.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import dalvolin.logging.SdkLog;

/**
 * 只在滑动方向与可滚动方向一致、且滑动距离超过 touchSlop 时才拦截触摸事件的 RecyclerView。
 */
public class BetterRecyclerView extends RecyclerView {

    /**
     * Rounded start coordinates, in px, of the tracked pointer, set on each down or pointer-down.
     */
    private int lastX;
    private int lastY;
    /**
     * Id of the tracked pointer, which is the most recent finger to go down.
     */
    private int pointerId;
    /**
     * Minimum travel in px before a move counts as a scroll; holds either the default slop or the
     * paging slop.
     */
    private int touchSlop;

    public BetterRecyclerView(@NonNull Context context) {
        super(context);
        initTouchSlop();
    }

    public BetterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public BetterRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * 记录按下时的位置 {@link #lastX}、{@link #lastY}，移动时比较横轴和竖轴的滑动距离：
     * <ul>
     *     <li>deltaX > deltaY </li>
     *     <li>deltaX > {@link #touchSlop}</li>
     * </ul>
     * 同时满足且可以水平滚动时，才认为是水平滑动并交给父类处理。
     * <p>
     * 对上下滑动的逻辑一样。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // A layout manager must be set before touches arrive, because both checks read it.
        boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
        boolean canScrollVertically = getLayoutManager().canScrollVertically();

        boolean result = false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                pointerId = e.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates, e.g. 10.6
                // becomes 11.
                lastX = (int) (e.getX() + 0.5f);
                lastY = (int) (e.getY() + 0.5f);
                // Down is always passed on, so RecyclerView also starts tracking the gesture.
                result = super.onInterceptTouchEvent(e);
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                final int actionIndex = e.getActionIndex();
                // A new finger takes over tracking, so later moves are measured from where it
                // landed.
                pointerId = e.getPointerId(actionIndex);
                lastX = (int) (e.getX(actionIndex) + 0.5f);
                lastY = (int) (e.getY(actionIndex) + 0.5f);
                result = super.onInterceptTouchEvent(e);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(pointerId);
                if (index < 0) {
                    SdkLog.logInfo(
                            "Error processing scroll; pointer index for id "
                                    + pointerId + " not found. Did any MotionEvents get skipped?");
                    // Returning false leaves the gesture with the children when the tracked
                    // pointer is missing from this event.
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastX;
                    final int dy = y - lastY;
                    boolean startScroll = false;
                    // Example with touchSlop 8 and a horizontal layout: dx 12 and dy 5 intercept
                    // through super, while dx 12 and dy 12 fail both tests, so result stays false
                    // and the children keep the event.
                    if (canScrollHorizontally
                            && Math.abs(dx) > touchSlop
                            && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    if ((canScrollVertically
                            && Math.abs(dy) > touchSlop
                            && Math.abs(dy) > Math.abs(dx)) || startScroll) {
                        result = super.onInterceptTouchEvent(e);
                    }
                } else {
                    // Once a drag is under way, RecyclerView's own logic decides every move.
                    result = super.onInterceptTouchEvent(e);
                }
            }
            break;

            default: {
                // Up, cancel, pointer-up and other actions go straight to RecyclerView.
                result = super.onInterceptTouchEvent(e);
            }
            break;
        }
        return result;
    }

    /**
     * 让{@link #onInterceptTouchEvent(MotionEvent)}的{@link #touchSlop}与设置保持一致
     *
     * @param touchSlopConstant 此参数在原方法 {@link RecyclerView#setScrollingTouchSlop(int)} 表达的意思：
     *                          <ul>
     *                          <li>0 - default</li>
     *                          <li>1 - 适合翻页的(pagingTouchSlop)</li>
     *                          </ul>
     */
    @Override
    public void setScrollingTouchSlop(int touchSlopConstant) {
        // Mirrors the slop constant into touchSlop before super applies it; an unknown constant
        // only logs here, and touchSlop keeps its earlier value.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        switch (touchSlopConstant) {
            case TOUCH_SLOP_DEFAULT: {
                this.touchSlop = configuration.getScaledTouchSlop();
            }
            break;

            case TOUCH_SLOP_PAGING: {
                this.touchSlop = configuration.getScaledPagingTouchSlop();
            }
            break;

            default: {
                SdkLog.logAssert("setScrollingTouchSlop(): bad argument constant "
                        + touchSlopConstant + "; using default value");
            }
        }
        super.setScrollingTouchSlop(touchSlopConstant);
    }
}
