/*
 * Singleton that holds the VIP page's listeners and calls each one's onAdChanged. notifyAdChanged
 * is package-private, so only ad code triggers it.
 */
package cn.valnetia.gamemaster.ad;

import androidx.annotation.NonNull;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * Tells the VIP page that the VIP ads changed.
 */
public class AdObserverHub extends ObserverSupport<AdObserverHub.AdListener> {
    private static final AdObserverHub INSTANCE = new AdObserverHub();

    @NonNull
    public static AdObserverHub getInstance() {
        return INSTANCE;
    }

    public interface AdListener {
        void onAdChanged();
    }

    void notifyAdChanged() {
        // Walks a copy, so listeners that register or unregister during a callback don't disturb
        // the loop. Null means there is no one to notify.
        List<AdListener> listeners = cloneAllObservers();
        if (listeners != null) {
            for (AdListener listener : listeners) {
                listener.onAdChanged();
            }
        }
    }
}
