/*
 * Holds one task's definition together with the user's progress on it as final fields. It is built
 * either from a Parcel, to pass between Android components, or from JSON through Gson. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, with the same kinds
 * of calls, so any field that is added or moved has to change in both methods at once.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;

/**
 * 包含任务进度的任务部分内容
 */
public class TaskBrief implements Parcelable {

    public final String taskId;
    public final int taskStat;
    public final int taskNum;
     public final String taskName;
    public final String taskDescription;
    public final int taskType;
    public final TimeInterval period;
    public final int checkType;
    public final int accumulativeUnit;
    public final HashMap<String, Integer> checkPoints;
    public final TimeInterval checkInterval;
    public final int points;
    public final HashMap<String, String> appClientParas;
    public final boolean isActivityTask;
    public final String activityTaskUrl;
    public final String followedTaskId;

    /**
     * Progress fields come after the definition fields and are the last written to and read from
     * the Parcel.
     */
    public final List<TaskProgressElem> taskProgress;
    public final int completedTimes;
    public final int allTimes;

    /**
     * Called only through CREATOR. Each read must match the write at the same position in
     * writeToParcel, or every later field gets the wrong bytes.
     */
    protected TaskBrief(Parcel in) {
        taskId = in.readString();
        taskStat = in.readInt();
        taskNum = in.readInt();
        taskName = in.readString();
        taskDescription = in.readString();
        taskType = in.readInt();
        period = in.readParcelable(TimeInterval.class.getClassLoader());
        checkType = in.readInt();
        accumulativeUnit = in.readInt();
        // Map entries come back as whatever types writeMap stored. The generic types of the field
        // are not checked at runtime.
        checkPoints = in.readHashMap(HashMap.class.getClassLoader());
        checkInterval = in.readParcelable(TimeInterval.class.getClassLoader());
        points = in.readInt();
        appClientParas = in.readHashMap(HashMap.class.getClassLoader());
        // The flag travels as a one-element array because writeToParcel uses writeBooleanArray.
        // Android's readBooleanArray throws if the stored length differs from this array's length,
        // so both sides must stay at length 1.
        boolean temp[] = new boolean[1];
        in.readBooleanArray(temp);
        isActivityTask = temp[0];

        activityTaskUrl = in.readString();
        followedTaskId = in.readString();

        // Uses TaskProgressElem's class loader so that Parcelable elements written by writeList
        // can be recreated.
        taskProgress = in.readArrayList(TaskProgressElem.class.getClassLoader());

        completedTimes = in.readInt();
        allTimes = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(taskStat);
        dest.writeInt(taskNum);
        dest.writeString(taskName);
        dest.writeString(taskDescription);
        dest.writeInt(taskType);
        // The flags are passed down so the nested TimeInterval is written under the same rules as
        // this object.
        dest.writeParcelable(period, flags);
        dest.writeInt(checkType);
        dest.writeInt(accumulativeUnit);
        dest.writeMap(checkPoints);
        dest.writeParcelable(checkInterval, flags);
        dest.writeInt(points);
        dest.writeMap(appClientParas);
        boolean temp[] = new boolean[1];
        temp[0] = isActivityTask;
        dest.writeBooleanArray(temp);
        dest.writeString(activityTaskUrl);
        dest.writeString(followedTaskId);
        dest.writeList(taskProgress);
        dest.writeInt(completedTimes);
        dest.writeInt(allTimes);
    }

    /**
     * Android requires this static field on a Parcelable in order to recreate instances and arrays
     * of them.
     */
    public static final Creator<TaskBrief> CREATOR = new Creator<TaskBrief>() {
        @Override
        public TaskBrief createFromParcel(Parcel in) {
            return new TaskBrief(in);
        }

        @Override
        public TaskBrief[] newArray(int size) {
            return new TaskBrief[size];
        }
    };

    /**
     * Gson fills even the final fields by reflection. JSON keys that are absent leave their field
     * at null, 0 or false. Malformed JSON prints a stack trace and yields null, so callers must
     * check for null.
     */
    static TaskBrief deSerialize(String jsonData) {
        try {
            return new Gson().fromJson(jsonData, TaskBrief.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

}
