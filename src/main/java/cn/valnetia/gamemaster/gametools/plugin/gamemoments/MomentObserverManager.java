/*
 * Shares one observer list for moment on/off changes and sends the new state to each registered
 * MomentStateObserver.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import androidx.annotation.MainThread;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

public class MomentObserverManager extends ObserverSupport<MomentObserverManager.MomentStateObserver> {

    private static volatile MomentObserverManager instance;

    /**
     * Double-checked locking on a volatile field creates the single instance once, even when
     * threads race.
     */
    public static MomentObserverManager getInstance() {
        if (instance == null) {
            synchronized (MomentObserverManager.class) {
                if (instance == null) {
                    instance = new MomentObserverManager();
                }
            }
        }

        return instance;
    }

    /**
     * 通知观察者们。
     */
    @MainThread
    public void notifyObservers(boolean enabled) {
        // Iterates whatever cloneAllObservers returns; a null result means there is no one to
        // notify.
        List<MomentStateObserver> allObservers = cloneAllObservers();
        if (allObservers != null) {
            for (MomentStateObserver observer : allObservers) {
                observer.onStateChanged(enabled);
            }
        }
    }

    public interface MomentStateObserver {
        void onStateChanged(boolean enabled);
    }
}
