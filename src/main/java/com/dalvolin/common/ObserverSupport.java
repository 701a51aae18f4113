package com.dalvolin.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's observable holders. Subclasses may lock and change the list itself.
 */
public class ObserverSupport<T> {

    protected List<T> observers = new CopyOnWriteArrayList<>();

    public synchronized boolean registerObserver(T observer) {
        if (observer == null) {
            return false;
        }
        if (observers.contains(observer)) {
            return false;
        }
        return observers.add(observer);
    }

    public synchronized boolean unregisterObserver(T observer) {
        return observers.remove(observer);
    }

    public synchronized void unregisterAllObservers() {
        observers.clear();
    }

    /**
     * A copy to call back without holding the lock; null when nobody is registered.
     */
    public synchronized List<T> cloneAllObservers() {
        return observers.isEmpty() ? null : new ArrayList<>(observers);
    }
}
