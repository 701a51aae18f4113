/*
 * Downloads one game's resource archive with OkDownload, then verifies, extracts and copies it
 * into the game's directory, sending progress and state to keyed callbacks along the way. The
 * constructor builds the task and the versioned cache directory. resumeTask enqueues the task with
 * ProgressListener, which passes speed, progress and the end cause back to the owner. A completed
 * download moves to a background thread that renames the temporary file, checks its MD5, unzips
 * it, waits for storage permission and copies the extracted files, posting a state code to the
 * main thread at each step. The callbacks map is guarded by its own lock on every read and write.
 */
package cn.valnetia.gamemaster.download.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.DownloadObservable;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.download.permissions.AllFilesAccessPermission;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.DataDirCopyTask;
import cn.valnetia.gamemaster.utils.DataFileUtils;

import app.download.DownloadResult;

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
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

public class ResourceDownloader {

    /**
     * Bridges OkDownload events to the owner. infoReady stores the total length that progress
     * later reports against, and taskStart posts the start notice to the main thread. taskEnd maps
     * the end cause into DownloadResult by enum name, so valueOf throws if DownloadResult has no
     * constant of the same name.
     */
    private static class ProgressListener extends DownloadListener4WithSpeed {
        final ResourceDownloader owner;
        final String packageName;

        ProgressListener(@NonNull ResourceDownloader owner) {
            this.owner = owner;
            // The package name is captured once here, so the log lines keep it even after
            // setDisplayGame replaces the game.
            this.packageName = owner.getDisplayGame().getPackageName();
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - create %s", packageName));
        }

        @Override
        public void progress(@NonNull DownloadTask downloadTask, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            String speedName = taskSpeed.speed();
            // A null speed string is sent as empty. Upper-casing uses a fixed locale so the unit
            // text does not change with the device language.
            owner.notifySpeed(speedName != null ? speedName.toUpperCase(Locale.US) : "");
            // Progress is measured against owner.totalBytes. Until infoReady or refreshProgress
            // sets it, that value may still be zero, and notifyProgress then clamps the offset to
            // zero.
            owner.notifyProgress(currentOffset, owner.totalBytes);
        }

        @Override
        public void infoReady(@NonNull DownloadTask downloadTask, @NonNull BreakpointInfo info, boolean fromBreakpoint,
                @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - OkDownloadListener infoReady %s, task id: %s, BreakpointInfo:%s, fromBreakpoint:%s",
                    packageName, downloadTask.getId(), info, fromBreakpoint));
            // Stores the length OkDownload reports for the whole file, which includes parts
            // already on disk when fromBreakpoint is true.
            owner.totalBytes = info.getTotalLength();
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - taskStart %s, task id:%s", packageName, task.getId()));
            owner.postNotifyStart();
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - taskEnd %s, task id:%s, EndCause:%s, Exception:%s, taskSpeed:%s",
                    packageName, task.getId(), cause, realCause, taskSpeed.speed()));
            // Converts through the constant name, so this only works for causes whose names exist
            // in DownloadResult.
            owner.onTaskEnd(DownloadResult.valueOf(cause.name()), realCause);
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - blockEnd %s, task id:%s, blockIndex:%s, BlockInfo:%s, taskSpeed:%s",
                    packageName, task.getId(), blockIndex, info, blockSpeed.speed()));
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - connectStart %s, task id:%s, blockIndex:%s",
                    packageName, task.getId(), blockIndex));
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
            DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - connectEnd %s, task id:%s, blockIndex:%s, responseCode:%s",
                    packageName, task.getId(), blockIndex, responseCode));
        }
    }

    public static final String DOWNLOAD_TYPE = "update";
    /**
     * State codes and error codes share one int space and travel through the same postState and
     * postStateOnMain paths, so every value must stay distinct. handleState acts only on 0, 1, 6
     * and 8; every other code that reaches updateStateOnUi becomes a ResourceFailureState.
     */
    public static final int STATE_IDLE = 0;
    // 下载完成后：等待MD5检验和解压
    public static final int STATE_VERIFYING = 1;
    public static final int STATE_CHECK_FAILED = 2;
    public static final int STATE_UNZIPPING = 6;
    public static final int STATE_DONE = 8;
    public static final int ERROR_EXTRACT = 7;
    public static final int ERROR_COPY = 9;
    public static final int ERROR_BUSY = 10;
    public static final int ERROR_GENERIC = 4;
    public static final int ERROR_RENAME = 5;
    /**
     * Codes 31 to 35 come only from toErrorCode. They are the only codes that setErrorState turns
     * into a ResourceRetryState.
     */
    public static final int ERROR_SOCKET = 31;
    public static final int ERROR_PROTOCOL = 32;
    public static final int ERROR_SSL = 33;
    public static final int ERROR_TIMEOUT = 34;
    public static final int ERROR_UNKNOWN_HOST = 35;
    public static final int ERROR_OTHER = 36;
    /**
     * Kept as a float so the size log keeps fractions; for example, 1572864 bytes divided by it
     * gives 1.5.
     */
    private static final float BYTES_PER_MB = 1024 * 1024;
    /**
     * Gives one decimal per value, e.g. "1.5MB/50.0MB" for 1572864 of 52428800 bytes.
     */
    public static final String SIZE_FORMAT = "%3.1fMB/%3.1fMB";
    private static final String SEPARATOR = "_";
    @NonNull
    private final Context context;

    @NonNull
    private final DownloadTask task;
    /**
     * May be null or empty. It takes part in the file names and decides whether the archive is
     * verified after download.
     */
    private final String serverMd5;
    /**
     * Callbacks are keyed by strings that are usually three parts separated by "|". The map is
     * also handed to the retry and failure state objects built in setErrorState and
     * updateStateOnUi.
     */
    private final Map<String, DownloadCallback> callbacks = new HashMap<>();
    /**
     * Set once by buildDownloadTask. After extraction it holds the files that checkDownloadedFiles
     * copies.
     */
    private File dir; //下载目录
    @NonNull
    private DisplayGame displayGame;
    private String tmpFileName; //临时文件名
    private String realFileName; //真实文件名
    /**
     * Written by setPaused just before cancelling, and read by onTaskEnd when the CANCELED end
     * arrives.
     */
    private boolean paused = false;
    /**
     * Written from the listener thread in infoReady and from refreshProgress. It is the
     * denominator for every progress notice.
     */
    private long totalBytes = 0;
    private final ProgressListener listener;

    /**
     * Throws IllegalArgumentException when the game has no DownloadAccelGame. Otherwise it derives
     * the file name from the URL and builds the task, which also sets dir, tmpFileName and
     * realFileName before any listener event can arrive.
     */
    ResourceDownloader(@NonNull Context context, @NonNull DisplayGame displayGame) throws IllegalArgumentException {
        this.context = context;
        this.displayGame = displayGame;
        DownloadAccelGame downloadResource = displayGame.getDownloadAccelGame();
        if (downloadResource == null) {
            throw new IllegalArgumentException("没有下载信息");
        }
        String url = downloadResource.getNewUrl();
        long versionCode = downloadResource.getNewVersionCode();
        serverMd5 = downloadResource.getNewMd5();
        String fileName = DownloadHelper.buildFileNameWithExtension(displayGame.getPackageName(), url);
        this.task = buildDownloadTask(displayGame.getPackageName(), url, versionCode, serverMd5, fileName);
        this.listener = new ProgressListener(this);
    }

    /**
     * Calls UiUtils.deleteOldVersions for this package before creating this version's directory,
     * so the directory handed to OkDownload exists when the task is built.
     */
    private static File ensureUpdateDir(@NonNull String packageName, long versionCode) {
        File result = getUpdateDir(packageName, versionCode);
        // 把旧版本的资源更新目录删除
        UiUtils.deleteOldVersions(AppCacheDir.getDir(), packageName, versionCode);
        if (!(result.exists() && result.isDirectory())) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * 获取下载地址对应的文件名（不含后缀）
     *
     * @param versionCode 版本号
     * @param md5         MD5
     * @return 文件名
     */
    @NonNull
    static String buildBaseName(@NonNull String fileName, long versionCode, @Nullable String md5) {
        // With fileName "res.zip" and versionCode 12, an empty MD5 gives "12_res.zip" and MD5
        // "abc" gives "12_abc_res.zip". A new version or MD5 therefore never reuses an older file
        // name.
        return TextUtils.isEmpty(md5) ? versionCode + SEPARATOR + fileName : versionCode + SEPARATOR + md5 + SEPARATOR + fileName;
    }

    /**
     * 获取游戏资源的更新目录
     *
     * @return 下载文件目录
     */
    public static File getUpdateDir(@NonNull String packageName, long versionCode) {
        File dataDir = AppCacheDir.getDir();
        // For package "pkg" and version 3, this gives the folder "pkg_update_3" under the app
        // cache directory, one folder per version.
        return new File(dataDir, packageName + "_update" + "_" + versionCode);
    }

    /**
     * 获取下载地址对应的临时文件名（含后缀）
     *
     * @param versionCode 版本号
     * @param md5         MD5
     * @return 临时文件名
     */
    public static String buildTmpName(@NonNull String fileName, long versionCode, @Nullable String md5) {
        // Appends ".tmp" to the base name, e.g. "12_res.zip.tmp". The download writes only to this
        // name, so the final name appears only after a finished download is renamed.
        return buildBaseName(fileName, versionCode, md5) + ".tmp";
    }

    /**
     * Runs on the "res-update" worker thread started by startResUpdate, because renaming, hashing
     * and unzipping are blocking file work.
     */
    private void onTmpFileReady() {
        File needRenamedActual = new File(dir, tmpFileName);
        File renamedActual = new File(dir, realFileName);
        processSuccessEvent(needRenamedActual, renamedActual);
    }

    private void notifyDownloadStart() {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onDownloadStart();
            }
        }
    }

    private void notifyStateOnMain(Integer state) {
        updateStateOnUi(state);
    }

    private void postNotifyStart() {
        // OkDownload calls taskStart off the main thread, so the callbacks are notified through
        // the main handler.
        MainThread2.getHandler().post(this::notifyDownloadStart);
    }

    private void setStateIdle() {
        // STATE_IDLE is posted only after the copy finishes or when there is nothing to copy, so
        // idle here means the game's resources are in place.
        displayGame.setResDownloadState(new ResourceDoneState(), context);
    }

    private void notifyVerifyFile() {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onVerifyFile();
            }
        }
    }

    private void notifyVerifyFileResult(boolean verified) {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onVerifyFileResult(verified);
            }
        }
    }

    @UiThread
    protected void updateStateOnUi(Integer state) {
        if (state == STATE_CHECK_FAILED) {
            notifyVerifyFileResult(false);
        }
        displayGame.setResDownloadState(new ResourceFailureState(callbacks, state), context);
    }

    private void postStateOnMain(Integer state) {
        // Failure path: hops to the main thread so updateStateOnUi and the callbacks run on the UI
        // thread even when called from the worker.
        MainThread2.getHandler().post(() -> notifyStateOnMain(state));
    }

    private void onTaskEnd(@NonNull DownloadResult cause, @Nullable Exception realCause) {
        switch (cause) {
            case COMPLETED:
                startResUpdate();
                break;
            case ERROR:
                int errorCode = toErrorCode(realCause);
                setErrorState(errorCode);
                break;
            case CANCELED:
                // CANCELED follows both pause and cancel. The paused flag, set by setPaused before
                // cancelTask, picks pauseDownload over cancelDownload, and the callbacks are then
                // cleared.
                stopAll(paused);
                break;
            case SAME_TASK_BUSY:
                // OkDownload already has a task for this file, so setErrorState treats it as a
                // start notice rather than a failure.
                setErrorState(ERROR_BUSY);
                break;
            default:
                setErrorState(ERROR_GENERIC);
        }
    }

    /**
     * Maps by exception type. A null or unlisted exception gives ERROR_OTHER, which setErrorState
     * treats as a plain failure, not a retry. SocketTimeoutException is not a SocketException
     * subtype, so the earlier check does not catch it first.
     */
    static int toErrorCode(Exception exception) {
        if (exception instanceof SocketException) {
            return ERROR_SOCKET;
        }
        if (exception instanceof ProtocolException) {
            return ERROR_PROTOCOL;
        }
        if (exception instanceof SSLException) {
            return ERROR_SSL;
        }
        if (exception instanceof SocketTimeoutException) {
            return ERROR_TIMEOUT;
        }
        if (exception instanceof UnknownHostException) {
            return ERROR_UNKNOWN_HOST;
        }
        return ERROR_OTHER;
    }

    private void startResUpdate() {
        // Moves the post-download work off the listener's thread before any file is renamed or
        // hashed.
        ThreadHelper.runInBackground("res-update", this::onTmpFileReady);
    }

    private void dispatchState(Long[] states) {
        handleState(states);
    }

    @UiThread
    protected void handleState(Long... states) {
        int state = states[0].intValue();
        switch (state) {
            case STATE_DONE:
                notifyCompleted();
                break;
            case STATE_UNZIPPING:
                notifyUnzipping();
                break;
            case STATE_IDLE:
                setStateIdle();
                break;
            case STATE_VERIFYING:
                notifyVerifyFile();
                break;
        }
    }

    @WorkerThread
    void processSuccessEvent(@NonNull File fileTmp, @NonNull File realFile) {
        DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - processSuccessEvent fileTmp: %s, realFile:%s",
                fileTmp, realFile));
        // The digest is used only as a test: it is non-null only for a 32-character MD5 when the
        // platform offers MD5, and only then is the archive verified.
        MessageDigest md5Digest = createMd5Digest(serverMd5);
        fileTmp.renameTo(realFile);
        // Success of the rename is judged by whether the final file exists afterwards, which also
        // covers a file that already had that name.
        if (!realFile.exists()) {
            postStateOnMain(ERROR_RENAME);
            return;
        }

        String fileName = realFile.getName();
        // Only names ending this way go on to verification and extraction; for any other name
        // nothing further is posted.
        if (fileName.endsWith(".xapk") || fileName.endsWith("zip") || fileName.endsWith("rar")) {
            if (md5Digest != null) {
                postState((long) STATE_VERIFYING);
                // 校验安装包的md5
                String md5 = FileUtils.getMd5(realFile);
                // Compared without regard to case, so an upper-case MD5 from the server matches
                // the lower- or upper-case hash computed here.
                boolean result = StringUtils2.equalsIgnoreCaseNonNull(md5, serverMd5);
                if (!result) {
                    postStateOnMain(STATE_CHECK_FAILED);
                    return;
                }
            }

            postState((long) STATE_UNZIPPING);
            try {
                // Extracts into the update directory itself. Deleting the archive afterwards keeps
                // it out of the files that checkDownloadedFiles lists for copying.
                String unzipFolder = realFile.getParent() + File.separator;
                ApkArchiver.unzip(realFile.getPath(), unzipFolder);
                realFile.delete();
            } catch (Exception e) {
                postStateOnMain(ERROR_EXTRACT);
                return;
            }
            postState((long) STATE_DONE);
            // The permission step needs a live activity. With none in front, the flow ends with
            // ERROR_EXTRACT even though extraction succeeded and STATE_DONE was already posted.
            Activity activity = ActivityBase.getCurrentActivity();
            if (activity == null) {
                postStateOnMain(ERROR_EXTRACT);
                return;
            }
            dealWithPermission(activity, displayGame);
        }
    }

    private void postState(Long... states) {
        MainThread2.getHandler().post(() -> dispatchState(states));
    }

    private void dealWithPermission(@NonNull Activity activity, @NonNull DisplayGame displayGame) {
        // Chooses the all-files permission path on scoped-storage systems and the data-directory
        // permission path otherwise. Both end in checkDownloadedFiles or ERROR_COPY.
        if (DalvolinEnvUtils.isScopedStorage()) {
            dealWithAllFilesPermission(activity, displayGame);
        } else {
            dealWithDataPermission(activity, displayGame);
        }
    }

    private void dealWithAllFilesPermission(Activity activity, DisplayGame displayGame) {
        DalvolinLog.debug(LOG_TAG,
                String.format("[ResourceDownloader] - dealWithPermissionBeforeResDownloadUnderU game:%s",
                        displayGame.getGameName()));
        // When the permission is missing, this registers a listener and waits for a result
        // published through AllFilesAccessPermission. The listener unregisters itself after its
        // first result, so each answer is handled once.
        if (AllFilesAccessPermission.needsFilePermission(ActivityBase.getCurrentActivity())) {
            final AllFilesAccessPermission.PermissionResultListener listener = new AllFilesAccessPermission.PermissionResultListener() {
                @Override
                public void onResult(int requestCode, boolean result) {
                    DalvolinLog.debug(LOG_TAG,
                            String.format("[ResourceDownloader] - onAllFilePermissionResult requestCode:%s, result:%s",
                                    requestCode, result));
                    if (result) {
                        checkDownloadedFiles();
                    } else {
                        postStateOnMain(ERROR_COPY);
                    }
                    AllFilesAccessPermission.getInstance().unregisterObserver(this);
                }
            };
            AllFilesAccessPermission.getInstance().registerObserver(listener);
        } else {
            checkDownloadedFiles();
        }
    }

    private void dealWithDataPermission(Activity activity, DisplayGame displayGame) {
        DalvolinLog.debug(LOG_TAG,
                String.format("[ResourceDownloader] - dealWithPermissionBeforeResCopyUnderU game:%s",
                        displayGame.getGameName()));
        // Checks against the package of the current displayGame field. The result arrives later
        // through the DownloadObservable observers, and the listener unregisters itself after the
        // first result.
        if (PermissionHelper.needDataPermission(activity, this.displayGame.getPackageName())) {
            final DownloadObservable.OnDownloadResultListener listener = new DownloadObservable.OnDownloadResultListener() {
                @Override
                public void onResult(int requestCode, boolean result) {
                    DalvolinLog.debug(LOG_TAG,
                            String.format("[ResourceDownloader] - needRequestDataPermission requestCode:%s, result:%s",
                                    requestCode, result));
                    if (result) {
                        checkDownloadedFiles();
                    } else {
                        postStateOnMain(ERROR_COPY);
                    }
                    DownloadObservable.getInstance().unregisterObserver(this);
                }
            };
            DownloadObservable.getInstance().registerObserver(listener);
        } else {
            checkDownloadedFiles();
        }
    }

    private void checkDownloadedFiles() {
        try {
            // A null listing (unreadable or missing dir) or an empty one is treated as nothing to
            // copy and ends in STATE_IDLE. Any exception from the copy becomes ERROR_COPY.
            File[] toBeCopied = dir.listFiles();
            if (toBeCopied == null || toBeCopied.length == 0) {
                postState((long) STATE_IDLE);
                return;
            }
            copyResFiles(context, displayGame.getPackageName(), toBeCopied);
        } catch (Exception e) {
            postStateOnMain(ERROR_COPY);
        }
    }

    void deleteDownloadDir() {
        // dir is null only if the constructor failed before buildDownloadTask, so this check also
        // guards a partly built object.
        if (dir != null && dir.exists()) {
            UiUtils.deleteRecursively(dir);
        }
    }

    /**
     * 设置是否处于暂停状态，并停止下载任务
     *
     * @param isPause true: 处于暂停状态; false: 取消下载
     */
    void setPaused(boolean isPause) {
        // The flag is set before cancelTask because the resulting CANCELED end is handled
        // asynchronously in onTaskEnd, which reads it. Callbacks receive onSuccess before the
        // cancel is issued.
        this.paused = isPause;
        if (!callbacks.isEmpty()) {
            synchronized (callbacks) {
                Collection<DownloadCallback> values = this.callbacks.values();
                for (DownloadCallback callback : values) {
                    callback.onSuccess();
                }
            }
        }
        cancelTask();
    }

    @NonNull
    public DisplayGame getDisplayGame() {
        return displayGame;
    }

    public boolean isRunning() {
        // True only while OkDownload reports RUNNING; a pending or finished task reads as not
        // running.
        StatusUtil.Status status = StatusUtil.getStatus(task);
        return StatusUtil.Status.RUNNING == status;
    }

    public void stopAll(boolean isPause) {
        // Tells each callback to pause or cancel, then empties the map, so later progress or state
        // events reach no one until callbacks register again.
        if (!callbacks.isEmpty()) {
            synchronized (callbacks) {
                Collection<DownloadCallback> values = callbacks.values();
                for (DownloadCallback value : values) {
                    if (isPause) {
                        value.pauseDownload();
                    } else {
                        value.cancelDownload();
                    }
                }
            }
            clearCallbacks();
        }
    }

    private void clearCallbacks() {
        synchronized (callbacks) {
            callbacks.clear();
        }
    }

    void setErrorState(int state) {
        // SAME_TASK_BUSY ends up as a start notice. The five network codes give a retry state, and
        // every other code gives a failure state. Each state object is built with the callbacks
        // map.
        switch (state) {
            case ERROR_BUSY: // SAME URL TASK IS RUNNING
                postNotifyStart();
                break;
            case ERROR_SOCKET:
            case ERROR_PROTOCOL:
            case ERROR_SSL:
            case ERROR_TIMEOUT:
            case ERROR_UNKNOWN_HOST:
                displayGame.setResDownloadState(new ResourceRetryState(callbacks, state), context);
                break;
            default:
                displayGame.setResDownloadState(new ResourceFailureState(callbacks, state), context);
        }
    }

    /**
     * 注册下载回调
     *
     * @param key      key
     * @param callback 下载回调对象
     * @return true: 成功添加; false: callback 为空
     */
    public boolean registerCallback(@NonNull String key, DownloadCallback callback) {
        // Before adding, this removes entries whose first and third "|" parts match the new key.
        // For example, registering "pkg|b|cp" drops "pkg|a|cp", so one caller keeps one callback
        // per package and suffix. For keys that do not have exactly three parts, both parts
        // compared are empty strings. A null callback is rejected and nothing is removed.
        if (callback != null) {
            synchronized (callbacks) {
                // 先移除用"|"分割后第一段和第三段都与 key 相同的旧回调
                String packageNamePrefix = "";
                String chargePointIdSuffix = "";
                String[] keyArray = key.split("\\|");
                if (keyArray.length == 3) {
                    packageNamePrefix = keyArray[0];
                    chargePointIdSuffix = keyArray[2];
                }
                Iterator<Map.Entry<String, DownloadCallback>> iterator = callbacks.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadCallback> entry = iterator.next();
                    String keyIterator = entry.getKey();
                    String[] keyArrayCallbacks = keyIterator.split("\\|");
                    // keyArrayCallbacks的数组的长度大于或等于3的，前缀跟后缀的下标一直是 0 ，2
                    if (keyArrayCallbacks.length < 3) {
                        continue;
                    }
                    String front = keyArrayCallbacks[0];
                    String tail = keyArrayCallbacks[2];
                    if (StringUtils2.isEqual(front, packageNamePrefix)
                            && StringUtils2.isEqual(tail, chargePointIdSuffix)) {
                        iterator.remove();
                    }
                }
                callbacks.put(key, callback);
            }
            return true;
        }
        return false;
    }

    /**
     * 更新对应的游戏信息
     */
    public void setDisplayGame(@NonNull DisplayGame displayGame) {
        this.displayGame = displayGame;
    }

    /**
     * 刷新下载进度
     */
    public void refreshProgress() {
        // Works without a running task by asking queryDownloadLength. It overwrites totalBytes, so
        // a later progress event reports against the refreshed length.
        long[] downloadLength = queryDownloadLength(task, dir, tmpFileName);
        long currentOffset = downloadLength[0];
        totalBytes = downloadLength[1];
        notifyProgress(currentOffset, totalBytes);
    }

    private void notifyProgress(long progress, long total) {
        // Clamps the offset to the total, e.g. offset 120 with total 100 reports 100/100. A zero
        // total clamps every offset to zero.
        if (progress > total) {
            progress = total;
        }
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onProgressUpdate(progress, total);
            }
        }
    }

    private void notifySpeed(String speed) {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback callback : values) {
                callback.onSpeedChanged(speed);
            }
        }
    }

    private void notifyCompleted() {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onIdle();
            }
        }
    }

    private void notifyUnzipping() {
        synchronized (callbacks) {
            Collection<DownloadCallback> values = callbacks.values();
            for (DownloadCallback value : values) {
                value.onUnzipFile();
            }
        }
    }

    /**
     * 继续下载
     */
    public void resumeTask() {
        // Enqueues asynchronously with the same listener. Because the task never passes an already
        // completed file, a finished file is downloaded again.
        task.enqueue(listener);
    }

    /**
     * 删除 key 以 "|" + suffix 结尾的回调
     *
     * @return true
     */
    public boolean unregisterCallbacksBySuffix(@NonNull String suffix) {
        synchronized (callbacks) {
            Iterator<Map.Entry<String, DownloadCallback>> iterator = this.callbacks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadCallback> entry = iterator.next();
                // With suffix "cp", "pkg|a|cp" is removed but "pkg|a|cpx" is kept, because the "|"
                // is part of the match.
                if (entry.getKey().endsWith("|" + suffix)) {
                    iterator.remove();
                }
            }
        }
        return true;
    }

    public void unregisterCallback(@NonNull String key) {
        synchronized (callbacks) {
            callbacks.remove(key);
        }
    }

    public void cancelTask() {
        task.cancel();
    }

    /**
     * 把资源文件复制到游戏目录
     *
     * @param context 环境变量
     * @param files   文件列表
     */
    public void copyResFiles(Context context, String packageName, File[] files) throws IOException {
        DalvolinLog.debug(LOG_TAG, String.format("- checkCopyResFiles packageName:%s, SDK_INT:%s", packageName, Build.VERSION.SDK_INT));
        // With scoped storage, the copy runs through DataDirCopyTask and reports through its
        // callback, posting STATE_IDLE or ERROR_COPY when done. Otherwise the copy is synchronous,
        // and an IOException goes up to checkDownloadedFiles, which posts ERROR_COPY.
        if (DalvolinEnvUtils.isScopedStorage()) {
            DataDirCopyTask dataDirCopyTask = new DataDirCopyTask(new Callback<Boolean>() {
                @Override
                public void call(Boolean result) {
                    DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - copy result:%s", result));
                    if (result) {
                        postState((long) STATE_IDLE);
                    } else {
                        postStateOnMain(ERROR_COPY);
                    }
                }
            });
            dataDirCopyTask.copyToGameDir(displayGame.getPackageName(), files);
        } else {
            DataFileUtils.copyDataFilesToGameDir(context, packageName, files);
            postState((long) STATE_IDLE);
        }
    }

    private static final String LOG_TAG = "DalvolinDownload";

    @Override
    @NonNull
    public String toString() {
        return "Downloader{" +
                "displayGame=" + displayGame +
                ", serverMD5='" + serverMd5 + '\'' +
                ", tmpFileName='" + tmpFileName + '\'' +
                ", realFileName='" + realFileName + '\'' +
                ", dir=" + dir +
                ", isPause=" + paused +
                ", task=" + task +
                ", totalBytes=" + totalBytes +
                '}';
    }

    @Nullable
    static MessageDigest createMd5Digest(String serverMD5) {
        // Only a 32-character string, the length of a hex MD5, gets a digest. Null or any other
        // length returns null, which makes processSuccessEvent skip verification.
        if (serverMD5 == null || serverMD5.length() != 32) {
            return null;
        } else {
            MessageDigest result;
            try {
                result = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                result = null;
            }
            return result;
        }
    }

    private DownloadTask buildDownloadTask(@NonNull String packageName, String url, long versionCode, String md5, String fileName) throws IllegalArgumentException {
        // Sets the name and directory fields as a side effect. The constructor relies on them
        // being set before the task exists.
        tmpFileName = buildTmpName(fileName, versionCode, md5);
        realFileName = buildBaseName(fileName, versionCode, md5);
        dir = ensureUpdateDir(packageName, versionCode);
        // Progress callbacks arrive at most every 500 ms. Up to four connections split the file,
        // and a file already complete is downloaded again rather than skipped.
        return new DownloadTask.Builder(url, dir)
                .setFilename(tmpFileName)
                .setMinIntervalMillisCallbackProcess(500)
                .setReadBufferSize(8192)
                .setFlushBufferSize(32768)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(4)
                .build();
    }

    public static DownloadTask createTask(@NonNull String sourceEndPoint,
                                          @NonNull String parentFile, // 父目录
                                          @Nullable String filename  // 文件名
    ) {
        // Builds a task with OkDownload's default settings, unlike the tuned task from
        // buildDownloadTask.
        return new DownloadTask.Builder(sourceEndPoint, parentFile, filename).build();
    }

    /**
     * 查询下载进度，返回长度为 2 的数组
     */
    public static long[] queryDownloadLength(@NonNull DownloadTask task, @NonNull File parent, @NonNull String filename) {
        // Returns {offset, total}. With breakpoint info, both come from it. Otherwise an existing
        // local file counts as complete, so a 52428800-byte file gives {52428800, 52428800}, and a
        // missing file gives {0, 0}.
        BreakpointInfo downloadingTaskInfo = StatusUtil.getCurrentInfo(task);
        long currentOffset = 0;
        long totalBytes = 0;
        if (downloadingTaskInfo != null) {
            currentOffset = downloadingTaskInfo.getTotalOffset();
            totalBytes = downloadingTaskInfo.getTotalLength();
        } else {
            // 没有断点信息时，取本地文件的大小
            File avatarFile = new File(parent, filename);
            if (avatarFile.exists() && avatarFile.isFile()) {
                totalBytes = avatarFile.length();
                currentOffset = totalBytes;
            }
        }
        DalvolinLog.debug(LOG_TAG, String.format("[ResourceDownloader] - getDownloadLength:%s, task:%s",
                String.format(SIZE_FORMAT, currentOffset / BYTES_PER_MB, totalBytes / BYTES_PER_MB), task));
        return new long[]{currentOffset, totalBytes};
    }

}
