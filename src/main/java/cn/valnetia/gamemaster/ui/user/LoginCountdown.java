/*
 * Runs one process-wide countdown to the partial game VIP expiry time and pushes its state to
 * registered listeners and to MainPresenter's pending login sync flag. startTimer recomputes the
 * remaining time and replaces any running timer; once registerListener has run, each account
 * update restarts it. Listeners get a running-state change on every start, a tick about once per
 * second, and a finish when the timer ends.
 */
package cn.valnetia.gamemaster.ui.user;

import android.os.CountDownTimer;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * 异步登录 倒计时 计算
 */
public class LoginCountdown
        extends ObserverSupport<LoginCountdown.CountdownListener> {

    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final LoginCountdown INSTANCE = new LoginCountdown();

        private static LoginCountdown get() {
            return INSTANCE;
        }
    }

    /**
     * Milliseconds left. startTimer sets it, each tick updates it and finish sets it to zero;
     * onTick listeners receive this value.
     */
    private long remainingMillis;

    /**
     * Null until startTimer creates a timer, and again after cancelTimer.
     */
    @Nullable
    private CountDownTimer timer;

    private LoginCountdown() {
    }

    public static LoginCountdown getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The account info is unused; any update simply recomputes the countdown.
     */
    private void onUserUpdated(UserAuthManager.AccountInfo accountInfo) {
        startTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public long getRemainingMillis() {

        return remainingMillis;
    }

    public void startTimer() {

        // For example, an expiry 10 000 ms after the current time gives remainingMillis 10 000,
        // running true and a timer ticking every 1 s. A difference of 1 000 or less, including a
        // negative one, leaves no timer and running false.
        long millis = UserAuthManager.getPartialGameVipExpireTime() - UserAuthManager.getCurrentTime();

        // The previous timer is cancelled first so a restart does not leave two timers writing
        // remainingMillis.
        cancelTimer();
        remainingMillis = millis;
        boolean running = (this.remainingMillis > 1000);
        // The sync flag and the listeners are told the running state even when it is false. A
        // countdown that never starts is therefore reported without any onFinished call.
        MainPresenter.getInstance().setPendingLoginSync(running);
        notifyRunningChanged(running);
        if (running) {
            timer = new CountDownTimer(this.remainingMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    remainingMillis = millisUntilFinished;
                    notifyTick();
                }

                @Override
                public void onFinish() {
                    remainingMillis = 0;
                    MainPresenter.getInstance().setPendingLoginSync(false);
                    notifyFinished();
                }
            }.start();
        }
    }

    public void notifyRunningChanged(boolean running) {
        // Each notify method reads the inherited observers list, skips when it is null, and calls
        // listeners on the calling thread.
        List<CountdownListener> listeners = observers;
        if (listeners != null) {
            for (CountdownListener cb : listeners) {
                cb.onRunningChanged(running);
            }
        }
    }

    public void notifyFinished() {
        List<CountdownListener> listeners = observers;
        if (listeners != null) {
            for (CountdownListener cb : listeners) {
                cb.onFinished();
            }
        }
    }

    public void notifyTick() {
        List<CountdownListener> listeners = observers;
        if (listeners != null) {
            for (CountdownListener cb : listeners) {
                cb.onTick(remainingMillis);
            }
        }
    }

    /**
     * Until this runs, account updates do not restart the timer; startTimer is reached only by
     * direct calls.
     */
    public void registerListener() {
        UserAuthManager.getInstance().addAccountObserver(this::onUserUpdated);
    }

    public interface CountdownListener {
        /**
         * 倒计时是否进行中
         *
         * @param running true: 进行中; false: 未进行
         */
        void onRunningChanged(boolean running);

        /**
         * 倒计时结束
         */
        void onFinished();

        /**
         * 倒计时 更新回调
         *
         * @param millis 剩余毫秒数
         */
        void onTick(long millis);
    }
}
