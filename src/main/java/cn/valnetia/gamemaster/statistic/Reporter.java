/*
 * Declares where Statistic sends its own events and the immutable record each event travels in.
 * toJson turns one EventRecord into a single JSON object. ConfiguredReporter builds a new record
 * with its own label and user id before sending that text.
 */
package cn.valnetia.gamemaster.statistic;

import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

/**
 * The app's own statistics ("自有数据统计"): where Statistic hands the events it reports itself.
 */
interface Reporter {

    void report(@NonNull EventRecord event);

    /** One event: when, for which app and user, and its values. */
    class EventRecord {

        final long time;
        @Nullable
        final String appInfo;
        @Nullable
        final String userId;
        final int accountType;
        final int vipType;
        @Nullable
        final String label;
        @NonNull
        final String eventId;
        @NonNull
        final Map<String, String> values;

        EventRecord(long time, @Nullable String appInfo, @Nullable String userId, int accountType, int vipType,
                    @Nullable String label, @NonNull String eventId, @Nullable Map<String, String> values) {
            this.time = time;
            this.appInfo = appInfo;
            this.userId = userId;
            this.accountType = accountType;
            this.vipType = vipType;
            this.label = label;
            this.eventId = eventId;
            // A null map is replaced by the shared immutable empty map, so toJson can loop without
            // a null check. A non-null map is kept as passed, not copied.
            this.values = values == null ? Collections.emptyMap() : values;
        }

        /** A single value as the map the reporter sends: {"value": value}, empty for null. */
        @NonNull
        static Map<String, String> valueMap(@Nullable String value) {
            // Either result is immutable, so callers cannot add to it afterwards.
            return value == null ? Collections.emptyMap() : Collections.singletonMap("value", value);
        }

        @NonNull
        String toJson() throws IOException {
            StringWriter out = new StringWriter(256);
            JsonWriter writer = new JsonWriter(out);
            writer.beginObject();
            writer.name("time").value(time);
            // JsonWriter writes JSON null for a null string, so a missing app, user id or label
            // still appears as a key.
            writer.name("app").value(appInfo);
            writer.name("user_id").value(userId);
            writer.name("account_type").value(accountType);
            writer.name("vip_type").value(vipType);
            writer.name("label").value(label);
            writer.name("event").value(eventId);
            writer.name("values").beginObject();
            // Every value is written as a string. For example, valueMap("3") ends up as
            // "values":{"value":"3"}.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                writer.name(entry.getKey()).value(entry.getValue());
            }
            writer.endObject();
            writer.endObject();
            writer.close();
            return out.toString();
        }
    }
}
