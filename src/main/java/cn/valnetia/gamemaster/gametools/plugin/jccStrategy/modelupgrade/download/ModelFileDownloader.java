/*
 * Downloads one model archive with OkDownload, verifies and unpacks it, and reports the outcome to
 * its ModelFileDownloadable. The constructor calls createTask, which fixes the model directory and
 * the temporary and final file names; startDownload then enqueues the task with an
 * OkDownloadListener. On taskEnd, the OkDownload cause is mapped to DownloadResult.
 * processEndEvent either reports a failure code at once or, on completion, moves to a worker
 * thread to rename, check the MD5, unzip and delete the archive, and then posts the final code to
 * the main thread. Codes 100 to 103 come from post-download handling and 401 to 410 from the
 * download stage.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.download.DownloadResult;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.dalvolin.common.io.AppDirectories;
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
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import dalvolin.logging.SdkLog;

public class ModelFileDownloader {
    private static final String TAG = "DalvolinJcc";
    private static final String TAG_SUB = "ModelDownloader";
    /**
     * 下载成功
     */
    public static final int PROGRESS_DOWNLOAD_SUCCESS = 100;
    /**
     * 输出文件MD5校验不一致
     */
    public static final int PROGRESS_VERIFY_ERROR = 101;

    /**
     * 输出文件不存在
     */
    public static final int PROGRESS_REAL_FILE_NOT_EXIST = 102;

    /**
     * 解压失败
     */
    public static final int PROGRESS_UNZIP_FAIL = 103;
    /**
     * 网络异常
     */
    public static final int PROGRESS_DOWNLOAD_FAIL_SOCKET = 401;
    /**
     * 协议异常
     */
    public static final int PROGRESS_DOWNLOAD_FAIL_PROTO = 402;
    /**
     * SSL错误
     */
    public static final int PROGRESS_DOWNLOAD_FAIL_SSL = 403;

    /**
     * 超时
     */
    public static final int PROGRESS_DOWNLOAD_FAIL_TIMEOUT = 404;
    /**
     * 网络解析失败
     */
    public static final int PROGRESS_DOWNLOAD_FAIL_UNKNOWN_HOST = 405;

    /**
     * 其他错误
     */
    public static final int PROGRESS_DOWNLOAD_OTHER_FAIL = 406;
    /**
     * 取消
     */
    public static final int PROGRESS_CANCELED = 407;

    /**
     * 有相同的下载任务busy
     */
    public static final int PROGRESS_SAME_TASK_BUSY = 408;

    /**
     * 相同文件下载任务busy
     */
    public static final int PROGRESS_FILE_BUSY = 409;
    /**
     * 文件预分配失败
     */
    public static final int PROGRESS_PRE_ALLOCATE_FAILED = 410;

    /**
     * Every instance downloads to "model_download.tmp" and renames it to "model_download" in the
     * same model directory, so all downloaders share these paths. ModelFileDownloaderManager
     * clears the directory and cancels the previous task before starting another.
     */
    private static final String LOCAL_FILE_NAME = "model_download";

    //服务端MD5
    @Nullable
    private final String serverMD5;
    @NonNull
    private final ModelFileDownloadable item;
    //下载任务
    @Nullable
    private final DownloadTask task;
    private final OkDownloadListener downloadListener;
    /**
     * dir, tmpFileName and realFileName are set only by createTask during construction; the
     * success and cleanup paths read them.
     */
    private File dir;
    private String tmpFileName;
    private String realFileName;

    public ModelFileDownloader(@NonNull ModelFileDownloadable item) {
        this.item = item;
        this.serverMD5 = item.getMd5();
        this.task = this.createTask(item.getUrl());
        this.downloadListener = new OkDownloadListener();
    }

    /**
     * Only infoReady, taskStart and taskEnd do any work, and taskEnd is the single path into
     * result handling.
     */
    private class OkDownloadListener extends DownloadListener4WithSpeed {

        @Override
        public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                                 boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            SdkLog.logDebug("[%s][%s] infoReady", TAG, TAG_SUB);
        }

        @Override
        public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
            //不需要进度信息和速度信息
        }

        @Override
        public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

        }

        @Override
        public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {
        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {
            SdkLog.logDebug("[%s][%s] taskStart", TAG, TAG_SUB, task);
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception e, @NonNull SpeedCalculator taskSpeed) {
            // The mapping below uses Enum.valueOf, which throws IllegalArgumentException if a
            // cause name has no matching DownloadResult constant.
            SdkLog.logDebug("[%s][%s] taskEnd id:%s, EndCause:%s, Exception:%s, taskSpeed:%s", TAG, TAG_SUB, task.getId(), cause, e, taskSpeed.speed());
            // DownloadResult names the same end causes.
            onTaskEnd(ModelFileDownloader.this, DownloadResult.valueOf(cause.name()), e);
        }

    }

    /**
     * Forwards a mapped end result to the given downloader's processEndEvent.
     */
    static void onTaskEnd(ModelFileDownloader downloader, DownloadResult result, Exception e) {
        downloader.processEndEvent(result, e);
    }

    /**
     * 根据下载过程中的错误类型，返回对应的错误码
     */
    private int getCodeFromError(Exception e) {
        // Checks run in order on the exception's class. ConnectException extends SocketException
        // and maps to 401, while SocketTimeoutException is not a SocketException and reaches its
        // own 404 check. A null e, or any unmatched type, falls through to 406.
        if (e instanceof SocketException) {
            //网络异常
            return PROGRESS_DOWNLOAD_FAIL_SOCKET;
        } else if (e instanceof ProtocolException) {
            //协议异常
            return PROGRESS_DOWNLOAD_FAIL_PROTO;
        } else if (e instanceof SSLException) {
            //SSL异常
            return PROGRESS_DOWNLOAD_FAIL_SSL;
        } else if (e instanceof SocketTimeoutException) {
            //超时
            return PROGRESS_DOWNLOAD_FAIL_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            //网络解析失败
            return PROGRESS_DOWNLOAD_FAIL_UNKNOWN_HOST;
        }
        //其他错误
        return PROGRESS_DOWNLOAD_OTHER_FAIL;
    }

    /**
     * 服务端MD5为32位时创建MD5摘要，否则返回null
     */
    @Nullable
    private MessageDigest createMessageDigest(String md5) {
        // The returned digest serves only as a switch for verification; the hashing itself is done
        // by FileUtils.getMd5. A null md5, one of any length but 32 (a 16-character string, for
        // example), or a missing MD5 algorithm each disable the check.
        if (md5 == null || md5.length() != 32) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @UiThread
    private void onPostExecute(int result) {
        // Runs on the main thread, and only on the worker path. Any code other than 100 becomes a
        // DownloadStateFailure and removes both the temporary and the final file; 100 stores the
        // md5 through DownloadStateSuccess.
        if (result != PROGRESS_DOWNLOAD_SUCCESS) {
            item.setModelResDownloadState(new DownloadStateFailure(result));
            new File(dir, tmpFileName).delete();
            new File(dir, realFileName).delete();
        } else {
            item.setModelResDownloadState(new DownloadStateSuccess());
        }
    }

    private void postExecuteOnUIThread(int result) {
        SdkLog.logDebug("[%s][%s] handle download file result:%s", TAG, TAG_SUB, result);
        // The handler post moves onPostExecute to the main thread, so the DownloadState runs there
        // and not on the worker.
        MainThread2.getHandler().post(() -> onPostExecute(result));
    }

    /**
     * 下载任务结束时，根据结束原因处理结果
     *
     * @param taskEndType 返回状态
     */
    private void processEndEvent(@NonNull DownloadResult taskEndType, @Nullable Exception e) {
        // Only COMPLETED leads on to verification and unzipping. Every other cause becomes a
        // failure code here, with ERROR refined by the exception type.
        switch (taskEndType) {
            case COMPLETED: {//下载完成
                processSuccessEvent();
                break;
            }
            case CANCELED: {//取消
                processErrorEvent(PROGRESS_CANCELED);
                break;
            }
            //同目录下相同filename的下载任务正忙
            case SAME_TASK_BUSY: {
                processErrorEvent(PROGRESS_SAME_TASK_BUSY);
                break;
            }
            //相同目录下相同filename的下载文件正忙(exception)
            case FILE_BUSY: {
                processErrorEvent(PROGRESS_FILE_BUSY);
                break;
            }
            case ERROR: {
                processErrorEvent(getCodeFromError(e));
                break;
            }
            // Any cause not listed above is reported as 410.
            default: {
                processErrorEvent(PROGRESS_PRE_ALLOCATE_FAILED);
                break;
            }
        }
    }

    /**
     * Reports straight to the item on the thread that delivered taskEnd, without the main-thread
     * post or the file deletion used by the worker path.
     */
    private void processErrorEvent(int progress) {
        item.setModelResDownloadState(new DownloadStateFailure(progress));
    }

    /**
     * 下载成功事件处理
     */
    private void processSuccessEvent() {
        // The file paths are resolved from the fields here; the rename, hashing and unzip then run
        // on a named background thread through ThreadHelper.
        File tmpOutput = new File(dir, tmpFileName);
        File fileOutput = new File(dir, realFileName);
        ThreadHelper.execute("module_download", () ->
                processSuccessEvent(tmpOutput, fileOutput));
    }

    @WorkerThread
    private void processSuccessEvent(@NonNull File sourceFile,
                                     @NonNull File destFile) {
        SdkLog.logDebug("[%s][%s] download success tmp:%s, real file: %s", TAG, TAG_SUB,
                sourceFile.getAbsolutePath(),
                destFile.getAbsolutePath());
        // The rename happens first, so the MD5 check and the unzip both work on the final name.
        sourceFile.renameTo(destFile);
        MessageDigest messageDigest = createMessageDigest(serverMD5);
        if (messageDigest != null) {
            String realMD5 = FileUtils.getMd5(destFile);
            SdkLog.logDebug("[%s][%s] download file md5:%s, portal config Md5:%s", TAG,TAG_SUB, realMD5, serverMD5);
            // The comparison ignores case, so upper- and lower-case hex digests match. On a
            // mismatch the code is 101 and onPostExecute deletes the files.
            if (!StringUtils2.equalsIgnoreCaseNonNull(realMD5, serverMD5)) {
                //verify md5 error
                postExecuteOnUIThread(PROGRESS_VERIFY_ERROR);
                return;
            }
        }
        // Reached only when verification passed or was skipped; a missing final file gives 102.
        if (!destFile.exists()) {
            //real file not exist
            postExecuteOnUIThread(PROGRESS_REAL_FILE_NOT_EXIST);
            return;
        }
        try {
            // Unpacks into the archive's own directory, which is the model dir, then deletes the
            // archive. Any exception from unzip gives 103, and the success code is not posted.
            String outDir = destFile.getParent() + File.separator;
            ApkArchiver.unzip(destFile.getPath(), outDir);
            destFile.delete();
        } catch (Exception e) {
            postExecuteOnUIThread(PROGRESS_UNZIP_FAIL);
            return;
        }
        postExecuteOnUIThread(PROGRESS_DOWNLOAD_SUCCESS);
    }

    /**
     * 创建下载任务
     */
    private DownloadTask createTask(@NonNull String url) {
        // The file fields are assigned before the builder because the constructor calls this
        // before anything else reads them.
        this.tmpFileName = LOCAL_FILE_NAME + ".tmp";
        this.realFileName = LOCAL_FILE_NAME;
        this.dir = AppDirectories.getModelDir();
        SdkLog.logDebug("[%s][%s] create download task:%s", TAG,TAG_SUB, url);
        DownloadTask.Builder builder = new DownloadTask.Builder(url, dir);
        // OkDownload writes to the temporary name, and progress callbacks are throttled to 500 ms
        // even though this listener ignores them. setPassIfAlreadyCompleted(false) makes an
        // already completed file download again instead of finishing at once, and up to two
        // connections share the transfer.
        builder.setFilename(tmpFileName)
                .setMinIntervalMillisCallbackProcess(500)
                .setReadBufferSize(8 * 1024)
                .setFlushBufferSize(32 * 1024)
                .setPassIfAlreadyCompleted(false)
                .setConnectionCount(2);

        return builder.build();
    }
    /**
     * 取消下载任务
     */
    public void cancelDownload() {
        // If the cancel reaches taskEnd as CANCELED, processEndEvent reports 407.
        if (null != task) {
            task.cancel();
        }
    }

    /**
     * 删除文件目录
     */
    private void deleteDir() {
        if (dir != null && dir.exists()) {
            FileUtils.deleteRecursively(this.dir);
        }
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        // enqueue returns at once, and results arrive only through downloadListener; when task is
        // null, nothing happens.
        if (null != task) {
            task.enqueue(downloadListener);
        }
    }


}
