/*
 * Reports acceleration-time tasks as a game is accelerated, checking elapsed whole minutes against
 * check points. onExecute takes the domestic or foreign minute-keyed task map from UserTaskManager
 * and merges in the tasks set for this game. startCountDown then runs a one-minute CountDownTimer
 * until the largest minute key. Each tick, and the finish, passes the records due at the elapsed
 * minute to startIfNeeded. Their results go through reportListener and are posted as JSON notices
 * on EventDispatcher, and cancelCountDown stops the timer.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelTaskReporter extends TaskReporter {

    /**
     * Game whose specified-acceleration tasks are merged in; may be null, in which case the lookup
     * in onExecute finds whatever the specified map holds for a null key.
     */
    private final String gameId;
    /**
     * Set by startCountDown and cleared by cancelCountDown; holds the timer last started by this
     * reporter.
     */
    private CountDownTimer countDownTimer;

    public AccelTaskReporter(@Nullable String gameId) {
        this.gameId = gameId;
    }

    /**
     * Shared by every record the timer reports, turning each outcome into a notice that carries
     * the record's own task id and action type.
     */
    private final ReportCallback reportListener = new ReportCallback() {
        @Override
        public void onSucceeded(@NonNull TaskNeedReportRecord record) {
            reportTaskResult(record.getTaskId(), record.getActionType(), true);
        }

        @Override
        public void onFailed(@NonNull TaskNeedReportRecord record) {
            reportTaskResult(record.getTaskId(), record.getActionType(), false);
        }
    };

    @Override
    public void onExecute(@NonNull Context context, int actionType, @Nullable ReportCallback callback) {
        Map<Integer, List<UserTaskManager.TaskRecord>> accelTask;
        // Action type 2 selects the domestic map; every other value selects the foreign one.
        if (2 == actionType) {
            accelTask = UserTaskManager.getInstance().getDomesticAccelMap();
        } else {
            accelTask = UserTaskManager.getInstance().getForeignAccelMap();
        }
        DalvolinLog.debug("DalvolinUserTask", String.format("AccelTaskReporter accelTask:%s", accelTask));
        // Null when the game has no specified tasks; mergeTasks then leaves the copy unchanged.
        Map<Integer, List<UserTaskManager.TaskRecord>> accelSpecifiedTask = UserTaskManager.getInstance().getSpecifiedAccelMap().get(gameId);
        DalvolinLog.debug("DalvolinUserTask", String.format("AccelTaskReporter accelSpecifiedTask:%s", accelSpecifiedTask));

        // 合并指定游戏加速任务
        Map<Integer, List<UserTaskManager.TaskRecord>> taskMap = new TreeMap<>(accelTask);
        // The TreeMap copy keeps minute keys in ascending order, which startCountDown relies on,
        // and merging into it leaves UserTaskManager's map itself unchanged.
        mergeTasks(taskMap, accelSpecifiedTask);
        DalvolinLog.debug("DalvolinUserTask", String.format("AccelTaskReporter check points:%s", taskMap));
        // With no check point at all no timer is started.
        if (taskMap.isEmpty()) return;

        // 启动定时器
        startCountDown(context, taskMap);
    }

    /**
     * tasks must be a non-empty TreeMap, since its key set is cast to NavigableSet and last() is
     * taken; keys are minutes, so a last key of 30 gives a 1,800,000 ms timer ticking every 60,000
     * ms.
     */
    public void startCountDown(@NonNull Context context, @NonNull Map<Integer, List<UserTaskManager.TaskRecord>> tasks) {
        long endTimeInFuture = ((NavigableSet<Integer>) tasks.keySet()).last() * 60000L;
        countDownTimer = new CountDownTimer(endTimeInFuture, 1 * 60 * 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                DalvolinLog.debug("DalvolinUserTask", String.format("AccelTaskReporter count down timer endTimeInFuture:%s, millisUntilFinished :%s", endTimeInFuture, millisUntilFinished));
                // Elapsed milliseconds become seconds and then whole minutes, rounding down: with
                // 1,800,000 ms in total and 1,679,500 ms left, 120,500 ms have passed, giving 120
                // s and minute 2.
                long tickTime = (endTimeInFuture - millisUntilFinished) / 1000;
                reportTasksAt((int) (tickTime / 60), reportListener);
            }

            @Override
            public void onFinish() {
                DalvolinLog.debug("DalvolinUserTask", "AccelTaskReporter count down timer onFinish");
                // At the end the largest key is reported, so the last check point is covered even
                // if no tick fell on that minute.
                reportTasksAt((int)((endTimeInFuture) / 1000 / 60), reportListener);
            }

            private void reportTasksAt(int duration, ReportCallback reportCallback) {
                // Minutes without a check point do nothing.
                if (!tasks.containsKey(duration)) return;
                List<UserTaskManager.TaskRecord> taskRecords = tasks.get(duration);
                for (UserTaskManager.TaskRecord taskRecord : taskRecords) {
                    // Null entries in a record list are skipped.
                    if (null == taskRecord) continue;
                    DalvolinLog.debug("DalvolinUserTask", String.format("AccelTaskReporter duration:%s, taskRecord:%s", duration, taskRecord));
                    startIfNeeded(context, taskRecord, reportCallback);
                }
            }
        }.start();
    }

    /**
     * For a duration already in dst, dst gets a new list of its records and the src records.
     * Otherwise the src list object itself is stored under that duration.
     */
    public void mergeTasks(@NonNull Map<Integer, List<UserTaskManager.TaskRecord>> dst, @Nullable Map<Integer, List<UserTaskManager.TaskRecord>> src) {
        // A null or empty src leaves dst unchanged.
        if (null == src || src.isEmpty()) return;
        for (Map.Entry<Integer, List<UserTaskManager.TaskRecord>> pair : src.entrySet()) {
            if (pair == null) continue;
            int duration = pair.getKey();
            List<UserTaskManager.TaskRecord> taskRecords = pair.getValue();
            // Example: dst {5:[a]} and src {5:[b], 10:[c]} give dst {5:[a, b], 10:[c]}.
            if (dst.containsKey(duration)) {
                // A new list: dst's lists are UserTaskManager's own, which must not grow on every run.
                List<UserTaskManager.TaskRecord> merged = new ArrayList<>(dst.get(duration));
                merged.addAll(taskRecords);
                dst.put(duration, merged);
            } else {
                dst.put(duration, taskRecords);
            }
        }
    }

    /**
     * A JSONException is ignored, so whatever fields were set are still posted.
     */
    public void reportTaskResult(String taskId, int actionType, boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
            jsonObject.put("actionType", actionType);
            jsonObject.put("success", isSuccess);
        } catch (JSONException e) {
        }
        EventDispatcher.postNotice(jsonObject.toString());
    }

    /**
     * Calling it again, or before any timer was started, does nothing.
     */
    public void cancelCountDown() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
