/*
 * ListView that consumes every ACTION_MOVE in dispatchTouchEvent without passing it on, so
 * dragging neither scrolls the list nor reaches its rows, while down, up and cancel still go
 * through and taps keep working.
 */
package cn.valnetia.gamemaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class InertiaListView extends ListView {

    public InertiaListView(Context context) {
        super(context);
    }

    public InertiaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InertiaListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
