/*
 * Downloads one space-plugin package file with OkDownload, checks its MD5 when the server supplies
 * one, and passes the outcome to the download task's state objects while sending events to
 * registered DownloadCallback observers. Construction fixes the temp and final file names, creates
 * the versioned cache directory, writes a JSON record file and builds the task; startTask then
 * enqueues it with the inner TaskListener. The listener feeds start, progress and end
 * notifications back into the outer object, whose end handling reports a failure code, stops
 * observers, or renames and verifies the file on a worker thread. Worker-side results are posted
 * to the main-thread handler as integer events, so completion callbacks and state transitions run
 * there in the order they were posted. Observer iteration, insertion and removal all lock the
 * observers map itself.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.apk.DownloadRecord;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;

import app.download.DownloadResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * One instance owns one DownloadTask whose directory and file names are fixed at construction;
 * item can be swapped through setItem, but the listener keeps the package name it read when it was
 * created.
 */
public class SpacePluginResDownloader {

    @NonNull
    private final Context context;

    /**
     * State transitions (runStates) always run on whichever item is current at that moment.
     */
    @NonNull
    private SpacePluginDownloadTask item;

    @NonNull
    private final DownloadTask task;
    /**
     * Verification after download happens only when this value is exactly 32 characters; it also
     * becomes part of both file names.
     */
    private final String serverMd5;

    /**
     * Throws IllegalArgumentException when the item has no package URL, and createDownloadTask
     * throws the same type when no directory can be derived from the item's state. The listener's
     * constructor reads getItem(), so item must be assigned before it is built; nothing is
     * downloaded until startTask.
     */
    SpacePluginResDownloader(@NonNull Context context, @NonNull SpacePluginDownloadTask item) throws IllegalArgumentException {
        this.context = context;
        this.item = item;
        if (item.getPkgUrl() == null) {
            throw new IllegalArgumentException("没有下载信息");
        }
        String downloadUrl = item.getPkgUrl();
        int versionCode = item.getVersionCode();
        serverMd5 = item.getPkgMd5();
        SpaceDialogHelper.logDebug(String.format("SpacePluginResDownloader downloadPlugin downloadUrl=%s", downloadUrl));
        String packageName = item.getPackageName();
        // createDownloadTask later prefixes the version code and MD5 onto this name.
        String fileName = DownloadHelper.buildFileNameWithExtension(packageName, downloadUrl);
        task = createDownloadTask(packageName, item.getDownloadStatus(), downloadUrl, versionCode, serverMd5, fileName);
        downloadListener = new TaskListener(this);
    }

    /**
     * Reached on the main thread through postStartNotify; each observer gets onDownloadStart under
     * the map lock.
     */
    private void notifyDownloadStart() {
        synchronized (observers) {
            for (DownloadCallback downloadCallback : observers.values()) {
                downloadCallback.onDownloadStart();
            }
        }
    }

    /**
     * Lambda target for postEvent, so handleEvent runs on the main thread.
     */
    private void runEvent(Integer event) {
        handleEvent(event);
    }

    /**
     * Runs on the "space_plugin_download" worker after OkDownload reports COMPLETED; the temp name
     * is what the task wrote to, and the real name is the same without ".tmp".
     */
    private void processDownloadedFile() {
        tempFile = new File(dir, tmpFileName);
        File realFile = new File(dir, realFileName);
        renameAndVerify(tempFile, realFile);
    }

    private void runProgressEvent(Long[] event) {
        dispatchProgressEvent(event);
    }

    /**
     * Posting means observers hear about the start on the main thread whichever thread calls this,
     * including taskStart and the busy-task failure path.
     */
    private void postStartNotify() {
        MainThread2.getHandler().post(() -> notifyDownloadStart());
    }

    private void notifyVerifyFile() {
        synchronized (observers) {
            for (DownloadCallback downloadCallback : observers.values()) {
                downloadCallback.onVerifyFile();
            }
        }
    }

    /**
     * verified is false only from the MD5 mismatch event and true only from EVENT_VERIFY_DONE.
     */
    private void notifyVerifyFileResult(boolean verified) {
        synchronized (observers) {
            for (DownloadCallback downloadCallback : observers.values()) {
                downloadCallback.onVerifyFileResult(verified);
            }
        }
    }

    /**
     * Integer events posted here reach handleEvent; postProgressEvent uses the same main-thread
     * handler, so the relative order of both kinds is kept.
     */
    private void postEvent(Integer progressType) {
        MainThread2.getHandler().post(() -> runEvent(progressType));
    }

    /**
     * Static nested class holding an explicit owner reference; most callbacks only log, while
     * progress, taskStart, taskEnd and infoReady drive the owner.
     */
    private static class TaskListener extends DownloadListener4WithSpeed {
        final SpacePluginResDownloader owner;
        /**
         * Captured at construction for logging only; later setItem calls do not change it.
         */
        final String packageName;

        TaskListener(@NonNull SpacePluginResDownloader owner) {
            this.owner = owner;
            this.packageName = owner.getItem().getPackageName();
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener create %s", "SpacePluginResDownloader", packageName));
        }

        /**
         * Per-block progress is ignored; the overall progress callback below does the reporting.
         */
        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockLength, @NonNull SpeedCalculator taskSpeed) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            // Upper-casing with Locale.US keeps the unit text independent of the device locale; a
            // null speed becomes an empty string.
            String speedStr = taskSpeed.speed();
            owner.notifySpeed(speedStr != null ? speedStr.toUpperCase(Locale.US) : "");
            // Uses totalBytes set in infoReady; while it is still 0, notifyProgress clamps every
            // offset to 0.
            owner.notifyProgress(currentOffset, owner.totalBytes);
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator taskSpeed) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener blockEnd %s, task id:%s, blockIndex:%s, BlockInfo:%s, taskSpeed:%s",
                    "SpacePluginResDownloader", packageName, task.getId(), blockIndex, info, taskSpeed.speed()));
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener connectStart %s, task id:%s, blockIndex:%s",
                    "SpacePluginResDownloader", packageName, task.getId(), blockIndex));
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener connectEnd %s, task id:%s, blockIndex:%s, responseCode:%s",
                    "SpacePluginResDownloader", packageName, task.getId(), blockIndex, responseCode));
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener taskStart %s, task id:%s",
                    "SpacePluginResDownloader", packageName, task.getId()));
            // Delivered through a post to the main thread rather than directly.
            owner.postStartNotify();
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener taskEnd %s, task id:%s, EndCause:%s, Exception:%s, taskSpeed:%s",
                    "SpacePluginResDownloader", packageName, task.getId(), cause, realCause, taskSpeed.speed()));
            // The end cause is mapped by enum constant name onto DownloadResult, so DownloadResult
            // needs a constant for each EndCause name that arrives here.
            owner.processEndEvent(DownloadResult.valueOf(cause.name()), realCause);
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            SpaceDialogHelper.logDebug(String.format("[%s] - OkDownloadListener infoReady %s, task id: %s, BreakpointInfo:%s, fromBreakpoint:%s",
                    "SpacePluginResDownloader", packageName, task.getId(), info, fromBreakpoint));
            // Total length from the breakpoint info; later progress reports use it as their upper
            // bound.
            owner.totalBytes = info.getTotalLength();
        }
    }

    /**
     * Routes the library's end cause: cancellation notifies observers using the paused flag stored
     * by notifySuccessAndCancel, completion hands off to a worker for rename and verification, and
     * errors become a status code for handleFailure.
     */
    private void processEndEvent(@NonNull DownloadResult cause, @Nullable Exception realCause) {
        SpaceDialogHelper.logDebug(String.format("SpacePluginResDownloader processEndEvent cause = %s", cause));
        switch (cause) {
            case CANCELED:
                // paused defaults to false, so a cancel not preceded by
                // notifySuccessAndCancel(true) tells observers cancelDownload.
                stopDownload(paused);
                break;
            case COMPLETED:
                processCompletedAsync();
                break;
            case ERROR:
                // getErrorCode maps the real exception to 51–55 for network problems or 9 for
                // anything else, including a null cause.
                handleFailure(getErrorCode(realCause));
                break;
            case SAME_TASK_BUSY:
                // handleFailure answers code 6 by re-posting a start notification instead of
                // entering an error state.
                handleFailure(ERROR_SAME_TASK_BUSY);
                break;
            default:
                // Every other cause becomes code 10 and a SpacePluginErrorState.
                handleFailure(ERROR_OTHER_CAUSE);
                break;
        }
    }

    private void processCompletedAsync() {
        // Hashing and renaming stay off the main thread; results come back through posted events.
        ThreadHelper.execute("space_plugin_download", () -> processDownloadedFile());
    }

    private void notifyProgress(long currentOffset, long totalLength) {
        // Keeps observers from seeing more than the total: offset 1,200 with total 1,000 is
        // reported as 1,000/1,000.
        if (currentOffset > totalLength) {
            currentOffset = totalLength;
        }
        synchronized (observers) {
            long lastNotifyLength = currentOffset;
            for (DownloadCallback downloadCallback : observers.values()) {
                downloadCallback.onProgressUpdate(lastNotifyLength, totalLength);
            }
        }
    }

    private void notifySpeed(String speed) {
        synchronized (observers) {
            for (DownloadCallback downloadCallback : observers.values()) {
                downloadCallback.onSpeedChanged(speed);
            }
        }
    }

    /**
     * The three download states give "download", the three update states give "update", and any
     * other state gives an empty string, which makes getDownloadDir return null and the
     * constructor fail.
     */
    private static String getTypeName(GameInfo.GameDownloadState state) {
        String type;
        switch (state) {
            case DOWNLOAD:
            case DOWNLOADING:
            case DOWNLOAD_PAUSE: {
                type = TYPE_DOWNLOAD;
                break;
            }
            case UPDATE_PAUSE:
            case UPDATING:
            case UPDATE: {
                type = TYPE_UPDATE;
                break;
            }
            default: {
                type = "";
            }
        }
        return type;
    }

    private void clearObservers() {
        synchronized (observers) {
            observers.clear();
        }
    }

    /**
     * Varargs lets callers pass a single boxed event code; dispatchProgressEvent reads only
     * element 0.
     */
    private void postProgressEvent(Long... event) {
        MainThread2.getHandler().post(() -> runProgressEvent(event));
    }

    public static final int STATUS_CODE_7 = 7;
    /**
     * These codes share the integer space passed to handleEvent and handleFailure with the EVENT_
     * constants; a duplicate value inside one of those switches would not compile.
     */
    public static final int ERROR_CLEAN_DIR = 8;
    public static final int ERROR_EXCEPTION = 9;
    public static final int ERROR_OTHER_CAUSE = 10;
    public static final int STATUS_UNKNOWN_FILE = 12;
    public static final int STATUS_FILE_MISSING = 13;

    private static final String LOG_TAG = "SpacePluginResDownloader";

    /**
     * Codes 51–55 are routed by handleFailure to SpacePluginNetworkHandler rather than the generic
     * error state.
     */
    public static final int NET_ERROR_SOCKET = 51;

    public static final int NET_ERROR_PROTOCOL = 52;

    public static final int NET_ERROR_SSL = 53;

    public static final int NET_ERROR_TIMEOUT = 54;

    public static final int NET_ERROR_UNKNOWN_HOST = 55;

    /**
     * EVENT_SUCCESS moves to SpacePluginInstallState2 without a file, while EVENT_VERIFY_SUCCESS
     * passes the verified apkFile to SpacePluginInstallState.
     */
    public static final int EVENT_SUCCESS = 100;

    public static final int EVENT_VERIFY_SUCCESS = 101;

    /**
     * Bytes per MiB, used only to format the debug log in queryDownloadLengths.
     */
    private static final float BYTES_PER_MB = 1024f * 1024f;

    /**
     * Example: 5,242,880 of 10,485,760 bytes prints "5.0MB/10.0MB".
     */
    public static final String PROGRESS_FORMAT = "%3.1fMB/%3.1fMB";

    /**
     * Tells every observer onSuccess, then cancels the task; the stored flag is what
     * processEndEvent passes to stopDownload when the CANCELED end cause arrives.
     */
    void notifySuccessAndCancel(boolean paused) {
        this.paused = paused;
        if (!observers.isEmpty()) {
            synchronized (observers) {
                for (DownloadCallback downloadCallback : observers.values()) {
                    downloadCallback.onSuccess();
                }
            }
        }
        cancelTask();
    }

    /**
     * Keys are normally three "|"-separated parts; the map is its own lock and is also handed to
     * the state objects built in handleEvent and handleFailure.
     */
    private final Map<String, DownloadCallback> observers = new HashMap<>();

    /**
     * Set once in createDownloadTask; tmpFileName is the name OkDownload writes to and
     * realFileName the name after renaming.
     */
    private String tmpFileName;
    private String realFileName;

    /**
     * Never null after a successful constructor, because a null directory makes the constructor
     * throw.
     */
    private File dir;

    /**
     * Written only by notifySuccessAndCancel; read when a cancellation ends the task.
     */
    private boolean paused = false;

    @Nullable
    private File tempFile;

    /**
     * Assigned only after any checksum has passed, the file exists and its name has an accepted
     * suffix.
     */
    @Nullable
    File apkFile;

    private final TaskListener downloadListener;

    /**
     * Written from infoReady and refreshProgress, read by progress; 0 until either has run.
     */
    private long totalBytes = 0;

    /**
     * Lives in the download directory next to the package file.
     */
    public static final String RECORD_FILE_NAME = "record.info";

    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_DOWNLOAD = "download";

    private static final String SEPARATOR = "_";

    /**
     * Only OkDownload's RUNNING status counts; pending, idle and completed tasks give false.
     */
    public boolean isRunning() {
        return StatusUtil.Status.RUNNING == StatusUtil.getStatus(task);
    }

    /**
     * Returns false and changes nothing when observer is null. A key of exactly three parts
     * replaces any entry with the same first and third parts, so each package and observer id pair
     * keeps one callback: adding "com.a|x|7" drops "com.a|y|7". With any other part count, both
     * parts compared are empty strings.
     */
    public boolean addObserver(@NonNull String observerKey, DownloadCallback observer) {
        boolean ret = false;
        if (observer != null) {
            synchronized (observers) {

                // The pipe is escaped because split takes a regular expression.
                String[] keys = observerKey.split("\\|");
                String packageName = "";
                String observerId = "";
                if (keys.length == 3) {
                    packageName = keys[0];
                    observerId = keys[2];
                }
                // Drop any observer whose key has the same first and third parts
                Iterator<Map.Entry<String, DownloadCallback>> iterator = observers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadCallback> entry = iterator.next();
                    String key = entry.getKey();
                    String[] currentKeys = key.split("\\|");
                    // Existing keys with fewer than three parts are never removed here, only
                    // overwritten by an equal key through put.
                    if (currentKeys.length >= 3) {
                        if (StringUtils2.isEqual(currentKeys[0], packageName)
                                && StringUtils2.isEqual(currentKeys[2], observerId)) {
                            iterator.remove();
                        }
                    }
                }

                observers.put(observerKey, observer);
            }
            ret = true;
        }
        return ret;
    }

    @UiThread
    protected void handleEvent(Integer event) {
        switch (event) {
            case EVENT_STARTED:
            case EVENT_RUNNING:
            case EVENT_UNZIP:
            case EVENT_VERIFY:
            case EVENT_UNZIP_FAILED:
            case EVENT_VERIFY_DONE:
            default:
                item.runStates(new SpacePluginErrorState(observers, event), context);
                break;
            case EVENT_SUCCESS:
                synchronized (observers) {
                    for (DownloadCallback downloadCallback : observers.values()) {
                        downloadCallback.onDownloadFinished();
                    }
                }
                item.runStates(new SpacePluginInstallState2(), context);
                break;
            case EVENT_VERIFY_SUCCESS:
                synchronized (observers) {
                    for (DownloadCallback downloadCallback : observers.values()) {
                        downloadCallback.onDownloadFinished();
                    }
                }
                item.runStates(new SpacePluginInstallState(apkFile), context);
                break;
            case EVENT_MD5_MISMATCH:
                notifyVerifyFileResult(false);
                deleteDirOnFailure();
                break;
            case ERROR_CLEAN_DIR:
            case STATUS_FILE_MISSING:
                deleteDirOnFailure();
                break;
        }
    }

    /**
     * Re-reads offset and total from OkDownload's breakpoint info or the temp file on disk,
     * updates totalBytes and pushes one progress callback on the caller's thread.
     */
    public void refreshProgress() {
        long[] lengths = queryDownloadLengths(task, dir, tmpFileName);
        long currentOffset = lengths[0];
        totalBytes = lengths[1];
        notifyProgress(currentOffset, totalBytes);
    }

    /**
     * Deletes the whole versioned directory, including the record file and any partial download.
     */
    void deleteDownloadDir() {
        if (null != dir && dir.exists()) {
            UiUtils.deleteRecursively(dir);
        }
    }

    /**
     * Called from handleEvent on checksum mismatch, a missing file or ERROR_CLEAN_DIR.
     */
    void deleteDirOnFailure() {
        if (null != dir && dir.exists()) {
            UiUtils.deleteRecursively(dir);
        }
    }

    @UiThread
    protected void dispatchProgressEvent(Long... event) {
        switch (event[0].intValue()) {
            case EVENT_NONE:
            case EVENT_STARTED:
            case EVENT_RUNNING:
            case EVENT_UNZIP_FAILED:
            case EVENT_MD5_MISMATCH:
                break;
            case EVENT_UNZIP:
                synchronized (observers) {
                    for (DownloadCallback downloadCallback : observers.values()) {
                        downloadCallback.onUnzipFile();
                    }
                }
                break;
            case EVENT_VERIFY:
                notifyVerifyFile();
                break;
            case EVENT_VERIFY_DONE:
                // Also reached when no checksum was checked, since renameAndVerify posts
                // EVENT_VERIFY_DONE either way; observers then get true followed by
                // onStateChanged(1).
                notifyVerifyFileResult(true);
                synchronized (observers) {
                    for (DownloadCallback downloadCallback : observers.values()) {
                        downloadCallback.onStateChanged(1);
                    }
                }
                break;
            case EVENT_UNZIP_DONE:
                // Reports completion as 100 of 100 rather than byte counts.
                notifyProgress(100, 100);
                break;
        }
    }

    /**
     * Code 6 re-posts a start notification instead of failing, codes 51–55 go to
     * SpacePluginNetworkHandler, and everything else, for example 9 from a non-network exception,
     * goes to SpacePluginErrorState.
     */
    void handleFailure(int statusCode) {
        switch (statusCode) {
            case ERROR_SAME_TASK_BUSY:
                postStartNotify();
                break;
            case NET_ERROR_SOCKET:
            case NET_ERROR_PROTOCOL:
            case NET_ERROR_SSL:
            case NET_ERROR_TIMEOUT:
            case NET_ERROR_UNKNOWN_HOST:
                item.runStates(new SpacePluginNetworkHandler(observers, statusCode), context);
                break;
            default:
                item.runStates(new SpacePluginErrorState(observers, statusCode), context);
        }
    }

    public GameInfo.GameDownloadState getState() {
        return item.getDownloadStatus();
    }

    @WorkerThread
    void renameAndVerify(@NonNull File src, @NonNull File dst) {
        // Checksum is only verified when the server supplied a 32-character MD5
        MessageDigest digest = createMd5Digest(serverMd5);
        src.renameTo(dst);
        // The digest is used only as a flag that the server MD5 is usable; the hash itself comes
        // from FileUtils.getMd5.
        if (digest != null) {
            postProgressEvent((long) EVENT_VERIFY);
            String realMd5 = FileUtils.getMd5(dst);
            // On mismatch nothing further is posted, so no verify-done event or install state
            // follows; handleEvent deletes the directory.
            if (!StringUtils2.equalsIgnoreCaseNonNull(realMd5, serverMd5)) {
                postEvent(EVENT_MD5_MISMATCH);
                return;
            }
        }
        postProgressEvent((long) EVENT_VERIFY_DONE);
        // Existence is checked after verify-done is posted, so a missing file first reports
        // verification passed, then STATUS_FILE_MISSING (13), which deletes the directory.
        if (!dst.exists()) {
            postEvent(STATUS_FILE_MISSING);
            return;
        }
        String apkFileName = dst.getName();
        SpaceDialogHelper.logDebug(String.format("SpacePluginResDownloader processSuccessEvent apkFileName = %s", apkFileName));
        // Accepted names end with ".xapk", "apk" or "apks"; "apk" without a dot also covers
        // ".apk". Any other name posts STATUS_UNKNOWN_FILE (12), which handleEvent turns into an
        // error state.
        if (!apkFileName.endsWith(".xapk") && !apkFileName.endsWith("apk") && !apkFileName.endsWith("apks")) {
            postEvent(STATUS_UNKNOWN_FILE);
        } else {
            // Set before the event is posted so handleEvent can pass it to
            // SpacePluginInstallState.
            this.apkFile = dst;
            postEvent(EVENT_VERIFY_SUCCESS);
        }
    }

    /**
     * Tells each observer pauseDownload or cancelDownload depending on paused, then removes all
     * observers so they get no further events from this downloader; with no observers it does
     * nothing.
     */
    public void stopDownload(boolean paused) {
        if (!observers.isEmpty()) {
            synchronized (observers) {
                for (DownloadCallback downloadCallback : observers.values()) {
                    if (paused) {
                        downloadCallback.pauseDownload();
                    } else {
                        downloadCallback.cancelDownload();
                    }
                }
            }
            clearObservers();
        }
    }

    /**
     * Removes every entry whose key ends with "|" plus taskKey: taskKey "7" removes "com.a|x|7"
     * but not "com.a|x|17". Always returns true.
     */
    public boolean removeObserversByKey(@NonNull String taskKey) {
        synchronized (observers) {
            Iterator<Map.Entry<String, DownloadCallback>> iterator = observers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadCallback> entry = iterator.next();
                String key = entry.getKey();
                if (key.endsWith("|" + taskKey)) {
                    iterator.remove();
                }
            }
            return true;
        }
    }

    /**
     * Exact-key removal; a key not present is ignored.
     */
    public void removeObserver(@NonNull String taskKey) {
        synchronized (observers) {
            observers.remove(taskKey);
        }
    }

    /**
     * When the library reports the resulting CANCELED end, processEndEvent calls stopDownload with
     * the stored paused flag.
     */
    public void cancelTask() {
        task.cancel();
    }

    @Nullable
    static MessageDigest createMd5Digest(String md5) {
        if (md5 != null && md5.length() == 32) {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ignore) {
            }
        }
        return null;
    }

    /**
     * Overwrites record.info with Gson JSON of the item's label, package, icon URL and bit flag
     * plus the download URL, file name, version, MD5 and type. An IOException is logged and
     * construction continues; the writer is closed in every case.
     */
    private void writeRecordFile(String downloadUrl, String fileName, int versionCode, String md5, String type) {
        File recordFile = new File(dir, RECORD_FILE_NAME);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(recordFile, false);
            DownloadRecord record = new DownloadRecord(item.getAppLabel(), item.getPackageName(), item.getAppIconUrl(), downloadUrl, fileName, versionCode, md5, type, item.getBitFlag());
            Gson gson = new Gson();
            String recordJson = gson.toJson(record);
            fileWriter.write(recordJson);
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.closeQuietly(fileWriter);
        }
    }

    /**
     * File names are set before the directory is created, and the directory must exist before the
     * record file is written into it. Throws when getDownloadDir gives no directory for the state.
     */
    private DownloadTask createDownloadTask(@NonNull String packageName, @NonNull GameInfo.GameDownloadState state, String downloadUrl, int versionCode, String md5, String fileName) throws IllegalArgumentException {
        tmpFileName = buildTmpFileName(fileName, versionCode, md5);
        realFileName = buildRealFileName(fileName, versionCode, md5);
        dir = createDownloadDir(packageName, state, versionCode);
        if (dir == null) {
            throw new IllegalArgumentException("创建下载任务失败");
        }
        writeRecordFile(downloadUrl, fileName, versionCode, md5, getTypeName(state));

        // Progress callbacks come at most every 500 ms, with 8 KiB reads, 32 KiB flushes and two
        // connections; setPassIfAlreadyCompleted(false) makes an already-completed task download
        // again instead of reporting completion straight away.
        return new DownloadTask.Builder(downloadUrl, dir)
                .setFilename(tmpFileName)
                .setMinIntervalMillisCallbackProcess(500)
                .setReadBufferSize(8 * 1024)
                .setFlushBufferSize(32 * 1024)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(2)
                .build();
    }

    /**
     * Returns the first matching type. A SocketException subclass such as ConnectException yields
     * 51; a plain IOException or a null cause yields 9, since instanceof is false for null.
     */
    static int getErrorCode(Exception realCause) {
        int statusCode = ERROR_EXCEPTION;
        if (realCause instanceof SocketException) {
            statusCode = NET_ERROR_SOCKET;
        } else if (realCause instanceof ProtocolException) {
            statusCode = NET_ERROR_PROTOCOL;
        } else if (realCause instanceof SSLException) {
            statusCode = NET_ERROR_SSL;
        } else if (realCause instanceof SocketTimeoutException) {
            statusCode = NET_ERROR_TIMEOUT;
        } else if (realCause instanceof UnknownHostException) {
            statusCode = NET_ERROR_UNKNOWN_HOST;
        }
        return statusCode;
    }

    /**
     * Plain task with OkDownload's defaults, separate from the tuned builder in
     * createDownloadTask.
     */
    public static DownloadTask createTask(@NonNull String url, @NonNull String dir, @Nullable String filename) {
        return new DownloadTask.Builder(url, dir, filename).build();
    }

    /**
     * Returns {currentOffset, totalLength}. With breakpoint info both come from it; without, an
     * existing temp file counts as fully downloaded (its length is both values), and a missing
     * file gives {0, 0}.
     */
    public static long[] queryDownloadLengths(@NonNull DownloadTask task, @NonNull File dir, @NonNull String filename) {
        long currentOffset = 0;
        long totalLength = 0;
        BreakpointInfo info = StatusUtil.getCurrentInfo(task);
        if (null == info) {
            File file = new File(dir, filename);
            if (file.exists() && file.isFile()) {
                totalLength = file.length();
                currentOffset = totalLength;
            }
        } else {
            currentOffset = info.getTotalOffset();
            totalLength = info.getTotalLength();
        }
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - SpacePluginResDownloader getDownloadLength:%s, task:%s", LOG_TAG,
                String.format(PROGRESS_FORMAT, currentOffset / BYTES_PER_MB, totalLength / BYTES_PER_MB),
                task));
        return new long[]{currentOffset, totalLength};
    }

    /**
     * The deleteOldVersions call runs even when getDownloadDir returned null; a null result is
     * passed back and the constructor turns it into an exception.
     */
    private static File createDownloadDir(@NonNull String packageName, GameInfo.GameDownloadState state, long newVersion) {
        File dir = getDownloadDir(packageName, state, newVersion);
        UiUtils.deleteOldVersions(AppCacheDir.getDir(), packageName, newVersion);
        if (dir != null && (!dir.exists() || !dir.isDirectory())) {
            dir.mkdirs();
        }
        return dir;
    }

    @NonNull
    static String buildRealFileName(@NonNull String fileName, long versionCode, @Nullable String md5) {
        return TextUtils.isEmpty(md5) ? versionCode + SEPARATOR + fileName : versionCode + SEPARATOR + md5 + SEPARATOR + fileName;
    }

    /**
     * Example: package "com.a", an update state and version 12 give cache/com.a_update_12; states
     * without a type give null.
     */
    public static File getDownloadDir(@NonNull String packageName, GameInfo.GameDownloadState state, long newVersion) {
        String type = getTypeName(state);
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        File cacheDir = AppCacheDir.getDir();
        return new File(cacheDir, packageName + SEPARATOR + type + SEPARATOR + newVersion);
    }

    /**
     * Same name with ".tmp" appended, e.g. "12_game.apk.tmp"; OkDownload writes here until
     * renameAndVerify renames it.
     */
    public static String buildTmpFileName(@NonNull String filename, long versionCode, @Nullable String md5) {
        return buildRealFileName(filename, versionCode, md5) + ".tmp";
    }

    /**
     * Later state transitions use the new item; the listener's logged package name and the
     * already-built task are not affected.
     */
    public void setItem(@NonNull SpacePluginDownloadTask item) {
        this.item = item;
    }

    @NonNull
    public SpacePluginDownloadTask getItem() {
        return item;
    }

    /**
     * Asynchronous; all results arrive through TaskListener.
     */
    public void startTask() {
        task.enqueue(downloadListener);
    }

    @Override
    public String toString() {
        return "SpacePluginResDownloader{" +
                "context=" + context +
                ", item=" + item +
                ", serverMD5='" + serverMd5 + '\'' +
                ", observers=" + observers +
                ", tmpFileName='" + tmpFileName + '\'' +
                ", realFileName='" + realFileName + '\'' +
                ", dir=" + dir +
                ", isPause=" + paused +
                ", task=" + task +
                ", downloadListener=" + downloadListener +
                ", totalBytes=" + totalBytes +
                '}';
    }

    /**
     * Progress-style codes go through dispatchProgressEvent; renameAndVerify posts VERIFY (3) and
     * VERIFY_DONE (302) there, and MD5_MISMATCH (301) through postEvent.
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_STARTED = 1;
    public static final int EVENT_RUNNING = 2;
    public static final int EVENT_VERIFY = 3;
    public static final int EVENT_UNZIP = 4;
    public static final int EVENT_UNZIP_FAILED = 401;
    public static final int EVENT_UNZIP_DONE = 402;
    public static final int EVENT_MD5_MISMATCH = 301;
    public static final int EVENT_VERIFY_DONE = 302;
    /**
     * Selects handleFailure's branch that re-posts a start notification.
     */
    public static final int ERROR_SAME_TASK_BUSY = 6;
}
