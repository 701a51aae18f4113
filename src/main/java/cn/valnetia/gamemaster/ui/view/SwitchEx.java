/*
 * Switch that asks an optional listener before a click takes effect: when the listener returns
 * false, performClick returns false and skips the toggle and normal click handling. With no
 * listener it acts as a plain Switch, and setChecked does not pass through this check.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchEx extends Switch {
    private OnCheckedBeforeChangeListener listener;

    public interface OnCheckedBeforeChangeListener {
        boolean onBeforeCheckedChange(@NonNull Switch sw);
    }

    public SwitchEx(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnCheckedBeforeChangeListener(@Nullable OnCheckedBeforeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Read once into a local so the null check and the call use the same listener.
        OnCheckedBeforeChangeListener l = listener;
        if (l != null && ! l.onBeforeCheckedChange(this)) {
            return false;
        }
        return super.performClick();
    }
}
