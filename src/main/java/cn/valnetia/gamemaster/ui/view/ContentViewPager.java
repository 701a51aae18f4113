/*
 * Lets a ViewPager decide whether to take a touch gesture by comparing its horizontal and vertical
 * movement since the finger went down. It keeps horizontal drags for paging, except a leftward
 * drag on the last page.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ContentViewPager extends ViewPager {

    /**
     * These are set only on ACTION_DOWN, so each move is measured from the touch-down point and
     * not from the previous move.
     */
    private float lastX;
    private float lastY;

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        float currentX = event.getX();
        float currentY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 当屏幕接触的时候记录下x y
                lastX = currentX;
                lastY = currentY;
                // The parent still receives DOWN, so it can set up its own drag tracking.
                result = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 计算移动的距离
                float deltaX = currentX - lastX;
                float deltaY = currentY - lastY;
                // 横向滑动距离大于竖向滑动距离时拦截事件，但在最后一页向左滑动时不拦截
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // deltaX below zero is a leftward drag. On the last page that drag is left to
                    // the children, and every other mostly horizontal drag is intercepted.
                    if (getCurrentItem() != getAdapter().getCount() - 1 || deltaX >= 0) {
                        result = true;
                    }
                } else {
                    // 否则交给 ViewPager 默认处理
                    result = super.onInterceptTouchEvent(event);
                }
                break;
            default:
                result = super.onInterceptTouchEvent(event);
                break;
        }
        return result;
    }
}
