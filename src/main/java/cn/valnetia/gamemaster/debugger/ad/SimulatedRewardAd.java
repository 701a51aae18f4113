/*
 * Fake reward ad driven by two 2-second CountDownTimers. load marks the ad loaded and then reports
 * onLoaded. show reports onOpened at once and reports onRewarded when its own timer ends. The
 * lifecycle hooks do nothing, so pausing or stopping leaves any running countdown untouched.
 */
package cn.valnetia.gamemaster.debugger.ad;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.Nullable;

class SimulatedRewardAd extends AdTask{

    /**
     * Set when the load timer ends and never cleared, so each later show call starts another
     * reward countdown.
     */
    private boolean loaded;

    SimulatedRewardAd(String adName, @Nullable AdCallback callback) {
        super(adName, callback);
    }

    @Override
    public void onPause() {
        // Nothing
    }

    @Override
    public void onStart(Context context) {
        // Nothing
    }

    @Override
    public void onStop(Context context) {
        // Nothing
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void load(Context context) {
        // The interval equals the duration, so only onFinish matters; timer callbacks arrive on
        // the looper of the thread that called load.
        CountDownTimer timer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing
            }

            @Override
            public void onFinish() {
                loaded = true;
                // The callback is read when the timer ends, so one cleared in the meantime gets no
                // onLoaded, yet loaded still becomes true.
                AdCallback callback = SimulatedRewardAd.this.callback;
                if (callback != null) {
                    callback.onLoaded(SimulatedRewardAd.this);
                }
            }
        };
        timer.start();
    }

    @Override
    public void show() {
        // Before loading finishes, or with no callback, show returns without firing any event.
        if (!isLoaded()) {
            return;
        }
        // Read here for onOpened; onRewarded reads the callback again when the countdown ends,
        // so setCallback(null) during the countdown suppresses it.
        AdCallback cb = callback;
        if (cb == null) {
            return;
        }
        cb.onOpened(this);
        CountDownTimer timer = new CountDownTimer(2000L, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Nothing
            }

            @Override
            public void onFinish() {
                AdCallback current = SimulatedRewardAd.this.callback;
                if (current != null) {
                    current.onRewarded(SimulatedRewardAd.this);
                }
            }
        };
        timer.start();
    }
}
