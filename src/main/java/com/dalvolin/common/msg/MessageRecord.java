package com.dalvolin.common.msg;

import com.dalvolin.common.data.AppType;

/**
 * A record sent on the engine's message channel (MessageSender.send): the app, the time, the user and the device it
 * comes from.
 */
public class MessageRecord {

    public final AppType appType;
    public final long timestampMS;
    public final UserIdentity userIdentity;
    public final DeviceInfo2 deviceInfo;
    public final SystemInfo settings;

    public MessageRecord(AppType appType, long timestampMS, UserIdentity userIdentity, DeviceInfo2 deviceInfo,
                         SystemInfo settings) {
        this.appType = appType;
        this.timestampMS = timestampMS;
        this.userIdentity = userIdentity;
        this.deviceInfo = deviceInfo;
        this.settings = settings;
    }

    /**
     * Who a record is sent for.
     */
    public static class UserIdentity {
    }
}
