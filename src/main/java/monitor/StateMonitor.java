/*
 * A single shared instance holds listeners and hands each state passed to notifyStateChanged to
 * every one of them, on the caller's thread.
 */
package monitor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered pages when the monitored state changes (the game details page refreshes its
 * acceleration status).
 */
public class StateMonitor {

    public interface Listener {
        void onStateChanged(int state);
    }

    private static final StateMonitor instance = new StateMonitor();

    /**
     * Copy-on-write list, so a listener may unregister inside its own callback: the loop iterates
     * a snapshot and does not break.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static StateMonitor getInstance() {
        return instance;
    }

    public void registerListener(Listener listener) {
        // Duplicates are skipped, so each listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyStateChanged(int state) {
        for (Listener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
