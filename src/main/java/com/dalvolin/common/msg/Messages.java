package com.dalvolin.common.msg;

import java.util.Map;

/**
 * Records sent by name with their parameters.
 */
public class Messages {

    /**
     * A statistic event: its key and its parameters.
     */
    public static class StatisticMessage extends MessageRecord {

        public final String key;
        public final Map<String, String> params;

        public StatisticMessage(String key, Map<String, String> params) {
            super(null, System.currentTimeMillis(), null, null, null);
            this.key = key;
            this.params = params;
        }
    }
}
