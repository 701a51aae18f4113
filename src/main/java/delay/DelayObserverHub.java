/*
 * Spreads each delay sample string from the VPN service to every registered DelayListener. It goes
 * through one shared instance and notifies listeners in turn on the caller's thread.
 */
package delay;

import androidx.annotation.NonNull;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * Hands each delay sample of the VPN service ("Delay=..,Accel=..") to its listeners.
 */
public class DelayObserverHub extends ObserverSupport<DelayObserverHub.DelayListener> {

    public interface DelayListener {

        void onDelayResult(String delayText);
    }

    /**
     * The only instance, so publishers and listeners meet on the same list.
     */
    private static final DelayObserverHub INSTANCE = new DelayObserverHub();

    public static DelayObserverHub getInstance() {
        return INSTANCE;
    }

    public void onDelayResult(@NonNull String delayText) {
        // Iterating a copy lets a listener unregister during its callback without disturbing the
        // loop. A null copy notifies nobody.
        List<DelayListener> list = cloneAllObservers();
        if (list != null) {
            for (DelayListener listener : list) {
                listener.onDelayResult(delayText);
            }
        }
    }
}
