/*
 * Base dialog that downloads one APK chosen by a subclass and hands it to the installer. The
 * download button checks connectivity, then starts a DownloadTask and flips the ViewFlipper to its
 * progress page. The task streams the file into the app cache directory and publishes progress
 * codes that update the speed, size and percent views on the UI thread. It optionally checks an
 * MD5, then returns a result code that leads either to installing or to an error dialog. The
 * downloadTask field is shared state: it is non-null while a task runs, which blocks a second
 * start, and it is cleared on cancel, error or completion.
 */
package cn.valnetia.gamemaster.dialog.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import android.widget.ViewFlipper;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载应用的基类对话框（控制台应用下载窗口的基类）
 */
public abstract class BaseDownloadDialog extends StyledDialog {

    private static final String LOG_TAG = "Dalvolin";
    private static final String DOWNLOAD_LOG_TAG = "DialogDownloadFile";

    private static final float BYTES_PER_KB = 1024f;
    private static final float BYTES_PER_MB = 1024f * 1024f;

    /**
     * Result and progress codes share one int space: the RESULT values come back from
     * doInBackground, and the PROGRESS values go as the first element of publishProgress.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int PROGRESS_WAITING = 1;
    private static final int PROGRESS_DOWNLOADING = 2;
    private static final int PROGRESS_CHECKING = 3;
    private static final int RESULT_VERIFY_FAILED = 4;
    private static final int RESULT_EXCEPTION = 5;

    private final ViewFlipper viewFlipper;
    private final TextView speedText;
    private final TextView progressText;
    private final ProgressBar progressBar;
    private final View downloadButton;
    private final ImageView closeButton;
    private final ImageView abortButton;

    // 异步下载任务
    @Nullable
    private DownloadTask downloadTask;

    /**
     * Passed on to statistic events on abort and after a finished download.
     */
    private final String source;

    protected BaseDownloadDialog(final Activity activity, @NonNull final String packageName, final String source) {
        super(activity);
        this.source = source;
        // getLayoutId is called inside this super constructor, before the subclass constructor
        // body and instance field initializers run, so an override must not depend on anything set
        // there.
        setContentView(getLayoutId());
        // Back presses and outside touches do not close the dialog, so leaving goes through the
        // close button, which is hidden while a download runs.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.viewFlipper = findViewById(R.id.flipper);
        this.downloadButton = findViewById(R.id.button_download);
        downloadButton.setOnClickListener((View view) -> {
            onDownloadClicked(activity, packageName, source, view);
        });
        this.speedText = findViewById(R.id.text_speed);
        this.progressText = findViewById(R.id.text_progress);
        this.progressBar = findViewById(R.id.progress_download);
        this.closeButton = findViewById(R.id.button_close);
        this.closeButton.setOnClickListener((View view) -> {
            onCloseClicked(view);
        });
        this.abortButton = findViewById(R.id.button_abort_download);
        this.abortButton.setOnClickListener((View view) -> {
            onAbortClicked(source, activity, view);
        });
    }

    /**
     * Reports "download" even when there is no network and only the error dialog appeared.
     */
    private void onDownloadClicked(Activity activity, @NonNull String packageName, String source, View view) {
        // 下载
        startDownloadIfConnected(activity, packageName, source);
        reportAction("download");
    }

    private void onCloseClicked(View v) {
        dismiss();
        reportAction("close");
    }

    /**
     * The abort event is sent only when a task was actually stopped, while the "cancel" action is
     * reported on every press.
     */
    private void onAbortClicked(String source, Activity activity, View v) {
        // 中止下载
        if (cancelDownloadTask()) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("source", source);
            UmengStatistic.sendEvent(activity.getApplicationContext(), UmengStatistic.StatisticEvent.CONSOLE_USER_GUIDE_CANCEL_CLICK, eventMap);
        }
        reportAction("cancel");
    }

    private void startDownload(Context context) {
        // A non-null downloadTask means one is already running, so repeated calls do not start a
        // second download.
        if (downloadTask == null && context != null) {

            // Resets the views to 0.00MB/0.00MB, 0% and 0.00KB/s, so a retry does not show the
            // numbers from the previous attempt.
            updateProgressViews(0, 0);
            updateSpeedText(0);

            // 启动下载
            downloadTask = new DownloadTask(context, this);
            // Runs on an executor from ThreadHelper rather than AsyncTask's default one.
            downloadTask.executeOnExecutor(ThreadHelper.newExecutor("start-download"));
            // 隐藏关闭按钮，同时显示ViewFlipper的第二个子View
            closeButton.setVisibility(View.INVISIBLE);
            viewFlipper.setDisplayedChild(1);
        }
    }

    /**
     * 网络已连接时开始下载，否则弹出错误提示
     */
    public void startDownloadIfConnected(Activity activity, @NonNull final String gamePackageName, String source) {
        // When offline, the retry button of the error dialog clicks the download button again,
        // which repeats this check.
        if (!NetworkMonitor.getInstance().isConnected()) {
            showErrorDialog(R.string.upgrade_fail_dialog_title_net_disconnect, R.string.upgrade_fail_dialog_content_net_disconnect);
        } else {
            startDownload(activity);
            // Runs after startDownload whether or not that call created a new task.
            onDownloadStarted(activity.getApplicationContext(), gamePackageName, source);
        }
    }

    protected abstract String getFileName();

    /**
     * A null or empty URL makes the task finish with RESULT_EXCEPTION before any request is made.
     */
    @Nullable
    protected abstract String getDownloadUrl();

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 下载文件应有的MD5，未给出时为null（不校验）
     */
    @Nullable
    protected String getMd5() {
        return null;
    }

    /**
     * 开始下载时调用，可用于生成统计事件
     *
     * @param appContext 应用的上下文
     */
    protected void onDownloadStarted(@NonNull final Context appContext, @NonNull final String packageName, String source) {
    }

    /**
     * No-op hook, called after each button press with "download", "close" or "cancel".
     */
    protected void reportAction(String action) {
    }

    /**
     * Shared by both buttons of the error dialog. Both dismiss it, and only the positive one
     * retries by simulating a download click, which re-runs the connectivity check and
     * startDownload.
     */
    private class RetryClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                BaseDownloadDialog.this.downloadButton.performClick();
            }
        }
    }

    /**
     * Restores the first ViewFlipper page and the close button before dismissing, so the dialog
     * starts from the download page if shown again.
     */
    private void resetAndDismiss() {
        // 恢复界面至初始状态，然后取消显示
        closeButton.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(0);
        dismiss();
    }

    /**
     * Stops a running download and restores the "download" and "close" buttons; false when none ran.
     */
    private boolean cancelDownloadTask() {
        if (downloadTask == null) {
            return false;
        }
        // cancel(true) may interrupt the worker thread; the read loop also checks isCancelled
        // between reads.
        if (!downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        // Cleared here rather than waiting for onCancelled, so a new download can start at once.
        // The old task's onTaskFinished then sees a different field value and leaves it alone.
        downloadTask = null;
        // 恢复 “下载” 按钮和 “关闭” 按钮
        closeButton.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(0);
        return true;
    }

    private void showErrorDialog(@StringRes int title, @StringRes int msg) {
        // Cancelling first clears downloadTask and restores the first page, so the retry button
        // can start a fresh task.
        cancelDownloadTask();
        Activity activity = getActivity();
        // A dialog needs a live activity; otherwise the message is shown only as a toast.
        if (activity != null && !activity.isFinishing()) {
            StyledDialog dialog = new StyledDialog(getActivity());
            dialog.setTitle(title);
            dialog.setMessageRes(msg);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            RetryClickListener listener = new RetryClickListener();
            dialog.setPositiveButton(R.string.upgrade_fail_dialog_button_retry, listener);
            dialog.setNegativeButton(R.string.cancel, listener);
            dialog.show();
        } else {
            ToastUtil.showStringResToast(msg);
        }
    }

    /**
     * Does the network and file work in doInBackground and reports back through AsyncTask's
     * UI-thread callbacks. It updates the outer dialog's views directly and reaches its fields
     * through the static helpers below.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private final Context appContext;
        private final BaseDownloadDialog dialog;

        private File targetFile;

        DownloadTask(@NonNull Context context, BaseDownloadDialog dialog) {
            // Statistic events and installation use the application context rather than the
            // activity passed in.
            this.appContext = context.getApplicationContext();
            this.dialog = dialog;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is a PROGRESS code. Only PROGRESS_DOWNLOADING carries more: bytes done,
            // total bytes and elapsed milliseconds.
            switch (values[0]) {
                case PROGRESS_WAITING:
                    speedText.setText(R.string.upgrade_waiting);
                    break;
                case PROGRESS_DOWNLOADING:
                    int finishCount = values[1];
                    // A negative total, which getContentLength gives when the length is unknown,
                    // is shown as 0, and that also makes the percent 0.
                    int total = values[2] > 0 ? values[2] : 0;
                    int time = values[3];

                    updateProgressViews(finishCount, total);

                    float speed = 0f;
                    if (finishCount > 0 && time > 0) {
                        // Converts bytes to KB and milliseconds to seconds: 2,097,152 bytes in
                        // 2000 ms gives 2048 / 2.0 = 1024.00KB/s.
                        speed = finishCount / BYTES_PER_KB / (time * 0.001f);
                    }
                    updateSpeedText(speed);

                    break;
                case PROGRESS_CHECKING:
                    progressText.setVisibility(View.GONE);
                    speedText.setText(R.string.upgrade_check);
                    break;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Any other code falls straight through to onTaskFinished.
            switch (integer) {
                case RESULT_SUCCESS:
                    onDownloadSucceeded();
                    break;
                case RESULT_VERIFY_FAILED:
                    DalvolinLog.warn(LOG_TAG, String.format("[%s] - MD5 is not equals", DOWNLOAD_LOG_TAG));
                    showErrorDialog(R.string.upgrade_fail_dialog_title_verify, R.string.upgrade_fail_dialog_content_verify);
                    break;
                case RESULT_EXCEPTION:
                    showErrorDialog(R.string.upgrade_fail_dialog_title_exception, R.string.upgrade_fail_dialog_content_exception);
                    break;
            }
            // Runs after the branches above. On the error paths showErrorDialog has already
            // cleared the field, so the call then changes nothing.
            onTaskFinished();
        }

        @Override
        protected void onCancelled() {
            onTaskFinished();
        }

        private void onTaskFinished() {
            // Identity check, so a task that has been replaced does not clear a field that now
            // holds a newer task.
            if (this == getDownloadTask(BaseDownloadDialog.this)) {
                setDownloadTask(BaseDownloadDialog.this, null);
            }
        }

        /**
         * A false install result and a RuntimeException both end in the same failure dialog; the
         * exception also shows its class name in a toast.
         */
        private void onDownloadSucceeded() {
            try {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("source", getSource(BaseDownloadDialog.this));
                UmengStatistic.sendEvent(appContext, UmengStatistic.StatisticEvent.CONSOLE_APP_DOWNLOAD_COMPLETED, eventMap);
                boolean result = ApkHelper.installApk(appContext, targetFile);
                if (result) {
                    // The dialog is reset to its first page and dismissed, and the return skips
                    // the error dialog below.
                    dismissAfterDownload(BaseDownloadDialog.this);
                    return;
                }
            } catch (RuntimeException e) {
                ToastUtil.showToast(e.getClass().getSimpleName());
                DalvolinLog.error("", "", e);
            }
            showError(BaseDownloadDialog.this, R.string.dialog_download_console_app_fail_title, R.string.dialog_download_console_app_fail_content);
        }

        /**
         * Streams the response body into the target file and publishes progress after each chunk.
         * It throws IOException on a non-2xx response or when the body is shorter than the
         * declared length.
         */
        private void downloadFile(String url) throws IOException {
            URL httpUrl = new URL(url);
            HttpClient httpClient = new HttpClient(15000, 15000);
            HttpURLConnection connection = httpClient.openConnection(httpUrl, HttpClient.HttpMethod.GET, null);
            try {
                int result = HttpClient.getResponseCode(connection);
                // Only 2xx codes continue; anything else throws before the target file is opened.
                if (result < 200 || result >= 300) {
                    throw new IOException("Response code unknown");
                }
                // Stored on the task so that doInBackground can checksum the file and
                // onDownloadSucceeded can install it.
                targetFile = getTargetFile();

                // 开始保存文件（默认覆盖源文件）
                OutputStream outputStream = new FileOutputStream(targetFile);
                try {
                    // Can be -1 when the server sends no length; the completeness check after the
                    // loop then never fires.
                    int total = connection.getContentLength();
                    InputStream i = connection.getInputStream();
                    try {
                        // Reads up to 16 KB per call, and progress is published once per chunk
                        // read.
                        byte[] buf = new byte[16384];
                        int finishCount = 0; // 已下载文件字节数
                        int readCount; // 当前步骤读取的字节数
                        int time = 0;
                        long startTime = getElapsedRealtimeMillis();

                        // Cancellation is checked before each read, so a cancelled task stops
                        // between chunks without throwing.
                        while (!isCancelled()) {
                            readCount = i.read(buf);
                            // read returns -1 at end of stream; a 0 result also ends the loop.
                            if (readCount <= 0) {
                                break;
                            }
                            finishCount += readCount;
                            outputStream.write(buf, 0, readCount);
                            // Elapsed time since the loop began, from the monotonic
                            // elapsedRealtime clock, so wall-clock changes do not skew the speed.
                            time = (int) (getElapsedRealtimeMillis() - startTime);
                            publishProgress(PROGRESS_DOWNLOADING, finishCount, total, time);
                        }
                        // 连接在收到全部内容之前断开
                        if (!isCancelled() && finishCount < total) {
                            throw new IOException("Content ended at " + finishCount + " of " + total);
                        }
                    } finally {
                        // The streams close in reverse order of opening, and the connection is
                        // disconnected last, even when a stream throws.
                        CommonUtils.closeQuietly(i);
                    }
                } finally {
                    CommonUtils.closeQuietly(outputStream);
                }
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String url = dialog.getDownloadUrl();
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - Download start url=[%s]", DOWNLOAD_LOG_TAG, url));
            // A null or empty URL counts as an exception result without touching the network.
            if (StringUtils2.isEmpty(url)) {
                return RESULT_EXCEPTION;
            }
            try {
                // Shows the waiting text until the first chunk arrives.
                publishProgress(PROGRESS_WAITING);
                downloadFile(url);
                String md5 = dialog.getMd5();
                // 仅在给出合法MD5时才校验
                if (md5 != null && md5.length() == 32) {
                    publishProgress(PROGRESS_CHECKING);
                    // Compared ignoring case, so an upper- or lower-case hex digest from the
                    // subclass matches either way.
                    if (!md5.equalsIgnoreCase(FileUtils.getMd5(targetFile))) {
                        return RESULT_VERIFY_FAILED;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Network and runtime failures both collapse into RESULT_EXCEPTION; the specific
                // error goes only to the log.
                DalvolinLog.error("", "", e);
                return RESULT_EXCEPTION;
            }
            return RESULT_SUCCESS;
        }

        /**
         * Creates the cache directory when it is missing. The file name comes from the subclass,
         * and an existing file of that name is overwritten.
         */
        private File getTargetFile() {
            File dir = AppCacheDir.getDir();
            if (!dir.exists() || !dir.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            return new File(dir, dialog.getFileName());
        }
    }

    private static long getElapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    private static void dismissAfterDownload(BaseDownloadDialog dialog) {
        dialog.resetAndDismiss();
    }

    private static void showError(BaseDownloadDialog dialog, int title, int msg) {
        dialog.showErrorDialog(title, msg);
    }

    /**
     * These static helpers let the inner task read and write the outer dialog's state through an
     * explicit dialog argument.
     */
    private static DownloadTask getDownloadTask(BaseDownloadDialog dialog) {
        return dialog.downloadTask;
    }

    private static void setDownloadTask(BaseDownloadDialog dialog, DownloadTask task) {
        dialog.downloadTask = task;
    }

    private static String getSource(BaseDownloadDialog dialog) {
        return dialog.source;
    }

    /**
     * 更新下载总进度和百分比的UI
     *
     * @param finishCount 下载完成的字节数
     * @param total       总的字节数
     */
    private void updateProgressViews(int finishCount, int total) {
        // Clamping keeps the shown count from exceeding the total; with a total of 0 this also
        // drops finishCount to 0.
        if (finishCount > total) {
            finishCount = total;
        }
        // 计算当前进度，设置好文本框显示的字符串和进度条的值
        progressText.setText(String.format("%3.2fMB/%3.2fMB", finishCount / BYTES_PER_MB, total / BYTES_PER_MB));
        // Multiplying as long avoids int overflow: 25,000,000 of 50,000,000 bytes gives
        // 2,500,000,000 / 50,000,000 = 50, and that product is beyond Integer.MAX_VALUE.
        int percent = total <= 0 ? 0 : (int) (finishCount * 100L / total);
        progressBar.setProgress(percent);
    }

    /**
     * 更新下载速度的文本
     *
     * @param speedKbps 速度，KB/s
     */
    private void updateSpeedText(float speedKbps) {
        // Shown with two decimals, for example 1024.00KB/s.
        speedText.setText(String.format("%3.2fKB/s", speedKbps));
    }
}
