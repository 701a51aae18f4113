/*
 * Reports a fixed list of task records given at construction. Each non-null record goes to
 * startIfNeeded with the caller's callback.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;

import java.util.List;

public class HandBookVideoTaskReporter extends TaskReporter {

    @NonNull
    private final List<UserTaskManager.TaskRecord> tasks;

    /**
     * The list is stored as given, so later changes by the caller show up when onExecute runs.
     */
    public HandBookVideoTaskReporter(@NonNull List<UserTaskManager.TaskRecord> tasks) {
        this.tasks = tasks;
    }

    @Override
    public void onExecute(@NonNull Context context, int actionType, @Nullable ReportCallback callback) {
        DalvolinLog.info("DalvolinUserTask", String.format("HandBookVideoTaskReporter report tasks:%s", tasks));
        for (UserTaskManager.TaskRecord task : tasks) {
            if (null == task) continue;

            startIfNeeded(context, task, callback);
        }
    }
}
