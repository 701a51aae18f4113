/*
 * Downloads one game package with OkDownload and takes it through verification to an install-ready
 * state. The constructor derives versioned temp and final file names, prepares a per-package cache
 * directory, writes a JSON record file there and builds the task, and bindListener enqueues it.
 * The nested listener forwards OkDownload events through static helpers into start, speed,
 * progress and end handling. A completed transfer is renamed and optionally MD5-checked on a new
 * thread, which posts integer codes to the main handler, where handleStateChange and
 * handleProgressCode turn them into callback notifications and a new state on the DisplayGame.
 * Registered callbacks live in a map keyed by page strings, and every loop over it synchronizes on
 * the map itself.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.apk.DownloadRecord;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import app.download.DownloadResult;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;
import dalvolin.logging.SdkLog;
import com.google.gson.Gson;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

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
 * 下载任务处理器
 */
public class SpaceGameDownloader {

    /**
     * Adapter from OkDownload's speed-aware listener to this downloader: it keeps a reference to
     * one downloader and routes each event through the outer class's static helpers, so the
     * downloader's private handlers never depend on OkDownload types.
     */
    private static class OkDownloadListener extends DownloadListener4WithSpeed {
        final SpaceGameDownloader downloader;

        OkDownloadListener(@NonNull final SpaceGameDownloader downloader) {
            // The downloader's displayGame must already be set when this runs, which is why the
            // outer constructor assigns it before creating this listener.
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener create %s", downloader.getDisplayGame().getAppLabel()));
            this.downloader = downloader;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener taskStart %s,  task id:%s", downloader.getDisplayGame().getAppLabel(), task.getId()));
            // Start is not delivered directly; notifyStart posts it to the main handler before
            // callbacks are told.
            SpaceGameDownloader.notifyStart(downloader);
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener connectStart %s, task id:%s, blockIndex:%s", downloader.getDisplayGame().getAppLabel(), task.getId(), blockIndex));
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener connectEnd %s, task id:%s, blockIndex:%s, responseCode:%s", downloader.getDisplayGame().getAppLabel(), task.getId(), blockIndex, responseCode));
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener infoReady %s, task id: %s, BreakpointInfo:%s, fromBreakpoint:%s", downloader.getDisplayGame().getAppLabel(), task.getId(), info, fromBreakpoint));
            // Stores the total length from the breakpoint info so that later progress events,
            // which carry only the current offset, can be scaled against it.
            setTotalBytes(downloader, info.getTotalLength());
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            String speed = taskSpeed.speed();
            // A null speed string becomes empty, and any other is upper-cased with Locale.US so
            // the unit text is the same on every device language.
            dispatchSpeed(downloader, (speed != null ? speed.toUpperCase(Locale.US) : ""));
            // Progress is reported against the total cached from infoReady or refreshProgress; if
            // neither has run, total is 0 and updateProgress reports 0 percent.
            dispatchProgress(downloader, currentOffset, getTotalBytes(downloader));
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            SpaceDialogHelper.logDebug(String.format("SpaceGame OkDownloadListener taskEnd %s, task id:%s, EndCause:%s, Exception:%s, taskSpeed:%s", downloader.getDisplayGame().getAppLabel(), task.getId(), cause, realCause, taskSpeed.speed()));
            // The EndCause is mapped by enum name, so DownloadResult.valueOf throws
            // IllegalArgumentException if it has no constant with the same name as the cause.
            dispatchTaskEnd(downloader, DownloadResult.valueOf(cause.name()), realCause);
        }

    }

    /**
     * Status codes share one int space: the ERROR_* values come from getErrorCode and feed
     * showError, while the CODE_* values are posted from onFileDownloaded or passed to showError
     * and read by handleStateChange or handleProgressCode.
     */
    public static final int CODE_UNZIP_FAILED = 401;
    public static final int CODE_UNZIP_DONE = 402;
    public static final int ERROR_SOCKET = 51;
    public static final int ERROR_PROTOCOL = 52;
    public static final int ERROR_SSL = 53;
    public static final int ERROR_TIMEOUT = 54;
    public static final int ERROR_UNKNOWN_HOST = 55;
    public static final int CODE_BUSY = 6;
    public static final int CODE_RESERVED_7 = 7;
    public static final int CODE_FINISH_FILE = 8;
    public static final int CODE_ERROR = 9;
    public static final int CODE_UNKNOWN = 10;
    /**
     * 完整性检查不通过
     */
    public static final int CODE_VERIFY_FAILED = 301;
    /**
     * 下载和安装的过渡阶段
     */
    public static final int CODE_VERIFY_DONE = 302;
    public static final int CODE_NONE = -1;
    public static final int CODE_UNZIP = 4;
    public static final int CODE_UNSUPPORTED_FILE = 12;
    public static final int CODE_FILE_MISSING = 13;
    public static final int CODE_DOWNLOAD_SUCCEED = 14;
    public static final int CODE_XAPK = 15;
    public static final int CODE_APKS = 16;
    public static final int CODE_APK = 17;

    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_UPDATE = "update";

    /**
     * One decimal place in a field at least three wide; used when logging sizes in megabytes.
     */
    public static final String PROGRESS_FORMAT = "%3.1f";

    /**
     * 下载安装包的记录文件
     */
    public static final String RECORD_FILE_NAME = "record.info";

    /**
     * Not final, so it can be reassigned at run time.
     */
    public static String LOG_TAG = "DalvolinDownload";
    /**
     * Joins the parts of directory and file names, for example the version code and MD5 prefix of
     * a file name.
     */
    public static final String SEPARATOR = "_";

    /**
     * 1048576 bytes; used both to pick the unit in formatSpeed and to log sizes in megabytes.
     */
    public static final float MB_BYTES = 1024.0F * 1024.0F;

    public static final int KIND_NONE = 0;
    public static final int KIND_SINGLE = 1;

    public static final int FLAG_NORMAL = 0;
    public static final int FLAG_ACTIVE = 1;
    public static final int FLAG_PAUSED = 2;
    public static final int FLAG_WAITING = 3;

    /**
     * Set only in renameTmpFile after the transfer completes; until then it stays null.
     */
    @Nullable
    private File tmpFile;
    /**
     * Set on the worker thread in onFileDownloaded just before a success code is posted, and read
     * on the main thread by handleStateChange for the install state, so the post orders the write
     * before the read.
     */
    @Nullable
    File apkFile;

    /**
     * Expected MD5 from the server; verification runs only when it is exactly 32 characters, as
     * decided by createMd5Digest.
     */
    private final String serverMd5;

    private String tmpFileName;  // 下载的临时文件名
    // 下载的正式文件名，下载完成后临时文件名要改成正式文件名
    private String realFileName;

    @NonNull
    private final Context context;

    /**
     * Per-package, per-version directory that holds the temp file, the final file and record.info;
     * deleteDownloadDir removes it as a whole.
     */
    private File dir;
    /**
     * Read only when the task ends as CANCELED, to choose between pause and cancel callbacks in
     * stopAll.
     */
    private boolean paused = false;
    private int downloadType = KIND_NONE;
    /**
     * Overwritten by infoReady and by refreshProgress.
     */
    private long totalBytes = 0;

    @NonNull
    private final DownloadTask downloadTask;

    private final OkDownloadListener downloadListener;

    // 以页面标识（形如 a|b|c）为 key 的下载回调
    private final Map<String, DownloadCallback> listeners = new HashMap<>();

    @NonNull
    private DisplayGame displayGame;

    /**
     * 创建下载任务
     */
    SpaceGameDownloader(@NonNull Context context, @NonNull DisplayGame displayGame) throws IllegalArgumentException {
        // Fields are assigned in this order because createDownloadTask fills tmpFileName,
        // realFileName and dir as side effects, and the listener constructor reads displayGame.
        this.context = context;
        this.displayGame = displayGame;

        DownloadAccelGame dlInfo = displayGame.getDownloadAccelGame();
        // Without download info there is no URL or version, so construction fails instead of
        // leaving a task without a source.
        if (dlInfo == null) {
            throw new IllegalArgumentException("没有下载信息");
        }
        final String downloadUrl = dlInfo.getDownloadUrl();
        final int versionCode = dlInfo.getVersionCode();
        this.serverMd5 = dlInfo.getMd5();
        // An empty server file name falls back to a name built from the package name and URL.
        String fileName = TextUtils.isEmpty(dlInfo.getFileName()) ? DownloadHelper.buildFileNameWithExtension(displayGame.getPackageName(), downloadUrl) : dlInfo.getFileName();
        this.downloadTask = createDownloadTask(displayGame.getPackageName(), displayGame.getSpaceGameStatus(), downloadUrl, versionCode, this.serverMd5, fileName);
        this.downloadListener = new OkDownloadListener(this);
    }

    /**
     * 关联的下载完成的临时文件名
     */
    public static String buildTmpFileName(@NonNull String fileName, int versionCode, @Nullable String serverMd5) {
        // Same as the final name plus ".tmp": for "game.apk", version 120 and no MD5 this gives
        // "120_game.apk.tmp".
        return buildFileName(fileName, versionCode, serverMd5) + ".tmp";
    }

    /**
     * Runs on the main thread via postDownloadStart; each registered callback gets
     * onDownloadStart.
     */
    private void notifyDownloadStart() {
        synchronized (this.listeners) {
            for (DownloadCallback callback : this.listeners.values()) {
                callback.onDownloadStart();
            }
        }
    }

    private void handleMessageCode(Integer code) {
        handleStateChange(code);
    }

    /**
     * 下载完成后在 background 线程调用
     */
    private void renameTmpFile() {
        // Rebuilds both paths from dir and the stored names, so the rename targets the same
        // directory the task downloaded into.
        tmpFile = new File(dir, tmpFileName);
        File apkFileOk = new File(dir, realFileName);
        onFileDownloaded(tmpFile, apkFileOk);
    }

    private void handleProgressMessage(Long[] args) {
        handleProgressCode(args);
    }

    /**
     * 主线程中通知下载开始
     */
    private void postDownloadStart() {
        // Moves the start notification onto the main thread, because callbacks may update the UI
        // while OkDownload events can arrive on other threads.
        MainThread2.getHandler().post(() -> notifyDownloadStart());
    }

    private void notifyVerifyFile() {
        synchronized (this.listeners) {
            for (DownloadCallback listener : this.listeners.values()) {
                listener.onVerifyFile();
            }
        }
    }

    /**
     * Called with false from handleStateChange on a failed check and with true from
     * handleProgressCode once verification is done.
     */
    private void notifyVerifyFileResult(boolean verified) {
        synchronized (this.listeners) {
            for (DownloadCallback callback : this.listeners.values()) {
                callback.onVerifyFileResult(verified);
            }
        }
    }


    private void postMessageCode(Integer code) {
        // Posts a terminal code from the worker thread to handleStateChange on the main thread.
        MainThread2.getHandler().post(() -> handleMessageCode(code));
    }

    private void onTaskEnd(@NonNull DownloadResult status, @Nullable Exception e) {
        // Maps the end status onto an action: completion starts rename and verification, errors
        // and busy results become codes for showError, and cancel stops the callbacks.
        switch (status) {
            case COMPLETED:
                onDownloadCompleted();
                break;
            case ERROR:
                showError(getErrorCode(e));
                break;
            case CANCELED:
                // A cancel is treated as a pause when setPaused(true) ran before the task was
                // cancelled; otherwise the callbacks are told the download was cancelled, so
                // setPaused must come before cancelTask for pause callbacks.
                stopAll(paused);
                break;
            case SAME_TASK_BUSY:
                showError(CODE_BUSY);
                break;
            default:
                showError(CODE_UNKNOWN);
                break;
        }
    }

    /**
     * 下载成功后，改名临时文件到正式文件
     */
    private void onDownloadCompleted() {
        // Rename and MD5 hashing of the whole file run on a new named thread so they stay off the
        // thread that delivered taskEnd.
        ThreadHelper.runInNewThread("downloader-success", () -> renameTmpFile());
    }

    /**
     * 上报下载网络问题
     */
    private void reportNetProblem(int code) {
        SpaceGameInfo.SpaceGameStatus downloadStatus = displayGame.getSpaceGameStatus();
        // Network problems are reported only while the game is in the DOWNLOADING state.
        if (SpaceGameInfo.SpaceGameStatus.DOWNLOADING.equals(downloadStatus)) {
            Map<String, String> map = new HashMap<>();
            map.put("net_problem", code + "");
            UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_PAUSE_NET, map);
        }
    }

    private void reportDownloadSucceed() {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("game_name", displayGame.getAppLabelCn());
        // Records whether download speed-up is switched on at the moment of success, not when the
        // download began.
        map.put("download_speedup_enable_status", AppSettings.getInstance().isDownloadSpeedupEnabled() ? "on" : "off");
        UmengStatistic.sendEventWithMap(this.context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_SUCCEED.getEventName(), map);
    }

    private void updateProgress(long current, long total) {
        // The offset is clamped to the total, so a percentage above 100 is never computed.
        if (current > total) {
            current = total;
        }
        // Whole-number percent with integer division: 50 of 200 bytes gives 25, 199 of 200 gives
        // 99, and a total of 0 gives 0.
        int progress = (int) (total > 0 ? current * 100 / total : 0);
        // The percentage is stored with the manager under the game's unique id as well as sent to
        // the callbacks.
        SpaceGameDownloaderManager.setDownloadCount(displayGame.getUniqueId(), progress);
        synchronized (this.listeners) {
            for (DownloadCallback callback : this.listeners.values()) {
                callback.onProgressUpdate(current, total);
            }
        }
    }

    /**
     * 刷新速度值
     */
    private void updateSpeed(String speed) {
        synchronized (this.listeners) {
            for (DownloadCallback callback : this.listeners.values()) {
                callback.onSpeedChanged(speed);
            }
        }
    }

    /**
     * Groups the update-related statuses under "update" and the download-related ones under
     * "download"; any other status gives an empty string, which makes getDownloadDir return null.
     */
    private static String getTypeName(SpaceGameInfo.SpaceGameStatus status) {
        switch (status) {
            case UPDATE:
            case UPDATING:
            case UPDATE_PAUSE:
            case WAITING_UPDATE:
                return TYPE_UPDATE;
            case DOWNLOAD:
            case DOWNLOADING:
            case DOWNLOAD_PAUSE:
            case WAITING_DOWNLOAD:
                return TYPE_DOWNLOAD;
            default:
                return "";
        }
    }

    private void clearListeners() {
        synchronized (this.listeners) {
            this.listeners.clear();
        }
    }

    /**
     * Static accessors let the nested listener read and write the private total without direct
     * field access from the nested class.
     */
    static long getTotalBytes(final SpaceGameDownloader downloader) {
        return downloader.totalBytes;
    }

    private void postProgressMessage(Long... args) {
        // Wraps the progress code in a Long array so handleProgressCode can read the code from its
        // first element on the main thread.
        MainThread2.getHandler().post(() -> handleProgressMessage(args));
    }

    static void setTotalBytes(final SpaceGameDownloader downloader, long totalBytes) {
        downloader.totalBytes = totalBytes;
    }

    static void notifyStart(final SpaceGameDownloader downloader) {
        downloader.postDownloadStart();
    }

    static void dispatchTaskEnd(final SpaceGameDownloader downloader, DownloadResult status, Exception e) {
        downloader.onTaskEnd(status, e);
    }

    static void dispatchProgress(final SpaceGameDownloader downloader, long current, long total) {
        downloader.updateProgress(current, total);
    }

    static void dispatchSpeed(final SpaceGameDownloader downloader, String speed) {
        downloader.updateSpeed(speed);
    }

    @Nullable
    static MessageDigest createMd5Digest(String serverMd5) {
        // Any server MD5 that is null or not 32 characters, the length of a hex MD5, returns null,
        // which makes onFileDownloaded skip verification.
        if (serverMd5 == null || serverMd5.length() != 32) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
    }

    /**
     * 将游戏下载信息记录到 record.info 中
     *
     * @param url      下载地址
     * @param fileName 游戏文件名称
     * @param md5      游戏文件MD5标识
     * @param typeName 游戏下载类型(升级、下载两种)
     */
    private void writeRecordInfo(String url, String fileName, int versionCode, String md5, String typeName) {
        // The record sits next to the download inside dir, and the writer truncates it, so only
        // the latest task's record is kept.
        File file = new File(dir, RECORD_FILE_NAME);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, false);
            DownloadRecord record = new DownloadRecord(displayGame.getAppLabel(), displayGame.getPackageName(),
                    displayGame.getAppIconUrl(), url, fileName, versionCode,
                    md5, typeName, displayGame.getBitFlag());
            Gson gson = new Gson();
            String content = gson.toJson(record);
            fileWriter.write(content);
        } catch (IOException e) {
            // Write failures are logged and swallowed, so task creation continues without a record
            // file.
            SdkLog.logException(e, "");
        } finally {
            CommonUtils.closeQuietly(fileWriter);
        }
    }

    private DownloadTask createDownloadTask(@NonNull String packageName, @NonNull SpaceGameInfo.SpaceGameStatus downloadStatus, String downloadUrl, int versionCode, String serverMd5, String fileName) throws IllegalArgumentException {
        this.tmpFileName = buildTmpFileName(fileName, versionCode, serverMd5);
        this.realFileName = buildFileName(fileName, versionCode, serverMd5);
        // The directory is versioned and typed, so an update and a fresh download of the same
        // package never share files.
        this.dir = ensureDownloadDir(packageName, downloadStatus, versionCode);
        if (this.dir == null) {
            // A status outside the download and update groups yields no directory, and the
            // constructor then fails with this exception.
            throw new IllegalArgumentException("创建下载任务失败");
        }
        writeRecordInfo(downloadUrl, fileName, versionCode, serverMd5, getTypeName(downloadStatus));
        // Progress callbacks come at most every 500 ms, reads use an 8 KiB buffer and flushes 32
        // KiB, two connections split the file, and setPassIfAlreadyCompleted(false) keeps an
        // already completed task from being skipped on enqueue.
        return new DownloadTask.Builder(downloadUrl, this.dir)
                    .setFilename(tmpFileName)
                    .setMinIntervalMillisCallbackProcess(500)
                    .setReadBufferSize(8 << 10)
                    .setFlushBufferSize(32 << 10)
                    .setPassIfAlreadyCompleted(false)
                    .setConnectionCount(2)
                    .build();
    }

    static String formatSpeed(float speed) {
        // "#.#" keeps at most one decimal and drops a trailing zero, so 1536 bytes per second
        // gives "1.5KB/S" and 3145728 gives "3MB/S".
        DecimalFormat df = new DecimalFormat("#.#");
        if (speed == 0) {
            return "0KB/S";
        } else if (speed < MB_BYTES) {
            return df.format(speed / 1024) + "KB/S";
        } else {
            return df.format(speed / MB_BYTES) + "MB/S";
        }
    }

    /**
     * 文件下载错误获取错误code
     */
    static int getErrorCode(Exception e) {
        // A null exception matches no instanceof test and falls through to CODE_ERROR, as does any
        // exception type not listed.
        if (e instanceof SocketException)
            return ERROR_SOCKET;
        else if (e instanceof ProtocolException)
            return ERROR_PROTOCOL;
        else if (e instanceof SSLException)
            return ERROR_SSL;
        else if (e instanceof SocketTimeoutException)
            return ERROR_TIMEOUT;
        else if (e instanceof UnknownHostException)
            return ERROR_UNKNOWN_HOST;
        else return CODE_ERROR;
    }

    public static DownloadTask createTask(@NonNull String packageName, @NonNull String versionCode, @Nullable String fileName) {
        return new DownloadTask.Builder(packageName, versionCode, fileName).build();
    }

    /**
     * 静态方法，获取下载任务的量信息
     *
     * @return long[] {已经下载的量, 总量}
     */
    public static long[] getDownloadLength(@NonNull DownloadTask downloadTask, @NonNull File dir, @NonNull String tmpName) {
        long current;
        long total;
        // OkDownload's stored breakpoint info is used when present; it holds both the offset
        // reached and the full length.
        BreakpointInfo downloadInfo = StatusUtil.getCurrentInfo(downloadTask);
        if(null == downloadInfo) {
            SpaceDialogHelper.logDebug("SpaceGame getDownloadLength info == null");
            File tmpFile = new File(dir, tmpName);
            // With no breakpoint info but an existing temp file, the file's length is reported as
            // the total and the current offset as 0.
            if (tmpFile.exists() && tmpFile.isFile()) {
                current = 0;
                total = tmpFile.length();
            } else {
                current = total  = 0;
            }
        } else {
            current = downloadInfo.getTotalOffset();
            total = downloadInfo.getTotalLength();
        }
        SpaceDialogHelper.logDebug("SpaceGame getDownloadLength " + String.format(PROGRESS_FORMAT + "MB/" + PROGRESS_FORMAT + "MB", current / MB_BYTES, total / MB_BYTES));
        return new long[]{current, total};
    }

    /**
     * 确保下载目录存在
     */
    private static File ensureDownloadDir(@NonNull String packageName, @NonNull SpaceGameInfo.SpaceGameStatus downloadStatus, int versionCode) {
        File dir = getDownloadDir(packageName, downloadStatus, versionCode);
        // Older version directories of the same package are removed every time, even when no
        // directory can be built for this status.
        UiUtils.deleteOldVersions(AppCacheDir.getDir(), packageName, versionCode);
        // A missing directory, or a plain file at that path, leads to a mkdirs call; its result is
        // not checked.
        if (dir != null && (!dir.exists() || !dir.isDirectory())) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 下载文件名
     */
    @NonNull
    static String buildFileName(@NonNull String fileName, int versionCode, @Nullable String serverMd5) {
        // A null or empty MD5 is left out: version 120 and "game.apk" give "120_game.apk", and
        // with MD5 M it becomes "120_M_game.apk", so different server builds of one version get
        // different names.
        return TextUtils.isEmpty(serverMd5) ? (versionCode + SEPARATOR + fileName) : (versionCode + SEPARATOR + serverMd5 + SEPARATOR + fileName);
    }

    /**
     * 下载内容的存储目录
     *
     * @param packageName    游戏包名
     * @param downloadStatus 游戏下载状态
     * @param versionCode  游戏的版本号
     */
    public static File getDownloadDir(@NonNull String packageName, @NonNull SpaceGameInfo.SpaceGameStatus downloadStatus, int versionCode) {
        String type = getTypeName(downloadStatus);
        if (TextUtils.isEmpty(type)) {
            return null;
        } else {
            File rootDir = AppCacheDir.getDir();
            // For package "pkg", a downloading status and version 120 this is
            // "<cache>/pkg_download_120".
            return new File(rootDir, packageName + SEPARATOR + type + SEPARATOR + versionCode);
        }
    }

    /**
     * 下载是否在执行
     */
    public boolean isRunning() {
        return StatusUtil.Status.RUNNING == StatusUtil.getStatus(downloadTask);
    }

    /**
     * 停止所有
     */
    public void stopAll(boolean isPause) {
        // Callbacks are told to pause or cancel, then all are removed, so later events reach no
        // callback until addListener is called again.
        if (!listeners.isEmpty()) {
            synchronized (this.listeners) {
                for (DownloadCallback listener : listeners.values()) {
                    if (isPause) {
                        listener.pauseDownload();
                    } else {
                        listener.cancelDownload();
                    }
                }
                // The game lists are refreshed unless exactly two callbacks were registered.
                if (listeners.size() != 2) {
                    AllGameListPresenter.getInstance().refreshAllLists();
                }
            }
            clearListeners();
        }
    }

    @UiThread
    protected void handleStateChange(Integer code) {
        // Failure codes delete the download directory and then fall through to the failure state
        // at the end; success codes return early so that state is never set.
        switch (code) {
            case CODE_VERIFY_FAILED:
                notifyVerifyFileResult(false);
                deleteDownloadDir();
                break;
            case CODE_FILE_MISSING:
                deleteDownloadDir();
                break;
            case CODE_FINISH_FILE:
                deleteDownloadDir();
                break;
            case CODE_APK:
            case CODE_XAPK:
                // Both APK and XAPK files notify onDownloadFinished and move the game to the
                // install state with the verified file.
                reportDownloadSucceed();
                synchronized (this.listeners) {
                    for (DownloadCallback listener : this.listeners.values()) {
                        listener.onDownloadFinished();
                    }
                }
                displayGame.setSpaceGameState(new SpaceGameInstallState(apkFile), context);
                return;
            case CODE_APKS:
                reportDownloadSucceed();
                synchronized (this.listeners) {
                    for (DownloadCallback callback : this.listeners.values()) {
                        callback.onApksReady();
                    }
                }
                displayGame.setSpaceGameState(new SpaceGameInstallState(apkFile), context);
                return;
            case CODE_DOWNLOAD_SUCCEED:
                reportDownloadSucceed();
                synchronized (this.listeners) {
                    for (DownloadCallback listener : this.listeners.values()) {
                        listener.onDownloadFinished();
                    }
                }
                // This success path uses the second install state, which takes no file.
                displayGame.setSpaceGameState(new SpaceGameInstallState2(), context);
                return;
            default:
                break;
        }
        // Reached by the verify, missing and finish codes and by any code not listed, such as
        // CODE_UNSUPPORTED_FILE, which leaves the directory in place.
        displayGame.setSpaceGameState(new SpaceGameFailObserver(listeners, code), context);
    }

    @UiThread
    protected void handleProgressCode(Long... args) {
        // Codes arrive from postProgressMessage as Longs and are compared by their int value.
        switch (args[0].intValue()) {
            case CODE_VERIFY_DONE:
                notifyVerifyFileResult(true);
                synchronized (this.listeners) {
                    for (DownloadCallback listener : this.listeners.values()) {
                        // Verification passing also sends state 1 to every callback.
                        listener.onStateChanged(1);
                    }
                }
                return;
            case CODE_UNZIP:
                synchronized (this.listeners) {
                    for (DownloadCallback listener : this.listeners.values()) {
                        listener.onUnzipFile();
                    }
                }
                return;
            // Posted by onFileDownloaded just before hashing starts, so callbacks can show that
            // the file is being checked.
            case 3:
                notifyVerifyFile();
                return;
            case CODE_UNZIP_FAILED:
                return;
            case CODE_UNZIP_DONE:
                // Forces the progress display to 100 percent.
                updateProgress(100, 100);
                return;
            default:
                return;
        }
    }

    void showError(int code) {
        switch (code) {
            // Network errors are reported and move the game to a retry state that receives the
            // listeners map and the code.
            case ERROR_SOCKET:
            case ERROR_PROTOCOL:
            case ERROR_SSL:
            case ERROR_TIMEOUT:
            case ERROR_UNKNOWN_HOST:
                reportNetProblem(code);
                displayGame.setSpaceGameState(new SpaceGameRetryDownloadState(listeners, code), context);
                break;
            case CODE_BUSY:
                // The same task already running is treated as a start, so callbacks get
                // onDownloadStart again.
                postDownloadStart();
                break;
            default:
                displayGame.setSpaceGameState(new SpaceGameFailObserver(listeners, code), context);
        }
    }

    @WorkerThread
    void onFileDownloaded(@NonNull File fileTmp, @NonNull File fileApk) {
        // The digest is only a switch here; the hash itself comes from FileUtils.getMd5 on the
        // renamed file.
        MessageDigest md5Digest = createMd5Digest(this.serverMd5);
        // 临时文件重命名为正式文件
        fileTmp.renameTo(fileApk);
        // 完整性检查
        if (md5Digest != null) {
            postProgressMessage(3L);  // 校验中
            // The whole final file is hashed and compared to the server value ignoring case.
            String md5 = FileUtils.getMd5(fileApk);
            if (!StringUtils2.equalsIgnoreCaseNonNull(md5, this.serverMd5)) {
                // 完整性不通过
                postMessageCode(CODE_VERIFY_FAILED);
                //noinspection UnnecessaryReturnStatement
                return;
            }
        }
        // 完整性通过或没有提供，校验结束
        postProgressMessage((long) CODE_VERIFY_DONE);

        // 检查文件是否存在
        if (!fileApk.exists()) {
            postMessageCode(CODE_FILE_MISSING);
            return;
        }
        // 检查文件格式
        String fileName = fileApk.getName();
        // The ".xapk" test must come before the "apk" suffix test, because a name ending in
        // ".xapk" also ends in "apk" and would otherwise be treated as a plain APK.
        if (fileName.endsWith(".xapk")) {
            this.apkFile = fileApk;
            postMessageCode(CODE_XAPK);
        } else if (fileName.endsWith("apk")) {
            this.apkFile = fileApk;
            postMessageCode(CODE_APK);
        } else if (fileName.endsWith("apks")) {
            this.apkFile = fileApk;
            postMessageCode(CODE_APKS);
        } else {
            postMessageCode(CODE_UNSUPPORTED_FILE);
        }
    }

    public boolean addListener(@NonNull String page, DownloadCallback callback) {
        if (callback != null) {
            synchronized (this.listeners) {
                // Page keys have the form pkg|x|link; a key without exactly three parts leaves pkg
                // and link empty.
                String[] pages = page.split("\\|");

                String pkg = "";
                String link = "";
                if (pages.length == 3) {
                    pkg = pages[0];
                    link = pages[2];
                }
                // Any registered entry with the same first and third parts is dropped, so "p|x|l"
                // replaces an earlier "p|y|l" and one page keeps a single callback.
                Iterator<Map.Entry<String, DownloadCallback>> iterator = listeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    String[] itemPages = iterator.next().getKey().split("\\|");
                    if (itemPages.length >= 3
                            && StringUtils2.isEqual(itemPages[0], pkg)
                            && StringUtils2.isEqual(itemPages[2], link)) {
                        iterator.remove();
                    }
                }

                this.listeners.put(page, callback);
            }
            return true;
        }
        // A null callback is not stored and the call returns false.
        return false;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setDisplayGame(@NonNull DisplayGame game) {
        this.displayGame = game;
    }

    public void refreshProgress() {
        // Reads progress from OkDownload's stored state or the temp file, useful when a page
        // attaches before any progress event arrives.
        long[] progress = getDownloadLength(downloadTask, dir, tmpFileName);
        this.totalBytes = progress[1];
        updateProgress(progress[0], this.totalBytes);
    }

    public void bindListener() {
        // Enqueuing the task with the shared listener is what starts the download; events then
        // flow into this downloader.
        downloadTask.enqueue(downloadListener);
    }

    public boolean removeListenersOf(@NonNull String page) {
        synchronized (this.listeners) {
            Iterator<Map.Entry<String, DownloadCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next().getKey();
                // Removes every key whose last segment is the page, for example "a|b|c" for page
                // "c"; the method returns true whether or not anything was removed.
                if (key.endsWith("|" + page)) {
                    iterator.remove();
                }
            }
        }
        return true;
    }


    public void removeListener(@NonNull String page) {
        synchronized (this.listeners) {
            listeners.remove(page);
        }
    }

    /**
     * 取消任务
     */
    public void cancelTask() {
        // Cancelling ends the task as CANCELED, which onTaskEnd turns into pause or cancel
        // callbacks according to the paused flag.
        downloadTask.cancel();
    }

    void deleteDownloadDir() {
        // Deleting the whole directory removes the temp file, the final file and record.info
        // together.
        if (dir != null && dir.exists()) {
            UiUtils.deleteRecursively(dir);
        }
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        // 更新监听页面
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                for (DownloadCallback listener : listeners.values()) {
                    // Every callback gets onSuccess after the flag changes, so pages can refresh
                    // their view.
                    listener.onSuccess();
                }
            }
        }
    }

    public SpaceGameInfo.SpaceGameStatus getSpaceGameStatus() {
        return displayGame.getSpaceGameStatus();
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
                ", task=" + downloadTask +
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
