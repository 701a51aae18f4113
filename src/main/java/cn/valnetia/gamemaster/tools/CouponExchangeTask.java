/*
 * Schedules a one-shot coupon exchange on a Timer and, when it fires, decides whether the game has
 * been accelerated long enough to ask the server for the coupon. DelayedCouponTask runs after the
 * delay, checks the game's acceleration state, and either sends the exchange request or cancels
 * the timer. The response handler cancels the timer and, on success, drops the coupon from
 * AccTaskCouponManager. The same Timer is passed through every step so whichever path ends the
 * flow can cancel it.
 */
package cn.valnetia.gamemaster.tools;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.DalvolinLog;

import java.util.Timer;
import java.util.TimerTask;

public class CouponExchangeTask {

    private final GameIconInfo game;
    private final Timer timer;

    public CouponExchangeTask(@NonNull GameIconInfo game, @NonNull Timer timer) {
        this.game = game;
        this.timer = timer;
    }

    /**
     * Accepts null. Cancelling stops the timer's thread, so nothing further can be scheduled on
     * that Timer afterwards.
     */
    static void stopTimer(Timer timer) {
        cancelTimer(timer);
    }

    /**
     * 开始请求兑换优惠券
     */
    static void startExchangeCoupon(String gamePackageName, GameIconInfo game, Timer timer) {
        requestExchangeCoupon(gamePackageName, game, timer);
    }

    private static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 请求兑换优惠券
     */
    private static void requestExchangeCoupon(String gamePackageName, GameIconInfo game, Timer timer) {
        // Both the success and empty-response paths cancel the timer. Only success removes the
        // coupon, keyed by the game's package name rather than by the first argument.
        AccountApi.exchangeCoupon(gamePackageName, new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 res) {
                stopTimer(timer);
                AccTaskCouponManager.removeCoupon(game.getPackageName());
                DalvolinLog.debug("DalvolinData", String.format("requestExchangeCoupon response code:%d", res.code));
            }

            @Override
            protected void onEmptyResponse() {
                super.onEmptyResponse();
                stopTimer(timer);
                DalvolinLog.debug("DalvolinData", "requestExchangeCoupon response is null");
            }
        });
    }

    /**
     * 延迟 delay 毫秒后检查加速时长并兑换优惠券
     *
     * @param couponId 优惠券id
     * @param delay    任务达到条件所需毫秒数
     * @param game     加速中的游戏
     * @param timer    定时器
     */
    @WorkerThread
    public void scheduleExchangeCoupon(@NonNull String couponId, int delay, @NonNull GameIconInfo game, @NonNull Timer timer) {
        // The coupon id becomes DelayedCouponTask's first argument, stored in its gamePackageName
        // field, and is what later reaches AccountApi.exchangeCoupon.
        timer.schedule(new DelayedCouponTask(couponId, delay, game, timer), delay);
    }

    @Nullable
    public GameIconInfo getGameInfo() {
        return game;
    }

    @Nullable
    public String getPackageName() {
        return game.getPackageName();
    }

    @NonNull
    public Timer getTimer() {
        return timer;
    }

    private static class DelayedCouponTask extends TimerTask {
        private final String gamePackageName;
        private final GameIconInfo game;
        private final Timer timer;
        private final int delayMillis;

        public DelayedCouponTask(String gamePackageName, int delayMillis, GameIconInfo game, Timer timer) {
            this.gamePackageName = gamePackageName;
            this.game = game;
            this.timer = timer;
            this.delayMillis = delayMillis;
        }

        @Override
        public void run() {
            // Integer division cuts the delay to whole seconds before it is compared with the
            // acceleration duration: 90500 ms gives 90, so a duration of 90 passes. If
            // acceleration has stopped or the duration is shorter, the timer is cancelled and no
            // request is sent.
            if (game.isAccelRunning() && game.getAccelDuration() >= delayMillis / 1000)
                startExchangeCoupon(gamePackageName, game, timer);
            else
                stopTimer(timer);
        }
    }
}
