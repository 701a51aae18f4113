package com.dalvolin.common;

/**
 * Receiver of the engine's events: a keyed event, a library that failed to load, and a value.
 */
public interface EventCallback {

    void onEvent(String key, String value);

    void onError(int error, String libName, int wantedVersion);

    void onValue(int key, String sK, String sV);
}
