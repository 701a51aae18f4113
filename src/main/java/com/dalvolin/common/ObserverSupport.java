package com.dalvolin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's observable holders. The list stays null until the first observer registers,
 * so subclasses read a null list as "no observers".
 */
public class ObserverSupport<T> {

    protected List<T> observers;

    public synchronized boolean registerObserver(T observer) {
        if (observer == null) {
            return false;
        }
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
        } else if (observers.contains(observer)) {
            return false;
        }
        return observers.add(observer);
    }

    public synchronized boolean unregisterObserver(T observer) {
        return observers != null && observers.remove(observer);
    }

    public synchronized void unregisterAllObservers() {
        observers = null;
    }

    /**
     * A copy to call back without holding the lock; null when nobody is registered.
     */
    public synchronized List<T> cloneAllObservers() {
        return observers == null || observers.isEmpty() ? null : new ArrayList<>(observers);
    }
}
