/*
 * Holds notification channels and channel groups keyed by string, a set of integer ids and two
 * lookup maps; every field is public, final and mutable, and none is synchronized.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationChannels {

    public final Map<String, NotificationChannel> channels = new HashMap<>();
    public final Map<String, NotificationChannelGroup> channelGroups = new HashMap<>();

    public final Set<Integer> notifiedIds = new HashSet<>();

    public final Map<String, String> stringSettings = new HashMap<>();
    public final Map<Integer, String> labelsById = new HashMap<>();
}
