/*
 * Reports every task UserTaskManager holds for an action type in one pass. Each non-null record
 * goes to startIfNeeded with the caller's callback.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.DalvolinLog;

import java.util.List;

public class RealTimeTaskReporter extends TaskReporter {

    @Override
    public void onExecute(@NonNull Context context, int actionType, @Nullable ReportCallback callback) {
        // The loop relies on this list being non-null; a null return would throw here.
        List<UserTaskManager.TaskRecord> tasks = UserTaskManager.getInstance().getAllTasksByAction(actionType);
        DalvolinLog.info("DalvolinUserTask", String.format("RealTimeTaskReporter report tasks:%s", tasks));
        for (UserTaskManager.TaskRecord task : tasks) {
            if (null == task) continue;

            startIfNeeded(context, task, callback);
        }
    }
}
