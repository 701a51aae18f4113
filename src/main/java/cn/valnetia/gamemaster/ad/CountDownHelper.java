/*
 * Wraps an Android CountDownTimer that ticks once a second and hands each tick and the finish to
 * one callback, which also receives clicks on the ad view. start and cancel go straight to that
 * timer.
 */
package cn.valnetia.gamemaster.ad;

import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 广告倒计时：每秒回调剩余时间，到时回调结束；点击广告视图回调点击
 */
public class CountDownHelper {

    public interface CountDownCallback {
        void onTick(long millisUntilFinished);

        void onFinish();

        void onClick();
    }

    @NonNull
    private final CountDownTimer timer;

    public CountDownHelper(@NonNull View adView, @NonNull CountDownCallback callback, long millisInFuture) {
        // The click listener is set here rather than in start, so clicks reach onClick before
        // start and after cancel as well.
        adView.setOnClickListener(v -> callback.onClick());
        // The tick interval is 1000 ms.
        this.timer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        };
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
