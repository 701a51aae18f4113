/*
 * Packs the app's log directories into a timestamped archive under LOG_SHARE_DIR and offers it to
 * other apps through a send chooser. generateLogArchive builds the archive on the calling thread
 * and records its name for getShareFilePath. shareLog instead runs ShareLogTask, which builds its
 * own archive in the background, then shows the chooser and closes the loading dialog on the main
 * thread. Both paths go through buildLogArchive, which empties the share directory first, so each
 * archive replaces whatever was there.
 */
package cn.valnetia.gamemaster.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.LoadingDialog;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.logger.reporter.LogReportController;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import dalvolin.logging.SdkLog;

public class LogShareHelper {

    /**
     * Ends with a separator so a file name can be appended directly, as getShareFilePath does.
     */
    public static final String LOG_SHARE_DIR = LogReportController.LOG_ROOT_DIR + "share_log_rar" + File.separator;
    private static final String LOG_FILE_NAME = "logfile.rar";
    private static final String TIME_OFFSET = "+1s";
    /**
     * Set only by generateLogArchive; shareLog does not update it.
     */
    private String fileName;

    static LogArchive createLogArchive(String fileName) {
        return buildLogArchive(fileName);
    }

    @Nullable
    private static LogArchive buildLogArchive(@NonNull String fileName) {
        final String LOG_SHARE_DIR = LogShareHelper.LOG_SHARE_DIR;

        FileUtils.deleteFileTree(new File(LOG_SHARE_DIR));          // 每次输出前，先清空导出目录
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(LogReportController.LOG_DIR));
        files.add(new File(LogReportController.LOG_RAR_DIR));
        LogArchive archive = new LogArchive(files, LOG_SHARE_DIR, fileName);
        boolean result = ApkArchiver.archive(LogArchive.getDirectory(archive), archive.files, LogArchive.getName(archive), "+1s");
        if (!result) {
            return null;
        }
        return archive;
    }

    public String getShareFilePath() {
        // Before generateLogArchive has run, fileName is null and the result is the directory
        // followed by the text null.
        return String.format("%s%s", LOG_SHARE_DIR, fileName);
    }

    public void shareLog(Activity activity) {
        new ShareLogTask(activity).execute();
    }

    public boolean generateLogArchive() {
        // The name is the current time in the yyyyMMdd_HH_mm_ss pattern, a dash, then logfile.rar.
        String fileName = String.format("%s-%s", TimeUtils.formatNow(0, "yyyyMMdd_HH_mm_ss"),
                LOG_FILE_NAME);
        this.fileName = fileName;
        LogArchive archive = buildLogArchive(fileName);
        return archive != null;
    }

    /**
     * 在后台打包日志，完成后分享
     */
    private static class ShareLogTask extends AsyncTask<Void, Void, LogArchive> {
        /**
         * Held weakly so a pending task does not keep a closed activity alive; each callback
         * checks for null.
         */
        private final WeakReference<Activity> activityRef;

        ShareLogTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private void dismissLoading() {
            LoadingDialog.release();
        }

        private void showErrorToast() {
            ToastUtil.showStringResToast(R.string.activity_more_switch_log_catch_toast_exception);
        }

        @Override
        protected LogArchive doInBackground(Void... voids) {
            String fileName = String.format("%s-%s", TimeUtils.formatNow(0, "yyyyMMdd_HH_mm_ss"),
                        LOG_FILE_NAME);
            return createLogArchive(fileName);
        }

        @Override
        protected void onPostExecute(LogArchive archive) {
            Activity activity = activityRef.get();
            // A vanished activity is treated like a failed archive, and only the error toast is
            // shown.
            if (archive == null || activity == null) {
                showErrorToast();
            } else {
                File file = new File(LogArchive.getDirectory(archive), LogArchive.getName(archive));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                Uri uri = null;
                // With a FileProvider the authority is the package name plus .download. If
                // getUriForFile throws, the error is logged and the intent is still sent with a
                // null stream.
                if (DalvolinEnvUtils.useFileProvider()) {
                    String packageName = activity.getPackageName();
                    String authority = String.format("%s.download",packageName);
                    try {
                        uri = FileProvider.getUriForFile(activity, authority, file);
                        SdkLog.logDebug("[%s] - share log uri:%s", "DalvolinLogger", uri);
                    } catch (Throwable e) {
                        SdkLog.logException(e, "[%s] - share log error", "DalvolinLogger");
                    }
                } else {
                    uri = Uri.fromFile(file);
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/zip");
                activity.startActivity(Intent.createChooser(intent, ""));
            }
            // Runs on both branches, so the dialog shown in onPreExecute is released.
            dismissLoading();
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            LoadingDialog.showLoading(activity);
        }
    }

    /**
     * Carries the source folders, the output directory and the archive name from buildLogArchive
     * to the code that shares the file.
     */
    private static class LogArchive {
        ArrayList<File> files;
        @NonNull
        private final String directory;
        private final String name;

        private LogArchive(ArrayList<File> files, @NonNull String directory, String name) {
            this.files = files;
            this.directory = directory;
            this.name = name;
        }

        static String getDirectory(LogArchive logArchive) {
            return logArchive.directory;
        }

        static String getName(LogArchive logArchive) {
            return logArchive.name;
        }
    }

}
