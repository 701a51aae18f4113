package com.dalvolin.common.parallel;

import androidx.annotation.NonNull;

import com.dalvolin.common.ObserverSupport;

import java.util.List;

/**
 * Process-wide singleton that hands a signal value to registered SignalObserver instances.
 */
public class SignalNotifier extends ObserverSupport<SignalNotifier.SignalObserver> {

    private static final SignalNotifier instance = new SignalNotifier();

    public static @NonNull SignalNotifier getInstance() {
        return instance;
    }

    private SignalNotifier() {}

    /**
     * Delivers the value to each observer in the list from cloneAllObservers, returning at once
     * when that list is null or empty.
     */
    public void notifySignal(int signal) {
        List<SignalObserver> observers = cloneAllObservers();
        if (observers == null || observers.isEmpty()) {
            return;
        }
        for (SignalObserver observer : observers) {
            observer.onSignal(signal);
        }
    }

    public interface SignalObserver {
        void onSignal(int signal);
    }
}
