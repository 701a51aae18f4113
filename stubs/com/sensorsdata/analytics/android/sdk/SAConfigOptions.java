// Stand-in for the Sensors Analytics SDK: the start options (server URL, log, auto-track types).
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {

    final String serverUrl;
    boolean logEnabled;
    int autoTrackEventType;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableLog(boolean enabled) {
        logEnabled = enabled;
        return this;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        autoTrackEventType = eventType;
        return this;
    }
}
