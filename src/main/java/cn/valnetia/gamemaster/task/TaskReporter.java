/*
 * Sends task completion reports to the server and keeps the local retry records in TaskRecordStore
 * in step with the replies. startIfNeeded decides whether to report. submitRecord builds a
 * timestamped record, may store it for retry, and hands it to sendReport, which posts it through
 * AccountApi with a ReportRequest as the reply handler. The error codes are only logged; callbacks
 * receive the record, not the code.
 */
package cn.valnetia.gamemaster.task;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.ui.user.LevelAccountingManager;

import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaskReporter {

    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_NO_RESPONSE = -2;
    public static final int ERROR_LIMIT_REACHED = -3;
    public static final int ERROR_PARSE = -4;
    public static final int ERROR_CANCELLED = -5;
    public static final int ERROR_TIMEOUT = -6;

    public interface ReportCallback {

        void onSucceeded(@NonNull TaskNeedReportRecord record);

        void onFailed(@NonNull TaskNeedReportRecord record);
    }

    private static class ReportRequest extends SimpleHttpHandler {

        @NonNull
        private final TaskNeedReportRecord record;
        /**
         * The context is held weakly. Once it has been collected, replies no longer update the
         * store, and handleReport reports a failure.
         */
        private final WeakReference<Context> contextRef;
        private final ReportCallback callback;

        public ReportRequest(@NonNull Context context, @NonNull TaskNeedReportRecord record, @Nullable ReportCallback callback) {
            this.record = record;
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        /**
         * Hands the record to TaskRecordStore.updateRecord; this is skipped when the context is
         * gone.
         */
        private void removeLocalRecord() {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            TaskRecordStore.getInstance().updateRecord(context, record);
        }

        /**
         * Reads resultCode from the JSON body. 0 updates the store, refreshes the level and
         * reports success. 137 updates the store but reports a limit-reached failure, and any
         * other code is a failure that leaves the store untouched. A JSONException is a parse
         * failure. Any other Throwable is reported as a failure first and then rethrown.
         */
        @SuppressLint("WrongConstant")
        private void handleReport(@NonNull Response2 rsp) {
            Context context = contextRef.get();
            if (context == null || rsp.body == null) {
                notifyFailed(ERROR_NO_RESPONSE);
                return;
            }
            int resultCode;
            try {
                JSONObject json = new JSONObject(new String(rsp.body));
                resultCode = json.getInt("resultCode");
            } catch (JSONException e) {
                notifyFailed(ERROR_PARSE);
                return;
            } catch (Throwable e) {
                notifyFailed(ERROR_PARSE);
                throw e;
            }
            if (resultCode == 0) {
                removeLocalRecord();
                LevelAccountingManager.getInstance().refreshLevel();
                notifySucceeded();
            } else if (resultCode == 137) {
                removeLocalRecord();
                notifyFailed(ERROR_LIMIT_REACHED);
            } else {
                notifyFailed(ERROR_PARSE);
            }
        }

        private void notifyFailed(int errorCode) {
            DalvolinLog.debug("DalvolinUserTask", String.format("task report failed :%s", errorCode));
            if (this.callback == null) {
                return;
            }
            this.callback.onFailed(this.record);
        }

        private void notifySucceeded() {
            if (this.callback == null) {
                return;
            }
            this.callback.onSucceeded(this.record);
        }

        @Override
        public void onEmptyResponse() {
            notifyFailed(ERROR_CANCELLED);
        }

        @Override
        public void onNetworkError() {
            notifyFailed(ERROR_TIMEOUT);
        }

        /**
         * Only a 202 status has its body read. For 404 or 409 the local record is updated so it is
         * not sent again. Every status other than 202 leaves the callback with a failure.
         */
        @Override
        public void onSuccess3(@NonNull Response2 rsp) {
            if (rsp.code == 202) {
                handleReport(rsp);
            } else {
                if (rsp.code == 404 || rsp.code == 409) {
                    this.removeLocalRecord();
                }
                notifyFailed(ERROR_UNKNOWN);
            }
        }
    }

    public abstract void onExecute(@NonNull Context context, int actionType, @Nullable ReportCallback callback);

    /**
     * Returns true only when a report was submitted. If a retry record exists and its daily count
     * is below allTimes, a report is sent without the caller's callback. Example: allTimes 3 and
     * count 2 submits. Count 3 with a pending record submits nothing and sets the manager's
     * connected state to false. If there is no retry record, the server-side completedTimes is
     * compared instead and the callback is passed on.
     */
    public boolean startIfNeeded(@NonNull Context context, @NonNull UserTaskManager.TaskRecord taskRecord, @Nullable ReportCallback callback) {
        boolean succeeded = false;
        TaskBrief taskBrief = taskRecord.brief;
        TaskRetriableReportRecord taskRetriableReportRecord = TaskRecordStore.getInstance().findRecord(taskBrief.taskId);
        if (taskRetriableReportRecord != null) {
            if (taskRetriableReportRecord.getCount() < taskBrief.allTimes) {
                this.submitRecord(context, taskBrief, null);
                succeeded = true;
            } else if (taskRetriableReportRecord.getRecords().size() != 0) {
                TaskReportManager.getInstance().setConnected(context, false);
            }
        } else {
            if (taskBrief.completedTimes < taskBrief.allTimes) {
                this.submitRecord(context, taskBrief, callback);
                succeeded = true;
            }
        }
        return succeeded;
    }

    public void submitRecord(@NonNull Context context, @NonNull TaskBrief taskBrief, @Nullable ReportCallback callback) {
        // The record is stamped with the device time. It joins the retry list only when the brief
        // asks for it, and is sent in either case.
        TaskNeedReportRecord record = new TaskNeedReportRecord(taskBrief.taskId, taskBrief.getActionType(), System.currentTimeMillis());
        if (taskBrief.needAddToRetryReportList()) {
            TaskRecordStore.getInstance().addRecord(context, record);
        }
        this.sendReport(context, record, callback);
    }

    public void sendReport(@NonNull Context context, @NonNull TaskNeedReportRecord record, @Nullable ReportCallback callback) {
        AccountApi.postTaskWithoutBody(record.getTaskId(), new ReportRequest(context, record, callback));
    }
}
