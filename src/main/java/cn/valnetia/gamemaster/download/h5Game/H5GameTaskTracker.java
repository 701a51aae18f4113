/*
 * Tracks progress on the official start, acceleration and H5 start tasks as counts stored through
 * SettingsUtils, measured against targets from OfficialTaskConfig. A lazily created singleton
 * reads the targets and the enabled flag once, then resets all stored counts when the saved config
 * version code differs from 10538. Each status or increment call builds a short-lived TaskCounter
 * subclass that reads and writes one stored count through the static getters and setters, so the
 * counts live in storage, not in this object. Static accessors also expose a key-based count, such
 * as the h5 search count.
 */
package cn.valnetia.gamemaster.download.h5Game;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.data.PreferenceStore;
import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;

public class H5GameTaskTracker {

    private static final String startTaskFinishCountKey = "start_task_finish_count";
    private static final String accTaskFinishCountKey = "acc_task_finish_count";
    private static final String h5StartTaskFinishCountKey = "h5_start_task_finish_count";
    /**
     * Public so that callers can use it with the key-based getFinishCount and setFinishCount; no
     * TaskCounter here wraps it, but resetCounters clears it.
     */
    public static final String h5SearchTaskFinishCountKey = "h5_search_task_finish_count";
    private static final String configCurrentVersionCodeKey = "config_current_version_code"; // 计数器上次重置时的版本号

    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_DISABLED = 0;    // 任务计数未启用
    public static final int STATUS_IN_PROGRESS = 1; // 任务尚未完成
    public static final int STATUS_COMPLETED = 2;   // 任务已经完成
    public static final int STATUS_INVALID = 3;     // 已完成量为 -1 时的状态

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile H5GameTaskTracker instance;
    // 此变量来自 OfficialTaskConfig
    private final boolean countingEnabled;
    private final int accelTarget;
    private final int startTarget;
    private final int h5StartTarget;

    private H5GameTaskTracker() {
        boolean isEnableH5Download = ComplianceStrategyManager.isEnableH5Download();
        H5GameSettings.OfficialTaskConfig officialTaskConfig = H5GameRemoteConfig.getOfficialTaskConfig();
        // Counting runs only when the current channel is in the task channel list and the
        // compliance manager does not enable H5 download. These values are fixed at the first
        // getInstance, so a later config refresh does not change them.
        this.countingEnabled = officialTaskConfig.isTaskEnabledForChannel() && !isEnableH5Download;
        this.startTarget = officialTaskConfig.getStartCount();
        this.accelTarget = officialTaskConfig.getAccelCount();
        this.h5StartTarget = officialTaskConfig.getH5StartCount();
        // Runs inside the constructor, so the version check and any reset happen once per process,
        // on the first getInstance.
        checkVersionAndReset();
    }

    public static int getConfigVersionCode(Context context) {
        return SettingsUtils.getInt(context, configCurrentVersionCodeKey, -1);
    }

    public static H5GameTaskTracker getInstance() {
        if (instance == null) {
            synchronized (H5GameTaskTracker.class) {
                if (instance == null) {
                    instance = new H5GameTaskTracker();
                }
            }
        }
        return instance;
    }

    private void checkVersionAndReset() {
        Context context = AppMain.getContext();
        // Any stored code other than 10538, including -1 when nothing is stored, triggers a reset.
        // After that the stored code is 10538, so later checks keep the counts.
        if (10538 != getConfigVersionCode(context)) {
            resetCounters(context);
        }
    }

    public static int getAccFinishCount(@NonNull Context context) {
        return SettingsUtils.getInt(context, accTaskFinishCountKey, 0);
    }

    public static int getH5StartFinishCount(@NonNull Context context) {
        return SettingsUtils.getInt(context, h5StartTaskFinishCountKey, 0);
    }

    public static int getStartFinishCount(@NonNull Context context) {
        return SettingsUtils.getInt(context, startTaskFinishCountKey, 0);
    }

    public static int getFinishCount(@NonNull Context context, @NonNull String key) {
        return SettingsUtils.getInt(context, key, 0);
    }

    private static void resetCounters(Context context) {
        // Writes zero to all four counts, then stores 10538 as the version code, which keeps the
        // next check from resetting again.
        PreferenceStore store = new PreferenceStore(context, "settings");
        store.putValue(startTaskFinishCountKey, 0);
        store.putValue(accTaskFinishCountKey, 0);
        store.putValue(h5StartTaskFinishCountKey, 0);
        store.putValue(h5SearchTaskFinishCountKey, 0);
        store.putValue(configCurrentVersionCodeKey, 10538);
    }

    public static void setAccFinishCount(@NonNull Context context, int count) {
        SettingsUtils.putInt(context, accTaskFinishCountKey, count);
    }

    public static void setH5StartFinishCount(@NonNull Context context, int count) {
        SettingsUtils.putInt(context, h5StartTaskFinishCountKey, count);
    }

    public static void setStartFinishCount(@NonNull Context context, int count) {
        SettingsUtils.putInt(context, startTaskFinishCountKey, count);
    }

    public static void setFinishCount(@NonNull Context context, @NonNull String key, int count) {
        SettingsUtils.putInt(context, key, count);
    }

    public int getAccelTarget() {
        return accelTarget;
    }

    public int getH5StartTarget() {
        return h5StartTarget;
    }

    public int getStartTarget() {
        return startTarget;
    }

    public boolean isCountingEnabled() {
        return countingEnabled;
    }

    /**
     * @return 启动任务或加速任务是否已完成（两者均不能为 STATUS_INVALID）
     */
    public boolean isAnyTaskCompleted(Context context) {
        // Fresh counters read the current stored counts, so the answer reflects the latest
        // increments.
        int startStatus = new StartTaskCounter(countingEnabled, startTarget).getStatus(context);
        int accStatus = new AccelTaskCounter(countingEnabled, accelTarget).getStatus(context);
        // An INVALID status on either task forces false even when the other task is complete. When
        // counting is disabled both tasks report DISABLED, so the result is false.
        return startStatus != STATUS_INVALID && accStatus != STATUS_INVALID
                && (startStatus == STATUS_COMPLETED || accStatus == STATUS_COMPLETED);
    }

    /**
     * @return 递增后是否已达到目标次数
     */
    public boolean incrementAccTask(Context context) {
        return new AccelTaskCounter(countingEnabled, accelTarget).increment(context);
    }

    /**
     * @return 递增后是否已达到目标次数
     */
    public boolean incrementH5StartTask(Context context) {
        return new H5StartTaskCounter(countingEnabled, h5StartTarget).increment(context);
    }

    public boolean incrementStartTask(Context context) {
        return new StartTaskCounter(countingEnabled, startTarget).increment(context);
    }

    private static class StartTaskCounter extends TaskCounter {

        protected StartTaskCounter(boolean countingEnabled, int target) {
            super(countingEnabled, target);
        }

        @Override
        protected int getFinishCount(Context context) {
            return H5GameTaskTracker.getStartFinishCount(context);
        }

        @Override
        protected void setFinishCount(Context context, int finishCount) {
            H5GameTaskTracker.setStartFinishCount(context, finishCount);
        }
    }

    private static class AccelTaskCounter extends TaskCounter {

        protected AccelTaskCounter(boolean countingEnabled, int target) {
            super(countingEnabled, target);
        }

        @Override
        protected int getFinishCount(Context context) {
            return H5GameTaskTracker.getAccFinishCount(context);
        }

        @Override
        protected void setFinishCount(Context context, int finishCount) {
            H5GameTaskTracker.setAccFinishCount(context, finishCount);
        }
    }

    private static class H5StartTaskCounter extends TaskCounter {

        protected H5StartTaskCounter(boolean countingEnabled, int target) {
            super(countingEnabled, target);
        }

        @Override
        protected int getFinishCount(Context context) {
            return H5GameTaskTracker.getH5StartFinishCount(context);
        }

        @Override
        protected void setFinishCount(Context context, int finishCount) {
            H5GameTaskTracker.setH5StartFinishCount(context, finishCount);
        }
    }

    /**
     * Subclasses only choose which stored count to read and write; the enabled flag and the target
     * logic are shared here.
     */
    private static abstract class TaskCounter {

        private final boolean enabled;
        private final int target;

        protected TaskCounter(boolean enabled, int target) {
            this.enabled = enabled;
            this.target = target;
        }

        public int getStatus(Context context) {
            // A null context, or disabled counting, reports DISABLED before any stored value is
            // read.
            if (context == null) {
                return STATUS_DISABLED;
            }
            if (!enabled) {
                return STATUS_DISABLED;
            }
            int current = getFinishCount(context);
            if (current == -1) {
                return STATUS_INVALID;
            }
            // With target 3, stored 2 gives IN_PROGRESS and stored 3 or more gives COMPLETED; a
            // target of 0 counts as completed even at 0.
            return current >= target ? STATUS_COMPLETED : STATUS_IN_PROGRESS;
        }

        // 获取已完成量
        protected abstract int getFinishCount(Context context);

        // 递增任务量，达到目标次数时保存为目标次数并返回 true
        public boolean increment(Context context) {
            // Returns false without writing when the context is null, counting is disabled or the
            // stored count is the -1 marker.
            if (context == null) {
                return false;
            }
            if (!enabled) {
                return false;
            }
            int finishedCount = getFinishCount(context);
            if (finishedCount == -1) {
                return false;
            }
            // With target 3, stored 1 becomes 2 and returns false; stored 2 reaches 3, stores 3
            // and returns true; stored 3 stays 3 and returns true again, so the count never passes
            // the target.
            if (finishedCount + 1 >= target) {
                setFinishCount(context, target);
                return true;
            }
            setFinishCount(context, finishedCount + 1);
            return false;
        }

        protected abstract void setFinishCount(Context context, int finishCount);

    }
}
