/*
 * Sends stored task reports to the server and tracks how many are still in flight. setConnected
 * stores the connectivity flag and, when nothing is pending, posts every same-day record from
 * TaskRecordStore through AccountApi. Each reply comes back through TaskReportCallback to
 * onReportFinished, which lowers pendingCount and removes successful records from the store. When
 * the count reaches zero it notifies TaskReportObservable and refreshes the level. Observers are
 * told only while connected is true.
 */
package cn.valnetia.gamemaster.task;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.user.LevelAccountingManager;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务上报管理器
 */
public class TaskReportManager {

    /**
     * Volatile because TaskReportObservable reads it without taking any lock.
     */
    private volatile boolean connected;
    /**
     * Requests sent but not yet answered; changed under the TaskReportManager.class lock.
     */
    private int pendingCount = 0;
    private static volatile TaskReportManager instance;

    /**
     * Double-checked creation; the lock taken here is TaskRecordStore.class.
     */
    public static TaskReportManager getInstance() {
        if (null == instance) {
            synchronized (TaskRecordStore.class) {
                if (null == instance) {
                    instance = new TaskReportManager();
                }
            }
        }
        return instance;
    }


    /**
     * Each reply lowers the count once. Only a success updates the store, so a failed record stays
     * for a later retry. Example: three requests with two successes and one failure reach 0 on the
     * third reply, giving one notification and one level refresh.
     */
    private void onReportFinished(@NonNull Context context, @NonNull TaskNeedReportRecord record, boolean success) {
        synchronized (TaskReportManager.class) {
            if (success) {
                --pendingCount;
                TaskRecordStore.getInstance().updateRecord(context, record);
                // Observers and the level refresh run only once the count drops to zero or below.
                if (pendingCount <= 0) { // 队列为空，激活检查
                    TaskReportObservable.getInstance().notifyObservers();
                    //上报成功，需获取新等级
                    LevelAccountingManager.getInstance().refreshLevel();
                }
            } else {
                if (--pendingCount <= 0) {
                    TaskReportObservable.getInstance().notifyObservers();
                    //上报失败，也需获取新等级
                    LevelAccountingManager.getInstance().refreshLevel();
                }
            }
        }
    }

    /**
     * Holds the context and manager weakly so a pending request keeps neither alive; if either has
     * been collected, the reply is dropped and pendingCount is not lowered.
     */
    private static class TaskReportCallback extends SimpleHttpHandler {

        @NonNull
        private final WeakReference<Context> contextRef;
        @NonNull
        private final WeakReference<TaskReportManager> managerRef;
        @NonNull
        private final TaskNeedReportRecord record;

        public TaskReportCallback(@NonNull Context context, @NonNull TaskReportManager manager, @NonNull TaskNeedReportRecord record) {
            Context appContext = context.getApplicationContext();
            // The application context is kept when available, falling back to the context given.
            this.contextRef = new WeakReference<>(appContext != null ? appContext : context);
            this.managerRef = new WeakReference<>(manager);
            this.record = record;
        }

        private void finishReport(boolean success) {
            TaskReportManager manager = managerRef.get();
            Context context = contextRef.get();
            if ((manager != null) && (context != null)) {
                manager.onReportFinished(context, record, success);
            }
        }

        @Override
        public void onSuccess3(@NonNull Response2 response) {
            byte[] body = response.body;
            if (body == null) {
                finishReport(false);
                return;
            }

            // A 202 reply counts as success only when the body's resultCode is 0 or 0x89; a
            // malformed body counts as failure.
            if (response.code == 202) {
                boolean success = false;
                try {
                    JSONObject json = new JSONObject(new String(response.body));
                    int resultCode = json.getInt("resultCode");
                    success = resultCode == 0 || resultCode == 0x89;
                } catch (JSONException e) {
                } catch (Throwable e) {
                    // Any other throwable still closes the report as failed, so the count drops,
                    // before it is rethrown.
                    finishReport(false);
                    throw e;
                }
                finishReport(success);
                return;
            }

            // 409 and 404 are treated as success, so the record is removed and not retried.
            if (response.code == 409 || response.code == 404) {
                finishReport(true);
                return;
            }

            // Any other status is a failure and the record stays stored.
            finishReport(false);
        }

        @Override
        public void onEmptyResponse() {
            finishReport(false);
        }
    }

    /**
     * Returns how many requests were actually sent, and raises pendingCount by the same number.
     */
    private int reportRecords(@NonNull Context context, @NonNull List<TaskNeedReportRecord> records) {
        int result = 0;
        for (TaskNeedReportRecord record : records) {
            if (record == null) {
                continue;
            }
            // Records from a day other than today are skipped and not counted: a record stored
            // yesterday is neither sent nor pending.
            if (TimeUtils.getCurrentDayIndex() != TimeUtils.getDayIndex(record.getRecordTime())) {
                continue; // 进入此分支的一般为存在本地文件中的超时记录
            }
            result = ++result;
            pendingCount++;
            AccountApi.postTaskWithoutBody(record.getTaskId(), new TaskReportCallback(context, this, record));
        }
        return result;
    }

    private void reportPendingRecords(@NonNull Context context) {
        int requestCount = 0;
        // A copy is iterated because replies can change the store's list while requests are being
        // sent.
        ArrayList<TaskRetriableReportRecord> list = new ArrayList<>(TaskRecordStore.getInstance().getRecords());
        for (TaskRetriableReportRecord entity : list) {
            if (null == entity) continue;
            entity.resetIfNewDay();
            requestCount += reportRecords(context, entity.getRecords());
        }
        // When nothing was sent, observers are notified at once rather than waiting for replies
        // that will never come.
        if (requestCount == 0) {
            TaskReportObservable.getInstance().notifyObservers();
        }
    }

    /**
     * Runs for both true and false; with pending requests it only notifies, otherwise it sends
     * pending records, whose notifications still depend on the new flag.
     */
    public void setConnected(@NonNull Context context, boolean connected) {
        synchronized (TaskReportManager.class) {
            this.connected = connected;
            if (pendingCount > 0) {
                TaskReportObservable.getInstance().notifyObservers();
            } else {
                reportPendingRecords(context);
            }
        }
    }

    public static class TaskReportObservable extends ObserverSupport<TaskReportListener> {

        private static volatile TaskReportObservable instance;

        private TaskReportObservable() {
        }

        public static TaskReportObservable getInstance() {
            if (instance == null) {
                synchronized (TaskReportObservable.class) {
                    if (instance == null) {
                        instance = new TaskReportObservable();
                    }
                }
            }
            return instance;
        }

        /**
         * The connected flag is read for each observer, so nothing is delivered while
         * disconnected.
         */
        public void notifyObservers() {
            // 仅在 connected 为 true 时通知
            if (this.observers != null) {
                for (TaskReportListener ob : observers) {
                    if (TaskReportManager.getInstance().connected) {
                        ob.onReportAvailable();
                    }
                }
            }
        }
    }

    public interface TaskReportListener {
        void onReportAvailable();
    }
}
