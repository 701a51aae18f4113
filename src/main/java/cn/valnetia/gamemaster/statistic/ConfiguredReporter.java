package cn.valnetia.gamemaster.statistic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.UserInfo2;

import java.io.IOException;

/**
 * The own reporter once Statistic.initReporter has run: each event goes, as JSON tagged with the
 * app version and channel, to the event report of the acceleration engine (EventStatReporter).
 */
class ConfiguredReporter implements Reporter {

    @Nullable
    private final UserInfo2 userInfo;
    @NonNull
    private final String appVersion;
    @NonNull
    private final String channel;

    ConfiguredReporter(@Nullable UserInfo2 userInfo, @NonNull String appVersion, @NonNull String channel) {
        this.userInfo = userInfo;
        this.appVersion = appVersion;
        this.channel = channel;
    }

    @Override
    public void report(@NonNull EventRecord event) {
        // The event's own user id wins; the start-up user is the fallback for events before sign-in.
        String userId = event.userId != null ? event.userId : (userInfo == null ? null : userInfo.userId);
        EventRecord tagged = new EventRecord(event.time, event.appInfo, userId, event.accountType, event.vipType,
                appVersion + "/" + channel, event.eventId, event.values);
        try {
            EventStatReporter.addEventWithParam(event.eventId, tagged.toJson());
            EventStatReporter.notifyEvent(event.eventId);
        } catch (IOException e) {
            DalvolinLog.warn(LogFormatter.TAG, "report failed: " + e);
        }
    }
}
