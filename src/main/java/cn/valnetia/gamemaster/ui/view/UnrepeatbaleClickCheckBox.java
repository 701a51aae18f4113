/*
 * Swallows taps on the check box that come within 500 ms of the last accepted tap, so fast double
 * taps toggle it only once.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * 唯一点击的CheckBox。在统一的时间间隔中，限制只能点击一次。
 */
public class UnrepeatbaleClickCheckBox extends AppCompatCheckBox {

    private static final int CLICK_INTERVAL_MS = 500;

    public UnrepeatbaleClickCheckBox(Context context) {
        super(context);
    }

    public UnrepeatbaleClickCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnrepeatbaleClickCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Time of the last accepted click; it starts at zero, so the first click is always accepted.
     */
    private long lastClickTime;

    /**
     * 判断用户是否快速点击
     *
     * @return true是快速点击
     */
    public boolean isRepeatClick() {
        long currentTime = System.currentTimeMillis();
        // The window counts from the last accepted click, not from the last tap. For taps at 0,
        // 300 and 600 ms, the 300 ms tap is dropped and the 600 ms tap passes. A tap at exactly
        // 500 ms is still dropped.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean performClick() {
        if (isRepeatClick()) {
            // Reports the click as handled without calling super, so the checked state does not
            // change and no click listener runs.
            return true;
        }
        return super.performClick();
    }
}
