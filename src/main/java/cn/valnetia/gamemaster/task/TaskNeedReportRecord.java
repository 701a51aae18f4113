/*
 * Immutable value for one task report waiting to be sent: task id, action type and the time it was
 * recorded. It can pass through a Parcel, and equality compares all three fields.
 */
package cn.valnetia.gamemaster.task;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.StringUtils2;

/**
 * 任务记录
 */
public class TaskNeedReportRecord implements Parcelable {

    private final long recordTime;
    private final int actionType;

    @NonNull
    private final String taskId;

    /**
     * Rebuilds records with the Parcel constructor; TaskRetriableReportRecord also calls it
     * directly when reading its list.
     */
    public static final Creator<TaskNeedReportRecord> CREATOR = new Creator<TaskNeedReportRecord>() {
        @Override
        public TaskNeedReportRecord createFromParcel(Parcel source) {
            return new TaskNeedReportRecord(source);
        }

        @Override
        public TaskNeedReportRecord[] newArray(int size) {
            return new TaskNeedReportRecord[size];
        }
    };

    /**
     * 构造函数
     * @param parcel Parcel
     */
    public TaskNeedReportRecord(@NonNull Parcel parcel) {
        // The read order must stay the same as in writeToParcel (taskId, actionType, recordTime),
        // or fields will be read from the wrong place.
        this.taskId = parcel.readString();
        this.actionType = parcel.readInt();
        this.recordTime = parcel.readLong();
    }

    /**
     * 构造函数
     *
     * @param taskId 任务ID
     * @param recordTime 记录时间
     */
    public TaskNeedReportRecord(@NonNull String taskId, int actionType, long recordTime) {
        this.taskId = taskId;
        this.actionType = actionType;
        this.recordTime = recordTime;
    }

    public int getActionType() {
        return actionType;
    }

    public long getRecordTime() {
        return recordTime;
    }

    @NonNull
    public String getTaskId() {
        return taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TaskNeedReportRecord)) {
            return false;
        }
        TaskNeedReportRecord other = (TaskNeedReportRecord) obj;
        // Two records are equal only when task id, action type and time all match.
        // TaskRetriableReportRecord.removeRecord relies on this to find the entry to drop.
        return StringUtils2.isEqual(other.taskId, this.taskId) && other.actionType == this.actionType && other.recordTime == this.recordTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(actionType);
        dest.writeLong(recordTime);
    }
}
