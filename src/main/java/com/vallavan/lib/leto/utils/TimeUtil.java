package com.vallavan.lib.leto.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /** Time since a game was asked to start; its client key is the start time in ms (0 if not one). */
    public static long getStartDuration(String clientKey) {
        try {
            return System.currentTimeMillis() - Long.parseLong(clientKey);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the two times are less than thirty days apart. */
    public static boolean isThirtyBetween(long time1, long time2) {
        return Math.abs(time2 - time1) < TimeUnit.DAYS.toMillis(30);
    }
}
