package config;

/**
 * The log reporter's settings: how long logs are kept, how they are cut and how often they are sent.
 */
public final class LogConfig {

    private static final int LOG_MAX_AGE_DAYS = 3;
    private static final int LOG_SIZE_FACTOR = 1;
    private static final int REPORT_INTERVAL_SECONDS = 60;
    private static final long REFRESH_DELAY_MILLIS = 5000L;

    private LogConfig() {
    }

    public static int getLogMaxAgeDays() {
        return LOG_MAX_AGE_DAYS;
    }

    /**
     * Multiplies the split and upload chunk sizes (a factor of 1 gives 8 KiB chunks).
     */
    public static int getLogSizeFactor() {
        return LOG_SIZE_FACTOR;
    }

    public static int getReportIntervalSeconds() {
        return REPORT_INTERVAL_SECONDS;
    }

    /**
     * The delay before reporting is re-evaluated once the user's sid changes.
     */
    public static long getRefreshDelayMillis() {
        return REFRESH_DELAY_MILLIS;
    }
}
