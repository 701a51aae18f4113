package com.dalvolin.common.msg;

import com.dalvolin.common.data.AppType;

/**
 * The record of an acceleration start: the user, the kind of start, its time and the speed mode.
 */
public class MessageStart extends MessageRecord {

    public final MessageUserId userId;
    public final StartType startType;
    public final int timestamp;
    public final int speedMode;
    public final String extra;

    public MessageStart(MessageUserId userId, StartType startType, int timestamp, int speedMode, String extra,
                         SystemInfo settings, AppType appType) {
        super(appType, timestamp * 1000L, null, null, settings);
        this.userId = userId;
        this.startType = startType;
        this.timestamp = timestamp;
        this.speedMode = speedMode;
        this.extra = extra;
    }

    public enum StartType {
        START
    }
}
