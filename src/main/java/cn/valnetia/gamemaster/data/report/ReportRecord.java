package cn.valnetia.gamemaster.data.report;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One network report: the delay sampled every 10 s from its start, and the accel mode it ran in.
 */
public class ReportRecord implements Parcelable {

    public static final int ACCEL_MODE_NONE = -1;
    /**
     * Follows the three GlobalDefines.AccelMode ordinals the other records hold.
     */
    public static final int ACCEL_MODE_TCP = 3;

    /**
     * Start, in seconds since the epoch.
     */
    public final long startTime;
    /**
     * Delay samples in ms, one per 10 s.
     */
    public final int[] delays;
    private int accelMode;

    public ReportRecord(long startTime, int[] delays, int accelMode) {
        this.startTime = startTime;
        this.delays = delays;
        this.accelMode = accelMode;
    }

    public int getAccelMode() {
        return accelMode;
    }

    public void setAccelMode(int accelMode) {
        this.accelMode = accelMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeIntArray(delays);
        dest.writeInt(accelMode);
    }

    public static final Creator<ReportRecord> CREATOR = new Creator<ReportRecord>() {
        @Override
        public ReportRecord createFromParcel(Parcel source) {
            return new ReportRecord(source.readLong(), source.createIntArray(), source.readInt());
        }

        @Override
        public ReportRecord[] newArray(int size) {
            return new ReportRecord[size];
        }
    };

    /**
     * What a report's delays come to: its length in seconds, the average, lowest and highest delay and their
     * standard deviation.
     */
    public static class ReportStats {
        public final int duration;
        public final float averageDelay;
        public final int minDelay;
        public final int maxDelay;
        public final float deviation;

        public ReportStats(int duration, float averageDelay, int minDelay, int maxDelay, float deviation) {
            this.duration = duration;
            this.averageDelay = averageDelay;
            this.minDelay = minDelay;
            this.maxDelay = maxDelay;
            this.deviation = deviation;
        }

        public static ReportStats empty() {
            return new ReportStats(0, 0, 0, 0, 0);
        }
    }
}
