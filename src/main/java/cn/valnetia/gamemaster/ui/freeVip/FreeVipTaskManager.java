/*
 * Keeps an in-memory list of free-membership tasks and a file-backed list of task completions
 * still to be reported, and drives the server calls around them. refresh fetches tasks when none
 * are held, redeems leftover video-reward coupons, and reports each saved record. A task reply is
 * parsed on a worker thread and handed to UserTaskManager, and then the list is rebuilt on the
 * main thread through reloadTasks. The shared singleton holds both lists, and init loads the saved
 * records once after login.
 */
package cn.valnetia.gamemaster.ui.freeVip;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.bean.ExchangeRecord;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.task.UserTaskManager;
import cn.valnetia.gamemaster.task.bean.TaskBrief;
import cn.valnetia.gamemaster.task.bean.TaskBriefs;
import cn.valnetia.gamemaster.ui.exchange.ActivityExchangeHistory;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.dalvolin.common.utils.TimeUtils;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费会员体验任务管理类
 */
public class FreeVipTaskManager {

    /**
     * Key in a coupon's client parameters whose value marks the coupon kind; video-reward coupons
     * carry VIDEO_REWARD_COUPON under it.
     */
    public static final String COUPON_TYPE_KEY = "coupon_type";
    private static final String VIDEO_REWARD_COUPON = "video_reward_coupon";
    /**
     * Name of the data file that stores the pending records as a JSON array of objects.
     */
    private static final String UN_NOTIFY_TASK_FILE = "un_notify_free_vip_task";
    public static final int HTTP_OK = 200;
    /**
     * Keys read from a task's client parameters in buildTask: the coupon to redeem, and the flag
     * that selects raw or hour-converted checkpoint values.
     */
    private static final String KEY_COUPON_ID = "key_couponId";
    private static final String KEY_SF_ACTIVITY_TASK = "isSFActivityTask";


    /**
     * Sorted from highest to lowest priority; reloadTasks clears and rebuilds it, and findTaskById
     * and callers of getTasks read it without locking.
     */
    @NonNull
    private final List<FreeVipTask> tasks = new ArrayList<>(4);
    @NonNull
    private final UnNotifyRecordList unNotifyRecords = new UnNotifyRecordList();

    /**
     * Set only by init after a logged-in load, so a call made while logged out leaves it false and
     * a later call retries.
     */
    private boolean initialized = false;

    private static final FreeVipTaskManager INSTANCE = new FreeVipTaskManager();

    /**
     * Drops pending records whose task is no longer in the current task list, and saves the file
     * only when something was removed. If the record list changes during the walk, the iterator
     * throws and the pass is abandoned without saving; the next rebuild runs it again.
     */
    private void removeStaleRecords() {
        try {
            boolean bModified = false;
            Iterator<UnNotifyRecord> iterator = unNotifyRecords.iterator();
            while (iterator.hasNext()) {
                UnNotifyRecord rec = iterator.next();
                FreeVipTask t = findTaskById(rec.taskId);
                if (t == null) {
                    iterator.remove();
                    bModified = true;
                }
            }
            if (bModified) {
                unNotifyRecords.save();
            }
        } catch (ConcurrentModificationException e) {
            // 忽略之
        }
    }

    /**
     * Asks the server only while no tasks are held. The check is repeated in the callback because
     * the list may have been filled while the request was in flight, and parsing is then moved to
     * a worker thread.
     */
    private void fetchTasks() {
        if (!tasks.isEmpty()) {
            return;
        }
        AccountApi.queryTasks(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 resp) {
                if (!tasks.isEmpty()) {
                    return;
                }
                parseTasksAsync(resp);
            }
        }, RegionUtils.getVersionName(AppMain.getContext()));
    }

    /**
     * Nothing is sent while logged out; the records stay in the file for a later refresh.
     */
    private void reportAllRecords() {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        for (final UnNotifyRecord rec : unNotifyRecords) {
            reportRecord(rec);
        }
    }

    /**
     * Reports one record as accomplished, with its int detail turned into a string for the request
     * body. Its coupon is redeemed only when the reply code is 200 or 202. The record itself is
     * not removed here.
     */
    private void reportRecord(@NonNull final UnNotifyRecord rec) {
        String detail = "" + rec.getDetail();
        byte[] body = UserTaskManager.getInstance().buildAccomplishBody(detail);
        AccountApi.postTask(rec.getTaskId(), body, new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 resp) {
                if (isSuccessCode(resp.code)) {
                    AccountApi.exchangeCoupon(rec.getCouponId(), null);
                }
            }
        });
    }

    /**
     * Turns one task record into a FreeVipTask, or returns null when client parameters or
     * checkpoints are missing, the ID or coupon is blank, or either checkpoint result is 0. The
     * server task count becomes the priority, the checkpoint value becomes the reward amount and
     * the checkpoint key becomes the target. For a non-SF task, a checkpoint value of 1800 seconds
     * becomes 0 hours, so that task is dropped.
     */
    private FreeVipTask buildTask(@NonNull UserTaskManager.TaskRecord record) {
        TaskBrief tb = record.brief;
        if (tb.appClientParas == null) {
            return null;
        }
        if (tb.checkPoints == null || tb.checkPoints.isEmpty()) {
            return null;
        }
        String taskId = tb.taskId;
        int rewardCount = tb.taskNum;
        String couponId = tb.appClientParas.get(KEY_COUPON_ID);
        String isSf = tb.appClientParas.get(KEY_SF_ACTIVITY_TASK);
        int[] results = parseCheckPoints(tb.checkPoints, isSf);
        int rewardVipTime = results[0], needFreezeTime = results[1];
        if (TextUtils.isEmpty(taskId)
                || StringUtils2.isBlank(couponId)
                || rewardVipTime == 0
                || needFreezeTime == 0) {
            return null;
        }
        return new FreeVipTask(
                taskId,
                couponId,
                rewardCount,
                rewardVipTime,
                tb.allTimes,
                tb.completedTimes,
                needFreezeTime,
                isSf,
                tb.activityTaskUrl
        );
    }

    @WorkerThread
    private void parseTasksAsync(@NonNull final Response2 resp) {
        ThreadHelper.execute("free-vip-task", new Runnable() {
            @Override
            public void run() {
                parseTaskBriefs(resp);
            }
        });
    }

    /**
     * Looks up coupon history up to now and redeems each entry still in the created state whose ID
     * is in the given list; IDs absent from that history are left alone.
     */
    private void clearExchangedCoupons(@NonNull final List<String> couponIds) {
        long endTimeMs = System.currentTimeMillis();
        AccountApi.queryCouponHistoryPage(endTimeMs, HTTP_OK, new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 resp) {
                if (isSuccessCode(resp.code) && resp.body != null) {
                    List<ExchangeRecord> createdList = ActivityExchangeHistory.parseExchangeRecords(resp.body);
                    if (null != createdList && !createdList.isEmpty()) {
                        for (ExchangeRecord record : createdList) {
                            if (ExchangeRecord.COUPON_CREATE_STATUS == record.getCouponStatus()
                                    && couponIds.contains(record.getCouponId())) {
                                AccountApi.exchangeCoupon(record.getCouponId(), null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 从优惠券列表中取出所有 “视频激励” 优惠券的 couponId
     */
    @NonNull
    private static List<String> collectVideoRewardCouponIds(@NonNull List<AppCoupon> coupons) {
        // Coupons without client parameters are skipped; for coupon A tagged video_reward_coupon
        // and coupon B tagged otherwise, the result is just [A].
        List<String> couponIds = new ArrayList<>(4);
        for (AppCoupon coupon : coupons) {
            HashMap<String, String> appClientParas = coupon.getAppClientParas();
            if (appClientParas != null && VIDEO_REWARD_COUPON.equals(appClientParas.get(COUPON_TYPE_KEY))) {
                couponIds.add(coupon.getCouponId());
            }
        }
        return couponIds;
    }

    public static FreeVipTaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the first checkpoint, in HashMap iteration order, whose key parses as an int, or
     * returns {0, 0} when none does. For a non-SF task the value is divided by 3600, so {"3":
     * 7200} gives {2, 3}; for an SF task the same entry gives {7200, 3}.
     */
    @NonNull
    private int[] parseCheckPoints(HashMap<String, Integer> checkPoints, String isSf) {
        boolean isSfTask = TextUtils.equals("true", isSf);
        // 结果：[0] 检查点的值（非 SF 任务由秒换算为小时），[1] 检查点的数字键
        int[] results = {0, 0};
        for (Map.Entry<String, Integer> entry : checkPoints.entrySet()) {
            String key = entry.getKey();
            int value = isSfTask ? entry.getValue() : entry.getValue() / 60 / 60;

            int keyNum = -1;
            try {
                keyNum = Integer.parseInt(key);
            } catch (NumberFormatException ignored) {}
            if (keyNum != -1) {
                results[0] = value;
                results[1] = keyNum;
                break;
            }
        }
        return results;
    }

    /**
     * HTTP返回的代码是否为成功码
     */
    public static boolean isSuccessCode(final int code) {
        // Both 200 and 202 count as success; every other code, including other 2xx codes, does
        // not.
        return HTTP_OK == code || 202 == code;
    }

    /**
     * Posted to the main thread after parsing, so the list is rebuilt there from UserTaskManager's
     * background tasks.
     */
    private void refreshTasks() {
        reloadTasks(true);
    }

    /**
     * 解析 HTTP 回包中的 TaskBrief 列表数据
     *
     * 工作流程：从数据包中取出任务列表后交给 UserTaskManager，并在主线程重新加载任务列表。
     *
     * @param resp 任务列表回包数据
     */
    private void parseTaskBriefs(@NonNull Response2 resp) {
        // A reply with another code or no body is dropped without touching UserTaskManager. On a
        // JSON error the list stays empty and is still passed on, so UserTaskManager receives an
        // empty list.
        if (isSuccessCode(resp.code) && resp.body != null) {
            List<TaskBrief> briefs = new ArrayList<>();
            try {
                // The body is parsed into a JSONObject first, so text that is not a JSON object
                // raises JSONException before TaskBriefs sees it.
                TaskBriefs tbs = TaskBriefs.deSerialize(new JSONObject(new String(resp.body)).toString());
                if (tbs != null && tbs.getTaskList() != null) {
                    briefs.addAll(tbs.getTaskList());
                }
            } catch (JSONException e) {
                DalvolinLog.error("", "", e);
            }
            UserTaskManager.getInstance().updateTasks(briefs);
            MainThreadHandler.getInstance().post(this::refreshTasks);
        }
    }

    /**
     * A missing or unreadable file throws before loadFromReader runs, so the current records stay
     * as they were; the lenient reader accepts loosely formatted JSON.
     */
    private void loadUnNotifyRecords() {
        JsonReader jr = null;
        try {
            jr = new JsonReader(new FileReader(AppDirectories.getDataFile(UN_NOTIFY_TASK_FILE)));
            jr.setLenient(true);
            unNotifyRecords.loadFromReader(jr);
        } catch (IOException | RuntimeException e) {
            // 忽略之
        } finally {
            CommonUtils.closeQuietly(jr);
        }
    }

    /**
     * Uses AccelManager's login state, while reporting and coupon fetching check AccountManager
     * instead.
     */
    private boolean isLoggedOut() {
        return !AccelManager.getInstance().isLoggedIn();
    }

    private void buildTaskList(List<FreeVipTask> dest, List<UserTaskManager.TaskRecord> taskRecords) {
        for (UserTaskManager.TaskRecord record : taskRecords) {
            FreeVipTask tmp = buildTask(record);
            if (tmp != null) {
                dest.add(tmp);
            }
        }
        // FreeVipTask compares by ascending priority, so reversing puts the highest priority
        // first; equal priorities keep their input order because the sort is stable.
        Collections.sort(dest, Collections.reverseOrder());
    }

    public void removeExpiredRecords() {
        unNotifyRecords.removeExpired();
    }

    /**
     * 从云端读取已有的优惠券，并兑换其中处于创建状态的 “视频激励” 优惠券
     */
    /*package*/ void fetchVideoRewardCoupons() {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        // Only a coupon list with result code 0 is used; an empty list, or one with no
        // video-reward coupons, ends without a history query.
        AccountApi.queryCouponList(new SimpleHttpHandler() {
            @Override
            protected void onSuccess3(@NonNull Response2 resp) {
                if (isSuccessCode(resp.code) && resp.body != null) {
                    AppCouponsResponse acResp = AppCouponsResponse.deSerialize(new String(resp.body));
                    if (acResp == null) {
                        return;
                    }
                    List<AppCoupon> appCouponList = acResp.getResultCode() == 0 ? acResp.getCouponList() : null;
                    if (null != appCouponList && !appCouponList.isEmpty()) {
                        List<String> couponIds = collectVideoRewardCouponIds(appCouponList);
                        if (couponIds.isEmpty()) {
                            return;
                        }
                        clearExchangedCoupons(couponIds);
                    }
                }
            }
        }, false);
    }

    /*package*/ FreeVipTask findTaskById(@NonNull String taskId) {
        // Linear scan by exact ID; it returns null when no task matches, which removeStaleRecords
        // treats as a stale record.
        for (FreeVipTask task : tasks) {
            if (task.getTaskId().equals(taskId)) {
                return task;
            }
        }
        return null;
    }

    @NonNull
    /*package*/ List<FreeVipTask> getTasks() {
        // Returns the live list, so callers see it cleared and rebuilt by reloadTasks.
        return tasks;
    }

    @NonNull
    /*package*/ UnNotifyRecordList getUnNotifyRecords() {
        return unNotifyRecords;
    }

    /**
     * Saved records are loaded before expired ones are pruned, so the pruning applies to what was
     * read from the file.
     */
    public void init() {
        if (isLoggedOut()) {
            return;
        }
        if (!initialized) {
            loadUnNotifyRecords();
            removeExpiredRecords();
            initialized = true;
        }
    }

    /**
     * 添加 “未通知优惠券” 记录
     *
     * 注意：调用此方法，会直接调用记录写入文件，请不要批量多次调用此方法，因为这样会导致频繁读写文件。
     *
     * @param taskId 任务ID
     * @param couponId 优惠券ID
     * @param taskAttrDetail 返回的任务属性
     * @param createTimeMs 创建时间
     */
    /*package*/ void addUnNotifyRecord(String taskId, String couponId, int taskAttrDetail, long createTimeMs) {
        unNotifyRecords.add(taskId, couponId, taskAttrDetail, createTimeMs);
    }

    /*package*/ void removeUnNotifyRecord(String taskId) {
        // Saves the file at once; if several records share the task ID, only the first is removed.
        unNotifyRecords.remove(taskId, true);
    }

    /**
     * 刷新管理器的数据：
     * - 本地没有任务时，从云端读取 “任务列表”
     * - 从云端读取 “优惠券列表”，并兑换其中的 “视频激励” 优惠券
     * - 汇报本地未通知的记录
     */
    public void refresh() {
        if (isLoggedOut()) {
            return;
        }
        // The three steps run independently; each only starts network calls and returns before the
        // replies arrive.
        fetchTasks();
        fetchVideoRewardCoupons();
        reportAllRecords();
    }

    /**
     * 只重新加载内存中的任务列表
     */
    public void reloadTasks(boolean fromBackground) {
        // With false the list is simply emptied. With true it is rebuilt, and then records for
        // tasks no longer present are dropped, which needs the new list to be filled first.
        tasks.clear();
        if (fromBackground) {
            buildTaskList(tasks, UserTaskManager.getInstance().getBackgroundTasks(14));
            removeStaleRecords();
        }
    }

    /**
     * A task completion waiting to be reported: task and coupon IDs, an int detail and a creation
     * time, stored as one JSON object under the KEY_ names.
     */
    public static class UnNotifyRecord {

        @NonNull
        private final String taskId;
        @NonNull
        private final String couponId;
        private final int detail;
        private final long time;


        /*package*/static String KEY_TASK_ID = "key_task_id";
        /*package*/static String KEY_COUPON_ID = "key_coupon_id";
        /*package*/static String KEY_DETAIL = "key_detail";
        /*package*/static String KEY_TIME = "key_time";

        /*package*/UnNotifyRecord(@NonNull String taskId, @NonNull String couponId, int detail, long time) {
            this.taskId = taskId;
            this.couponId = couponId;
            this.detail = detail;
            this.time = time;
        }

        /**
         * Reads one object and skips unknown keys. Detail -1 and time 0 mark missing fields, so a
         * record comes back only when both IDs are non-empty and both numbers were set; otherwise,
         * or on a read error, the result is null.
         */
        @Nullable
        public static UnNotifyRecord read(JsonReader jr) {
            try {
                String taskId = null;
                String couponId = null;
                int detail = -1;
                long time = 0;
                jr.beginObject();
                while (jr.hasNext()) {
                    String name = jr.nextName();
                    if (KEY_TASK_ID.equals(name)) {
                        taskId = jr.nextString();
                    } else if (KEY_COUPON_ID.equals(name)) {
                        couponId = jr.nextString();
                    } else if (KEY_DETAIL.equals(name)) {
                        detail = jr.nextInt();
                    } else if (KEY_TIME.equals(name)) {
                        time = jr.nextLong();
                    } else {
                        jr.skipValue();
                    }
                }
                jr.endObject();
                if (!TextUtils.isEmpty(taskId)
                        && !TextUtils.isEmpty(couponId)
                        && -1 != detail
                        && 0 != time) {
                    return new UnNotifyRecord(taskId, couponId, detail, time);
                }
            } catch (IOException  | RuntimeException e) {
                DalvolinLog.error("", "", e);
            }
            return null;
        }

        /*package*/
        static void write(UnNotifyRecord rec, JsonWriter jw) {
            // An IOException is ignored here and not reported to the caller.
            try {
                jw.beginObject();
                jw.name(KEY_TASK_ID).value(rec.taskId);
                jw.name(KEY_COUPON_ID).value(rec.couponId);
                jw.name(KEY_DETAIL).value(rec.detail);
                jw.name(KEY_TIME).value(rec.time);
                jw.endObject();
            } catch (IOException e) {
                // 忽略之
            }
        }

        /**
         * @return 优惠券ID，结果不会为空
         */
        @NonNull
        public String getCouponId() {
            return couponId;
        }

        /**
         * @return 任务执行的详情
         */
        /*package*/ int getDetail() {
            return detail;
        }

        /**
         * @return 完成任务的ID，结果不会为空
         */
        @NonNull
        public String getTaskId() {
            return taskId;
        }

        /**
         * @return 记录的时间
         */
        public long getTime() {
            return time;
        }

        @Override
        public String toString() {
            return "UnNotifyTaskRecord{" +
                    "taskId='" + taskId + '\'' +
                    ", couponId='" + couponId + '\'' +
                    ", detail=" + detail +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * An ordered list of pending records; changes are saved by rewriting the whole file rather
     * than appending.
     */
    public static class UnNotifyRecordList implements Iterable<UnNotifyRecord> {

        @NonNull
        private final List<UnNotifyRecord> records = new ArrayList<>(4);


        /**
         * Overwrites the file with the full array and flushes it before closing; a null list is
         * ignored, and an IO failure is logged and not rethrown.
         */
        public static void writeToFile(UnNotifyRecordList ur) {
            if (ur == null) {
                return;
            }
            JsonWriter jw = null;
            try {
                jw = new JsonWriter(new FileWriter(AppDirectories.getDataFile(UN_NOTIFY_TASK_FILE), false));
                ur.writeTo(jw);
                jw.flush();
            } catch (IOException e) {
                DalvolinLog.error("", "", e);
            } finally {
                CommonUtils.closeQuietly(jw);
            }
        }

        /**
         * 添加 “未通知优惠券” 记录
         *
         * 注意：调用此方法，会直接调用记录写入文件，请不要批量多次调用此方法，因为这样会导致频繁读写文件。
         *
         * @param taskId 任务ID
         * @param couponId 优惠券ID
         * @param taskAttrDetail 返回的任务属性
         * @param createTimeMs 创建时间
         */
        public void add(String taskId, String couponId, int taskAttrDetail, long createTimeMs) {
            // Rejects empty IDs and a zero detail or time. There is no duplicate check, so the
            // same task ID can be stored twice.
            if (TextUtils.isEmpty(taskId)
                    || TextUtils.isEmpty(couponId)
                    || 0 == taskAttrDetail
                    || 0 == createTimeMs) {
                return;
            }
            records.add(new UnNotifyRecord(taskId, couponId, taskAttrDetail, createTimeMs));
            writeToFile(this);
        }

        /*package*/ void loadFromReader(JsonReader jr) {
            // Clears first, so a reload replaces the records rather than merging them. Objects
            // that fail validation are skipped, and on a read error the records read so far are
            // kept. Rewriting when the list is non-empty removes the skipped entries from the
            // file.
            records.clear();
            try {
                jr.beginArray();
                while (jr.hasNext()) {
                    UnNotifyRecord tmp = UnNotifyRecord.read(jr);
                    if (tmp != null) {
                        records.add(tmp);
                    }
                }
                jr.endArray();
            } catch (RuntimeException | IOException e) {
                DalvolinLog.error("", "", e);
            }
            if (!records.isEmpty()) {
                writeToFile(this);
            }
        }

        /*package*/ void removeExpired() {
            boolean bModified = false;
            Iterator<UnNotifyRecord> iter = records.iterator();
            while (iter.hasNext()) {
                // Each record's time is checked with TimeUtils.isNotExpired; the file is rewritten
                // only if at least one record was dropped.
                if (!TimeUtils.isNotExpired(iter.next().time)) {
                    iter.remove();
                    bModified = true;
                }
            }
            if (bModified) {
                writeToFile(this);
            }
        }

        /**
         * 删除指定记录，needSave 为 true 时持久化到文件
         *
         * @param taskId 需要被移除的任务ID
         */
        public void remove(String taskId, boolean needSave) {
            // Only the first record with a matching ID is removed; an empty ID or no match changes
            // nothing and saves nothing.
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            UnNotifyRecord find = null;
            for (UnNotifyRecord rec : records) {
                if (taskId.equals(rec.taskId)) {
                    find = rec;
                    break;
                }
            }
            if (find != null) {
                records.remove(find);
                if (needSave) {
                    writeToFile(this);
                }
            }
        }

        /**
         * 只保存本地未通知数据，而不做什么完成任务 和 处理过期的记录的操作
         */
        public void save() {
            writeToFile(this);
        }

        /*package*/ void writeTo(JsonWriter jw) {
            // Writes a JSON array of record objects, the format that loadFromReader reads back.
            try {
                jw.beginArray();
                for (UnNotifyRecord rec : records) {
                    UnNotifyRecord.write(rec, jw);
                }
                jw.endArray();
            } catch (IOException e) {
                // 忽略之
            }
        }

        public boolean isEmpty() {
            return records.isEmpty();
        }

        @NonNull
        @Override
        public Iterator<UnNotifyRecord> iterator() {
            // Hands out the backing list's iterator, so iterator.remove changes the stored records
            // without saving; removeStaleRecords saves afterward itself.
            return records.iterator();
        }

        public int size() {
            return records.size();
        }
    }

}
