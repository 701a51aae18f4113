/*
 * Plays a handbook video for a task and, when the video completes, reports the task records whose
 * check point matches the video's progress. buildFreeVipTask looks the task up and records a
 * one-entry checkPoints map keyed by the video's seconds. It then builds the FreeVipTask that
 * showFreeVipTask hands to FreeVipFlowController. On completion the matching records go to
 * TaskReporterFactory, and each result is posted as a JSON notice on EventDispatcher.
 */
package cn.valnetia.gamemaster.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipTask;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频任务执行器
 */
public class HandBookVideoTaskExecutor extends TaskExecutor {

    private final String taskId;
    private final int actionType;
    /**
     * Written only by buildFreeVipTask; null before the first successful build, and kept unchanged
     * when a later lookup fails.
     */
    @Nullable
    private Map<Integer, List<UserTaskManager.TaskRecord>> checkPoints;

    public HandBookVideoTaskExecutor(String taskId, int actionType) {
        this.taskId = taskId;
        this.actionType = actionType;
    }

    @Nullable
    private FreeVipTask buildFreeVipTask() {
        // The record comes from UserTaskManager by this executor's task id.
        UserTaskManager.TaskRecord taskRecord = UserTaskManager.getInstance().findTaskById(taskId);
        DalvolinLog.debug("DalvolinUserTask", String.format("HandBookVideoTaskExecutor taskRecord:%s", taskRecord));
        // Without a record, or with zero video seconds, no FreeVipTask is built and no video is
        // shown.
        if (null == taskRecord) return null;
        int duration = taskRecord.getVideoSeconds();
        if (0 == duration) return null;
        checkPoints = new TreeMap<>();
        List<UserTaskManager.TaskRecord> list = new ArrayList<>();
        list.add(taskRecord);
        // The single key is the video length, so only a progress equal to that number finds this
        // list.
        checkPoints.put(duration, list);
        DalvolinLog.debug("DalvolinUserTask", String.format("HandBookVideoTaskExecutor checkPoints:%s", checkPoints));
        TaskBrief briefTaskRecord = taskRecord.brief;
        // The same duration is passed as the video length, matching the checkPoints key.
        return new FreeVipTask(briefTaskRecord.taskId, "", 5, briefTaskRecord.points, briefTaskRecord.allTimes, briefTaskRecord.completedTimes, duration, null, briefTaskRecord.activityTaskUrl);
    }

    private void showFreeVipTask() {
        FreeVipTask task = buildFreeVipTask();
        if (null == task) return;
        final Activity activity = ActivityBase.getCurrentActivity();
        // No video starts when the current activity is already gone.
        if (UiUtils.isActivityGone(activity)) return;
        FreeVipFlowController.getInstance().startWatchingVideo(task, activity, FreeVipFlowController.VideoTaskType.HAND_BOOK_VIDEO, new FreeVipFlowController.VideoFlowCallback() {
            @Override
            public void onVideoComplete() {
                if (null == checkPoints) return;
                // The task's progress is looked up as an exact key: with a stored key of 30, a
                // progress of 30 reports the record and any other value reports nothing.
                int progress = task.getProgress();
                List<UserTaskManager.TaskRecord> taskRecords = checkPoints.get(progress);
                if (null == taskRecords) return;
                // The factory does nothing when acceleration is disabled, so no notice is posted
                // then.
                TaskReporterFactory.reportHandBookVideoTasks(activity, taskRecords, new TaskReporter.ReportCallback() {
                    @Override
                    public void onSucceeded(@NonNull TaskNeedReportRecord record) {
                        reportResult(record.getTaskId(), true);
                    }

                    @Override
                    public void onFailed(@NonNull TaskNeedReportRecord record) {
                        reportResult(record.getTaskId(), false);
                    }
                });
            }

            // Cancel, ad, failure, pass and task-complete events need no reporting here.
            @Override
            public void onCancel() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onFailed(String message) {
            }

            @Override
            public void onPassed(FreeVipTask task) {
            }

            @Override
            public void onTaskComplete() {
            }
        });
    }
    @Override
    public void perform() {
        showFreeVipTask();
    }

    /**
     * The notice takes the reported record's task id but this executor's action type.
     */
    public void reportResult(String taskId, boolean isSuccess) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("taskId", taskId);
            jsonObject.put("actionType", actionType);
            jsonObject.put("success", isSuccess);
        } catch (JSONException e) {
        }
        EventDispatcher.postNotice(jsonObject.toString());
    }
}
