/*
 * Keeps the retriable report records in memory and mirrors them into a Parcel-marshalled file in
 * the app's cache directory. addRecord and updateRecord change the list and then rewrite the whole
 * file. reloadRecords reads the file back and prunes records whose count is zero after a day
 * reset, and clearRecords empties both list and file. The file holds an int count followed by each
 * record's parcel data.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 上报任务本地缓存管理
 */
public class TaskRecordStore {
    /**
     * The file lives in the cache directory, which Android may clear when storage runs low, so
     * records can vanish between runs.
     */
    private static final String FILE_NAME = "task_record_data";

    /**
     * One entry per task id; addRecord, updateRecord, reloadRecords, clearRecords and loadRecords
     * change it while holding the TaskRecordStore.class lock.
     */
    private final List<TaskRetriableReportRecord> records = new ArrayList<>();

    private static volatile TaskRecordStore instance = null;

    private TaskRecordStore() {
        // 禁止外部构造
    }

    @NonNull
    private static FileEntry getRecordFile(@NonNull Context context) {
        return FileEntries.wrap(new File(context.getCacheDir(), FILE_NAME));
    }

    /**
     * Double-checked creation; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static TaskRecordStore getInstance() {
        if (null == instance) {
            synchronized (TaskRecordStore.class) {
                if (null == instance) {
                    instance = new TaskRecordStore();
                }
            }
        }
        return instance;
    }

    /**
     * 加载保存的任务数据
     * @param entry FileEntry 对象
     * @return Record数为0，返回false，否则返回true
     */
    private boolean loadRecords(@NonNull FileEntry entry) {
        synchronized (TaskRecordStore.class) {
            InputStream reader = null;
            Parcel parcel = null;
            try {
                reader = entry.openInput();
                // The whole file is read before it is unmarshalled.
                byte[] buffer = new byte[1024];
                // The whole file is read before it is unmarshalled.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int size;
                while ((size = reader.read(buffer)) != -1) {
                    bytes.write(buffer, 0, size);
                }
                byte[] data = bytes.toByteArray();
                parcel = Parcel.obtain();
                // After unmarshall the read position sits at the end of the data, so it must be
                // reset to 0 before reading the count.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                int count = parcel.readInt();
                // The list is cleared only after the file opened and was read, so a missing file
                // keeps the records already in memory.
                records.clear();
                for (int i = 0; i < count; ++i) {
                    // If reading fails partway, the records read so far stay in the list because
                    // the exception is swallowed.
                    TaskRetriableReportRecord reportRecord = TaskRetriableReportRecord.CREATOR.createFromParcel(parcel);
                    records.add(reportRecord);
                }
            } catch (Exception ignored) {
                // do nothing
            } finally {
                CommonUtils.closeQuietly(reader);
                if (null != parcel) {
                    parcel.recycle();
                }
            }
            // Counts what is in memory, so a failed load still returns true when earlier records
            // remain.
            return records.size() != 0;
        }
    }

    /**
     * 清理过期的Record
     *
     * @param records 任务列表
     */
    private void removeExpiredRecords(List<TaskRetriableReportRecord> records) {
        Iterator<TaskRetriableReportRecord> iterator = records.iterator();
        while (iterator.hasNext()) {
            TaskRetriableReportRecord record = iterator.next();
            // The day reset runs before the count check, so a record left at zero after the reset
            // is dropped.
            record.resetIfNewDay();
            if (record.getCount() == 0) {
                // 已经过期了，移除。
                iterator.remove();
            }
        }
    }

    /**
     * A repeated task id adds to the existing per-task record instead of creating a second one;
     * the whole list is then saved.
     */
    public void addRecord(@NonNull Context context, @NonNull TaskNeedReportRecord record) {
        synchronized (TaskRecordStore.class) {
            String taskId = record.getTaskId();
            TaskRetriableReportRecord taskRetriableReportRecord = findRecord(taskId);
            if (null == taskRetriableReportRecord) {
                taskRetriableReportRecord = new TaskRetriableReportRecord(taskId);
                records.add(taskRetriableReportRecord);
            }
            taskRetriableReportRecord.addRecord(record);
            saveRecords(getRecordFile(context));
        }
    }

    public void clearRecords(@NonNull Context context) {
        synchronized (TaskRecordStore.class) {
            records.clear();
            // Deleting the file keeps a later reloadRecords from restoring the cleared records.
            FileUtils.deleteFileTree(new File(context.getCacheDir(), FILE_NAME));
        }
    }

    /**
     * 任务上报成功，更新相应的record
     *
     * @param context Context对象
     * @param record  TaskNeedReportRecord 对象
     */
    public void updateRecord(@NonNull Context context, @NonNull TaskNeedReportRecord record) {
        synchronized (TaskRecordStore.class) {
            // Nothing is changed or saved when no record exists for the task id.
            TaskRetriableReportRecord taskRetriableReportRecord = findRecord(record.getTaskId());
            if (null != taskRetriableReportRecord) {
                taskRetriableReportRecord.removeRecord(record);
                // Pruning covers every record, not only the one just updated.
                removeExpiredRecords(records);
                saveRecords(getRecordFile(context));
            }
        }
    }

    /**
     * Returns the live list, not a copy; TaskReportManager copies it before iterating.
     */
    public List<TaskRetriableReportRecord> getRecords() {
        return records;
    }

    @Nullable
    public TaskRetriableReportRecord findRecord(String taskId) {
        for (TaskRetriableReportRecord record : records) {
            // Null entries are skipped and the first match is returned.
            if (null != record && StringUtils2.isEqual(taskId, record.getTaskId())) {
                return record;
            }
        }
        return null;
    }

    public void reloadRecords(Context context) {
        synchronized (TaskRecordStore.class) {
            // Pruning runs only when the load leaves at least one record in memory.
            if (loadRecords(getRecordFile(context))) {
                removeExpiredRecords(records);
            }
        }
    }

    /**
     * Locks on the instance rather than the class; addRecord and updateRecord call it while
     * already holding the class lock.
     */
    public void saveRecords(FileEntry entry) {
        synchronized (this) {
            OutputStream os = null;
            Parcel parcel = null;

            try {
                parcel = Parcel.obtain();
                parcel.writeInt(records.size());
                for (int i = 0; i < records.size(); ++i) {
                    TaskRetriableReportRecord entity = records.get(i);
                    if (null != entity) {
                        // Null entries are skipped although the size written above counts them.
                        entity.writeToParcel(parcel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                }
                os = entry.openOutput();
                byte[] buffer = parcel.marshall();
                os.write(buffer);
            } catch (IOException e) {
                // An IOException is only logged, and the in-memory list stays as it is.
                DalvolinLog.error("", "", e);
            } finally {
                CommonUtils.closeQuietly(os);
                if (null != parcel) {
                    parcel.recycle();
                }
            }
        }
    }
}
