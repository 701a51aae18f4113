/*
 * Clears or repairs WebView data directories so that this app's processes do not trip over each
 * other's WebView data. handleWebViewDirs is the entry point. It first calls
 * clearCacheOnWebViewUpgrade, which compares the stored WebView package version with the installed
 * one. When they differ, it stores the new version, deletes the WebView directories and stops
 * there. Otherwise it builds lock-file paths for the current process: a process other than the
 * main one also gets a WebView data directory suffix. The first existing lock file is then probed
 * by tryLockOrRecreateFile, which deletes and recreates the file if it cannot be locked.
 * reportUnknownWebViewDirs is independent and only reports unexpected directory names.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.SettingsUtils;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.dalvolin.common.Logger;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * webView Data 冲突
 *
 */
public class WebViewDataCleaner {

    /** 锁文件 */
    private static final String WEBVIEW_LOCK_FILE = "/webview_data.lock";

    /** 初始化日志 TAG */
    private static final String INIT_TAG = "AppInit";

    /** 日志 TAG */
    private static final String ACTIVITY_TAG = "ActivityStart";

    /** webView 缓存目录格式 */
    private static final String WEBVIEW_DIR_SUFFIX = "/" + "app_webview";

    /** 华为 webView 缓存目录格式 */
    private static final String HWS_WEBVIEW_DIR_SUFFIX = "/" + "app_hws_webview";

    /**
     * These bare names are compared with names returned by listFiles, whereas the two suffix
     * constants carry a leading slash so they can be appended to the data directory path.
     */
    private static final String WEBVIEW_DIR_NAME = "app_webview";
    private static final String HWS_WEBVIEW_DIR_NAME = "app_hws_webview";

    /**
     * 确保文件存在
     *
     * @param file     文件
     * @param needLost 文件是否丢弃过
     */
    private static void ensureFile(File file, boolean needLost) {

        // The file is recreated only when needLost is true, meaning the caller's delete succeeded,
        // and the file is now absent. A failure to create it is logged, not thrown.
        try {
            if (needLost && !file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
    }

    /** 删除 WebView dir */
    private static void deleteWebViewDirs(@NonNull Context context) {
        if (DalvolinEnvUtils.shouldSkip()) {
            return;
        }

        try {
            File dataDir = context.getDataDir();
            String path = dataDir.getAbsolutePath();

            // This suffix is built from the package name, not the running process name, so these
            // four paths are the main-process directories. For a package p they are
            // dataDir/app_webview and dataDir/app_webview_p, plus the app_hws_webview pair on
            // Huawei devices.
            String processName = "_" + context.getPackageName();
            Set<String> fileNames = new HashSet<>();
            fileNames.add(path + WEBVIEW_DIR_SUFFIX);
            fileNames.add(path + WEBVIEW_DIR_SUFFIX + processName);
            if (DeviceCheck.isHuaweiDevice()) {
                fileNames.add(path + HWS_WEBVIEW_DIR_SUFFIX);
                fileNames.add(path + HWS_WEBVIEW_DIR_SUFFIX + processName);
            }
            for (String s : fileNames) {
                File file = new File(s);
                if (file.exists()) {
                    deleteRecursively(file);
                    Logger.info(INIT_TAG, String.format("[%s] deleteWebViewDir delete webview dir, " +
                            "path=%s", ACTIVITY_TAG, file.getAbsolutePath()));
                }
            }

            // The second pass deletes every directory whose name starts with either prefix, so
            // suffixed directories of other processes, such as app_webview_p:remote, go as well.
            // listFiles returns null on failure, and that case is skipped.
            File[] files = dataDir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file != null && file.isDirectory()) {
                        String name = file.getName();
                        if (name.startsWith(WEBVIEW_DIR_NAME) || name.startsWith(HWS_WEBVIEW_DIR_NAME)) {
                            deleteRecursively(file);
                            Logger.info(INIT_TAG, String.format("[%s] deleteWebViewDir delete webview dir, " +
                                    "path=%s", ACTIVITY_TAG, file.getAbsolutePath()));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /** 递归删除文件或目录 */
    private static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion. The results of child deletions are ignored, so the returned value only
        // reports whether file itself was removed; this is false if any child remained.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 获取当前进程的名字
     *
     * @param context 上下文引用
     * @return 当前进程名，获取不到时为 null
     */
    public static String getCurrentProcessName(Context context) {
        // The process name is found by matching this pid against the running app processes. The
        // result is null when no entry matches, when the service is unavailable, or when any
        // RuntimeException occurs while reading the list.
        int pid = android.os.Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                        manager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                    if (runningAppProcess.pid == pid) {
                        return runningAppProcess.processName;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /**
     * 如果webview版本变化了，清理一下缓存再说
     *
     * @return 是否产生了cache删除行为
     */
    private static boolean clearCacheOnWebViewUpgrade(@NonNull Context context) {

        Logger.info(INIT_TAG, String.format("[%s] handleCacheWhenUpgrade", ACTIVITY_TAG));
        // The default "none" makes the first run count as a version change. For example, stored
        // "none" against installed "X" differs, so "X" is stored, the directories are deleted, and
        // true is returned.
        String oldVersionName = SettingsUtils.getString(context, "key_system_web_view_version", "none");
        String currentVersionName = "";
        try {
            // If this package is not installed, getPackageInfo throws. The catch returns false, so
            // nothing is deleted and lock probing still runs.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if (packageInfo != null) {
                currentVersionName = packageInfo.versionName;
                Logger.info(INIT_TAG, String.format("[%s] WebView version = %s, record version = %s",
                        ACTIVITY_TAG, currentVersionName, oldVersionName));
            }
        } catch (Exception e) {
            Logger.error("", "", e);
            return false;
        }
        // TextUtils.equals also treats two nulls as equal, so a null versionName that has already
        // been stored counts as unchanged.
        if (TextUtils.equals(oldVersionName, currentVersionName)) {
            return false;
        } else {
            SettingsUtils.putString(context, "key_system_web_view_version", currentVersionName);
            deleteWebViewDirs(context);
            return true;
        }
    }

    /**
     * 移除 webView 可能被锁定的 dir 文件
     *
     * @param context 上下文引用
     */
    public static void handleWebViewDirs(Context context) {
        if (context == null) {
            return;
        }
        if (DalvolinEnvUtils.shouldSkip()) {
            return;
        }

        Logger.info(INIT_TAG, String.format("[%s] handleWebViewDir start", ACTIVITY_TAG));
        // A true result means the directories were just deleted, so there are no lock files left
        // to probe.
        if (clearCacheOnWebViewUpgrade(context)) {
            return;
        }
        try {
            Set<String> dirPaths = new HashSet<>();
            String dataDir = context.getDataDir().getAbsolutePath();
            String processName = getCurrentProcessName(context);
            // A name differing from the package name means a secondary process, and this includes
            // the case where getCurrentProcessName returned null.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                // A null or empty name falls back to the package name before it is used as the
                // data directory suffix. Android accepts the suffix only before the process
                // creates its first WebView and throws IllegalStateException otherwise, which the
                // catch below logs.
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                // 其他进程时设置后缀
                WebView.setDataDirectorySuffix(processName);
                // For example, package p running as process p:remote gives
                // dataDir/app_webview_p:remote/webview_data.lock.
                String extraName = "_" + processName;
                dirPaths.add(dataDir + WEBVIEW_DIR_SUFFIX + extraName + WEBVIEW_LOCK_FILE);
                if (DeviceCheck.isHuaweiDevice()) {
                    dirPaths.add(dataDir + HWS_WEBVIEW_DIR_SUFFIX + extraName + WEBVIEW_LOCK_FILE);
                }
            } else {
                // 主进程时处理锁文件
                String extraName = "_" + processName;
                // The main process checks both the unsuffixed directory and the one suffixed with
                // its own package name.
                dirPaths.add(dataDir + WEBVIEW_DIR_SUFFIX + WEBVIEW_LOCK_FILE);
                dirPaths.add(dataDir + WEBVIEW_DIR_SUFFIX + extraName + WEBVIEW_LOCK_FILE);
                if (DeviceCheck.isHuaweiDevice()) {
                    dirPaths.add(dataDir + HWS_WEBVIEW_DIR_SUFFIX + WEBVIEW_LOCK_FILE);
                    dirPaths.add(dataDir + HWS_WEBVIEW_DIR_SUFFIX + extraName + WEBVIEW_LOCK_FILE);
                }
            }
            // Because of the break, only one existing lock file is probed per call. HashSet has no
            // fixed order, so which one is probed is not determined when several exist.
            for (String filePath : dirPaths) {
                File file = new File(filePath);
                if (file.exists()) {
                    tryLockOrRecreateFile(file);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error("", "", e);
        }
        Logger.info(INIT_TAG, "handleWebViewDir end");
    }

    /** 上报未知的 dir */
    public static void reportUnknownWebViewDirs(Context context) {

        if (DalvolinEnvUtils.shouldSkip()) {
            return;
        }

        try {
            File[] files = context.getDataDir().listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file != null && file.isDirectory()) {
                    String name = file.getName();
                    String packageName = context.getPackageName();
                    // Only names outside the four expected ones are reported. For package p,
                    // app_webview_p is not reported, but a directory named app_webview_p:remote or
                    // any other name containing "webview" is.
                    if (!TextUtils.equals(name, WEBVIEW_DIR_NAME)
                            && !TextUtils.equals(name, HWS_WEBVIEW_DIR_NAME)
                            && !TextUtils.equals(name, WEBVIEW_DIR_NAME + "_" + packageName)
                            && !TextUtils.equals(name, HWS_WEBVIEW_DIR_NAME + "_" + packageName)) {
                        if (name.contains("webview")) {
                            UmengStatistic.sendEventWithFormattedValue(context,
                                    "app_web_view_dir_name",
                                    "Info",
                                    String.format("dir=%s-rom=%s-sdk=%s", name, Build.MANUFACTURER,
                                            android.os.Build.VERSION.SDK_INT));
                        }
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * 尝试抢占文件流，如果抢占不到，说明被别的进程占用，可以删除
     *
     * @param file 文件
     */
    private static void tryLockOrRecreateFile(File file) {
        Logger.info(INIT_TAG, String.format("[%s] tryLockOrRecreateFile file=%s", ACTIVITY_TAG,
                file.getAbsolutePath()));
        // needLost receives the result of file.delete(), so ensureFile recreates only a file that
        // was actually removed.
        boolean needLost = false;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock returns null when another process holds a lock on the file; then the file is
            // deleted and recreated. A lock that is obtained is released at once because it only
            // serves as a test. OverlappingFileLockException, thrown when this VM already holds
            // the lock, and I/O errors reach the catch, which also deletes and recreates the file.
            FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                fileLock.close();
            } else {
                needLost = file.delete();
                ensureFile(file, needLost);
            }
        } catch (Exception e) {
            Logger.error("", "", e);
            if (file.exists()) {
                // file存在则尝试删除之。
                needLost = file.delete();
            }

            // 尝试重建一下
            ensureFile(file, needLost);
        } finally {
            // Closing the file also releases its channel. Errors on close are ignored, since the
            // result has already been decided.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
