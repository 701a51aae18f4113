package com.dalvolin.common;

/**
<<<<<<< HEAD
 * Takes the events the acceleration engine reports: named events, library errors and key values.
=======
 * Receiver of the engine's events: a keyed event, a library that failed to load, and a value.
>>>>>>> main
 */
public interface EventCallback {

    void onEvent(String key, String value);

    void onError(int error, String libName, int wantedVersion);

    void onValue(int key, String sK, String sV);
}
