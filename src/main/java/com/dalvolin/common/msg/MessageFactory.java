/*
 * Builds outgoing message objects, stamping each with the AppType and SystemInfo given at
 * construction, and for records also the single DeviceInfo2 created from the Context in the
 * constructor. Event requests go through createRequest; createParamRequest first wraps one event
 * with one text parameter into a single-element list. buildAppInfo is static and needs only a
 * Context.
 */
package com.dalvolin.common.msg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalvolin.common.data.AppType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息对象的工厂
 */
public class MessageFactory {

    private final SystemInfo settings;
    private final AppType appType;
    /**
     * Created once per factory and handed to every MessageRecord it builds.
     */
    private final DeviceInfo2 deviceInfo;

    public MessageFactory(Context context, AppType appType, SystemInfo settings) {
        this.appType = appType;
        this.settings = settings;
        this.deviceInfo = new DeviceInfo2(context);
    }

    public static MessageAppInfo buildAppInfo(Context context) {
        String appName = null;
        String appId = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        // appName stays null when there is no PackageManager, no ApplicationInfo or no label,
        // while appId is always the package name.
        if (pm != null && (appInfo = context.getApplicationInfo()) != null) {
            CharSequence label = appInfo.loadLabel(pm);
            if (label != null) {
                appName = label.toString();
            }
        }
        return new MessageAppInfo(appName, appId);
    }

    public SystemInfo getSettings() { return settings; }

    public DeviceInfo2 getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * timestamp is an int here, unlike the millisecond long taken by createSendTask.
     */
    public MessageStart createStartMessage(MessageUserId userId, int timestamp, int speedMode) {
        return new MessageStart(userId,
                MessageStart.StartType.START, timestamp, speedMode,
                null, settings, this.appType);
    }

    public MessageRecord createSendTask(long timestampMS, MessageRecord.UserIdentity userIdentity) {
        return new MessageRecord(this.appType, timestampMS, userIdentity, this.deviceInfo, this.settings);
    }

    public MessageEvents createRequest(MessageUserId userId, List<MessageEvents.MessageEvent> eventList) {
        return new MessageEvents(userId, this.appType, settings, eventList);
    }

    public MessageEvents createParamRequest(MessageUserId userId, String eventId, String param) {
        // Capacity 1 because the map holds only the single key param.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("param", param);
        return createRequest(userId, buildEntries(eventId, map));
    }

    private List<MessageEvents.MessageEvent> buildEntries(String eventId, Map<String, String> paramMap) {
        List<MessageEvents.MessageEvent> eventList = new ArrayList<MessageEvents.MessageEvent>(1);
        MessageEvents.MessageEvent event = new MessageEvents.MessageEvent(
                eventId,
                System.currentTimeMillis() / 1000,
                paramMap);
        eventList.add(event);
        return eventList;
    }

}
