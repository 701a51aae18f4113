/*
 * Creates task reporters and runs them at once, returning null or doing nothing when AccelManager
 * reports acceleration disabled. The action-type entry points all run a RealTimeTaskReporter.
 * buildAccelReporter starts an AccelTaskReporter countdown for a game, and
 * reportHandBookVideoTasks reports a given list.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.task.bean.TaskBrief;

import accel.AccelManager;

import com.dalvolin.common.DalvolinLog;

import java.util.List;

/**
 * 任务上报工厂类
 */
public class TaskReporterFactory {

    /**
     * Passes no callback, so results are not delivered to the caller; may return null when
     * acceleration is disabled.
     */
    public static TaskReporter buildReporter(@NonNull Context context, int actionType) {
        return buildReporterWithListener(context, actionType, null);
    }

    /**
     * Reports the user's tasks of this action type (same as buildReporter).
     */
    public static TaskReporter report(@NonNull Context context, int actionType) {
        return buildReporter(context, actionType);
    }

    /**
     * Reports the user's tasks of this action type (same as buildReporter).
     */
    public static TaskReporter reportEvent(@NonNull Context context, int actionType) {
        return buildReporter(context, actionType);
    }

    @Nullable
    public static TaskReporter buildReporterWithListener(@NonNull Context context, int actionType, @Nullable TaskReporter.ReportCallback callback) {
        if (!AccelManager.getInstance().isEnabled()) return null;

        DalvolinLog.debug("DalvolinUserTask", String.format("TaskReporter build actionType = %s", actionType));
        TaskReporter reporter = new RealTimeTaskReporter();
        reporter.onExecute(context, actionType, callback);
        return reporter;
    }

    /**
     * The returned reporter owns the running countdown; a caller must keep it and cast it to
     * AccelTaskReporter to call cancelCountDown.
     */
    public static TaskReporter buildAccelReporter(@NonNull Context context, int actionType, String gameId) {
        if (!AccelManager.getInstance().isEnabled()) return null;
        DalvolinLog.debug("DalvolinUserTask", String.format("TaskReporter buildAccelTask actionType = %s, gameId = %s", actionType, gameId));
        TaskReporter accelReporter = new AccelTaskReporter(gameId);
        accelReporter.onExecute(context, actionType, null);
        return accelReporter;
    }

    public static void reportHandBookVideoTasks(@NonNull Context context, @NonNull List<UserTaskManager.TaskRecord> tasks, @Nullable TaskReporter.ReportCallback callback) {
        if (!AccelManager.getInstance().isEnabled()) return;
        HandBookVideoTaskReporter reporter = new HandBookVideoTaskReporter(tasks);
        // The action type is fixed to ACTION_HAND_BOOK_VIDEO whatever the records are.
        reporter.onExecute(context, TaskBrief.ACTION_HAND_BOOK_VIDEO, callback);
    }
}
