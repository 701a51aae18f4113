package com.dalvolin.common;

/**
 * A one-value callback.
 */
public interface Callback<T> {

    void call(T value);
}
