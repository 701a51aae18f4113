/*
 * Broadcasts acceleration start, ready and stop events to registered AccelStateObserver instances
 * through one shared instance. Each notify method takes the list from cloneAllObservers and does
 * nothing when it is null. Otherwise it calls the observers one after another in list order, so an
 * observer that throws stops the rest.
 */
package cn.valnetia.gamemaster.ui.accel.detail;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.AccelGameInfo;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * 通知加速状态
 */
public class AccelStateNotifier extends ObserverSupport <AccelStateNotifier.AccelStateObserver> {

    public interface AccelStateObserver {

        void onAccelStart(Activity activity, @NonNull AccelGameInfo accelGameInfo);

        /**
         * 加速就绪
         */
        void onAccelReady();

        /**
         * 加速停止
         */
        void onAccelStop();
    }

    /**
     * Created eagerly; observers register on it, and getInstance always returns it.
     */
    private static final AccelStateNotifier INSTANCE = new AccelStateNotifier();

    public static AccelStateNotifier getInstance() {
        return AccelStateNotifier.INSTANCE;
    }

    public void notifyAccelStart(Activity activity, @NonNull AccelGameInfo accelGameInfo) {
        // The activity and game info pass unchanged to every observer in the list.
        List<AccelStateObserver> list = cloneAllObservers();
        if (list != null) {
            for (AccelStateObserver observer: list) {
                observer.onAccelStart(activity, accelGameInfo);
            }
        }
    }

    /**
     * 通知加速已经就绪
     */
    public void notifyAccelReady() {
        List<AccelStateObserver> list = cloneAllObservers();
        if (list != null) {
            for (AccelStateObserver observer: list) {
                observer.onAccelReady();
            }
        }
    }

    /**
     * 加速停止的事件通知
     */
    public void notifyAccelStop() {
        List<AccelStateObserver> list = cloneAllObservers();
        if (list != null) {
            for (AccelStateObserver observer: list) {
                // Each stop notification is logged with its observer before that observer's
                // callback runs.
                SdkLog.logDebug("[%s][%s] - onAccelStop observer:%s", "DalvolinAcc", "StopAccelEventObservers", observer);
                observer.onAccelStop();
            }
        }
    }
}
