/*
 * Fakes an ad with timers. load marks the ad loaded two seconds later and calls onLoaded. Once
 * loaded, show calls onShown and, two seconds later, onDismissed. dismiss, onPause and onDestroy
 * do nothing, so a started timer is never cancelled.
 */
package cn.valnetia.gamemaster.ad;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;

/**
 * 用一次性定时器模拟广告的加载和展示
 */
class TimedAdLoader extends AdLoader {

    private boolean loaded;

    TimedAdLoader(String slotId, @Nullable AdListener listener) {
        super(slotId, listener);
    }

    @Override
    public void load(Context context) {
        // Duration and tick interval are both 2000 ms, so onTick has nothing to do and only
        // onFinish matters.
        CountDownTimer timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                loaded = true;
                // The listener is read when the timer ends, so one set through setListener during
                // the wait is the one called.
                AdListener listener = TimedAdLoader.this.listener;
                if (null != listener) {
                    listener.onLoaded(TimedAdLoader.this);
                }
            }
        };
        timer.start();
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void show() {
        // A show before load's timer has ended is ignored, not remembered.
        if (!isLoaded()) {
            return;
        }

        // Captured now, so onDismissed goes to this listener even if another is set later. With no
        // listener, no timer starts.
        final AdListener listener = this.listener;
        if (null != listener) {
            listener.onShown(TimedAdLoader.this);
            CountDownTimer timer = new CountDownTimer(2000, 2000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    listener.onDismissed(TimedAdLoader.this);
                }
            };
            timer.start();
        }
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onPause(Context context) {

    }

    @Override
    public void onDestroy(Context context) {

    }
}
