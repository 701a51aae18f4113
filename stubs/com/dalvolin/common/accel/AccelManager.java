package com.dalvolin.common.accel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dalvolin.common.ObserverList;

import java.util.List;

/**
 * Stand-in for the native acceleration engine's mode manager (not available here): it keeps the
 * chosen accel mode and tells its observers when acceleration runs or stops.
 */
public class AccelManager {

    /**
     * Told true when acceleration starts and false when it stops.
     */
    public interface StateObserver {

        void onAccelStateChanged(boolean running);
    }

    private static final AccelManager INSTANCE = new AccelManager();

    private final ObserverList<StateObserver> observers = new ObserverList<>();
    private volatile boolean stableMode;

    public static AccelManager getInstance() {
        return INSTANCE;
    }

    public void registerObserver(@NonNull StateObserver observer) {
        observers.registerObserver(observer);
    }

    public void applyAccelMode(@NonNull Context context, boolean stableMode) {
        this.stableMode = stableMode;
    }

    /**
     * Reloads the engine's game list.
     */
    public void refresh() {
        AccelController.getInstance().reloadGames();
    }

    void notifyAccelState(boolean running) {
        List<StateObserver> list = observers.cloneAllObservers();
        if (list != null) {
            for (StateObserver observer : list) {
                observer.onAccelStateChanged(running);
            }
        }
    }
}
