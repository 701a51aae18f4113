/*
 * Downloads a game's localization (or restore) archive with okdownload, verifies it, unpacks it
 * and copies the result into the game's data. The constructor reads the game's localization config
 * and builds a DownloadTask whose file names and cache directory it stores in fields.
 * ChineseResDownloadListener turns okdownload callbacks into progress and speed updates and, on
 * taskEnd, into onTaskEnd. A completed download moves to a "res-update" thread for rename, MD5
 * check and unzip, then through a storage-permission request to one of two copy routes. Each step
 * and state is posted to the main-thread handler, which notifies the registered DownloadCallback
 * listeners or sets a state object on the DisplayGame.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.download.DownloadResult;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.GameSinicizationCfg;
import cn.valnetia.gamemaster.bean.ToolConfig;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.DownloadObservable;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.download.permissions.AllFilesAccessPermission;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.DataDirCopyTask;
import cn.valnetia.gamemaster.utils.ResourceCopier;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.Callback;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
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
 * Built once per game; a single instance holds one DownloadTask, its file names and the callbacks
 * of every view that watches that download.
 */
public class ChineseResDownloader {

    /**
     * STATE_*, STEP_* and ERROR_* share one int space: STEP values go through handleStep, and the
     * other values go through updateDownloadState or onError as the code stored in a state object.
     */
    public static final int STATE_FAILED = 9;
    // 下载中
    public static final int STATE_BUSY = 10;
    /**
     * Used by getTypeName as the middle part of the task directory name, so restore and update
     * downloads of the same version go to separate directories.
     */
    public static final String TYPE_RECOVER = "recover";
    public static final String TYPE_UPDATE = "update";
    // MB下载中，%3.1fMB/%3.1fMB
    public static final String PROGRESS_FORMAT = "%3.1fMB/%3.1fMB";
    private static final String LOG_TAG = "DalvolinCN";
    /**
     * Converts byte counts for PROGRESS_FORMAT; for example, 1572864 bytes / 1048576 gives 1.5,
     * shown as "1.5MB".
     */
    private static final float BYTES_PER_MB = 1024 * 1024f;// 1MB
    public static final int STEP_PREPARE = 0;
    public static final int STEP_VERIFY = 1;
    public static final int STATE_CHECKSUM_FAILED = 2;
    public static final int ERROR_SOCKET = 31;
    public static final int ERROR_PROTOCOL = 32;
    public static final int ERROR_SSL = 33;
    public static final int ERROR_TIMEOUT = 34;
    public static final int ERROR_UNKNOWN_HOST = 35;
    public static final int ERROR_OTHER = 36;

    @NonNull
    private final Context context;

    @NonNull
    private DisplayGame displayGame;


    /**
     * Taken from the source package when the game is recovering, otherwise from the localized
     * package; it is part of both file names, and only a 32-character value turns on the checksum
     * step.
     */
    private final String serverMd5;//服务器md5
    @NonNull
    private final DownloadTask task;

    /**
     * Created after the task is built; startTask passes it to enqueue, so all okdownload callbacks
     * for this task arrive here.
     */
    private final ChineseResDownloadListener taskListener;
    /**
     * 下载完成，结果重命名
     */
    private String tmpFileName;
    /**
     * Name the ".tmp" file gets once the download completes; handleDownloadedFile resolves both
     * names against downloadDir.
     */
    private String realFileName;
    /**
     * Set by ensureTaskDir during construction; it holds the archive, the unpacked files, and is
     * the source listed by both copy routes.
     */
    private File downloadDir;
    private ResourceCopier fileCopier;
    // 存下载监听器
    private final Map<String, DownloadCallback> listeners = new HashMap<>();
    /**
     * Written by setPaused before it cancels the task, and read when the task ends as CANCELED to
     * choose pauseDownload or cancelDownload.
     */
    private boolean isPause = false;
    private static final String SEPARATOR = "_";

    /**
     * Set from infoReady or refreshProgress; while it is still 0, notifyProgress clamps every
     * current offset down to 0.
     */
    private long totalBytes = 0;
    public static final int STEP_EXTRACT_START = 6;
    public static final int STEP_EXTRACT_FAILED = 7;
    public static final int STEP_EXTRACT_DONE = 8;
    public static final int ERROR_GENERIC = 4;
    public static final int ERROR_FILE_MISSING = 5;


    /**
     * Throws IllegalArgumentException when the game has no tool config or no localization config,
     * so a created instance always has a task and a listener.
     */
    ChineseResDownloader(@NonNull Context context, @NonNull DisplayGame displayGame)
            throws IllegalArgumentException {
        this.context = context;
        this.displayGame = displayGame;
        ToolConfig toolConfig = displayGame.getToolConfig();
        if (toolConfig != null) {
            GameSinicizationCfg gameSinicizationCfg = toolConfig.getGameSinicizationCfg();
            if (gameSinicizationCfg != null) {
                String downLoadUrl;
                // A recovering game downloads the source package and its MD5; any other game
                // downloads the localized package.
                if (displayGame.isRecovering()) {
                    downLoadUrl = gameSinicizationCfg.getSourcePkgUrl();
                } else {
                    downLoadUrl = gameSinicizationCfg.getPkgUrl();
                }
                long version = gameSinicizationCfg.getPkgVersion();
                if (displayGame.isRecovering()) {
                    this.serverMd5 = gameSinicizationCfg.getSourcePkgMd5();
                } else {
                    this.serverMd5 = gameSinicizationCfg.getPkgMD5();
                }
                DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloaderManager] - downloadGame downloadUrl=%s", downLoadUrl));
                String filename = DownloadHelper.buildFileNameWithExtension(displayGame.getPackageName(), downLoadUrl);
                // Besides returning the task, buildDownloadTask fills tmpFileName, realFileName
                // and downloadDir, which later steps read.
                this.task = buildDownloadTask(displayGame.getPackageName(), displayGame.getGameChineseResStatus(), downLoadUrl, version, serverMd5, filename);
                this.taskListener = new ChineseResDownloadListener(this);
                return;
            }
        }
        // Reached only when one of the two configs is null.
        throw new IllegalArgumentException("没有下载信息");
    }

    /**
     * 获取下载保存目录(会确保目录创建成功)
     */
    @NonNull
    private static File ensureTaskDir(@NonNull String packageName, GameInfo.RecoverState gameChineseResStatus, long version) {
        // Calls UiUtils.deleteOldVersions on the cache root with the package and version before it
        // makes sure the directory exists; the result of mkdirs is not checked.
        File taskDir = getTaskDir(packageName, gameChineseResStatus, version);
        UiUtils.deleteOldVersions(AppCacheDir.getDir(), packageName, version);
        if (!taskDir.exists() || !taskDir.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            taskDir.mkdirs();
        }
        return taskDir;
    }

    @NonNull
    static String buildFileBaseName(@NonNull String filename, long svrVersion, @Nullable String svrMd5) {
        // Version 3 with MD5 "abc…" and file "g.zip" gives "3_abc…_g.zip"; with a null or empty
        // MD5 it gives "3_g.zip".
        return TextUtils.isEmpty(svrMd5)
                ? (Long.toString(svrVersion) + SEPARATOR + filename)
                : (Long.toString(svrVersion) + SEPARATOR + svrMd5 + SEPARATOR + filename);
    }

    /**
     * 汉化下载目录
     */
    public static File getTaskDir(@NonNull String packageName, GameInfo.RecoverState gameChineseResStatus, long version) {
        // For package "p", a recovering state and version 3, the directory is "p_recover_3" under
        // the app cache directory.
        return new File(AppCacheDir.getDir(), packageName + SEPARATOR + getTypeName(gameChineseResStatus) + SEPARATOR + version);
    }

    public static String buildTmpFileName(@NonNull String filename, long svrVersion, @Nullable String svrMd5) {
        // Same base name plus ".tmp", for example "3_g.zip.tmp"; it is renamed to the base name
        // after the download completes.
        return buildFileBaseName(filename, svrVersion, svrMd5) + ".tmp";
    }

    /**
     * Copy callback for copyWithOtherWay: success moves to STEP_PREPARE (success state), and
     * failure posts STATE_FAILED.
     */
    private void onCopyResult(Boolean success) {
        DalvolinLog.debug(LOG_TAG, String.format("hanhua result:%s", success));
        if (success) {
            postStep((long) ChineseResDownloader.STEP_PREPARE);
        } else {
            postState(ChineseResDownloader.STATE_FAILED);
        }
    }

    @WorkerThread
    void processDownloadedFile(@NonNull File fileTmp, @NonNull File realFile) {
        DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - ChineseResDownloader processSuccessEvent fileTmp: %s, realFile:%s", fileTmp, realFile));
        // Depends only on serverMd5; a non-null digest here just marks that verification should
        // run.
        MessageDigest digest = getMd5Digest(serverMd5);
        //noinspection ResultOfMethodCallIgnored
        fileTmp.renameTo(realFile);
        // The rename result is ignored; a missing real file afterwards is reported as
        // ERROR_FILE_MISSING.
        if (!realFile.exists()) {
            postState(ERROR_FILE_MISSING);
            return;
        }
        String name = realFile.getName();
        // Files without these suffixes end processing here with no step or state posted.
        if (!name.endsWith(".xapk") && !name.endsWith("zip") && !name.endsWith("rar")) {
            return;
        }
        // Skipped when serverMd5 is null or not 32 characters, so such packages are unpacked
        // without a check.
        if (digest != null) {
            postStep((long) STEP_VERIFY);

            String md5 = FileUtils.getMd5(realFile);
            // The check ignores case, so an upper-case server hash still matches a lower-case
            // computed hash.
            if (!StringUtils2.equalsIgnoreCaseNonNull(md5, serverMd5)) {
                postState(STATE_CHECKSUM_FAILED);
                return;
            }
        }

        SensorsStatistic.trackEventWithProperty("app_localize_process", "progress", "start_localize");
        postStep((long) STEP_EXTRACT_START);

        try {
            String extractDir = realFile.getParent() + File.separator;
            // Unpacks into the archive's own directory and then deletes the archive, so
            // downloadDir holds only unpacked content when the copy routes list it.
            ApkArchiver.unzip(realFile.getPath(), extractDir);
            //noinspection ResultOfMethodCallIgnored
            realFile.delete();
        } catch (Exception e) {
            // The extract-failed step value is sent as a state, so it ends up as the code of a
            // failure state and not in handleStep.
            postState(STEP_EXTRACT_FAILED);
            return;
        }

        postStep((long) STEP_EXTRACT_DONE);
        // The copy into the game directory starts only after a successful unzip.
        requestStoragePermission();

    }

    @Nullable
    static MessageDigest getMd5Digest(String svrMd5) {
        // Any value other than 32 characters, including null, means no verification.
        if (svrMd5 == null || svrMd5.length() != 32) {
            return null;
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignored) {
            return null;
        }
        return digest;
    }

    /**
     * 构建下载Task
     */
    private DownloadTask buildDownloadTask(@NonNull String packageName, GameInfo.RecoverState gameChineseResStatus, String downLoadUrl, long version, String md5, String filename)
            throws IllegalArgumentException {
        // 存到本地的临时文件名
        this.tmpFileName = buildTmpFileName(filename, version, md5);
        // 重命名之后的文件名
        this.realFileName = buildFileBaseName(filename, version, md5);
        // 缓存目录
        this.downloadDir = ensureTaskDir(packageName, gameChineseResStatus, version);
        // Callbacks are limited to every 500 ms and reads use 8 KB and flushes 32 KB;
        // setPassIfAlreadyCompleted(false) makes okdownload download again instead of skipping a
        // finished file, and the download uses two connections.
        return new DownloadTask.Builder(downLoadUrl, downloadDir)
                .setFilename(tmpFileName)
                .setMinIntervalMillisCallbackProcess(500)
                .setReadBufferSize(8 * 1024)
                .setFlushBufferSize(32 * 1024)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(2)
                .build();

    }

    private void requestStoragePermission() {
        // When ChineseResCleaner reports ready, the all-files-access route with DataDirCopyTask is
        // used; otherwise the per-package data permission route with ResourceCopier is used.
        if (ChineseResCleaner.isReady()) {
            requestAllFilesPermission();
        } else {
            requestDataPermission();
        }
    }

    /**
     * Checked in this order, and any other exception, including a null realCause, maps to
     * ERROR_OTHER.
     */
    static int toErrorCode(Exception ex) {
        if (ex instanceof SocketException) {
            return ERROR_SOCKET;
        } else if (ex instanceof ProtocolException) {
            return ERROR_PROTOCOL;
        } else if (ex instanceof SSLException) {
            return ERROR_SSL;
        } else if (ex instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        } else if (ex instanceof UnknownHostException) {
            return ERROR_UNKNOWN_HOST;
        } else {
            return ERROR_OTHER;
        }
    }

    //--------------------------------okDownload api---------------------------------
    public static DownloadTask createDownloadTask(@NonNull String url, @NonNull String dir, @Nullable String filename) {
        // Plain task with okdownload defaults, with none of the buffer or connection settings used
        // by buildDownloadTask.
        return new DownloadTask.Builder(url, dir, filename).build();
    }

    public static long[] getDownloadProgress(@NonNull DownloadTask task, @NonNull File dir, @NonNull String filename) {
        long totalLength, downloadLength;
        // Without breakpoint info the result is {0, file length}: a 5 MB file on disk gives {0,
        // 5242880}, or {0, 0} when the file is absent.
        BreakpointInfo bi = StatusUtil.getCurrentInfo(task);
        if (bi == null) {
            File file = new File(dir, filename);
            downloadLength = 0;
            totalLength = (file.exists() && file.isFile()) ? file.length() : 0;
        } else {
            downloadLength = bi.getTotalOffset();
            totalLength = bi.getTotalLength();
        }
        DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - getDownloadLength:%s, task:%s", String.format(PROGRESS_FORMAT, Float.valueOf(downloadLength / BYTES_PER_MB), Float.valueOf(totalLength / BYTES_PER_MB)), task));
        return new long[]{downloadLength, totalLength};
    }

    //--------------------------------public api---------------------------------
    // 获取DisplayGame
    @NonNull
    public DisplayGame getDisplayGame() {
        return displayGame;
    }

    // 是否在下载中
    public boolean isRunning() {
        // True only while okdownload reports RUNNING; a queued or paused task returns false.
        return StatusUtil.Status.RUNNING == StatusUtil.getStatus(task);
    }

    public void setDisplayGame(@NonNull DisplayGame gameInfo) {
        this.displayGame = gameInfo;
    }

    //--------------------------------listener---------------------------------

    private static class ChineseResDownloadListener extends DownloadListener4WithSpeed {
        /**
         * Back-reference used to update totalBytes and to forward progress and end events.
         */
        final ChineseResDownloader owner;
        final String packageName;

        ChineseResDownloadListener(@NonNull ChineseResDownloader owner) {
            this.owner = owner;
            // Read once at construction, so log lines keep this package even after setDisplayGame
            // replaces the game.
            this.packageName = owner.getDisplayGame().getPackageName();
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - create %s", packageName));
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - connectStart %s, task id:%s, blockIndex:%s", packageName, task.getId(), blockIndex));
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - connectEnd %s, task id:%s, blockIndex:%s, responseCode:%s", packageName, task.getId(), blockIndex, responseCode));
        }

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - infoReady %s, task id: %s, BreakpointInfo:%s, fromBreakpoint:%s", packageName, task.getId(), info, fromBreakpoint));
            // Stores the full length so that progress can report current against total.
            owner.totalBytes = info.getTotalLength();
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            String speed = taskSpeed.speed();
            // A null speed becomes an empty string; Locale.US keeps the upper-casing the same on
            // every device locale.
            speed = speed != null ? speed.toUpperCase(Locale.US) : "";
            owner.notifySpeed(speed);
            owner.notifyProgress(currentOffset, owner.totalBytes);
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - blockEnd %s, task id:%s, blockIndex:%s, BlockInfo:%s, taskSpeed:%s", packageName, task.getId(), blockIndex, info, blockSpeed.speed()));
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - taskEnd %s, task id:%s, EndCause:%s, Exception:%s, taskSpeed:%s", packageName, task.getId(), cause, realCause, taskSpeed.speed()));
            // Maps okdownload's EndCause to DownloadResult by enum name.
            owner.onTaskEnd(DownloadResult.valueOf(cause.name()), realCause);
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - taskStart %s, task id:%s", packageName, task.getId()));
            // Starting is reported on the main thread.
            owner.postNotifyStart();
        }
    }

    /**
     * 更新当前游戏的下载状态
     */
    @UiThread
    protected void updateDownloadState(Integer errorCode) {
        // A checksum failure first sends onVerifyFileResult(false) to the listeners, then sets the
        // failure state.
        if (errorCode == STATE_CHECKSUM_FAILED) {
            notifyNetworkChanged(false);
        }
        // Each failure state gets the live listener map and the code.
        displayGame.setChineseResDownloadState(new ChineseResFailureState(listeners, errorCode), context);
    }

    @UiThread
    protected void handleStep(Long... steps) {
        // postStep passes one value, so only the first element is read.
        final long step = steps[0];
        // 0 sets the success state, 1 sends onVerifyFile, 6 sends onUnzipFile and 8 sends onIdle;
        // other values, such as 7, change nothing here.
        if (step == STEP_PREPARE) {
            setIdleState();
        } else if (step == STEP_VERIFY) {
            notifyVerifying();
        } else if (step == STEP_EXTRACT_START) {
            notifyCopyDone();
        } else if (step == STEP_EXTRACT_DONE) {
            notifyPaused();
        }
    }

    private void postNotifyStart() {
        // notifyDownloadStart runs later on the main-thread handler, not on the caller's thread.
        MainThread2.getHandler().post(this::notifyDownloadStart);
    }

    void onError(int errorCode) {
        switch (errorCode) {
            // A SAME_TASK_BUSY end is treated as the download having started.
            case STATE_BUSY:
                postNotifyStart();
                break;
            // 这些都是来自底层下载基础库的错误码
            case ERROR_SOCKET:
            case ERROR_PROTOCOL:
            case ERROR_SSL:
            case ERROR_TIMEOUT:
            case ERROR_UNKNOWN_HOST:
                // Network-layer codes from toErrorCode get a retry state, and the code is kept in
                // it.
                displayGame.setChineseResDownloadState(new ChineseResRetryState(listeners, errorCode), context);
                break;
            default:
                // Covers ERROR_OTHER and ERROR_GENERIC along with any other code.
                displayGame.setChineseResDownloadState(new ChineseResFailureState(listeners, errorCode), context);
                break;
        }
    }


    /**
     * Adding "a|x|c" removes any existing key whose first part is "a" and third part is "c", such
     * as "a|y|c", then stores the new callback; a null callback leaves the map unchanged and
     * returns false.
     */
    public boolean addListener(@NonNull String button, DownloadCallback callback) {
        if (callback != null) {
            synchronized (listeners) {
                String header = "";
                String footer = "";
                String[] key = button.split("\\|");
                // Keys without exactly three parts keep empty header and footer, so they only
                // displace entries whose first and third parts are empty.
                if (key.length == 3) {
                    header = key[0];
                    footer = key[2];
                }
                Iterator<Map.Entry<String, DownloadCallback>> it = listeners.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, DownloadCallback> next = it.next();
                    String[] nextKey = next.getKey().split("\\|");
                    // Keys with fewer than three parts are never replaced by this method.
                    if (nextKey.length < 3) {
                        continue;
                    }
                    if (StringUtils2.isEqual(nextKey[0], header)
                            && StringUtils2.isEqual(nextKey[2], footer)) {
                        it.remove();
                    }
                }
                // put replaces any callback already stored under exactly the same key.
                listeners.put(button, callback);
            }
            return true;
        }
        return false;
    }

    public void refreshProgress() {
        // Updating totalBytes first keeps later progress callbacks clamped to the same total as
        // this one.
        long[] downloadProgress = getDownloadProgress(task, downloadDir, tmpFileName);
        totalBytes = downloadProgress[1];
        notifyProgress(downloadProgress[0], downloadProgress[1]);

    }

    private void setIdleState() {
        // The STEP_PREPARE path sets a success state object on the game.
        displayGame.setChineseResDownloadState(new ChineseResSuccessState(), context);
    }

    public void startTask() {
        // Hands the task and its listener to okdownload's queue; progress and the end of the task
        // then arrive through ChineseResDownloadListener.
        task.enqueue(taskListener);
    }

    public boolean removeListenersForPackage(@NonNull String pkgName) {
        synchronized (listeners) {
            Iterator<Map.Entry<String, DownloadCallback>> it = listeners.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, DownloadCallback> pair = it.next();
                String key = pair.getKey();
                // Matches keys whose last "|" part is the package name, for example "btn|item|p"
                // for package "p"; the method returns true whether or not anything was removed.
                if (key.endsWith("|" + pkgName)) {
                    it.remove();
                }
            }
        }
        return true;
    }

    private void dispatchState(Integer state) {
        updateDownloadState(state);
    }

    public void removeListener(@NonNull String key) {
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    public void cancelTask() {
        task.cancel();
    }

    public void stopAll(boolean pause) {
        // Checked without the lock; with no listeners there is nothing to notify or clear.
        if (listeners.isEmpty()) {
            return;
        }
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                // The pause flag chooses which callback method each listener receives.
                if (pause) {
                    callback.pauseDownload();
                } else {
                    callback.cancelDownload();
                }
            }
        }
        // All listeners are removed after notifying, so views must register again with
        // addListener.
        clearListeners();
    }

    private void postState(Integer state) {
        // Hops to the main thread because updateDownloadState is marked @UiThread.
        MainThread2.getHandler().post(() -> dispatchState(state));
    }

    private void onTaskEnd(@NonNull DownloadResult cause, @Nullable Exception realCause) {
        // COMPLETED goes on to processing, ERROR is classified by exception type, CANCELED stops
        // listeners, SAME_TASK_BUSY is reported as started, and anything else becomes
        // ERROR_GENERIC.
        switch (cause) {
            case COMPLETED:
                onTaskCompleted();
                break;
            case ERROR:
                onError(toErrorCode(realCause));
                break;
            case CANCELED:
                // isPause, set by setPaused before the cancel, decides whether this is reported as
                // a pause or a cancel.
                stopAll(isPause);
                break;
            case SAME_TASK_BUSY:
                onError(STATE_BUSY);
                break;
            default:
                onError(ERROR_GENERIC);
                break;
        }

    }

    private void onTaskCompleted() {
        // Rename, hashing and unzip run on a new thread because processDownloadedFile is marked
        // @WorkerThread.
        ThreadHelper.runInNewThread("res-update", this::handleDownloadedFile);
    }

    private void handleDownloadedFile() {
        // Both names are resolved against the same directory the task downloaded into.
        File fileTmp = new File(downloadDir, tmpFileName);
        File realFile = new File(downloadDir, realFileName);
        processDownloadedFile(fileTmp, realFile);
    }

    /**
     * 递交步骤
     *
     * @param step The step to be notified. See {@link #STEP_PREPARE} and other STEP_* constants.
     */
    private void postStep(@NonNull Long... step) {
        // Hops to the main thread because handleStep is marked @UiThread.
        MainThread2.getHandler().post(() -> dispatchStep(step));
    }

    private void dispatchStep(Long[] step) {
        handleStep(step);
    }

    private void copyWithFileManager() {
        DalvolinLog.debug(LOG_TAG, "hanhua copy file through file manager permission");
        // Same handling as onCopyResult: success moves to STEP_PREPARE and failure posts
        // STATE_FAILED.
        DataDirCopyTask dataDirCopyTask = new DataDirCopyTask(new Callback<Boolean>() {
            @Override
            public void call(Boolean success) {
                DalvolinLog.debug(LOG_TAG, String.format("hanhua result:%s", success));
                if (success) {
                    postStep((long) STEP_PREPARE);
                } else {
                    postState(STATE_FAILED);
                }
            }
        });
        try {
            File[] files = downloadDir.listFiles();
            // An empty or unreadable directory counts as done and goes straight to STEP_PREPARE.
            if (files == null || files.length == 0) {
                postStep((long) STEP_PREPARE);
            } else {
                dataDirCopyTask.copyToGameDir(displayGame.getPackageName(), files);
            }
        } catch (Exception e) {
            postState(STATE_FAILED);
        }
    }

    private void notifyDownloadStart() {
        // Runs on the main thread through postNotifyStart.
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onDownloadStart();
            }
        }
    }

    void setPaused(boolean pause) {
        // Must be set before cancelTask so that the CANCELED end reads the intended flag.
        isPause = pause;
        if (!listeners.isEmpty()) {
            synchronized (listeners) {
                for (DownloadCallback callback : listeners.values()) {
                    callback.onSuccess();
                }
            }
        }
        // The cancel leads to a CANCELED end, and stopAll then runs with isPause.
        cancelTask();
    }

    private void requestAllFilesPermission() {
        // When permission is needed, copying waits for the observer result; otherwise it runs at
        // once on the calling thread.
        if (AllFilesAccessPermission.needsFilePermission(ActivityBase.getCurrentActivity())) {
            AllFilesAccessPermission.PermissionResultListener permissionListener = new AllFilesAccessPermission.PermissionResultListener() {
                @Override
                public void onResult(int requestCode, boolean result) {
                    DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - onAllFilePermissionResult requestCode:%s, result:%s", requestCode, result));
                    // A denied request posts STATE_FAILED; in both cases the listener unregisters
                    // itself so it fires once.
                    if (result) {
                        copyWithFileManager();
                    } else {
                        postState(STATE_FAILED);
                    }
                    //注销观察者
                    AllFilesAccessPermission.getInstance().unregisterObserver(this);
                }
            };
            //注册观察者
            AllFilesAccessPermission.getInstance().registerObserver(permissionListener);
        } else {
            copyWithFileManager();
        }
    }

    private void requestDataPermission() {
        // Same observer pattern as the all-files route, but through DownloadObservable and for
        // this package's data permission.
        if (PermissionHelper.needDataPermission(ActivityBase.getCurrentActivity(), displayGame.getPackageName())) {
            DownloadObservable.OnDownloadResultListener resultListener = new DownloadObservable.OnDownloadResultListener() {
                @Override
                public void onResult(int requestCode, boolean result) {
                    DalvolinLog.debug(LOG_TAG, String.format("[ChineseResDownloader] - needRequestDataPermission requestCode:%s, result:%s", requestCode, result));
                    if (result) {
                        copyWithOtherWay();
                    } else {
                        postState(STATE_FAILED);
                    }
                    //注销观察者
                    DownloadObservable.getInstance().unregisterObserver(this);
                }
            };
            //注册观察者
            DownloadObservable.getInstance().registerObserver(resultListener);
        } else {
            // No request is needed, so the copy starts directly.
            copyWithOtherWay();
        }
    }

    private void copyWithOtherWay() {
        DalvolinLog.debug(LOG_TAG, "hanhua copy file through other way");
        // Kept in a field; its callback goes to onCopyResult.
        fileCopier = new ResourceCopier((Boolean success) -> onCopyResult(success));
        try {
            File[] files = downloadDir.listFiles();
            if (files == null || files.length == 0) {
                postStep((long) STEP_PREPARE);
            } else {
                // Copies whatever is in downloadDir, which after unzip is the unpacked content.
                fileCopier.copyDataFiles(context, displayGame.getPackageName(), files);
            }
        } catch (Exception e) {
            postState(STATE_FAILED);
        }
    }

    /**
     * 任务类型名，用于拼接下载目录名
     */
    public static String getTypeName(GameInfo.RecoverState gameChineseResStatus) {
        // Null and any state other than RECOVERING both give "update".
        if (gameChineseResStatus == null) {
            return TYPE_UPDATE;
        }
        if (gameChineseResStatus == GameInfo.RecoverState.RECOVERING) {
            return TYPE_RECOVER;
        }
        return TYPE_UPDATE;
    }

    private void notifyProgress(long current, long total) {
        // Clamps overshoot: current 120 with total 100 reports 100.
        if (current > total) {
            current = total;
        }
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onProgressUpdate(current, total);
            }
        }
    }

    private void notifySpeed(String speed) {
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onSpeedChanged(speed);
            }
        }
    }

    private void notifyPaused() {
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onIdle();
            }
        }
    }

    private void notifyCopyDone() {
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onUnzipFile();
            }
        }
    }

    private void notifyVerifying() {
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onVerifyFile();
            }
        }
    }

    /**
     * A network change reaches the listeners as connected when a network type is given.
     */
    void onNetworkChanged(String networkType) {
        notifyNetworkChanged(!TextUtils.isEmpty(networkType));
    }

    private void notifyNetworkChanged(boolean isConnected) {
        // Also used by updateDownloadState with false after a checksum failure, so listeners
        // receive onVerifyFileResult in both cases.
        synchronized (listeners) {
            for (DownloadCallback callback : listeners.values()) {
                callback.onVerifyFileResult(isConnected);
            }
        }
    }

    private void clearListeners() {
        // Called by stopAll after every listener has been told to pause or cancel.
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "Downloader{" +
                "displayGame=" + displayGame +
                ", serverMD5='" + serverMd5 + '\'' +
                ", tmpFileName='" + tmpFileName + '\'' +
                ", realFileName='" + realFileName + '\'' +
                ", dir=" + downloadDir +
                ", isPause=" + isPause +
                ", task=" + task +
                ", totalBytes=" + totalBytes +
                '}';
    }

    void deleteDownloadDirectory() {
        // Null before construction finishes assigning it; otherwise the whole task directory,
        // including any unpacked files, is deleted.
        File dir = downloadDir;
        if (dir != null && dir.exists()) {
            UiUtils.deleteRecursively(downloadDir);
        }
    }
}
