package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Wheel picker over a list of texts; the wheel wraps around at both ends.
 */
public class LoopView extends NumberPicker {

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The wheel turns round past its last item, and its texts are not edited by hand. */
    public void setupLoop() {
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(true);
    }

    public void setItems(@NonNull List<String> items) {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(items.size() - 1, 0));
        setDisplayedValues(items.isEmpty() ? null : items.toArray(new String[0]));
        setWrapSelectorWheel(true);
    }

    /** Index of the item under the wheel's middle line. */
    public int getSelectedItem() {
        return getValue();
    }
}
