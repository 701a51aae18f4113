/*
 * A ConstraintLayout that downloads an upgrade APK in the background, shows speed and size
 * progress, checks the file's MD5 and starts installation. The host calls attach to supply the
 * listener and activity, then startDownload. Without storage permission, a reminder dialog comes
 * first, and DownloadPermissionCallback starts the same DownloadTask once permission is granted.
 * DownloadTask streams the response into a cache-dir file while feeding a digest, reports progress
 * through publishProgress to onProgressUpdate on the UI thread, and maps its outcome to an
 * install, a retry dialog and a final onDownloadFinished call. The view and the task share the
 * downloadTask field: cancelDownload and the abort button cancel and clear it, and the task clears
 * it itself only while it is still the current one.
 */
package cn.valnetia.gamemaster.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.upgrade.UpgradeCallback;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.HttpClient;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadProgress extends ConstraintLayout {

    /**
     * Callbacks to the host: onDownloadStart before a task starts, onAbort from the abort button,
     * onDownloadError before a retry dialog, onRetry from that dialog's positive button,
     * onDownloadFinished after each task that completes without cancel, and onPermissionDenied
     * when storage permission is refused.
     */
    public interface DownloadListener {
        void onDownloadError();

        void onRetry();

        void onDownloadFinished(boolean success);

        void onPermissionDenied();

        void onAbort();

        void onDownloadStart();
    }

    private static final String LOG_TAG = "DalvolinUpgrade";

    private static final float KB_SIZE = 1024.0F; // KB is here 1024 bytes, not 1000 bytes
    private static final float MB_SIZE = KB_SIZE * KB_SIZE; // MB is here 1024 KB, not 1000 KB

    private TextView speedText;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView abortButton;

    /**
     * Both stay null until attach is called; listener may stay null, and each use checks it first.
     */
    private DownloadListener listener;
    private Activity activity;
    /**
     * Current task, or null when none runs; a task nulls this only if it is still the one stored
     * here.
     */
    private DownloadTask downloadTask;

    public DownloadProgress(@NonNull Context context) {
        this(context, null);
    }

    public DownloadProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.layout_download_progress, this, true);
        speedText = root.findViewById(R.id.text_speed);
        progressText = root.findViewById(R.id.text_progress);
        progressBar = root.findViewById(R.id.progress_download);
        abortButton = root.findViewById(R.id.button_abort_download);
        abortButton.setOnClickListener(this::onAbortClick);
        // Starts at 0.00KB/s and 0.00MB/0.00MB with an empty bar.
        resetProgress();
    }

    private void resetProgress() {
        setTextSpeed(0.0F);
        updateProgressText(0, 0);
    }

    /**
     * Cancels first, so a cancelled AsyncTask gets onCancelled instead of onPostExecute and cannot
     * install or raise a dialog after the host hears onAbort.
     */
    private void onAbortClick(View view) {
        cancelDownload();
        if (listener != null) {
            listener.onAbort();
        }
    }

    /**
     * Example: 1024.0 shows 1024.00KB/s; the width 3 is only a minimum, so larger values just take
     * more characters.
     */
    private void setTextSpeed(float kbPerSecond) {
        speedText.setText(String.format("%3.2fKB/s", kbPerSecond));
    }

    /**
     * Lets the host restart the download; this view does not start a new task itself here.
     */
    private void onRetryClick(StyledDialog dialog, DialogInterface di, int index) {
        if (listener != null) {
            listener.onRetry();
        }
        dialog.dismiss();
    }

    private static void onCancelClick(StyledDialog dialog, DialogInterface di, int index) {
        dialog.dismiss();
    }

    /**
     * Positive-button handler of the storage reminder dialog; the permission result arrives in
     * DownloadPermissionCallback, which either starts the task or reports denial.
     */
    private void requestStoragePermission(String[] permissions, UpgradeCallback.UpgradeItem upgradeItem,
            DialogInterface di, int which) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, permissions,
                new DownloadPermissionCallback(this, upgradeItem));
    }

    /**
     * Clamps received bytes to the total, so a body longer than expected shows at most 100%.
     * Example: 5,242,880 of 10,485,760 bytes shows 5.00MB/10.00MB and progress 50.
     */
    private void updateProgressText(int response, int total) {
        if (response > total) {
            response = total;
        }
        progressText.setText(String.format("%3.2fMB/%3.2fMB", response / MB_SIZE, total / MB_SIZE));
        int progress;
        // A zero or negative total, such as an unknown length with no fileSize fallback, keeps the
        // bar at 0 and avoids division by zero.
        if (total <= 0) {
            progress = 0;
        } else {
            // The multiply runs in long because response * 100 in int would overflow past
            // 21,474,836 bytes, about 20.5 MB.
            progress = (int)((long) response * 100L / total);
        }
        progressBar.setProgress(progress);
    }

    private void showRetryDialog(@StringRes int titleRes, @StringRes int messageRes) {
        // Clicking abort runs cancelDownload and notifies onAbort before the dialog appears.
        abortButton.performClick();
        // Without a live activity no dialog can be shown, so the message is only toasted.
        if (null == this.activity || this.activity.isFinishing()) {
            ToastUtil.showStringResToast(messageRes);
            return;
        }
        StyledDialog dialog = new StyledDialog(this.activity);
        dialog.setTitle(titleRes);
        dialog.setMessageRes(messageRes);
        dialog.setCancelable(true);
        // Back dismisses the dialog but touches outside do not; neither path calls onRetry.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.upgrade_fail_dialog_button_retry, (di, which) -> onRetryClick(dialog, di, which));
        dialog.setNegativeButton(R.string.cancel, (di, which) -> onCancelClick(dialog, di, which));
        dialog.show();
    }

    /**
     * Background download run once per start; its result Integer is one of the STATE codes, and
     * each progress array begins with a state code.
     */
    static class DownloadTask extends AsyncTask<Void, Integer, Integer> {

        private static final int STATE_SUCCESS = 0; // 成功
        private static final int STATE_START = 1; // 开始下载
        private static final int STATE_PROGRESS = 2; // 正在下载
        private static final int STATE_VERIFY = 3; // 正在校验MD5
        /**
         * The download completed but the hex MD5 of the received bytes differs from
         * upgradeInfo.md5.
         */
        private static final int STATE_MD5_MISMATCH = 4;
        private static final int STATE_ERROR = 5; // 失败：下载异常
        private final UpgradeCallback.UpgradeItem upgradeInfo;
        /**
         * Weak reference so a running task does not keep the view and its activity alive; every
         * use checks get() for null.
         */
        private final WeakReference<DownloadProgress> activityRef;
        private File apkFile;
        /**
         * Null when no 32-character MD5 was supplied, which skips verification.
         */
        private MessageDigest digest;

        DownloadTask(@NonNull WeakReference<DownloadProgress> ref, @NonNull UpgradeCallback.UpgradeItem upgradeInfo) {
            this.upgradeInfo = upgradeInfo;
            this.activityRef = ref;
        }

        /**
         * Clears the owner's field only if it still points at this task, so a newer task started
         * after a retry is not lost.
         */
        private void clearTaskReference() {
            if (activityRef.get() != null && this == activityRef.get().downloadTask) {
                activityRef.get().downloadTask = null;
            }
        }

        private File getApkFile() {
            final File cacheDir = AppCacheDir.getDir();
            // Creates the cache directory when missing; if that fails, opening the file later
            // throws an IOException that ends as STATE_ERROR.
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
            // The name carries version name, version code and MD5, so each release maps to its own
            // file and a repeat download of the same release writes over the same path.
            String fileName = String.format("examplevendor_gamemaster_%s_vc%d_%s.apk",
                    upgradeInfo.versionName, upgradeInfo.versionCode, upgradeInfo.md5);
            return new File(cacheDir, fileName);
        }

        private MessageDigest createDigest() {
            // 32 characters is the length of a hex MD5; for any other value, or if the algorithm
            // is unavailable, null turns verification off.
            if (upgradeInfo.md5 != null && upgradeInfo.md5.length() == 32) {
                // 仅在给出合法MD5时才创建数位验证
                try {
                    return MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException ignored) {
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. When ApkHelper returns true, AppMain.exitApp
         * is called; on false or a runtime exception, the update-failure retry dialog is shown.
         */
        private void installApk() {
            try {
                if (ApkHelper.installApk(AppMain.getContext(), apkFile)) {
                    AppMain.exitApp();
                    return;
                }
            } catch (RuntimeException e) {
                ToastUtil.showToast(e.getClass().getSimpleName());
                DalvolinLog.error("", "", e);
            }
            showErrorDialog(R.string.upgrade_fail_dialog_title_update, R.string.upgrade_fail_dialog_content_update);
        }

        private void downloadApk() throws IOException {
            // A malformed URL throws MalformedURLException, an IOException, which doInBackground
            // turns into STATE_ERROR.
            URL url = new URL(upgradeInfo.downloadUrl);
            final HttpClient client = new HttpClient(15 * 1000, 15 * 1000);
            HttpURLConnection httpConnection = client.openConnection(url, HttpClient.HttpMethod.GET, null);
            try {
                int responseCode = HttpClient.getResponseCode(httpConnection);
                // Only 2xx codes proceed; any other code fails before the APK file is opened.
                if (responseCode < 200 || responseCode >= 300) {
                    throw new IOException("Response code unknown");
                }
                apkFile = getApkFile();
                OutputStream os = new FileOutputStream(apkFile);
                try {
                    // getContentLength returns -1 when the server sends no length; the display
                    // then falls back to upgradeInfo.fileSize.
                    int contentLength = httpConnection.getContentLength();
                    InputStream is = httpConnection.getInputStream();
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int count;
                        int totalCount = 0;
                        long startTime = currentTime();
                        // Cancellation is checked between 16 KB reads, so cancel stops the loop
                        // after the current read returns.
                        while (!isCancelled()) {
                            count = is.read(buffer);
                            if (count <= 0) {
                                break;
                            }
                            // The same bytes go to the file and to the digest in the same order,
                            // so the MD5 is computed without re-reading the file.
                            totalCount += count;
                            os.write(buffer, 0, count);
                            if (digest != null) {
                                digest.update(buffer, 0, count);
                            }
                            // Publishes after every chunk; the elapsed time is milliseconds since
                            // the loop began.
                            publishProgress(STATE_PROGRESS, totalCount, contentLength, (int) (currentTime() - startTime));
                        }
                        // 连接在收到全部内容之前断开
                        if (!isCancelled() && totalCount < contentLength) {
                            // This applies only when a length was sent: with -1, totalCount is
                            // never smaller, and after a cancel a short file is expected.
                            throw new IOException("Content ended at " + totalCount + " of " + contentLength);
                        }
                    } finally {
                        // Input closes, then output, then the connection is disconnected in the
                        // outermost finally.
                        CommonUtils.closeQuietly(is);
                    }
                } finally {
                    CommonUtils.closeQuietly(os);
                }
            } finally {
                httpConnection.disconnect();
            }
        }

        private long currentTime() {
            return SystemClock.elapsedRealtime();
        }

        private void showErrorDialog(@StringRes int titleRes, @StringRes int messageRes) {
            if (activityRef.get() == null) {
                return;
            }
            if (activityRef.get().listener != null) {
                activityRef.get().listener.onDownloadError();
            }
            activityRef.get().showRetryDialog(titleRes, messageRes);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // A null item reports STATE_ERROR without any network access.
            if (upgradeInfo == null) {
                return STATE_ERROR;
            }
            DalvolinLog.info(LOG_TAG, "Download start: " + upgradeInfo.downloadUrl);
            try {
                digest = createDigest();
                // STATE_START switches the speed text to the waiting string until the first chunk
                // arrives.
                publishProgress(STATE_START);
                downloadApk();
                // Verification runs only when createDigest returned a digest; otherwise a complete
                // download counts as success.
                if (digest != null) {
                    publishProgress(STATE_VERIFY);
                    // The hex digest is compared case-insensitively, so an upper- or lower-case
                    // MD5 from the server both match.
                    String sMd5 = StringUtils2.toHex(digest.digest(), false);
                    if (!sMd5.equalsIgnoreCase(upgradeInfo.md5)) {
                        return STATE_MD5_MISMATCH;
                    }
                }
                return STATE_SUCCESS;
            } catch (IOException | RuntimeException e) {
                DalvolinLog.error("", "", e);
                return STATE_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer state) {
            // Runs only when the task was not cancelled. STATE_SUCCESS installs, an MD5 mismatch
            // or an error shows the retry dialog, and other codes do nothing extra.
            switch (state) {
                case STATE_SUCCESS:
                    installApk();
                    break;
                case STATE_MD5_MISMATCH:
                    DalvolinLog.warn(LOG_TAG, "MD5 is not equals");
                    showErrorDialog(R.string.upgrade_fail_dialog_title_verify,
                            R.string.upgrade_fail_dialog_content_verify);
                    break;
                case STATE_ERROR:
                    showErrorDialog(R.string.upgrade_fail_dialog_title_exception,
                            R.string.upgrade_fail_dialog_content_exception);
                    break;
                default:
                    break;
            }
            // Reported after the install attempt or the dialog, failures included, with true only
            // for STATE_SUCCESS.
            if (activityRef.get() != null && activityRef.get().listener != null) {
                activityRef.get().listener.onDownloadFinished(state == STATE_SUCCESS);
            }
            clearTaskReference();
        }

        /**
         * @param progress progress[0] 状态
         *                 progress[1] 总接收字节数
         *                 progress[2] 消息的字节数
         *                 progress[3] 耗时
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (activityRef.get() == null) {
                return;
            }
            switch (progress[0]) {
                case STATE_START:
                    activityRef.get().speedText.setText(R.string.upgrade_waiting);
                    break;
                case STATE_PROGRESS: {
                    int currentSize = progress[1];
                    int totalSize = progress[2];
                    // Fallback for a response with no content length.
                    if (totalSize <= 0) {
                        totalSize = upgradeInfo.fileSize;
                    }
                    int durationInMS = progress[3];
                    activityRef.get().updateProgressText(currentSize, totalSize);
                    float speed = 0.0F;
                    // Example: 2,097,152 bytes after 2,000 ms is 2048 KB over 2 s, shown as
                    // 1024.00KB/s; zero bytes or zero time show 0.
                    if (currentSize > 0 && durationInMS > 0) {
                        speed = currentSize / KB_SIZE / (durationInMS * 0.001F);
                    }
                    activityRef.get().setTextSpeed(speed);
                    break;
                }
                case STATE_VERIFY:
                    // The size text is hidden during verification and is not made visible again by
                    // this class.
                    activityRef.get().progressText.setVisibility(GONE);
                    activityRef.get().speedText.setText(R.string.upgrade_check);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            clearTaskReference();
        }
    }

    /**
     * Holds the view strongly until the permission result, then starts a task the same way
     * startDownload does.
     */
    private static class DownloadPermissionCallback extends PermissionResultAction {
        final DownloadProgress owner;
        final UpgradeCallback.UpgradeItem upgradeItem;

        public DownloadPermissionCallback(DownloadProgress progress, UpgradeCallback.UpgradeItem upgradeItem) {
            this.owner = progress;
            this.upgradeItem = upgradeItem;
        }

        @Override
        public void onPermissionDenied(String permission) {
            if (this.owner.listener != null) {
                this.owner.listener.onPermissionDenied();
            }
            // After reporting the denial, shows PermissionsManager's permission-setting dialog on
            // the owner's activity.
            PermissionsManager.showPermissionSettingDialog(this.owner.activity, false);
        }

        @Override
        public void onPermissionGranted() {
            if (this.owner.listener != null) {
                this.owner.listener.onDownloadStart();
            }
            this.owner.downloadTask = new DownloadTask(new WeakReference<>(owner), upgradeItem);
            this.owner.downloadTask.execute();
        }
    }

    /**
     * Does nothing when no task exists. Otherwise it requests cancellation with interrupt and
     * drops the reference at once, so a later startDownload gets a fresh task.
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            if (!downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
            downloadTask = null;
        }
    }

    /**
     * Call before startDownload, since both the permission check and the dialogs use activity.
     */
    public void attach(@Nullable DownloadListener listener, @NonNull Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void startDownload(@NonNull UpgradeCallback.UpgradeItem upgradeItem) {
        // With permission already held, the task starts at once; each call creates and stores a
        // new task.
        if (PermissionsManager.hasStoragePermissions(activity)) {
            if (listener != null) {
                listener.onDownloadStart();
            }
            downloadTask = new DownloadTask(new WeakReference<>(this), upgradeItem);
            downloadTask.execute();
        } else {
            // Read and write storage permissions are requested together once the user confirms the
            // reminder dialog.
            final String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            PermissionDialogs.showSimpleDialog(activity,
                    R.string.storage_permission_request_remind_dialog_title,
                    R.string.storage_permission_request_remind_dialog_content,
                    R.string.permission_request_remind_dialog_ok_btn,
                    (dialog, which) -> requestStoragePermission(permissions, upgradeItem, dialog, which));
        }
    }
}
