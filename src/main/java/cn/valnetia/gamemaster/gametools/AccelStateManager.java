package cn.valnetia.gamemaster.gametools;

import cn.valnetia.gamemaster.MainThreadHandler;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * Tells the tool-centre pages and the home list that the tool entrances were reloaded.
 */
public class AccelStateManager extends ObserverSupport<AccelStateManager.AccelStateListener> {

    private static final AccelStateManager INSTANCE = new AccelStateManager();

    public static AccelStateManager getInstance() {
        return INSTANCE;
    }

    public static AccelStateManager getObservable() {
        return INSTANCE;
    }

    /**
     * Calls every observer on the main thread; observers may unregister themselves while called.
     */
    public void notifyStateChanged() {
        MainThreadHandler.getInstance().post(() -> {
            List<AccelStateListener> listeners = cloneAllObservers();
            if (listeners == null) {
                return;
            }
            for (AccelStateListener listener : listeners) {
                listener.onStateChanged();
            }
        });
    }

    public interface AccelStateListener {
        void onStateChanged();
    }
}
