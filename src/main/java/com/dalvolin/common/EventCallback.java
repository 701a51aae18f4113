package com.dalvolin.common;

/**
 * Takes the events the acceleration engine reports: named events, library errors and key values.
 */
public interface EventCallback {

    void onEvent(String key, String value);

    void onError(int error, String libName, int wantedVersion);

    void onValue(int key, String sK, String sV);
}
