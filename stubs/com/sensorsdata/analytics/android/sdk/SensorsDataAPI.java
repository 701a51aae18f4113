// Stand-in for the Sensors Analytics SDK: records tracked events (with the super properties merged in),
// the login id and the profile properties in memory; nothing is sent.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsDataAPI {

    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private final JSONObject profile = new JSONObject();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private volatile String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
    }

    /** Each tracked event: {"event": name, "properties": {...}}. */
    public List<JSONObject> getEvents() {
        return Collections.unmodifiableList(events);
    }

    public String getLoginId() {
        return loginId;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void login(String loginId) {
        this.loginId = loginId;
    }

    /**
     * Records an event on every call, while the real SDK sends the install event only once per
     * install.
     */
    public void trackAppInstall(JSONObject properties) {
        track("$AppInstall", properties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        merge(merged, superProperties);
        merge(merged, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", merged);
        } catch (JSONException ignored) {
        }
        events.add(event);
    }

    public synchronized void profileSet(JSONObject properties) {
        merge(profile, properties);
    }

    public synchronized void profileSetOnce(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!profile.has(key)) {
                try {
                    profile.put(key, properties.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) return;
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
