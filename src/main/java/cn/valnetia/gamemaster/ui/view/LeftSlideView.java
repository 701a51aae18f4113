/*
 * Horizontal scroll row that reveals a remove button when dragged left and snaps open or closed on
 * release. onMeasure finds the button once, and onLayout closes the row and records the button's
 * width. settleScroll uses that width as the open position and half of it as the threshold.
 * Dragging works only while slideEnable is set, and the listener hears each touch-down and move
 * and each opening.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.valnetia.gamemaster.R;

/**
 * 侧滑控件
 */
public class LeftSlideView extends HorizontalScrollView {
    /**
     * 菜单按钮
     */
    private TextView removeButton;

    /**
     * 按钮长度
     */
    private int buttonWidth;
    private boolean slideEnable;

    private SlidingButtonListener slidingListener;

    private Boolean open = false;
    private Boolean measured = false;

    public LeftSlideView(Context context) {
        this(context, null);
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The lookup runs on the first measure and is cached; removeButton stays null if the
        // children have no tv_remove.
        if (!measured) {
            removeButton = (TextView) findViewById(R.id.tv_remove);
            measured = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // buttonWidth is recorded only on a bounds-changing layout while sliding is enabled, so
        // setSlideEnable(true) has to come before layout; each such layout also closes the row.
        if (slideEnable && changed) {
            // 菜单关闭
            this.scrollTo(0, 0);
            buttonWidth = removeButton.getWidth();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch to the parent.
        if (!slideEnable)
            return false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:

            if (slidingListener != null) {
                slidingListener.onMenuTouched(this);
            }

            return super.onTouchEvent(ev);
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Release and cancel snap here instead of reaching the parent, so
            // HorizontalScrollView's own fling does not start.
            settleScroll();

            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 处理滑动结果
     */
    public void settleScroll() {

        // Half the button width, integer-divided, is the threshold: with buttonWidth 200, a
        // scrollX of 120 opens to 200 and 80 closes to 0.
        if (getScrollX() >= (buttonWidth / 2)) {
            this.smoothScrollTo(buttonWidth, 0);
            open = true;
            if (slidingListener != null) {

                slidingListener.onMenuOpened(this);

            }
        } else {
            // Closing does not notify the listener.
            this.smoothScrollTo(0, 0);
            open = false;
        }
    }



    /**
     * 设置滑动
     */
    public void setSlideEnable(boolean slideEnable) {
        this.slideEnable = slideEnable;
    }

    /**
     * 设置侧滑监听
     */
    public void setSlidingButtonListener(SlidingButtonListener listener) {
        slidingListener = listener;
    }

    /**
     * 侧滑监听
     */
    public interface SlidingButtonListener {
        /**
         * 菜单开启监听
         */
        void onMenuOpened(View v);

        /**
         * 菜单触摸监听
         */
        void onMenuTouched(LeftSlideView view);
    }

}
