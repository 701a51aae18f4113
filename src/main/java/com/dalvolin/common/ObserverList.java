package com.dalvolin.common;

import java.util.List;

/**
 * {@link ObserverSupport} read as a list: getObservers is the copy to call back, null when
 * nobody is registered.
 */
public class ObserverList<T> extends ObserverSupport<T> {

    public List<T> getObservers() {
        return cloneAllObservers();
    }
}
