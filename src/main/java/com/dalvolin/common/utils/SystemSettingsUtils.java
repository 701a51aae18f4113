/*
 * Reads Android usage-stats events to report which package most recently came to the foreground,
 * or whether a given package did. It also reads per-package storage stats and keeps a usage-change
 * observer registry. The async entry points run queries on a ThreadHelper worker thread. Each
 * query first checks DalvolinEnvUtils and hasUsageStatsPermission, then scans UsageEvents in a
 * time window, and two of them widen that window and recurse until a threshold is passed. Every
 * query path ends with exactly one post of the result through MainThread2's handler, never a
 * direct callback call.
 */
package com.dalvolin.common.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.List;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import dalvolin.logging.SdkLog;

/**
 * 系统应用使用情况（UsageStats）相关的工具方法
 */
public class SystemSettingsUtils {

    /**
     * 43,200,000 ms, the threshold that getTopAppDefault passes for window growth.
     */
    private static final long TWELVE_HOURS_MILLIS = 12 * 60 * 60 * 1000L;

    /**
     * Receives a package name, or null when usage queries are disabled, permission is missing, the
     * query throws, or no package is left in the foreground.
     */
    public interface TopAppCallback{
        void onTopAppResult(String pkgName);
    }

    /**
     * Receives isForeground and the time of the matched foreground event; the failure and
     * not-found paths pass false and 0.
     */
    public interface ForegroundCallback{
        void onForegroundResult(boolean isForeground, long timestamp);
    }

    /**
     * Get the given package's stats data.
     * 由于需要 `PACKAGE_USAGE_STATS` 权限, 所以需要先请求权限才会真正执行
     */
    @Nullable
    @RequiresApi(api = 26)
    public static StorageStats getAppStorageStats(@NonNull Context context, @NonNull String pkgName) {
        // Without usage-stats access, returns null before touching StorageStatsManager.
        if (!hasUsageStatsPermission(context)) {
            return null;
        }
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        try {
            // The package's uid is resolved first because queryStatsForPackage needs the owning
            // user's UserHandle. An unknown package throws NameNotFoundException and yields null.
            ApplicationInfo info = packageManager.getApplicationInfo(pkgName, 0);
            // UUID_DEFAULT selects the primary shared storage volume.
            StorageStats stats = storageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkgName, UserHandle.getUserHandleForUid(info.uid));
            final String format = String.format("App Data Size: %s, App Cache Size: %s", stats.getDataBytes(), stats.getCacheBytes());
            SdkLog.logDebug("DalvolinData", format);
            return stats;
        } catch (PackageManager.NameNotFoundException | IOException | RuntimeException e) {
            SdkLog.logException(e, "Get storage stats error.");
        }
        return null;
    }

    /**
     * 通过指定查询的耗时，获取最后启动的应用包名。
     * @param thresholdTime 耗时（ms）
     * @param callback 应用包名回调
     */
    @WorkerThread
    private static void findTopAppInWindow(Context context, long window, long thresholdTime, @NonNull TopAppCallback callback) {
        SdkLog.logDebug("[%s] - get top app in last [%s]", TAG, window);
        // Disabled queries and missing permission still report null through the handler, so the
        // callback fires once.
        if (DalvolinEnvUtils.isUsageQueryDisabled()) {
            postTopApp(callback, null);
            return;
        }
        if (!hasUsageStatsPermission(context)) {
            postTopApp(callback, null);
            return;
        }
        // Holds the package most recently moved to the foreground that has not since moved to the
        // background within the window.
        String topActivity = null;
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            final long endTime = System.currentTimeMillis();
            final UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - window, endTime);
            while (usageEvents.hasNextEvent()) {
                // Creates a fresh Event on each iteration, which getNextEvent fills in.
                final UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                switch (event.getEventType()) {
                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        topActivity = event.getPackageName();
                        break;
                    case UsageEvents.Event.MOVE_TO_BACKGROUND:
                        // Only a background event for the current candidate clears it; background
                        // events for other packages leave it alone. Because events are handled in
                        // the order returned, a later foreground event replaces the candidate.
                        if (StringUtils2.isEqual(event.getPackageName(), topActivity)) {
                            topActivity = null;
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception ends the search with a null result, without widening the window.
            SdkLog.logException(e, "[%s] - get top app exception", TAG);
            postTopApp(callback, null);
            return;
        }
        // While nothing is found and the window is under the threshold, widens the window fivefold
        // and recurses on the same thread. Default trace: 60,000 ms grows to 300,000, 1,500,000,
        // 7,500,000, 37,500,000 and then 187,500,000, which is past 43,200,000. So at most six
        // queries run, and the last spans 187,500,000 ms.
        if (topActivity == null && window < thresholdTime) {
            // 未找到时扩大查询时间窗口再查
            findTopAppInWindow(context, window * 5, thresholdTime, callback);
        } else {
            SdkLog.logDebug("[%s] - get top app [%s]", TAG, topActivity);
            postTopApp(callback, topActivity);
        }
    }

    /**
     * Starts at a one-minute window and uses intervalTime as the growth threshold; the work runs
     * on a ThreadHelper thread named "Usage-state".
     */
    public static void asyncGetTopAppWithin(Context context, long intervalTime, @NonNull TopAppCallback callback) {
        ThreadHelper.runOnThread("Usage-state", () -> getTopAppWithin(context, intervalTime, callback));
    }

    /**
     * Same as asyncGetTopAppWithin, but with the twelve-hour threshold.
     */
    public static void asyncGetTopApp(Context context, @NonNull TopAppCallback callback) {
        ThreadHelper.runOnThread("Usage-state", () -> getTopAppDefault(context, callback));
    }

    public static boolean hasUsageStatsPermission(@NonNull Context context) {
        // The DalvolinEnvUtils override skips the AppOps check. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT is treated as denied.
        if (DalvolinEnvUtils.isUsagePermissionAssumed()) {
            return true;
        }
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Checks the op for this process's own uid and package; checkOpNoThrow reports a mode
        // instead of throwing.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        if (!granted) {
            // Usage state denied.
            return false;
        }
        return true;
    }

    /**
     * 查询当前应用是否处于一分钟调用栈状态
     * @param context 应用程序管理器
     * @param pkgName 包名
     */
    private static void isAppForegroundOneMinute(Context context, String pkgName, @NonNull ForegroundCallback callback) {
        // Disabled queries and missing permission both report false with timestamp 0.
        if (DalvolinEnvUtils.isUsageQueryDisabled()) {
            postForeground(callback, false, 0);
            return;
        }
        if (!hasUsageStatsPermission(context)) {
            postForeground(callback, false, 0);
            return;
        }
        SdkLog.logDebug("[%s] - isAppForegroundOneMinute [%s]", TAG, pkgName);
        try {
            long timeStamp = 0L;
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            final long endTime = System.currentTimeMillis();
            // Uses a fixed one-minute window, with no widening.
            UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - ONE_MINUTE_MILLIS, endTime);
            boolean isForeground = false;
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                // Events for any package other than pkgName are ignored.
                if (!TextUtils.equals(pkgName, event.getPackageName())) {
                    continue;
                }
                switch (event.getEventType()) {
                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        isForeground = true;
                        timeStamp = event.getTimeStamp();
                        break;
                    // A later background event cancels an earlier foreground one. So true means
                    // the package's last foreground or background event in the minute was a
                    // foreground event, reported with that event's time.
                    case UsageEvents.Event.MOVE_TO_BACKGROUND:
                        isForeground = false;
                        break;
                }
                SdkLog.logDebug("[%s] [SystemUsageUtil] isAppForegroundRecently eventType=" + event.getEventType() + "  packageName=" + event.getPackageName() + " time=" + TimeUtils.formatTime(event.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"), "DalvolinData");
            }
            if (isForeground) {
                postForeground(callback, true, timeStamp);
                return;
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - isAppForegroundRecently error", TAG);
        }
        // Reached when the package is not in the foreground or after a logged exception, so the
        // callback still gets exactly one false result.
        postForeground(callback, false, 0);
    }

    public static void asyncIsAppForegroundRecently(Context context, String pkgName, @NonNull ForegroundCallback callback) {
        ThreadHelper.runOnThread("foreground-recently", () -> isAppForegroundRecentlyNow(context, pkgName, callback));
    }

    /**
     * 查询当前应用是否在有效期内处于调用栈状态
     * @param context 应用程序管理器
     * @param pkgName 包名
     * @param window 初始耗时
     * @param thresholdTime 耗时阀值
     */
    private static void isAppForegroundWithin(Context context, String pkgName, long window, long thresholdTime, @NonNull ForegroundCallback callback) {
        if (DalvolinEnvUtils.isUsageQueryDisabled()) {
            postForeground(callback, false, 0);
            return;
        }
        if (!hasUsageStatsPermission(context)) {
            postForeground(callback, false, 0);
            return;
        }
        SdkLog.logDebug("[%s] - get top app [%s] interval=%s", TAG, pkgName, window);
        try {
            long timeStamp = 0L;
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            final long endTime = System.currentTimeMillis();
            // The window starts at the caller's value and doubles on each retry.
            UsageEvents usageEvents = usageStatsManager.queryEvents(endTime - window, endTime);
            boolean isForeground = false;
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);
                if (!TextUtils.equals(pkgName, event.getPackageName())) {
                    continue;
                }
                switch (event.getEventType()) {
                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        isForeground = true;
                        timeStamp = Math.max(timeStamp, event.getTimeStamp());
                        break;
                    // Background events are ignored here, so any foreground event for the package
                    // in the window counts, and the reported timestamp is the latest such event.
                    case UsageEvents.Event.MOVE_TO_BACKGROUND:
                        break;
                }
                SdkLog.logDebug("[%s] [SystemUsageUtil] isAppForegroundRecently eventType=" + event.getEventType() + "  packageName=" + event.getPackageName() + " time=" + TimeUtils.formatTime(event.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"), TAG);
            }
            if (isForeground) {
                SdkLog.logDebug("[%s] [SystemUsageUtil] isAppForegroundRecently time=" + TimeUtils.formatTime(timeStamp, "yyyy-MM-dd HH:mm:ss"), TAG);
                postForeground(callback, true, timeStamp);
                return;
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - isAppForegroundRecently error", TAG);
            postForeground(callback, false, 0);
            return;
        }
        // When nothing is found, doubles the window and retries while the window is at or below
        // thresholdTime. Example: 60,000 with threshold 240,000 queries 60,000, 120,000, 240,000
        // and then 480,000, after which false and 0 are posted.
        if (window <= thresholdTime) {
            // 未找到时扩大查询时间窗口再查
            isAppForegroundWithin(context, pkgName, window * 2, thresholdTime, callback);
        } else {
            postForeground(callback, false, 0);
        }
    }

    /**
     * Runs the widening foreground check on a ThreadHelper thread named "foreground-recently", the
     * same name the one-minute check uses.
     */
    public static void asyncIsAppForegroundWithin(Context context, String pkgName, long window, long thresholdTime, @NonNull ForegroundCallback callback) {
        ThreadHelper.runOnThread("foreground-recently", () -> isAppForegroundWithinNow(context, pkgName, window, thresholdTime, callback));
    }

    /**
     * Default top-app search: a one-minute start with the twelve-hour threshold.
     */
    private static void getTopAppDefault(Context context, TopAppCallback callback) {
        findTopAppInWindow(context, ONE_MINUTE_MILLIS, TWELVE_HOURS_MILLIS, callback);
    }

    private static void getTopAppWithin(Context context, long maxCostTime, TopAppCallback callback) {
        findTopAppInWindow(context, ONE_MINUTE_MILLIS, maxCostTime, callback);
    }

    private static void isAppForegroundRecentlyNow(Context context, String pkgName, ForegroundCallback callback) {
        isAppForegroundOneMinute(context, pkgName, callback);
    }

    private static void isAppForegroundWithinNow(Context context, String pkgName, long window, long thresholdTime, ForegroundCallback callback) {
        isAppForegroundWithin(context, pkgName, window, thresholdTime, callback);
    }

    /**
     * Called only from the runnable that postTopApp posts.
     */
    private static void notifyTopApp(TopAppCallback callback, String topApp) {
        callback.onTopAppResult(topApp);
    }

    /**
     * 在主线程中发出顶层应用的通知
     * @param callback 回调
     * @param topApp topApp
     */
    private static void postTopApp(@NonNull TopAppCallback callback, String topApp) {
        // Defers the callback to MainThread2's handler, so it runs on that handler's thread and
        // not on the worker that did the query.
        MainThread2.getHandler().post(() -> SystemSettingsUtils.notifyTopApp(callback, topApp));
    }

    /**
     * Applies the same deferral as postTopApp to foreground results; the anonymous Runnable
     * captures the parameters.
     */
    private static void postForeground(ForegroundCallback callback, boolean isForeground, long timestamp) {
        MainThread2.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onForegroundResult(isForeground, timestamp);
            }
        });
    }

    /**
     * Process-wide registry of usage observers, created lazily.
     */
    public static class UsageObserverManager extends ObserverSupport<UsageObserver> {

        /**
         * volatile makes the double-checked locking in getInstance publish a fully constructed
         * instance to other threads.
         */
        private volatile static UsageObserverManager instance;

        /**
         * The second null check inside the lock stops two racing first callers from both creating
         * an instance.
         */
        public static UsageObserverManager getInstance() {
            if (instance == null) {
                synchronized (UsageObserverManager.class) {
                    if (instance == null) {
                        instance = new UsageObserverManager();
                    }
                }
            }
            return instance;
        }

        public void notifyObservers() {
            // Iterates the list returned by cloneAllObservers and does nothing when it is null;
            // observers are called synchronously on the calling thread.
            List<UsageObserver> list = cloneAllObservers();
            if (list != null) {
                for (UsageObserver observer : list) {
                    observer.onUsageChanged();
                }
            }
        }
    }



    /**
     * Usage state changed.
     */
    public static void notifyUsageChanged(@NonNull Context context) {
        // Without usage-stats access, observers are not notified at all.
        if (!hasUsageStatsPermission(context)) {
            return;
        }
        UsageObserverManager.getInstance().notifyObservers();
    }

    public interface UsageObserver {
        void onUsageChanged();
    }

    /**
     * Registration goes through the singleton, creating it on first use.
     */
    public static void registerUsageObserver(@NonNull UsageObserver observer) {
        UsageObserverManager.getInstance().registerObserver(observer);
    }

    public static void unregisterUsageObserver(@NonNull UsageObserver observer) {
        UsageObserverManager.getInstance().unregisterObserver(observer);
    }

    /**
     * Opens the system screen where the user grants the usage-access permission that
     * hasUsageStatsPermission checks.
     */
    public static void openUsageAccessSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * 60,000 ms: the first window for top-app searches and the fixed window for the one-minute
     * foreground check.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * 1000L;
    private static final String TAG = "SystemUsageUtil";

}
