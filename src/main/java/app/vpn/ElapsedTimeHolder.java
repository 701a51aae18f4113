/*
 * Process-wide singleton holding one timestamp: the first nonzero value passed to setTimestamp
 * stays until reset clears it back to zero.
 */
package app.vpn;

public class ElapsedTimeHolder {

    private long timestamp = 0;

    private static final ElapsedTimeHolder instance = new ElapsedTimeHolder();

    private ElapsedTimeHolder() {
    }

    public static ElapsedTimeHolder getInstance() {
        return instance;
    }

    /**
     * Ignored while a value is held; zero means empty, so passing 0 leaves the holder unset.
     */
    public void setTimestamp(long timestamp) {
        if (this.timestamp == 0) {
            this.timestamp = timestamp;
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void reset() {
        this.timestamp = 0;
    }
}
