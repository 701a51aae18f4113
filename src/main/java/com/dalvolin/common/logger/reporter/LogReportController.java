/*
 * Runs the local side of log reporting. Preference flags plus a stored sid decide whether
 * reporting is on. While it is on, a Timer prunes the log directory and queues each log file on a
 * single-thread executor. Each queued task renames the file so its name carries the modification
 * time, cuts it into chunks of getUploadChunkSize bytes, and archives every chunk into the rar
 * directory. On and off changes are pushed to the registered ReportObservers, which init sets to a
 * single LogReporter that uploads the archives. The singleton also keeps the accel id used in new
 * log file names.
 */
package com.dalvolin.common.logger.reporter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import accel.AccelManager;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.accel.AccelController;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.logger.service.LogService;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.FileUtils;
import config.LogConfig;
import dalvolin.logging.SdkLog;
import prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogReportController extends ObserverSupport<ReportObserver> implements AccelController.AccelListener {
    private static final String TAG = "DalvolinLogger";
    /**
     * 类型标记
     */
    private static final String MODULE_NAME = "Controller";

    private static final int BUFFER_SIZE = 1024;
    private static final int MAX_ZIP_PARTS = 8;

    /**
     * Read once from AccelManager when the class loads; later changes there are not seen through
     * this field.
     */
    public static final boolean isLogEnabled;

    static {
        isLogEnabled = AccelManager.getInstance().isLogEnabled();
    }

    /**
     * One worker thread, so LogRarTasks rename, split and archive files one at a time, in the
     * order uploadFiles submits them.
     */
    private static final ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    // 日志根目录
    public static final String LOG_ROOT_DIR = AppDirectories.getLogDir().getAbsolutePath() + File.separatorChar;
    // 日志目录
    public static final String LOG_DIR = LOG_ROOT_DIR + "auto_logs" + File.separatorChar;
    // 日志rar文件目录
    public static final String LOG_RAR_DIR = LOG_ROOT_DIR + "auto_logs_rar" + File.separatorChar;

    /**
     * Passed to observers as retryCount; LogReporter uses it as the initial delay of its upload
     * timer in seconds, so 3 gives 3000 ms.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * Extra option handed to ApkArchiver.archive with every chunk.
     */
    private static final String RAR_TIME_OPTION = "+1s";
    private static final String RAR_SUFFIX = ".rar";
    private static final String LOG_SUFFIX = ".log";
    /**
     * Accel id stored when none is active; it becomes the middle field of names built by
     * buildLogFileName.
     */
    private static final String DEFAULT_ACCEL_ID = "0";

    /**
     * Kept only in memory; 0 means no acceleration start time is recorded, and resetAccelId puts
     * it back to 0.
     */
    private static long accelStartTime = 0;

    // 日志上报器
    private static final LogReportController INSTANCE = new LogReportController();

    // 上报定时器
    public static Timer reportTimer;

    /**
     * Called from onAccelStateChanged; only a switch to disabled has an effect, returning the
     * accel id to its default.
     */
    public static void resetAccelIfDisabled(boolean enabled) {
        if (!enabled) {
            resetAccelId();
        }
    }

    /**
     * The sid must be stored before reportIfEnabled runs, because isReportable refuses to report
     * while user_sid is empty. Reporting then starts after LogConfig's refresh delay, or stops if
     * no flag allows it.
     */
    public static void updateUserInfo(@NonNull String sid, @NonNull String uid, @NonNull String jwtToken) {
        Prefs.putString("user_sid", sid);
        Prefs.putString("user_uid", uid);
        Prefs.putString("user_jwttoken", jwtToken);
        getInstance().reportIfEnabled(LogConfig.getRefreshDelayMillis(), "refresh sid");
    }

    /**
     * The reason string selects which preference flag is written; an unknown reason writes the
     * general log_reportable flag. Enabling the cpl or UI-setting flag first asks
     * tryAddSidToService to register the sid. Every call ends by re-evaluating reportability,
     * which starts or stops the timer.
     */
    public static void setLogReportable(boolean reportable, long delay, @NonNull String reason) {
        switch (reason) {
            case "log_reportable_cpl":
                Prefs.putBoolean("log_reportable_cpl", reportable);
                if (reportable) {
                    tryAddSidToService(reason);
                }
                break;

            case "log_reportable_ui_setting":
                Prefs.putBoolean("log_reportable_ui_setting", reportable);
                if (reportable) {
                    tryAddSidToService(reason);
                }
                break;

            case "log_reportable_sid":
                Prefs.putBoolean("log_reportable_sid", reportable);
                break;

            default:
                Prefs.putBoolean("log_reportable", reportable);
                break;
        }

        SdkLog.logDebug("[%s][%s][%s][%s] - persistent reportable:%s", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason, reportable);
        getInstance().reportIfEnabled(delay, reason);
    }

    /**
     * Only persists the flag and leaves the timer alone; the running timer task reads this flag on
     * each tick and stops reporting when it is false.
     */
    public static void setLogReporting(boolean reporting, String reason) {
        Prefs.putBoolean("log_reporting", reporting);
        SdkLog.logDebug("[%s][%s][%s][%s] - persistent reporting:%s", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason, reporting);
    }

    public static void setAccelStartTime(long startTime) {
        accelStartTime = startTime;
    }

    /**
     * The parts argument is the size of each chunk in bytes. A file of at most that size comes
     * back unchanged. Otherwise it yields fileSize / parts + 1 chunk files: for example, 20000
     * bytes with 8192 gives 3 chunks of 8192, 8192 and 3616 bytes. Returns an empty array for a
     * missing file or a failed read or write.
     */
    public static File[] splitFileIntoParts(File file, int parts) {
        if (file == null || !file.isFile() || !file.exists()) {
            return new File[0];
        }

        long fileSize = file.length();
        if (fileSize <= parts) {
            return new File[]{file};
        }

        // suffix is the index of the last chunk, which takes whatever bytes remain after suffix
        // full chunks.
        int suffix = (int) (fileSize / parts);
        File[] partFiles = new File[suffix + 1];

        // Chunks are copied out of this single in-memory copy of the whole file; a null result
        // returns an empty array before anything is written.
        byte[] allContent = FileUtils.readFileBytesSafe(file);
        if (allContent == null) {
            return new File[0];
        }

        FileOutputStream fileOutputStream = null;
        String fileName = file.getName();
        // Chunk names keep the text before the first dot. For example, abc_0_1712345678901.log
        // gives abc_0_1712345678901_0.log, _1.log and so on, all written into LOG_DIR.
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        try {
            // If a read or write fails, the parts written so far are removed and the original is
            // kept for a later scan.
            for (int i = 0; i <= suffix; i++) {
                String childFileName = String.format("%s_%s" + LOG_SUFFIX, fileName, i);
                partFiles[i] = new File(LOG_DIR, childFileName);

                // Offsets are ints; end is set to the content length only for the last chunk.
                int start = i * parts;
                int end = (i + 1) * parts;
                if (i >= suffix) {
                    end = allContent.length;
                }

                byte[] partBytes = Arrays.copyOfRange(allContent, start, end);
                // Each chunk stream is closed right after its write, so at most one stream is
                // open; the variable keeps the latest one for the catch and finally blocks.
                fileOutputStream = new FileOutputStream(partFiles[i]);
                fileOutputStream.write(partBytes);
                CommonUtils.close(fileOutputStream);
            }
        } catch (Exception | OutOfMemoryError e) {
            // 出错时删除已生成的分片，保留原文件
            CommonUtils.close(fileOutputStream);
            for (File partFile : partFiles) {
                deleteFileOrDir(partFile);
            }
            return new File[0];
        } finally {
            CommonUtils.close(fileOutputStream);
        }
        // The source is deleted only after every chunk has been written.
        deleteFileOrDir(file);
        return partFiles;
    }

    /**
     * Central switch used after any flag or user change: stop when isReportable fails, otherwise
     * start or keep running.
     */
    private void reportIfEnabled(long delay, @NonNull String reason) {
        if (!isReportable(reason)) {
            stopReporting(reason);
        } else {
            startReporting(delay, reason);
        }
    }

    /**
     * Skips only when both the log_reporting flag and the in-memory timer are present. The flag
     * can be true while the static reportTimer is still null, and the timer is then started again.
     */
    private void startReporting(long delay, @NonNull String reason) {
        if (isReporting() && reportTimer != null) {
            SdkLog.logDebug("[%s][%s][%s][%s] - start reporting, reporting return", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
            return;
        }

        setLogReporting(true, reason);
        startTimer(delay);
        // Tells LogReporter to start its upload timer over LOG_RAR_DIR with the report interval
        // and RETRY_COUNT.
        notifyRarFileObservers(true);
    }

    private void stopReporting(@NonNull String reason) {
        setLogReporting(false, reason);
        stopTimer();
        notifyRarFileObservers(false);
    }

    /**
     * Calls LogService.addSid only when a sid is stored and neither log_reportable nor
     * log_reportable_sid is true. Here an unset log_reportable counts as false, whereas
     * isReportable treats it as true.
     */
    public static void tryAddSidToService(@NonNull String reason) {
        if (TextUtils.isEmpty(Prefs.getString("user_sid", ""))) {
            SdkLog.logDebug("[%s][%s][%s][%s] - try add sid to service, invalid sid return", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
            return;
        }

        if (Prefs.getBoolean("log_reportable", false)) {
            SdkLog.logDebug("[%s][%s][%s][%s] - try add sid to service, already reportable return", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
            return;
        }

        if (Prefs.getBoolean("log_reportable_sid", false)) {
            SdkLog.logDebug("[%s][%s][%s][%s] - try add sid to service, already exist return", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
            return;
        }

        SdkLog.logDebug("[%s][%s][%s][%s] - add sid to service", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
        LogService.addSid();
    }

    /**
     * Clears both the in-memory start time and the stored accel_id, so new log names carry 0 as
     * their accel field.
     */
    public static void resetAccelId() {
        accelStartTime = 0;
        Prefs.putString("accel_id", DEFAULT_ACCEL_ID);
    }

    /**
     * Null entries are skipped; each file gets its own task on the single file thread.
     */
    private void uploadFiles(@NonNull File[] files) {
        for (File file : files) {
            if (file != null) {
                LogRarTask logRarTask = new LogRarTask(LOG_DIR, file, LOG_RAR_DIR);
                fileExecutor.execute(logRarTask);
            }
        }
    }

    /**
     * Recursive delete whose result is only that of deleting the top entry. Failed child deletes
     * are ignored, and then the final delete of a non-empty directory fails. Returns false for
     * null or a missing path.
     */
    public static boolean deleteFileOrDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        }

        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null) {
                return file.delete();
            }

            for (File childFile : childFiles) {
                deleteFileOrDir(childFile);
            }

            return file.delete();
        }
        return false;
    }

    /**
     * Stores the current time in milliseconds as the accel id, so names built afterwards carry
     * this value in their middle field.
     */
    public static void refreshAccelTime() {
        accelStartTime = System.currentTimeMillis();
        Prefs.putString("accel_id", String.valueOf(accelStartTime));
    }

    public static long getAccelStartTime() {
        return accelStartTime;
    }

    /**
     * Days to milliseconds, for example 7 days give 604800000 ms; the long literal keeps the
     * product out of int range limits.
     */
    public static long getLogMaxAgeMillis() {
        return LogConfig.getLogMaxAgeDays() * 86400000L;
    }

    public static LogReportController getInstance() {
        return INSTANCE;
    }

    /**
     * Factor times 7 KiB; for example, a factor of 2 gives 14336 bytes.
     */
    public static int getSplitSize() {
        return LogConfig.getLogSizeFactor() * 7 * BUFFER_SIZE;
    }

    /**
     * Chunk size for splitFileIntoParts: factor times 8 KiB, so a factor of 1 gives 8192 bytes.
     */
    public static int getUploadChunkSize() {
        return LogConfig.getLogSizeFactor() * MAX_ZIP_PARTS * BUFFER_SIZE;
    }

    /**
     * 轮询执行周期
     */
    public static long getReportIntervalMillis() {
        // Seconds from LogConfig to milliseconds; used both as the local timer period and as the
        // delay handed to LogReporter.
        return LogConfig.getReportIntervalSeconds() * 1000L;
    }

    /**
     * Pruning runs before listing, so expired or misnamed files are never queued for archiving.
     * Exceptions are swallowed so that they do not end the Timer's thread.
     */
    private void scanAndUpload() {
        try {
            //删除过期及不符合命名的日志文件
            cleanOldFiles(new File(LOG_DIR));

            File[] files = listFilesOrEmpty(new File(LOG_DIR));
            //压缩日志文件
            uploadFiles(files);

        } catch (Exception e) {
        }
    }

    /**
     * Reporting needs at least one of four flags plus a non-empty sid. log_reportable defaults to
     * true when never written, so once a sid is stored, reporting is on unless that flag was set
     * false.
     */
    private static boolean isReportable(@NonNull String reason) {
        boolean isLocalReportable = Prefs.getBoolean("log_reportable", true);

        boolean isSidReportable = Prefs.getBoolean("log_reportable_sid", false);
        boolean isCplReportable = Prefs.getBoolean("log_reportable_cpl", false);
        boolean isUiSettingReportable = Prefs.getBoolean("log_reportable_ui_setting", false);

        if (!(isLocalReportable || isSidReportable || isCplReportable || isUiSettingReportable)) {
            SdkLog.logDebug("[%s][%s][%s] - unReportable", TAG, MODULE_NAME, reason);
            return false;
        }

        if (TextUtils.isEmpty(Prefs.getString("user_sid", ""))) {
            SdkLog.logDebug("[%s][%s][%s][%s] - invalid sid, unReportable", TAG, MODULE_NAME, DeviceUtils.DEVICE_ID, reason);
            return false;
        }

        return true;
    }

    public static boolean isReporting() {
        return Prefs.getBoolean("log_reporting", false);
    }

    public static void logInfo(String info) {
        SdkLog.logDebug("[%s] - %s", TAG, info);
    }

    /**
     * Any previous timer is cancelled first, so only one schedule runs. The task first runs after
     * delay ms, then at the report interval. A non-positive interval makes schedule throw; that
     * exception is swallowed and leaves reportTimer set with nothing scheduled.
     */
    synchronized void startTimer(long delay) {
        stopTimer();

        Timer timer = reportTimer = new Timer();
        try {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    //未处于上报状态时停止上报
                    if (!isReporting()) {
                        // stopReporting cancels this very timer, but the current run still
                        // performs one scan below.
                        stopReporting("loop");
                    }
                    //扫描目录文件，上传日志
                    scanAndUpload();
                }
            };
            timer.schedule(timerTask, delay, getReportIntervalMillis());
        } catch (Exception e) {
        }
    }

    /**
     * Works on a local copy and clears the static field only if no other timer was installed in
     * the meantime.
     */
    private synchronized void stopTimer() {
        Timer timer = reportTimer;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            if (reportTimer == timer) {
                reportTimer = null;
            }
        }
    }

    @Override
    public void onAccelStateChanged(boolean enabled) {
        resetAccelIfDisabled(enabled);
    }

    /**
     * Deletes every entry that does not end in .log or lacks an underscore, directories included.
     * It also deletes every remaining entry last modified longer ago than getLogMaxAgeMillis.
     */
    public void cleanOldFiles(@NonNull File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        try {
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                String fileName = file.getName();
                if (!fileName.endsWith(LOG_SUFFIX) || !fileName.contains("_")) {
                    deleteFileOrDir(file.getAbsoluteFile());
                } else if (System.currentTimeMillis() - file.lastModified() > getLogMaxAgeMillis()) {
                    deleteFileOrDir(file.getAbsoluteFile());
                }
            }
        } catch (Exception e) {
        }
    }

    public void release() {
        unregisterAllObservers();
    }

    /**
     * Format is sid_accelId_millis.log, for example abc_0_1712345678901.log; LogReporter splits
     * these fields back apart after archiving. An empty sid gives a name starting with an
     * underscore, which LogRarTask fills in later.
     */
    public String buildLogFileName() {
        String accelId = Prefs.getString("accel_id", DEFAULT_ACCEL_ID);
        return String.format("%s_%s_%s" + LOG_SUFFIX, Prefs.getString("user_sid", ""), accelId, System.currentTimeMillis());
    }

    public File[] listFilesOrEmpty(@NonNull File dir) {
        if (!dir.exists() || !dir.isDirectory()) {
            return new File[0];
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return new File[0];
        }
        return files;
    }

    /**
     * Clearing observers before registering keeps a single LogReporter even when init runs again;
     * the cpl flag is reset to false on every init.
     */
    public synchronized void init() {
        SdkLog.logDebug("[%s][%s] - init", TAG, MODULE_NAME);
        AccelController.getInstance().registerObserver(this);

        unregisterAllObservers();
        registerObserver(new LogReporter());
        Prefs.putBoolean("log_reportable_cpl", false);
    }

    /**
     * Runnable for the file executor; the sid is read when the task is created, not when it runs.
     */
    private static class LogRarTask implements Runnable {

        private final String targetDir;
        @NonNull
        private File file;
        private final String rarDir;
        private final String sid;

        public LogRarTask(String targetDir, @NonNull File file, String rarDir) {
            this.targetDir = targetDir;
            this.file = file;
            this.rarDir = rarDir;
            this.sid = Prefs.getString("user_sid", "");
        }

        @Override
        public void run() {
            String name = file.getName();
            long lastModified = file.lastModified();
            if (name.endsWith(LOG_SUFFIX) && name.contains("_")) {
                // Keeps everything up to the last underscore and replaces the tail with the file's
                // modification time. For example, abc_0_1700000000000.log modified at
                // 1712345678901 becomes abc_0_1712345678901.log.
                String newName = name.substring(0, name.lastIndexOf("_") + 1) + lastModified + LOG_SUFFIX;
                // A leading underscore means the name was built without a sid. The stored sid is
                // prepended; without one, the file is left in place for a later run.
                if (newName.startsWith("_")) {
                    if (TextUtils.isEmpty(sid)) {
                        return;
                    }
                    newName = sid + newName;
                }

                File targetFile = new File(targetDir, newName);
                // If the rename fails, nothing is split or archived in this run.
                boolean isSuccess = file.renameTo(targetFile);
                if (isSuccess) {
                    file = targetFile;
                    File[] partsFile = splitFileIntoParts(file.getAbsoluteFile(), getUploadChunkSize());

                    for (File partFile : partsFile) {
                        if (partFile == null) {
                            continue;
                        }
                        String partFileName = partFile.getName();
                        // The archive name is the chunk name with its extension swapped, for
                        // example abc_0_1712345678901_0.rar, so LogReporter can still read the
                        // sid, accel id and 13-digit time from it.
                        String rarFileName = partFileName.substring(0, partFileName.lastIndexOf(".")) + RAR_SUFFIX;
                        String childFilePath = targetDir + partFileName;
                        boolean archive = ApkArchiver.archive(rarDir, childFilePath, rarFileName, RAR_TIME_OPTION);
                        // Chunks whose archiving fails stay in LOG_DIR for a later scan.
                        if (archive) {
                            deleteFileOrDir(partFile);
                        }
                    }
                }
            } else {
                // Files not matching the name pattern are removed without archiving.
                deleteFileOrDir(file);
            }

        }
    }

    /**
     * Gives each observer the log directory and a freshly built file name; LogReporter ignores
     * this call.
     */
    public void notifyLogFileObservers(boolean isReporting) {
        List<ReportObserver> obs = this.cloneAllObservers();
        if (obs != null) {
            for (ReportObserver ob : obs) {
                ob.onUploadParamsChanged(isReporting, LOG_DIR, buildLogFileName());
            }
        }
    }

    /**
     * Each observer gets the archive directory, the report interval as its delay, and RETRY_COUNT.
     */
    public void notifyRarFileObservers(boolean isReporting) {
        List<ReportObserver> obs = this.cloneAllObservers();
        if (obs != null) {
            for (ReportObserver ob : obs) {
                ob.onReportChanged(isReporting, new File(LOG_RAR_DIR), getReportIntervalMillis(), RETRY_COUNT);
            }
        }
    }
}
