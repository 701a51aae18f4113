/*
 * Carries out an activity task by running real-time reporting for action type 1. Each record's
 * outcome is posted as a JSON notice under this executor's own task id and action type.
 */
package cn.valnetia.gamemaster.task;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTaskExecutor extends TaskExecutor {

    private final String taskId;
    private final int actionType;

    public ActivityTaskExecutor(String taskId, int actionType) {
        this.taskId = taskId;
        this.actionType = actionType;
    }

    @Override
    public void perform() {
        // Action type 1 is fixed here whatever actionType holds; when acceleration is disabled the
        // factory returns null and reports nothing, so the callback never runs.
        TaskReporterFactory.buildReporterWithListener(UiUtils.getSafeContext(ActivityBase.getCurrentActivity()), 1, new TaskReporter.ReportCallback() {
            @Override
            public void onSucceeded(@NonNull TaskNeedReportRecord record) {
                reportResult(true);
            }

            @Override
            public void onFailed(@NonNull TaskNeedReportRecord record) {
                reportResult(false);
            }
        });
    }

    /**
     * Uses this executor's task id, so every reported record's outcome is posted under the same
     * task.
     */
    public void reportResult(boolean isSuccess) {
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
