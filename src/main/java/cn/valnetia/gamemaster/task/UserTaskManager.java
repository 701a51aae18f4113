/*
 * Keeps the user's task list as one process-wide instance. requestTasks registers for account
 * changes and queries the server, and TaskListRequest parses the reply on a worker thread.
 * updateTasks then rebuilds every list and duration map and posts change notifications to
 * observers and listeners on the main thread. Tasks are sorted into hand-book, growth and
 * background lists, and uncompleted ones are also indexed by acceleration or video duration,
 * including one duration map per game id. accomplishTasks posts a completion request for each
 * loaded task of an action type, and TaskResult applies the reply to account points and the task's
 * progress.
 */
package cn.valnetia.gamemaster.task;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.bean.AccomplishTasksResponse;
import cn.valnetia.gamemaster.bean.TaskProgressElem;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.UserSession;
import cn.valnetia.gamemaster.dialog.transparentdialog.TaskPointsDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.task.bean.TaskBriefs;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskManager {

    /**
     * Created eagerly; getInstance and the static helpers all work on this one instance.
     */
    private static final UserTaskManager INSTANCE = new UserTaskManager();

    /**
     * Only tasks that passed validation and the AB-test check, in server order; read through
     * copies taken under the instance lock.
     */
    private final List<TaskRecord> allTasks = new ArrayList<>(); //所有的活动任务
    private final List<TaskRecord> backgroundTasks = new ArrayList<>();//后台任务
    /**
     * Sorted by group then taskNum after each rebuild; its getter hands out this live list, not a
     * copy.
     */
    private final List<TaskRecord> growthTasks = new ArrayList<>();//成长任务
    private final List<TaskRecord> handBookTasks = new ArrayList<>();//任务手册中的所有任务

    /**
     * Keys are required durations in ascending order, each holding the uncompleted domestic
     * acceleration tasks that need it; addAccelTaskToMap never stores an empty list.
     */
    private final Map<Integer, List<TaskRecord>> domesticAccelTasks = new TreeMap<>(Integer::compareTo);
    private final Map<Integer, List<TaskRecord>> foreignAccelTasks = new TreeMap<>(Integer::compareTo);
    /**
     * Keyed by required video watch time in ascending order, holding uncompleted hand-book video
     * tasks.
     */
    private final TreeMap<Integer, List<TaskRecord>> handBookVideoTasks = new TreeMap<>(Integer::compareTo);
    /**
     * Game id to that game's own duration map; a game gets an entry only once it has an
     * uncompleted task.
     */
    private final Map<String, Map<Integer, List<TaskRecord>>> specifiedAccelTasks = new HashMap<>();

    /**
     * Added on each requestTasks call, so an account session change schedules a task refresh.
     */
    private final AccountManager.AccountListener refreshCallback = new AccountManager.AccountListener() {
        // Held in a field, so every session change posts this same Runnable instance.
        final Runnable in3Seconds = this::refresh;

        private void refresh() {
            requestTasks();
        }

        @Override
        public void onSessionChanged(UserSession account) {
            // Each session change posts its own refresh 3000 ms later instead of querying at once.
            MainThreadHandler.getInstance().postDelayed(in3Seconds, 3000);
        }
    };

    /**
     * Two registries told about the same events: observers get onLoaded and onUpdated, and
     * listeners get onStatusChanged and onTaskListChanged.
     */
    private final TaskObserverList observers = new TaskObserverList();
    private final TaskListenerList listeners = new TaskListenerList();

    private UserTaskManager() {
    }

    public static UserTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the record in at most one acceleration map, checking domestic, then foreign, then
     * game-specific; a zero duration adds nothing. A domestic task with duration 30 lands under
     * key 30 of the domestic map.
     */
    public void addAccelTask(@NonNull TaskBrief taskBrief, @NonNull TaskRecord record) {
        int accelDuration = taskBrief.getAccelDuration();// 任务加速时长
        if (accelDuration == 0) {
            return;
        }
        if (taskBrief.isDomesticAccelTask()) {
            addAccelTaskToMap(domesticAccelTasks, accelDuration, record);
        } else if (taskBrief.isForeignAccelTask()) {
            addAccelTaskToMap(foreignAccelTasks, accelDuration, record);
        } else if (taskBrief.isSpecifiedAccelTask()) {
            addGameAccelTask(specifiedAccelTasks, taskBrief.getGameIdList(), accelDuration, record);
        }
    }

    /**
     * Only hand-book video tasks are indexed, keyed by their watch time; a zero watch time is
     * skipped.
     */
    public void addVideoTask(@NonNull TaskBrief taskBrief, @NonNull TaskRecord record) {
        if (taskBrief.isHandBookVideoTask()) {
            int accelDuration = taskBrief.getVideoWatchTime();// 视频观看时长
            if (accelDuration == 0) {
                return;
            }
            addAccelTaskToMap(handBookVideoTasks, accelDuration, record);
        }
    }

    /**
     * Adds the record under the same duration in each listed game's map, creating game maps and
     * duration lists as needed. New maps and lists are attached only once they hold a record, so a
     * completed task for an unseen game leaves no empty entries.
     */
    public void addGameAccelTask(@NonNull Map<String, Map<Integer, List<TaskRecord>>> specifiedAccelTasks, List<String> gameIdList, int duration, @NonNull TaskRecord record) {
        for (String gameId : gameIdList) {
            Map<Integer, List<TaskRecord>> gameTaskMap = specifiedAccelTasks.get(gameId);
            if (gameTaskMap == null) {
                gameTaskMap = new TreeMap<>(Integer::compareTo);
            }
            List<TaskRecord> recordList = gameTaskMap.get(duration);
            if (recordList == null) {
                recordList = new ArrayList<>();
            }
            //添加到任务列表
            if (!recordList.contains(record) && record.isUncomplete()) {
                recordList.add(record);
            }
            //有任务要添加到任务包内
            if (!recordList.isEmpty() && !gameTaskMap.containsKey(duration)) {
                gameTaskMap.put(duration, recordList);
            }

            if (!gameTaskMap.isEmpty() && !specifiedAccelTasks.containsKey(gameId)) {
                specifiedAccelTasks.put(gameId, gameTaskMap);
            }
        }
    }

    /**
     * Gets or creates the list for one duration: an existing list is appended to in place, and a
     * new one is stored only if the record was uncompleted.
     */
    public void addAccelTaskToMap(@NonNull Map<Integer, List<TaskRecord>> accelTasks, int duration, @NonNull TaskRecord record) {
        List<TaskRecord> recordList = accelTasks.get(duration);
        if (recordList == null) {
            recordList = new ArrayList<>();
        }
        // 添加到任务列表
        if (!recordList.contains(record) && record.isUncomplete()) {
            recordList.add(record);
        }
        // 有任务要添加到任务包内
        if (!recordList.isEmpty() && !accelTasks.containsKey(duration)) {
            accelTasks.put(duration, recordList);
        }
    }

    /**
     * Adds the account listener so later session changes re-run this request, then queries tasks
     * for the app's version name; the reply goes to a new TaskListRequest.
     */
    public void requestTasks() {
        AccountManager.getInstance().addListener(refreshCallback);
        TaskListRequest callback = new TaskListRequest();
        AccountApi.queryTasks(callback, RegionUtils.getVersionName(AppMain.getContext()));
    }

    /**
     * 完成指定类型的任务
     *
     * @param targetTaskType 任务的 actionType
     * @param taskCheckValue 任务校验值，为空时不带请求体
     * @param factory        回调工厂，可为 null
     */
    public void accomplishTasks(int targetTaskType, String taskCheckValue, TaskRecordProvider factory) {
        // Works on a filtered copy, so a concurrent updateTasks cannot disturb the loop below.
        List<TaskRecord> taskRecords = getAllTasksByAction(targetTaskType);
        if (taskRecords.isEmpty()) {
            return;
        }
        for (TaskRecord task : taskRecords) {
            if (task == null) {
                continue;
            }
            TaskBrief record = task.brief;
            // A body and, when a factory is given, a callback are made for each task, so no two
            // requests share a handler.
            byte[] body = buildAccomplishBody(taskCheckValue);
            TaskResult callback = factory != null ? factory.createResult(task) : null;
            AccountApi.postTask(record.taskId, body, callback);
        }
    }

    /**
     * A copy of all the user's tasks (the task center's list).
     */
    @NonNull
    public synchronized List<TaskRecord> getAllTasks() {
        return new ArrayList<>(allTasks);
    }

    @NonNull
    public synchronized List<TaskRecord> getBackgroundTasks(int actionType) {
        // Copied under the lock before filtering, so callers get a new list of the background
        // tasks with this action type.
        List<TaskRecord> origin = new ArrayList<>(backgroundTasks);
        return filterByAction(origin, actionType);
    }

    /**
     * Unlike getAllTasks this returns the live list without locking; each updateTasks clears and
     * refills it.
     */
    public List<TaskRecord> getGrowthTasks() {
        return growthTasks;
    }

    public List<TaskRecord> getHandBookTasks() {
        return handBookTasks;
    }

    /**
     * Returns null for a null or empty value, otherwise the JSON text {"taskCheckValue": value} in
     * the platform default charset. If put throws, the failure is logged and the body holds the
     * empty object {}.
     */
    public byte[] buildAccomplishBody(String taskCheckValue) {
        byte[] body = null;
        if (!TextUtils.isEmpty(taskCheckValue)) {
            JSONObject json = new JSONObject();
            try {
                json.put("taskCheckValue", taskCheckValue);
            } catch (JSONException e) {
                DalvolinLog.debug("DalvolinUserTask", "user task request finish, put body failed");
            }
            body = json.toString().getBytes();
        }
        return body;
    }

    @Nullable
    public synchronized TaskRecord findTaskById(String taskId) {
        ArrayList<TaskRecord> origin = new ArrayList<>(allTasks);
        for (TaskRecord record : origin) {
            if (record == null) {
                continue;
            }
            if (StringUtils2.isEqual(record.brief.taskId, taskId)) {
                return record;
            }
        }
        return null;
    }

    @NonNull
    public synchronized List<TaskRecord> getAllTasksByAction(int actionType) {
        List<TaskRecord> origin = new ArrayList<>(allTasks);
        return filterByAction(origin, actionType);
    }

    @NonNull
    public List<TaskRecord> filterByAction(@NonNull List<TaskRecord> origin, int actionType) {
        List<TaskRecord> result = new ArrayList<>(origin.size());
        for (TaskRecord record : origin) {
            if (record == null) {
                continue;
            }
            if (record.actionType == actionType) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * These getters return the live maps, which updateTasks clears and rebuilds.
     */
    public Map<Integer, List<TaskRecord>> getDomesticAccelMap() {
        return domesticAccelTasks;
    }

    public Map<Integer, List<TaskRecord>> getForeignAccelMap() {
        return foreignAccelTasks;
    }

    public TreeMap<Integer, List<TaskRecord>> getHandBookVideoMap() {
        return handBookVideoTasks;
    }

    public Map<String, Map<Integer, List<TaskRecord>>> getSpecifiedAccelMap() {
        return specifiedAccelTasks;
    }

    /**
     * Undoes the registration made by requestTasks, so session changes stop triggering refreshes.
     */
    public void removeUserListener() {
        AccountManager.getInstance().removeListener(refreshCallback);
    }

    /**
     * Posted from updateTasks to the main thread; observers are told before listeners.
     */
    public void notifyObservers() {
        observers.dispatchUpdated();
        listeners.dispatchUpdated();
    }

    public void addListener(TaskListener listener) {
        listeners.registerObserver(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.unregisterObserver(listener);
    }

    /**
     * Completes the user's tasks of this kind (see accomplishTasks).
     */
    public static void completeTask(@NonNull TaskIdentifier identifier, String taskCheckValue,
                                     @Nullable TaskRecordProvider provider) {
        // For example, completeTask(TaskIdentifier.share, value, provider) completes every loaded
        // task whose action type is TaskBrief.ACTION_SHARE.
        INSTANCE.accomplishTasks(identifier.actionType, taskCheckValue, provider);
    }

    /**
     * Starts the acceleration task reporting for the accelerated game (its minutes count towards
     * the domestic, foreign and this game's acceleration tasks).
     */
    public static void onGameAccelerated(String gameId) {
        // Uses the foreign acceleration action type when RegionUtils reports overseas, and the
        // domestic one otherwise.
        TaskReporterFactory.buildAccelReporter(AppMain.getContext(),
                RegionUtils.isOverseas() ? TaskBrief.ACTION_FOREIGN_ACCEL : TaskBrief.ACTION_DOMESTIC_ACCEL, gameId);
    }

    public void addObserver(TaskObserver taskHandBookActivity) {
        observers.registerObserver(taskHandBookActivity);
    }

    /**
     * A null or empty list leaves the current tasks untouched, so a failed load keeps the last
     * loaded data. Otherwise all lists and maps are cleared and rebuilt in one synchronized pass.
     */
    public synchronized void updateTasks(@Nullable List<TaskBrief> taskList) {
        if (taskList == null || taskList.isEmpty()) {
            return;
        }
        allTasks.clear();
        growthTasks.clear();
        backgroundTasks.clear();
        handBookTasks.clear();

        domesticAccelTasks.clear();
        foreignAccelTasks.clear();
        specifiedAccelTasks.clear();
        handBookVideoTasks.clear();

        for (TaskBrief record : taskList) {
            if (record == null || !record.isValid()) {
                continue;
            }
            // A task tied to an AB-test plan is kept only when its params equal the selected
            // scheme; a task with params A is dropped while scheme B is selected.
            if (record.hasTestPlanConfiguration() && !StringUtils2.isEqual(record.getABTestParams(), ABTestManager.getSelectedSchemeOrEmpty())) {
                continue;
            }
            TaskRecord taskRecord = new TaskRecord(record);
            allTasks.add(taskRecord);

            // A task joins at most one of these three lists, checked in this order, but can also
            // be indexed in the duration maps below.
            if (taskRecord.isHandBookRecord()) {
                handBookTasks.add(taskRecord);
            } else if (taskRecord.isGrowthRecord()) {
                growthTasks.add(taskRecord);
            } else if (taskRecord.isBackgroundRecord()) {
                backgroundTasks.add(taskRecord);
            }

            //添加加速任务
            addAccelTask(record, taskRecord);
            //添加视频任务
            addVideoTask(record, taskRecord);
        }
        // 成长任务按分组和序号排序
        Collections.sort(growthTasks);
        // Posted rather than called, so observers run on the main thread after the lock is
        // released, even when this ran on the parse thread.
        MainThreadHandler.getInstance().post(this::notifyObservers);
    }

    public void removeObserver(TaskObserver taskHandBookActivity) {
        observers.unregisterObserver(taskHandBookActivity);
    }

    /**
     * Both registries loop over what cloneAllObservers returns and do nothing when it is null.
     */
    private static final class TaskObserverList extends ObserverSupport<TaskObserver> {

        void dispatchResult(boolean isSuccess) {
            List<TaskObserver> list = cloneAllObservers();
            if (list == null) {
                return;
            }
            for (TaskObserver l : list) {
                l.onLoaded(isSuccess);
            }
        }

        void dispatchUpdated() {
            List<TaskObserver> list = cloneAllObservers();
            if (list == null) {
                return;
            }
            for (TaskObserver l : list) {
                l.onUpdated();
            }
        }
    }

    private static final class TaskListenerList extends ObserverSupport<TaskListener> {

        void dispatchResult(boolean isSuccess) {
            List<TaskListener> list = cloneAllObservers();
            if (list == null) {
                return;
            }
            for (TaskListener l : list) {
                l.onStatusChanged(isSuccess);
            }
        }

        void dispatchUpdated() {
            List<TaskListener> list = cloneAllObservers();
            if (list == null) {
                return;
            }
            for (TaskListener l : list) {
                l.onTaskListChanged();
            }
        }
    }

    /**
     * Told when a task list load ends (onStatusChanged with its success) and when the lists change.
     */
    public interface TaskListener {
        void onStatusChanged(boolean isSuccess);

        void onTaskListChanged();
    }

    /**
     * Kinds of tasks the app completes by itself, with their action types.
     */
    public enum TaskIdentifier {
        /**
         * Each constant carries the action type that completeTask filters loaded tasks by.
         */
        share(TaskBrief.ACTION_SHARE);

        final int actionType;

        TaskIdentifier(int actionType) {
            this.actionType = actionType;
        }
    }

    /**
     * Counterpart of TaskListener: onLoaded gets each load result and onUpdated follows each
     * rebuild.
     */
    public static abstract class TaskObserver {

        public TaskObserver() {
        }

        public abstract void onLoaded(boolean isSuccess);

        public abstract void onUpdated();
    }

    /**
     * Handles the task list query. A 200 or 202 reply with a body is parsed off the main thread;
     * any other code or an empty body reports failure to both registries.
     */
    private class TaskListRequest extends SimpleHttpHandler {

        public TaskListRequest() {
        }

        private void notifyLoaded() {
            observers.dispatchResult(true);
            listeners.dispatchResult(true);
        }

        /**
         * Runs on the user-task-parse worker. A JSON error posts the failure to the main thread;
         * otherwise updateTasks runs here under the lock and success is posted after the update
         * notice it queued. A null list leaves the tasks unchanged yet still reports success.
         */
        private void parseAndUpdate(byte[] body) {
            List<TaskBrief> taskList;
            try {
                taskList = parseTasks(body);
            } catch (JSONException ex) {
                MainThreadHandler.getInstance().post(this::onLoadFailed);
                DalvolinLog.error("", "", ex);
                return;
            }
            updateTasks(taskList);
            MainThreadHandler.getInstance().post(this::notifyLoaded);
        }

        @MainThread
        private void handleTaskList(@NonNull Response2 response) {
            byte[] body = response.body;
            if (body == null || body.length == 0) {
                onLoadFailed();
                return;
            }
            ThreadHelper.execute("user-task-parse", () -> parseAndUpdate(body));
        }

        private void onLoadFailed() {
            // updateTasks(null) returns at once, so the previously loaded tasks stay in place.
            UserTaskManager.this.updateTasks(null);
            observers.dispatchResult(false);
            listeners.dispatchResult(false);
        }

        @Override
        protected void onEmptyResponse() {
            observers.dispatchResult(false);
            listeners.dispatchResult(false);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int code = response.code;
            // Only 200 and 202 count as a task list; a 204, for example, goes to onEmptyResponse.
            if (HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_ACCEPTED == code) {
                handleTaskList(response);
            } else {
                onEmptyResponse();
            }
        }

        @Nullable
        public List<TaskBrief> parseTasks(@NonNull byte[] body) throws JSONException {
            List<TaskBrief> taskBriefList = null;
            // Parsing into a JSONObject first rejects bodies that are not a JSON object; the
            // caller reports that as a failed load.
            JSONObject jsonResult = new JSONObject(new String(body));
            // The parsed object is turned back into text for TaskBriefs; a null result gives a
            // null list.
            TaskBriefs taskBriefs = TaskBriefs.deSerialize(jsonResult.toString());
            if (taskBriefs != null) {
                taskBriefList = taskBriefs.getTaskList();
            }
            return taskBriefList;
        }
    }

    /**
     * Wraps a TaskBrief with its action type and group read at construction; equals is not
     * overridden, so the contains checks in the duration maps compare identity.
     */
    public static final class TaskRecord implements Comparable<TaskRecord> {

        @NonNull
        public final TaskBrief brief;
        public final int actionType;
        public final int group;

        public TaskRecord(@NonNull TaskBrief taskBrief) {
            this(taskBrief, taskBrief.getActionType(), taskBrief.getGroup());
        }

        private TaskRecord(@NonNull TaskBrief brief, int actionType, int group) {
            this.brief = brief;
            this.actionType = actionType;
            this.group = group;
        }

        @Override
        public int compareTo(@NonNull TaskRecord that) {
            // Orders by group, then taskNum, both ascending: (group 1, num 5) comes before (group
            // 2, num 1), and within group 1 num 3 comes before num 5.
            if (this.group == that.group) {
                return this.brief.taskNum - that.brief.taskNum;
            }
            return this.group - that.group;
        }

        public int getVideoSeconds() {
            return brief.getVideoWatchTime();
        }

        /**
         * For a free-VIP task (watch videos for free VIP): the videos it asks for, its required
         * count; 0 for any other task.
         */
        public int getFreeVipType() {
            return actionType == TaskBrief.ACTION_FREE_VIP ? brief.taskNum : 0;
        }

        public boolean isBackgroundRecord() {
            return brief.isBackgroundRecord();
        }

        public boolean isGrowthRecord() {
            return brief.isGrowthTask();
        }

        public boolean isHandBookRecord() {
            return brief.isHandBookTask();
        }

        public boolean isUncomplete() {
            return brief.isUnComplete();
        }

        public void updateProgress(List<TaskProgressElem> taskProgressList) {
            // Called by TaskResult after a completion succeeds, with the server's progress list.
            brief.updateProgressItem(taskProgressList);
        }

        @NonNull
        @Override
        public String toString() {
            return "TaskRecord { actionType=" + actionType
                    + ", group=" + group + ", TaskBrief=" + brief + "}";
        }
    }

    /**
     * Gives accomplishTasks the callback for each task; a null result is passed to postTask as the
     * callback.
     */
    public interface TaskRecordProvider {

        TaskResult createResult(TaskRecord taskRecord);
    }

    /**
     * Handles a completion reply: only 202 is parsed, a result code of 0 calls onSuccess and then
     * updates points and progress, and any other code calls onFailedResponse. Empty replies and
     * network errors show a toast, and subclasses cannot override that.
     */
    public static abstract class TaskResult extends SimpleHttpHandler {

        private final TaskRecord record;

        TaskResult(TaskRecord record) {
            this(null, record);
        }

        TaskResult(NetCallback.UnauthorizedListener listener, TaskRecord taskRecord) {
            super(listener);
            record = taskRecord;
        }

        protected abstract void onSuccess(AccomplishTasksResponse response);

        void onFailedResponse(AccomplishTasksResponse response) {
            //default do nothing
        }

        protected void onOtherResponse(Response2 response) {

        }

        private void handleSuccessBody(byte[] body) {
            // An empty body is ignored, with neither onSuccess nor onFailedResponse called.
            if (body == null || body.length == 0) {
                return;
            }
            AccomplishTasksResponse response = GsonUtils.parseJson(new String(body), AccomplishTasksResponse.class);
            if (response == null) {
                // Reached when the body does not parse, so onFailedResponse overrides must accept
                // null.
                onFailedResponse(null);
                return;
            }
            // Zero means success: a reply with resultCode 0 and totalPoints 120 calls onSuccess,
            // passes 120 to updatePoints and applies the progress list.
            if (response.getResultCode() == 0) {
                onSuccess(response);
                AccountManager.getInstance().updatePoints(response.getTotalPoints());
                record.updateProgress(response.getTaskProgressList());
                return;
            }
            onFailedResponse(response);
        }

        private void showNetError() {
            ToastUtil.showStringResToast(R.string.user_task_message_net_error);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // Only 202 Accepted carries a completion result; every other code, 200 included, goes
            // to onOtherResponse.
            if (HttpURLConnection.HTTP_ACCEPTED == response.code) {
                handleSuccessBody(response.body);
            } else {
                onOtherResponse(response);
            }
        }

        @Override
        protected final void onEmptyResponse() {
            showNetError();
        }

        @Override
        public final void onNetworkError() {
            showNetError();
        }
    }

    /**
     * Shows the points dialog on success and a thank-you toast on 409 Conflict; an expired login
     * goes to the LoginExpiredCallback built from the activity.
     */
    public static final class TaskRecordResult extends TaskResult {

        private final Activity activity;

        public TaskRecordResult(Activity activity, TaskRecord record) {
            // activity must be non-null here, since getString is called on it before the field is
            // set.
            super(new NetCallback.LoginExpiredCallback(activity, activity.getString(R.string.task_need_login)), record);
            this.activity = activity;
        }

        @Override
        protected void onSuccess(AccomplishTasksResponse response) {
            if (activity != null) {
                TaskPointsDialog.showPointsAdded(activity, response.getAcquiredPoints());
            }
        }

        @Override
        protected void onOtherResponse(Response2 response) {
            if (HttpURLConnection.HTTP_CONFLICT == response.code) {
                ToastUtil.showStringResToast(R.string.thank_your_share);
            }
        }
    }
}
