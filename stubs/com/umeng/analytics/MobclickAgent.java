// Stand-in for the Umeng analytics SDK: records the events, pages and sign-ins it is given in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    /** One line per call: "event id", "event id label", "event id {map}", "pageStart name", ... */
    private static final List<String> RECORDED = new CopyOnWriteArrayList<>();

    public static List<String> getRecorded() {
        return Collections.unmodifiableList(RECORDED);
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        RECORDED.add("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        RECORDED.add("event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        RECORDED.add("event " + eventId + " " + attributes);
    }

    public static void onPageStart(String page) {
        RECORDED.add("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        RECORDED.add("pageEnd " + page);
    }

    public static void onProfileSignIn(String uid) {
        RECORDED.add("signIn " + uid);
    }

    public static void onProfileSignOff() {
        RECORDED.add("signOff");
    }

    public static void onKillProcess(Context context) {
    }
}
