/*
 * Progress entry holding a timestamp string, two int counters and a string-to-string map. It is
 * parcelable and can be parsed from JSON. The Parcel path writes the map with writeMap and reads
 * it back with readHashMap, so after a round trip the map is a HashMap (or null), whatever Map
 * type was originally passed in.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务进度
 */
public class TaskProgressElem implements Parcelable {

    public final String timestamp;
    public final int acquiredPoints;
        /**
         * The public constructor stores the map by reference, so later changes to the caller's map
         * show up here.
         */
        public final Map<String, String> paraList;
    public final int accumulativeValue;

    /**
     * Parameter order differs from field declaration order: accumulativeValue comes before the
     * map.
     */
    public TaskProgressElem(String timestamp, int acquiredPoints,int accumulativeValue, Map<String, String> paraMap) {
        this.timestamp = timestamp;
        this.acquiredPoints = acquiredPoints;
        this.accumulativeValue = accumulativeValue;
        this.paraList = paraMap;
    }

    /**
     * Reads timestamp, acquiredPoints, accumulativeValue and then the map, mirroring writeToParcel
     * exactly.
     */
    protected TaskProgressElem(Parcel in) {
        this.timestamp = in.readString();
        this.acquiredPoints = in.readInt();
        this.accumulativeValue = in.readInt();
        //noinspection unchecked
        this.paraList = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * Parses with GsonUtils.parseJson, using this class as the target; the result may be null.
     */
    @Nullable
    public static TaskProgressElem deSerialize(String jsonString) {
        return GsonUtils.parseJson(jsonString, TaskProgressElem.class);
    }

    /**
     * Getters exist only for acquiredPoints and timestamp; the other fields are read directly.
     */
    public int getAcquiredPoints() {
        return acquiredPoints;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public static final Creator<TaskProgressElem> CREATOR = new Creator<TaskProgressElem>() {
        @Override
        public TaskProgressElem createFromParcel(Parcel in) {
            return new TaskProgressElem(in);
        }

        @Override
        public TaskProgressElem[] newArray(int size) {
            return new TaskProgressElem[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timestamp);
        dest.writeInt(acquiredPoints);
        dest.writeInt(accumulativeValue);
        dest.writeMap(paraList);
    }
}
