package com.brisario.viewcommon.fastclick;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that passes on a tap only when the previous one is at least half a second old.
 */
public class CommonTextView extends TextView {

    private static final long MIN_INTERVAL = 500;

    private long lastClickTime;

    public CommonTextView(Context context) {
        super(context);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener == null ? null : v -> {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL) {
                lastClickTime = now;
                listener.onClick(v);
            }
        });
    }
}
