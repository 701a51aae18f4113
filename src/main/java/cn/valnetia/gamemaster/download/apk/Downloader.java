/*
 * Wraps one OkDownload task for a single game package. The constructor derives file names and a
 * versioned cache directory, writes a JSON record there and builds the task; startTask enqueues it
 * with a nested listener. Listener callbacks come back through static dispatch helpers into
 * progress, speed, start and end handling, and each of these fans out to the registered
 * DownloadCallback map under that map's lock. On completion a background thread renames the
 * temporary file, optionally checks its MD5 and unpacks .xapk archives, then posts step and status
 * codes to the main-thread handler. There handleStep and handleStatus notify callbacks and move
 * the DisplayGame into its next state, while failures become integer error codes that choose a
 * failure state object.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.google.gson.Gson;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import app.download.DownloadResult;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.Logger;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * 下载器
 */
public class Downloader {

    public static String TAG = "NimboDownload";
    /**
     * Status codes posted from finishDownload are handled by handleStatus, and codes without their
     * own case there fall into its default failure state.
     */
    public static final int STATUS_UNPACK_FAILED = 401;
    public static final int STEP_UNPACK_DONE = 402;
    /**
     * Declared as a float so divisions by it stay fractional: 1572864 bytes / BYTES_PER_MB gives
     * 1.5.
     */
    public static final float BYTES_PER_MB = 1024 * 1024;
    public static final int ERROR_CLEAN_DIR = 8;
    public static final int STATUS_UNKNOWN_FILE = 12;
    public static final int STATUS_FILE_MISSING = 13;
    public static final int STATUS_XAPK_BLOCKED = 14;
    public static final int STATUS_XAPK_READY = 15;
    public static final int STATUS_APKS_READY = 16;
    public static final int STATUS_APK_READY = 17;
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_UPDATE = "update";
    public static final String SEPARATOR = "_";
    public static final int INVALID = -1;
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final String SIZE_FORMAT = "%3.1f";
    /**
     * Step codes are posted as the first element of a Long array through postSteps and read back
     * by handleStep; NONE is also the initial downloadType.
     */
    public static final int NONE = 0;
    public static final int STEP_START = 1;
    public static final int STEP_PROGRESS = 2;
    public static final int STEP_VERIFY = 3;
    /**
     * Written into the per-version download directory by saveRecordInfo, so deleteDownloadDir
     * removes it together with the downloaded files.
     */
    public static final String RECORD_FILE_NAME = "record.info";
    public static final int STATUS_MD5_MISMATCH = 301;
    public static final int STEP_VERIFY_DONE = 302;
    public static final int STEP_UNPACK = 4;
    public static final int ERROR_EXCEPTION = 9;
    @NonNull
    private final Context context;
    /**
     * Built once in the constructor and passed to every enqueue of this task.
     */
    private final DownloadListener downloadListener;
    @Nullable
    private File tmpFile;
    @Nullable
    File apkFile;
    @NonNull
    private DisplayGame displayGame;
    private final String serverMd5; // 服务器提供的 MD5
    @NonNull
    private final DownloadTask task;
    private String tmpFileName; // 临时文件( *.tmp )名字，来自服务器提供的文件名加文件版本号
    private String realFileName; // 目标文件( .apk )名字，来自服务器提供的文件名加文件版本号
    /**
     * The versioned directory from ensureDownloadDir; it is non-null once the constructor returns,
     * because a null value makes createDownloadTask throw.
     */
    private File dir;
    /**
     * Keys are pipe-separated strings whose first and last segments are interpreted by addListener
     * and removeListenersByKey; iteration and updates lock on the map itself.
     */
    final private Map<String, DownloadCallback> listeners = new HashMap<>(); // 下载进度监听
    /**
     * Read when the task ends with CANCELED to choose between pause and cancel callbacks; set by
     * setPaused.
     */
    private boolean paused = false;
    /**
     * Stored for getDownloadType and toString; nothing in this class branches on it.
     */
    private int downloadType = NONE;
    /**
     * Network error codes that setErrorState groups for a statistics event and a
     * DownloadFailedState.
     */
    public static final int ERROR_SOCKET = 51;
    public static final int ERROR_OTHER_CAUSE = 10;
    public static final int ERROR_PROTOCOL = 52;
    public static final int ERROR_SSL = 53;
    public static final int ERROR_TIMEOUT = 54;
    public static final int ERROR_UNKNOWN_HOST = 55;
    /**
     * Used when the end cause is SAME_TASK_BUSY; setErrorState then posts the start notification
     * again instead of entering a failure state.
     */
    public static final int ERROR_SAME_TASK_BUSY = 6;
    public static final int ERROR_RESERVED = 7;
    /**
     * Total length set by infoReady or refreshProgress. While it is still 0, updateProgress clamps
     * downloaded bytes to 0 and reports 0%.
     */
    private long totalBytes = 0;

    /**
     * 构造方法
     *
     * @param context     context
     * @param displayGame 游戏信息
     */
    Downloader(@NonNull Context context, @NonNull DisplayGame displayGame) throws IllegalArgumentException {
        this.context = context;
        this.displayGame = displayGame;
        DownloadAccelGame dag = displayGame.getDownloadAccelGame();
        // Without DownloadAccelGame there is no URL, so construction fails with
        // IllegalArgumentException; createDownloadTask can also throw when the status has no
        // directory.
        if (dag == null) {
            throw new IllegalArgumentException("没有下载信息");
        }
        String url = dag.getDownloadUrl();
        int versionCode = dag.getVersionCode();
        this.serverMd5 = dag.getMd5();
        // Falls back to a name built from the package name and URL when the server gave none;
        // buildFileName later prefixes the chosen name with version and MD5.
        String filename = TextUtils.isEmpty(dag.getFileName()) ?
                DownloadHelper.buildFileNameWithExtension(displayGame.getPackageName(), url) :
                dag.getFileName();
        // Has side effects before the task exists: cache directories are cleaned, the versioned
        // directory is created and record.info is written.
        this.task = createDownloadTask(displayGame.getPackageName(), displayGame.getGameStatus(), url, versionCode, serverMd5, filename);
        // Created last, so the listener only ever sees a fully initialised Downloader.
        this.downloadListener = new DownloadListener(this);

    }

    /**
     * Adds ".tmp" to buildFileName's result: "game.apk", version 12 and no MD5 give
     * "12_game.apk.tmp". finishDownload later renames it to the name without the suffix.
     */
    public static String buildTmpFileName(@NonNull String filename, int versionCode, @Nullable String md5) {
        return buildFileName(filename, versionCode, md5) + ".tmp";
    }

    /**
     * Receives OkDownload callbacks, logs connect and start events, and forwards start, progress,
     * total length and end to the owning Downloader through its static helpers.
     */
    private static class DownloadListener extends DownloadListener4WithSpeed {

        final Downloader downloader;

        DownloadListener(@NonNull Downloader downloader) {
            Logger.debug(TAG, String.format("OkDownloadListener create %s", downloader.getDisplayGame().getAppLabel()));
            this.downloader = downloader;
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            Logger.debug(TAG, String.format("OkDownloadListener connectStart %s, task id:%s, blockIndex:%s",
                    downloader.getDisplayGame().getAppLabel(), task.getId(), blockIndex));
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            Logger.debug(TAG, String.format("OkDownloadListener connectEnd %s, task id:%s, blockIndex:%s, responseCode:%s",
                    downloader.getDisplayGame().getAppLabel(), task.getId(), blockIndex, responseCode));
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            Logger.debug(TAG, String.format("OkDownloadListener taskStart %s,  task id:%s",
                    downloader.getDisplayGame().getAppLabel(), task.getId()));
            // Only posts here; the start notification itself runs later on the main-thread
            // handler.
            Downloader.runStartNotify(downloader);
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator taskSpeed) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            // speed() may return null, in which case an empty string is sent; otherwise the text
            // is uppercased with a fixed locale so unit letters don't depend on device language.
            String speed = taskSpeed.speed();
            Downloader.dispatchSpeed(downloader, speed != null ? speed.toUpperCase(Locale.US) : "");
            // Uses the total stored by infoReady rather than asking the task, so callbacks that
            // arrive before infoReady report 0%.
            Downloader.dispatchProgress(downloader, currentOffset, Downloader.getTotalBytes(downloader));
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                              @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            Logger.debug(TAG, String.format("OkDownloadListener infoReady %s, task id: %s, BreakpointInfo:%s, fromBreakpoint:%s",
                    downloader.getDisplayGame().getAppLabel(), task.getId(), info, fromBreakpoint));
            // Stores the total length that every later progress callback divides by.
            Downloader.setTotalBytes(downloader, info.getTotalLength());
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause,
                            @NonNull SpeedCalculator taskSpeed) {
            Logger.debug(TAG, String.format("OkDownloadListener taskEnd %s, task id:%s, EndCause:%s, Exception:%s, taskSpeed:%s",
                    downloader.getDisplayGame().getAppLabel(), task.getId(), cause, realCause, taskSpeed.speed()));
            // Converts by enum constant name, so DownloadResult needs a constant for each EndCause
            // name that arrives; an unmatched name makes valueOf throw IllegalArgumentException.
            Downloader.dispatchTaskEnd(downloader, DownloadResult.valueOf(cause.name()), realCause);
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

        }

    }

    /**
     * Posts the game's status ordinal on the event bus, keyed by unique id, then calls
     * onDownloadStart on each callback; it is reached through postDownloadStart, so it runs on the
     * main-thread handler.
     */
    private void notifyDownloadStart() {
        EventDispatcher.postMessage(displayGame.getUniqueId(), displayGame.getGameStatus().ordinal());
        synchronized (listeners) {
            for (DownloadCallback d : listeners.values()) {
                d.onDownloadStart();
            }
        }
    }

    private void onStatus(Integer status) {
        handleStatus(status);
    }

    /**
     * Runs on the worker thread started by onDownloadSuccess; the temporary and final files share
     * dir, so the rename in finishDownload stays within one directory.
     */
    private void prepareFiles() {
        tmpFile = new File(dir, tmpFileName);
        File realFile = new File(dir, realFileName);
        finishDownload(tmpFile, realFile);
    }

    private void postStep(Long[] arg) {
        handleStep(arg);
    }

    /**
     * Defers the start notification to the main-thread handler rather than running it on the
     * calling thread.
     */
    private void postDownloadStart() {
        MainThread2.getHandler().post(() -> notifyDownloadStart());
    }

    private void notifyVerifyFile() {
        synchronized (listeners) {
            for (DownloadCallback dc : listeners.values()) {
                dc.onVerifyFile();
            }
        }
    }

    private void notifyVerifyFileResult(boolean verified) {
        synchronized (listeners) {
            for (DownloadCallback dc : listeners.values()) {
                dc.onVerifyFileResult(verified);
            }
        }
    }

    /**
     * Every status code from finishDownload passes through here, so handleStatus always runs on
     * the main-thread handler even though the code is produced on a worker thread.
     */
    private void postStatus(Integer status) {
        MainThread2.getHandler().post(() -> onStatus(status));
    }

    /**
     * 下载过程回调通知
     *
     * @param cause     原因
     * @param realCause 具体异常
     */
    private void handleTaskEnd(@NonNull final DownloadResult cause, final @Nullable Exception realCause) {
        // COMPLETED hands off to a worker thread, and CANCELED notifies and clears listeners
        // according to the paused flag. ERROR maps the underlying exception class to a code, while
        // SAME_TASK_BUSY and every other cause get fixed codes.
        switch (cause) {
            case COMPLETED:
                onDownloadSuccess();
                break;
            case CANCELED:
                stopDownload(paused);
                break;
            case ERROR:
                setErrorState(getErrorCode(realCause));
                break;
            case SAME_TASK_BUSY:
                setErrorState(ERROR_SAME_TASK_BUSY);
                break;
            default:
                setErrorState(ERROR_OTHER_CAUSE);
                break;
        }
    }

    private void onDownloadSuccess() {
        // Renaming, hashing and unpacking can take time, so they run on a separate thread started
        // by ThreadHelper.
        ThreadHelper.runInThread("downloader-success", () -> prepareFiles());
    }

    /**
     * 用于统计当前下载断连发生的时候对应的网络错误
     *
     * @param netProblem 网络错误码
     */
    private void reportNetProblem(int netProblem) {
        GameInfo.GameStatus status = displayGame.getGameStatus();
        // The event is sent only while the game is DOWNLOADING; errors in other states, such as
        // UPDATING, produce no event.
        if (GameInfo.GameStatus.DOWNLOADING.equals(status)) {
            Map<String, String> v = new HashMap<>();
            v.put("net_problem", "" + netProblem);
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_PAUSE_NET, v);
        }
    }

    private void reportDownloadSucceed() {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("game_name", displayGame.getAppLabelCn());
        // Records whether speedup is enabled at the moment of success, not when the download
        // began.
        map.put("download_speedup_enable_status", AppSettings.getInstance().isDownloadSpeedupEnabled() ? "on" : "off");
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_SUCCEED.getEventName(), map);
    }

    private void updateProgress(long downloadedBytes, long totalBytes) {
        // Example: 50 of 200 gives 50*100/200 = 25%, and 300 of 200 is clamped to 200 and gives
        // 100%. A total of 0 gives 0%. The percentage goes to DownloaderManager, while callbacks
        // receive the byte counts after clamping.
        if (downloadedBytes > totalBytes) {
            downloadedBytes = totalBytes;
        }
        int percentage = (int) (totalBytes > 0 ? downloadedBytes * 100 / totalBytes : 0);
        DownloaderManager.setProgress(displayGame.getUniqueId(), percentage);
        synchronized (listeners) {
            for (DownloadCallback listener : listeners.values()) {
                listener.onProgressUpdate(downloadedBytes, totalBytes);
            }
        }
    }

    private void notifySpeed(String value) {
        synchronized (listeners) {
            for (DownloadCallback listener : listeners.values()) {
                listener.onSpeedChanged(value);
            }
        }
    }

    /**
     * 下载类型
     *
     * @param gameStatus 游戏状态
     * @return 下载类型(已知类型:下载,升级)
     */
    private static String getTypeName(GameInfo.GameStatus gameStatus) {
        String typeName;
        // Download-side and update-side statuses map to separate names; any other status yields an
        // empty string, which getDownloadDir treats as having no directory, so task creation
        // fails.
        switch (gameStatus) {
            case DOWNLOAD:
            case DOWNLOADING:
            case DOWNLOAD_PAUSE:
            case WAITTINGDOWNLOAD:
                typeName = TYPE_DOWNLOAD;
                break;
            case UPDATE:
            case UPDATING:
            case UPDATE_PAUSE:
            case WAITTINGUPDATE:
                typeName = TYPE_UPDATE;
                break;
            default:
                typeName = "";
        }
        return typeName;
    }

    /**
     * Called at the end of stopDownload, so after a pause or cancel no callback receives events
     * until listeners are added again.
     */
    private void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Static bridges that DownloadListener uses to reach this instance's state and handlers; they
     * add no checks or thread switching.
     */
    static long getTotalBytes(Downloader downloader) {
        return downloader.totalBytes;
    }

    /**
     * Packs the step codes into a Long array posted to the main-thread handler; handleStep reads
     * only the first element.
     */
    private void postSteps(Long... args) {
        MainThread2.getHandler().post(() -> postStep(args));
    }

    static void setTotalBytes(Downloader downloader, long totalBytes) {
        downloader.totalBytes = totalBytes;
    }

    static void runStartNotify(Downloader downloader) {
        downloader.postDownloadStart();
    }

    static void dispatchTaskEnd(Downloader downloader, DownloadResult cause, @Nullable Exception realCause) {
        downloader.handleTaskEnd(cause, realCause);
    }

    static void dispatchProgress(Downloader downloader, long downloadedBytes, long totalBytes) {
        downloader.updateProgress(downloadedBytes, totalBytes);
    }

    static void dispatchSpeed(Downloader downloader, String value) {
        downloader.notifySpeed(value);
    }


    /**
     * Returns a digest only when the server MD5 has exactly 32 characters and the platform
     * provides MD5. finishDownload uses only whether the result is null to decide if verification
     * happens; the hash itself comes from FileUtils.getMd5.
     */
    @Nullable
    static MessageDigest createMd5Digest(String md5) {
        if (md5 == null || md5.length() != 32) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Overwrites record.info with the Gson JSON of a DownloadRecord for this game; an IOException
     * is logged and ignored, so task creation continues without the record.
     */
    private void saveRecordInfo(String url, String filename, int versionCode, String md5, String typeName) {
        File f = new File(dir, RECORD_FILE_NAME);
        FileWriter writer = null;
        try {
            try {
                writer = new FileWriter(f, false);
                DownloadRecord downloadRecord = new DownloadRecord(
                        displayGame.getAppLabel(),
                        displayGame.getPackageName(),
                        displayGame.getAppIconUrl(), url,
                        filename, versionCode, md5, typeName,
                        displayGame.getBitFlag());
                String data = new Gson().toJson(downloadRecord);
                writer.write(data);
            } catch (IOException e) {
                Logger.error("", "", e);
            }
        } finally {
            CommonUtils.closeQuietly(writer);
        }
    }

    // 创建下载任务
    private DownloadTask createDownloadTask(@NonNull String packageName, @NonNull GameInfo.GameStatus status, String url, int versionCode, String md5, String filename) throws IllegalArgumentException {
        // Both names share one prefix: "game.apk", version 12 and no MD5 give "12_game.apk.tmp"
        // and "12_game.apk".
        tmpFileName = buildTmpFileName(filename, versionCode, md5);
        realFileName = buildFileName(filename, versionCode, md5);
        // dir has to be assigned before saveRecordInfo runs, because the record is written into
        // it.
        dir = ensureDownloadDir(packageName, status, versionCode);
        if (dir == null) {
            throw new IllegalArgumentException("创建下载任务失败");
        }
        String typeName = getTypeName(status);
        saveRecordInfo(url, filename, versionCode, md5, typeName);
        DownloadTask.Builder b = new DownloadTask.Builder(url, dir);
        // OkDownload reports progress at most every 500 ms, with 8 KB reads and 32 KB flushes;
        // passIfAlreadyCompleted false makes an already completed task download again instead of
        // ending at once.
        DownloadTask.Builder b2 = b.setFilename(tmpFileName).
                setMinIntervalMillisCallbackProcess(500).
                setReadBufferSize(8 * 1024).
                setFlushBufferSize(32 * 1024).
                setPassIfAlreadyCompleted(false);
        // With two connections the file can be fetched as up to two blocks, each reported through
        // blockEnd and progressBlock.
        b2.setConnectionCount(2);
        b2.addHeader("User-Agent", "fastlane");
        return b2.build();
    }

    static String formatSpeed(float speed) {
        // Examples: 512 bytes/s gives "0.5KB/S", 1572864 gives "1.5MB/S" and 2048 gives "2KB/S",
        // because "#.#" drops a trailing zero. Exactly 0 returns the fixed "0KB/S".
        DecimalFormat df = new DecimalFormat("#.#");
        if (speed == 0) {
            return "0KB/S";
        }
        if (speed < BYTES_PER_MB) {
            return df.format(speed / 1024.0) + "KB/S";
        } else {
            return df.format(speed / (double) BYTES_PER_MB) + "MB/S";
        }
    }

    // 获得下载错误
    static int getErrorCode(Exception e) {
        // A null exception matches no instanceof test and yields ERROR_EXCEPTION, as does any
        // exception type not listed.
        if (e instanceof SocketException) {
            return ERROR_SOCKET;
        } else if (e instanceof ProtocolException) {
            return ERROR_PROTOCOL;
        } else if (e instanceof SSLException) {
            return ERROR_SSL;
        } else if (e instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return ERROR_UNKNOWN_HOST;
        } else {
            return ERROR_EXCEPTION;
        }
    }

    /**
     * @param downloadUrl    下载地址
     * @param targetFilePath filePath
     * @param fileName       文件名
     * @return 下载任务
     */
    public static DownloadTask createTask(@NonNull String downloadUrl, @NonNull String targetFilePath, @Nullable String fileName) {
        // Uses OkDownload's builder defaults, without the interval, buffer, connection, completion
        // or header settings that createDownloadTask applies.
        return new DownloadTask.Builder(downloadUrl, targetFilePath, fileName).build();
    }


    /**
     * 获得已下载的数据长度
     *
     * @param task      任务
     * @param file      文件
     * @param fileTmpID 文件名
     * @return 数组 --> [0]: 已经下载的长度；[1]：所有的长度
     */
    public static long[] getDownloadLength(@NonNull DownloadTask task, @NonNull File file, @NonNull String fileTmpID) {
        long progress = 0;
        long totalLength = 0;
        // Non-null only while OkDownload holds breakpoint information for this task.
        BreakpointInfo info = StatusUtil.getCurrentInfo(task);
        if (info == null) {
            Logger.debug(TAG, "getDownloadLength info == null");
            // 看下是否有已下载的文件
            File oldFile = new File(file, fileTmpID);
            // Without breakpoint info, the length of a leftover temporary file is reported as the
            // total while progress stays 0: a 10 MB file gives [0, 10485760].
            if (oldFile.exists() && oldFile.isFile()) {
                long fileLength = oldFile.length();
                totalLength = fileLength;
            }
        } else {
            progress = info.getTotalOffset();
            totalLength = info.getTotalLength();
        }
        Logger.debug(TAG, "getDownloadLength " + String.format("%3.1fMB/%3.1fMB", progress / BYTES_PER_MB, totalLength / BYTES_PER_MB));
        return new long[]{progress, totalLength};
    }

    /**
     * Calls UiUtils.cleanDownloadDirs with the cache root, package and version before the target
     * directory is created. For a status without a type name it returns null, after the cleanup
     * call has already run.
     */
    private static File ensureDownloadDir(@NonNull String packageName, @NonNull GameInfo.GameStatus status, int version) {
        File dir = getDownloadDir(packageName, status, version);
        File itsRoot = AppCacheDir.getDir();

        UiUtils.cleanDownloadDirs(itsRoot, packageName, version);

        // Creates the directory only when it is missing or the path is not a directory.
        if (dir != null && (!dir.exists() || !dir.isDirectory())) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Example: "game.apk" and version 12 give "12_<md5>_game.apk" with an MD5, or "12_game.apk"
     * when the MD5 is null or empty. A different server hash for the same version therefore yields
     * a different file name.
     */
    @NonNull
    static String buildFileName(@NonNull String filename, int versionCode, @Nullable String md5) {
        return TextUtils.isEmpty(md5) ? (versionCode + SEPARATOR + filename) :
                (versionCode + SEPARATOR + md5 + SEPARATOR + filename);
    }

    /**
     * 获得下载目录
     *
     * @param packageName 包名
     * @param status      游戏状态
     * @param version     版本号
     * @return 下载目录
     */
    public static File getDownloadDir(@NonNull String packageName, @NonNull GameInfo.GameStatus status, int version) {
        // Example: "com.example.game", DOWNLOADING and 12 give <cache
        // root>/com.example.game_download_12; update statuses use "update", so a download and an
        // update of the same version use separate directories.
        String typeName = getTypeName(status);
        if (TextUtils.isEmpty(typeName)) {
            return null;
        }
        File root = AppCacheDir.getDir();
        return new File(root, packageName + SEPARATOR + typeName + SEPARATOR + version);
    }

    /**
     * 是否是正在下载
     */
    public boolean isRunning() {
        return StatusUtil.Status.RUNNING == StatusUtil.getStatus(task);
    }

    /**
     * 通知监听暂停或取消下载，然后清空监听
     */
    public void stopDownload(boolean bPause) {
        // Returns early when nobody is registered, so no list refresh happens either.
        if (listeners.isEmpty()) {
            return;
        }
        synchronized (listeners) {
            for (DownloadCallback dc : listeners.values()) {
                if (bPause) {
                    dc.pauseDownload();
                } else {
                    dc.cancelDownload();
                }
            }
            // The game lists are refreshed unless exactly two callbacks were registered.
            if (listeners.size() != 2) {
                AllGameListPresenter.getInstance().refreshAllLists();
            }
        }
        // Runs after the synchronized block and empties the whole map.
        clearListeners();
    }

    /**
     * Runs on the main thread via postSteps. STEP_VERIFY_DONE reports a passed check and state 1
     * to each callback, and it is posted even when no MD5 was compared. STEP_UNPACK_DONE forces
     * progress to 100% through updateProgress(100, 100).
     */
    @UiThread
    protected void handleStep(Long... integers) {
        int type = integers[0].intValue();
        switch (type) {
            case STEP_VERIFY:
                notifyVerifyFile();
                break;
            case STEP_UNPACK:
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onUnzipFile();
                    }
                }
                break;
            case STEP_VERIFY_DONE:
                notifyVerifyFileResult(true);
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onStateChanged(1);
                    }
                }
                break;
            case STEP_UNPACK_DONE:
                updateProgress(100, 100);
            default:
                break;
        }
    }

    /**
     * The three ready codes report success and hand apkFile to ApkDownloadHost; APKS calls
     * onApksReady instead of onDownloadFinished. STATUS_XAPK_BLOCKED moves to InstallCompleteState
     * instead. ERROR_CLEAN_DIR, STATUS_FILE_MISSING and STATUS_MD5_MISMATCH delete the directory
     * before the failure state, while other codes such as STATUS_UNPACK_FAILED and
     * STATUS_UNKNOWN_FILE leave files in place.
     */
    @UiThread
    // 二级处理
    protected void handleStatus(Integer status) {
        switch (status) {
            case ERROR_CLEAN_DIR:
                deleteDownloadDir();
                displayGame.setGameState(new DownloadFailureHandler(listeners, status), context);
                break;
            case STATUS_APK_READY:
                reportDownloadSucceed();
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onDownloadFinished();
                    }
                }
                displayGame.setGameState(new ApkDownloadHost(apkFile), context);
                break;
            case STATUS_XAPK_READY:
                reportDownloadSucceed();
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onDownloadFinished();
                    }
                }
                displayGame.setGameState(new ApkDownloadHost(apkFile), context);
                break;
            case STATUS_APKS_READY:
                reportDownloadSucceed();
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onApksReady();
                    }
                }
                displayGame.setGameState(new ApkDownloadHost(apkFile), context);
                break;
            case STATUS_XAPK_BLOCKED:
                reportDownloadSucceed();
                synchronized (listeners) {
                    for (DownloadCallback dc : listeners.values()) {
                        dc.onDownloadFinished();
                    }
                }
                displayGame.setGameState(new InstallCompleteState(), context);
                break;
            case STATUS_FILE_MISSING:
                deleteDownloadDir();
                displayGame.setGameState(new DownloadFailureHandler(listeners, status), context);
                break;
            case STATUS_MD5_MISMATCH:
                // After the failed check is reported and the files are deleted, this case
                // continues into the default branch, which sets the failure state.
                notifyVerifyFileResult(false);
                deleteDownloadDir();
            default:
                displayGame.setGameState(new DownloadFailureHandler(listeners, status), context);
                break;
        }
    }

    // 根据错误码切换游戏状态
    void setErrorState(int errorCode) {
        // The five network codes send a statistics event and set DownloadFailedState. Every other
        // code, including ERROR_EXCEPTION and ERROR_OTHER_CAUSE, gets a DownloadFailureHandler,
        // except SAME_TASK_BUSY.
        switch (errorCode) {
            case ERROR_SOCKET:
            case ERROR_PROTOCOL:
            case ERROR_SSL:
            case ERROR_TIMEOUT:
            case ERROR_UNKNOWN_HOST:
                reportNetProblem(errorCode);
                displayGame.setGameState(new DownloadFailedState(listeners, errorCode), context);
                break;
            case ERROR_SAME_TASK_BUSY:
                // A busy same task is treated as a running download: the start notification is
                // posted again and no failure state is set.
                postDownloadStart();
                break;
            default:
                displayGame.setGameState(new DownloadFailureHandler(listeners, errorCode), context);
                break;
        }
    }

    // 下载完成后要处理下文件
    @WorkerThread
    void finishDownload(@NonNull File tmpFile, @NonNull File finalFile) {
        // The steps run in this order: rename, an MD5 check of the renamed file when a digest
        // exists, an existence check, then a choice by file extension. Each path posts exactly one
        // terminal status.
        MessageDigest md = createMd5Digest(serverMd5);
        // If the rename fails and no MD5 check ends the method first, finalFile is absent and the
        // existence check posts STATUS_FILE_MISSING.
        tmpFile.renameTo(finalFile);
        if (md != null) {
            postSteps((long) STEP_VERIFY);
            String fileMd5 = FileUtils.getMd5(finalFile);
            if (!StringUtils2.equalsIgnoreCaseNonNull(fileMd5, serverMd5)) {
                // 不相等，删除目录
                postStatus(STATUS_MD5_MISMATCH);
                return;
            }
        }
        // Posted whether or not a hash was compared.
        postSteps((long) STEP_VERIFY_DONE);
        if (!finalFile.exists()) {
            // 文件不存在
            postStatus(STATUS_FILE_MISSING);
            return;
        }
        String fn = finalFile.getName();
        // .xapk is tested first because a name such as "x.xapk" also ends with "apk".
        if (fn.endsWith(".xapk")) {
            PermissionHelper permissionHelper = new PermissionHelper();
            // Unpacking runs only when install permission is not needed; otherwise permission is
            // requested with a null argument and STATUS_XAPK_BLOCKED is posted without extracting.
            if (!permissionHelper.needInstallPermission()) {
                try {
                    postSteps((long) STEP_UNPACK);
                    File tmpApk = ApkArchiver.extract(finalFile);
                    if (tmpApk == null) {
                        postStatus(STATUS_UNPACK_FAILED);
                    } else {
                        // apkFile is assigned on this worker thread before the status is posted
                        // whose handler reads it.
                        apkFile = tmpApk;
                        postSteps((long) STEP_UNPACK_DONE);
                        postStatus(STATUS_XAPK_READY);
                    }
                } catch (IOException e) {
                    postStatus(STATUS_UNPACK_FAILED);
                }
            } else {
                permissionHelper.requestInstallPermission(null);
                postStatus(STATUS_XAPK_BLOCKED);
            }
        } else if (fn.endsWith("apk")) {
            apkFile = finalFile;
            postStatus(STATUS_APK_READY);
        } else if (fn.endsWith("apks")) {
            apkFile = finalFile;
            postStatus(STATUS_APKS_READY);
        } else {
            postStatus(STATUS_UNKNOWN_FILE);
        }
    }

    /**
     * 注册监听（会移除首尾段相同的旧监听）
     *
     * @param key 监听key
     * @param listener listener
     */
    public boolean addListener(@NonNull String key, DownloadCallback listener) {
        // Keys look like "type|x|class", and a new key replaces stored keys with the same first
        // and last segments: adding "list|42|Item" drops "list|17|Item". A new key without exactly
        // three segments is compared using empty strings, and stored keys with fewer than three
        // segments are never removed. A null listener returns false.
        if (listener == null) {
            return false;
        }

        synchronized (listeners) {
            final String[] pathNames = key.split("\\|");
            String type = "", classz = "";
            if (pathNames.length == 3) {
                type = pathNames[0];
                classz = pathNames[2];
            }
            Iterator<Map.Entry<String, DownloadCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                final String[] pNames = iterator.next().getKey().split("\\|");
                if (pNames.length < 3) {
                    continue;
                }
                if (StringUtils2.isEqual(pNames[0], type) && StringUtils2.isEqual(pNames[2], classz)) {
                    iterator.remove();
                }
            }
            listeners.put(key, listener);
        }
        return true;
    }


    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setDisplayGame(@NonNull DisplayGame displayGame) {
        this.displayGame = displayGame;
    }

    // 开始检测进度，通过查询缓存文件大小，设置下载的长度
    public void refreshProgress() {
        // Reads saved breakpoint info or the leftover temporary file, so progress can be shown
        // before the task is enqueued.
        long[] array = getDownloadLength(task, dir, tmpFileName);
        totalBytes = array[1];
        updateProgress(array[0], totalBytes);
    }

    public void startTask() {
        // Progress and end events then arrive on the nested DownloadListener.
        task.enqueue(downloadListener);
    }

    // 删除某个类型的listener
    public boolean removeListenersByKey(@NonNull String listenerType) {
        synchronized (listeners) {
            Iterator<Map.Entry<String, DownloadCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadCallback> entry = iterator.next();
                // Matches on the last segment, so "GameItem" removes "list|42|GameItem"; the
                // method returns true whether or not anything was removed.
                if (entry.getKey().endsWith("|" + listenerType)) {
                    iterator.remove();
                }
            }
        }

        return true;
    }

    public void removeListener(@NonNull String key) {
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    public void cancelTask() {
        // Cancelling ends the task with CANCELED, which handleTaskEnd turns into pause or cancel
        // callbacks according to the paused flag.
        task.cancel();
    }

    // 出现错误的时候，删除下载目录数据
    void deleteDownloadDir() {
        // Deletes the whole versioned directory, including record.info, the temporary file and any
        // final file.
        if (dir != null && dir.exists()) {
            UiUtils.deleteDir(dir);
        }
    }

    void setPaused(boolean paused) {
        // The flag only matters once the CANCELED end arrives, so its value at that moment decides
        // between pause and cancel callbacks; each current callback also receives onSuccess.
        this.paused = paused;
        if (listeners.isEmpty()) {
            return;
        }
        synchronized (listeners) {
            for (DownloadCallback dc : listeners.values()) {
                dc.onSuccess();
            }
        }
    }

    public GameInfo.GameStatus getGameStatus() {
        return displayGame.getGameStatus();
    }

    @NonNull
    @Override
    public String toString() {
        return "Downloader{" +
                "fileTmp=" + tmpFile +
                ", fileApk=" + apkFile +
                ", displayGame=" + displayGame +
                ", serverMD5='" + serverMd5 + '\'' +
                ", tmpFileName='" + tmpFileName + '\'' +
                ", realFileName='" + realFileName + '\'' +
                ", dir=" + dir +
                ", isPause=" + paused +
                ", downloadType=" + downloadType +
                ", task=" + task +
                ", downloadListener=" + downloadListener +
                ", totalBytes=" + totalBytes +
                '}';
    }

    public int getDownloadType() {
        return downloadType;
    }

    @NonNull
    public DisplayGame getDisplayGame() {
        return displayGame;
    }
}
