/*
 * Holds one game's settings, set through the setters, and adds them and the service_key to every
 * event built by GameStatisticManager.base. Call the setters before sending, or those fields go
 * out as null or 0. Only sendEvent uses the app id stored by setAppId; the other send methods take
 * an app id argument instead. After endPolling, send() drops every later log, and nothing in the
 * class turns sending back on.
 */
package com.pelnefen.game.base.statistic;

import android.content.Context;

import java.util.Map;

/**
 * Statistics of one running game or game-centre page: it keeps the game's app id, client key,
 * service key, package type and list style, and reports start, end and step events with them
 * (GameStatisticManager's report address). endPolling ends it: later events are not sent.
 */
public class ReportTaskManager {

    private final Context context;
    private String appId;
    private String clientKey;
    private String serviceKey;
    private int packageType;
    private int compact;
    private boolean ended;

    public ReportTaskManager(Context context) {
        // Keeps the application context, so an activity passed in is not held after it ends.
        this.context = context.getApplicationContext();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    /**
     * Uses the app id stored with setAppId rather than taking one as an argument.
     */
    public void sendEvent(Context context, int event, int step, int status, String extra) {
        Map<String, Object> log = log(appId, event);
        log.put("step", step);
        log.put("status", status);
        log.put("extra", extra);
        send(log);
    }

    public void sendStartLog(Context context, String appId, int event, int step, int scene, long duration, String extra) {
        Map<String, Object> log = log(appId, event);
        log.put("step", step);
        log.put("scene", scene);
        log.put("duration", duration);
        log.put("extra", extra);
        send(log);
    }

    public void sendStartLog(Context context, String appId, int event, int scene, String extra) {
        Map<String, Object> log = log(appId, event);
        log.put("scene", scene);
        log.put("extra", extra);
        send(log);
    }

    public void sendStartLog(Context context, String appId, int event, int scene, boolean isGame, int posId, String extra) {
        Map<String, Object> log = log(appId, event);
        log.put("scene", scene);
        log.put("is_game", isGame ? 1 : 0);
        log.put("gc_id", posId);
        log.put("extra", extra);
        send(log);
    }

    public void sendEndLog(Context context, String appId, int event, int scene) {
        Map<String, Object> log = log(appId, event);
        log.put("scene", scene);
        send(log);
    }

    public void sendEndLog(Context context, String appId, int event, int scene, int posId) {
        Map<String, Object> log = log(appId, event);
        log.put("scene", scene);
        log.put("gc_id", posId);
        send(log);
    }

    /**
     * Only sets the flag; logs already handed to report() are still sent.
     */
    public void endPolling() {
        ended = true;
    }

    /**
     * A fresh map for each event, so fields one send method puts never appear in another method's
     * log.
     */
    private Map<String, Object> log(String appId, int event) {
        Map<String, Object> log = GameStatisticManager.base(context, appId, event, clientKey, packageType, compact);
        log.put("service_key", serviceKey);
        return log;
    }

    private void send(Map<String, Object> log) {
        if (!ended) {
            GameStatisticManager.report(log);
        }
    }
}
