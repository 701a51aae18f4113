package cn.valnetia.gamemaster.statistic;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Event lines for the statistics log: "eventId", "eventId=value" or "eventId {k=v, ...}".
 */
final class LogFormatter {

    static final String TAG = "DalvolinStat";

    private LogFormatter() {
    }

    @NonNull
    static String format(@NonNull String eventId, @Nullable String value, @Nullable Map<String, String> attributes) {
        if (attributes != null) {
            return eventId + " " + attributes;
        }
        return value == null ? eventId : eventId + "=" + value;
    }

    /** An event that was not sent (the analytics SDK is not up yet) is only logged. */
    static void log(@NonNull String line) {
        Log.d(TAG, "not sent: " + line);
    }
}
