/*
 * Holds a per-task daily tally of submitted reports plus the reports that are still outstanding.
 * count grows with every addRecord and is not lowered by removeRecord, so it counts submissions
 * for the day, while the list holds those not yet removed. Both are cleared when the day changes.
 * That check runs only inside addRecord, removeRecord and resetIfNewDay, so the getters can return
 * values from an earlier day. The Parcel layout is taskId, count, updateDate, then the list size
 * followed by each record.
 */
package cn.valnetia.gamemaster.task;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在任务没有完成前，所有上报的任务记录
 * <p>
 * 1、用于任务完成次数统计；
 * 2、用于断点再传续传记录；
 */
public class TaskRetriableReportRecord implements Parcelable, Iterable<TaskNeedReportRecord> {

    @NonNull
    private final String taskId;
    private int count = 0;
    /**
     * -1 means no day has been set; the first resetIfNewDay sets today without clearing anything.
     */
    private int updateDate = -1;
    private List<TaskNeedReportRecord> taskNeedReportRecordList = new ArrayList<>();

    public static final Creator<TaskRetriableReportRecord> CREATOR = new Creator<TaskRetriableReportRecord>() {
        @Override
        public TaskRetriableReportRecord createFromParcel(Parcel source) {
            return new TaskRetriableReportRecord(source);
        }

        @Override
        public TaskRetriableReportRecord[] newArray(int size) {
            return new TaskRetriableReportRecord[size];
        }
    };

    /**
     * 构造函数
     *
     * @param parcel Parcel
     */
    public TaskRetriableReportRecord(@NonNull Parcel parcel) {
        // Must read in the same order writeToParcel writes. The records are read through
        // TaskNeedReportRecord's creator.
        this.taskId = parcel.readString();
        this.count = parcel.readInt();
        this.updateDate = parcel.readInt();
        int size = parcel.readInt();
        this.taskNeedReportRecordList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            TaskNeedReportRecord record = TaskNeedReportRecord.CREATOR.createFromParcel(parcel);
            if (record != null) {
                this.taskNeedReportRecordList.add(record);
            }
        }
    }

    /**
     * 构造函数
     *
     * @param taskId 任务ID
     */
    public TaskRetriableReportRecord(@NonNull String taskId) {
        this.taskId = taskId;
    }

    /**
     * 添加记录
     *
     * @param record 新记录
     */
    public void addRecord(@NonNull TaskNeedReportRecord record) {
        // Example: on a new day with count 4, the reset brings count to 0, and this call then
        // makes it 1 with a one-entry list.
        resetIfNewDay();
        this.count++;
        this.taskNeedReportRecordList.add(record);
    }

    /**
     * 删除一个记录，相同的只删除一个
     *
     * @param record 待删除记录
     */

    public void removeRecord(@NonNull TaskNeedReportRecord record) {
        // Only the first equal entry is removed, and count is left as it was, so a removal does
        // not make room for another submission that day.
        resetIfNewDay();
        for (Iterator<TaskNeedReportRecord> i = this.taskNeedReportRecordList.iterator(); i.hasNext(); ) {
            if (record.equals(i.next())) {
                i.remove();
                break;
            }
        }
    }

    @NonNull
    public String getTaskId() {
        return taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public List<TaskNeedReportRecord> getRecords() {
        // Returns the live list, not a copy; changes made through it skip the day check and count.
        return this.taskNeedReportRecordList;
    }

    public int getUpdateDate() {
        return updateDate;
    }

    public int getCount() {
        return count;
    }

    /**
     * Example: updateDate 100 and today 101 clear the list, set count to 0 and store 101. A second
     * call on day 101 changes nothing.
     */
    public void resetIfNewDay() {
        int today = TimeUtils.today();
        if (updateDate == -1) {
            updateDate = today;
        }
        if (updateDate != today) {
            taskNeedReportRecordList.clear();
            updateDate = today;
            count = 0;
        }
    }

    @NonNull
    @Override
    public Iterator<TaskNeedReportRecord> iterator() {
        return taskNeedReportRecordList.iterator();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(count);
        dest.writeInt(updateDate);
        // Writes the size first so the Parcel constructor knows how many records follow.
        dest.writeInt(taskNeedReportRecordList.size());
        for (int i = 0; i < taskNeedReportRecordList.size(); i++) {
            TaskNeedReportRecord record = taskNeedReportRecordList.get(i);
            if (null != record) {
                record.writeToParcel(dest, flags);
            }
        }
    }
}
