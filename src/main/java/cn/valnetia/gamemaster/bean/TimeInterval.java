/*
 * Immutable pair of a unit string and an int count. It is parcelable, can be parsed from JSON, and
 * has a readable toString.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * 定义一个时间间隔
 */
public class TimeInterval implements Parcelable {

    public final String intervalUnit;
    public final int interval;

    /**
     * No validation is done: any unit string, including null, and any int, including a negative
     * one, is accepted.
     */
    public TimeInterval(String intervalUnit, int interval) {
        this.intervalUnit = intervalUnit;
        this.interval = interval;
    }

    /**
     * Reads the unit and then the count, mirroring the write order in writeToParcel.
     */
    protected TimeInterval(Parcel in) {
        intervalUnit = in.readString();
        interval = in.readInt();
    }


    @Nullable
    public static TimeInterval deSerialize(String jsonString) {
        return GsonUtils.parseJson(jsonString, TimeInterval.class);
    }

    public static final Creator<TimeInterval> CREATOR = new Creator<TimeInterval>() {
        @Override
        public TimeInterval createFromParcel(Parcel in) {
            return new TimeInterval(in);
        }

        @Override
        public TimeInterval[] newArray(int size) {
            return new TimeInterval[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(intervalUnit);
        dest.writeInt(interval);
    }

    @Override
    public String toString() {
        // Example: an unset unit with interval 0 prints as "{ intervalUnit=null, interval=0}",
        // with no space before the closing brace.
        return "{ intervalUnit=" + intervalUnit + ", interval=" + interval + "}";
    }
}
