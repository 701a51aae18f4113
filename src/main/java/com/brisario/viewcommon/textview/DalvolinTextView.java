/*
 * Gives text a styled background chosen by an integer type read from XML, and can drop release
 * touch events that arrive less than one second after the last accepted one. The constructor reads
 * the type and the filter flag, then applies the background once. onTouchEvent keeps one timestamp
 * shared by all touches on the view. Without attributes the black-border style is used and
 * filtering is on.
 */
package com.brisario.viewcommon.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brisario.viewcommon.R;

/**
 * 艺术字容器，通过XML中控件的属性subao_tv_type选择背景样式
 * 抬起事件在间隔过短时会被过滤
 */

public class DalvolinTextView extends AppCompatTextView {

    private static final int TYPE_BOARD_BLACK = 0; //黑色描边
    private static final int TYPE_BOARD_YELLOW = 1; //金色描边
    private static final int TYPE_GRADIENT_YELLOW = 2; //黄色渐变
    private static final int TYPE_GRADIENT_BLACK = 3; //黑色渐变
    private static final int TYPE_BOARD_RED = 4; //红色描边
    private static final int TYPE_SOLID_GREEN = 5; //绿色填充
    private static final int DEFAULT_TYPE = TYPE_BOARD_BLACK; //默认黑色描边

    /**
     * -1 means no release has been accepted yet, so the first release always passes the filter.
     */
    private long lastClickTime = -1l;
    /**
     * Minimum gap in milliseconds between two accepted release events.
     */
    private static final long CLICK_INTERVAL = 1000l;
    private int type;
    private boolean clickFilterEnabled;

    public DalvolinTextView(@NonNull Context context) {
        this(context, null);
    }

    public DalvolinTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.type = DEFAULT_TYPE;
        this.clickFilterEnabled = true;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DalvolinTextView);
            this.type = ta.getInteger(R.styleable.DalvolinTextView_dalvolin_tv_type, DEFAULT_TYPE);
            this.clickFilterEnabled = ta.getBoolean(R.styleable.DalvolinTextView_dalvolin_tv_open_fast_click_limit, true);
            // Recycled only after both values are read; the array must not be used afterwards.
            ta.recycle();
        }
        updateBackground();
    }

    private void updateBackground() {
        // A type outside 0 to 5 matches no case, so whatever background the super constructor
        // applied from XML stays.
        switch (type) {
            case TYPE_BOARD_YELLOW:
                setBackgroundResource(R.drawable.shape_test_view_yellow_board);
                break;
            case TYPE_BOARD_BLACK:
                setBackgroundResource(R.drawable.shape_test_view_black_board);
                break;
            case TYPE_GRADIENT_BLACK:
                setBackgroundResource(R.drawable.shape_button_black_gradient);
                break;
            case TYPE_GRADIENT_YELLOW:
                setBackgroundResource(R.drawable.shape_button_yellow_gradient);
                break;
            case TYPE_SOLID_GREEN:
                setBackgroundResource(R.drawable.shape_green_solid);
                break;
            case TYPE_BOARD_RED:
                setBackgroundResource(R.drawable.shape_test_view_red_board);
                break;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickFilterEnabled) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        // 1 is MotionEvent.ACTION_UP; down and move events always reach the super class, so
        // pressed state still updates and only the release that would fire a click is filtered.
        if (1 != action) {
            return super.onTouchEvent(event);
        }

        long timeStamp = System.currentTimeMillis();
        if (-1l != lastClickTime) { // 非首次点击
            long interval = timeStamp - lastClickTime;
            // Example: a release accepted at 5000 ms and another at 5600 ms give an interval of
            // 600, so the second is consumed; the timestamp stays 5000, so a release at 6100 (gap
            // 1100) passes.
            if (interval < CLICK_INTERVAL) {
                // Returning true without calling super means no click listener runs for this
                // release.
                return true; // 间隔过短，消费该事件
            }
        }

        // Only accepted releases move the timestamp, so rapid taps are measured against the last
        // click that went through.
        lastClickTime = timeStamp;
        return super.onTouchEvent(event);
    }



}
