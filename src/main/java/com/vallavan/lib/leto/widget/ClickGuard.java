package com.vallavan.lib.leto.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Guards buttons against repeated taps.
 */
public class ClickGuard {

    /** Passes on a tap to onClicked only when the previous one is at least half a second old. */
    public abstract static class GuardedOnClickListener implements View.OnClickListener {

        private static final long MIN_INTERVAL = 500;

        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
                return;
            }
            lastClickTime = now;
            onClicked();
        }

        /** Handles the tap; true when it was used. */
        public abstract boolean onClicked();
    }
}
