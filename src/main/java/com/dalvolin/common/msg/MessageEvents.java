package com.dalvolin.common.msg;

import com.dalvolin.common.data.AppType;

import java.util.List;
import java.util.Map;

/**
 * A batch of events of one user, sent as one record.
 */
public class MessageEvents extends MessageRecord {

    public final MessageUserId userId;
    public final List<MessageEvent> eventList;

    public MessageEvents(MessageUserId userId, AppType appType, SystemInfo settings, List<MessageEvent> eventList) {
        super(appType, System.currentTimeMillis(), null, null, settings);
        this.userId = userId;
        this.eventList = eventList;
    }

    /**
     * One event: its id, its time in seconds and its parameters.
     */
    public static class MessageEvent {

        public final String eventId;
        public final long timeSeconds;
        public final Map<String, String> params;

        public MessageEvent(String eventId, long timeSeconds, Map<String, String> params) {
            this.eventId = eventId;
            this.timeSeconds = timeSeconds;
            this.params = params;
        }
    }
}
