/*
 * Takes an installable package handed in from outside the app (a plain .apk, a split-package .apks
 * archive or an .xapk archive with OBB data), brings it into a local file, reads its package info
 * and installs it. getFileFromUriAsync copies a content Uri into the app-private "install_apk"
 * folder, or renames a file Uri in place, undoing the temporary suffixes. obtainInfoAsync extracts
 * an archive into a sibling "unzip_temp_dir" and parses one of its apks. installOutsidePackage
 * then picks an install path by file extension, and the .xapk path reads back that same extraction
 * directory. When storage or OBB permission is missing, a listener is registered and the install
 * is retried through fallbackInstall once that listener fires; progress reaches callers as the
 * RESULT_* codes.
 */
package cn.valnetia.gamemaster.tools;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.apksinstaller.model.InstallerViewModel;
import cn.valnetia.gamemaster.data.ApkInfo;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.download.DownloadObservable;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.download.apk.MiuiOptimizeHelper;
import cn.valnetia.gamemaster.download.permissions.AllFilesAccessPermission;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityInstallOutside;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;
import cn.valnetia.gamemaster.utils.DataFileUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.Logger;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.ExceptionUtils;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.RomUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Apks安装助手
 */

public class InstallHelper {
    /**
     * Prefix that log() puts into every message as "[install-O]".
     */
    private static final String TAG_INSTALL = "install-O";

    /**
     * Shared by the info path and the .xapk install path; each info call deletes and recreates it,
     * so two archives in the same folder replace each other's extraction.
     */
    private static final String UNZIP_TEMP_DIR_NAME = "unzip_temp_dir";

    /**
     * Temporary names are mapped back by restoreApkFileName, e.g. "game.apk.1" becomes "game.apk".
     */
    private static final String TEMP_APK_SUFFIX = ".apk.1";

    private static final String TEMP_XAPK_SUFFIX = ".xapk.1";

    /**
     * The archive marker here is ".apk.1s", not ".apks.1": "pack.apk.1s" is restored to
     * "pack.apks".
     */
    private static final String TEMP_APKS_SUFFIX = ".apk.1s";

    /**
     * 待安装
     */
    public static final int RESULT_PENDING = 0;

    /**
     * 安装成功
     */
    public static final int RESULT_SUCCESS = 1;

    /**
     * 安装中
     */
    public static final int RESULT_INSTALLING = 2;

    /**
     * 安装失败
     */
    public static final int RESULT_FAILED = -1;

    /**
     * 请求安装权限
     *
     * @return true-需要安装权限，false-无需安装权限
     */
    public static boolean checkPendingInstall() {
        // No request is needed when the device does not restrict installs or the ROM exempts or
        // pre-grants the permission; false tells the caller it may install now.
        if (!DeviceCheck.isInstallRestricted() || RomUtils.isInstallPermissionExempt() || RomUtils.isInstallPermissionPreGranted()) {
            return false;
        }
        PermissionHelper h = new PermissionHelper();
        if (!h.needInstallPermission()) {
            return false;
        }
        // The request finishes later; true tells the caller to wait, and a "cancel" outcome is
        // sent to statistics through handleCancelAction.
        h.requestInstallPermission(InstallHelper::handleCancelAction);
        return true;
    }

    /**
     * 获取Apks文件信息
     *
     * @param apksFile apks文件
     * @return {@link ApkInfo}
     */
    private static ApkInfo obtainApksInfo(@NonNull Context context, @NonNull File apksFile) {
        log("obtainAPKSInfo file: " + apksFile.getAbsolutePath());
        // Extracted beside the archive; earlier contents are removed first so that stale apks from
        // another archive are never parsed.
        File unzipFileDir = new File(apksFile.getParent(), UNZIP_TEMP_DIR_NAME);
        if (unzipFileDir.exists()) {
            FileUtils.deleteFileTree(unzipFileDir);
        }
        // If the directory cannot be created the result is null rather than an exception.
        if (!unzipFileDir.mkdir()) {
            return null;
        }
        try {
            ApkArchiver.unzip(apksFile.getAbsolutePath(), unzipFileDir.getAbsolutePath());
            // Only top-level entries whose names end in ".apk" are considered.
            File[] subFiles = unzipFileDir.listFiles((dir, name) -> name.endsWith(".apk"));
            if (subFiles == null || subFiles.length == 0) {
                return null;
            }
            // Candidates are tried in listing order and the first one that parses wins, so a split
            // apk with no readable manifest is simply skipped.
            for (File subFile : subFiles) {
                if (subFile == null) {
                    continue;
                }
                ApkInfo apkInfo = null;
                // Parse errors are swallowed on purpose so the loop moves on to the next
                // candidate.
                try {
                    apkInfo = ApkHelper.parseApkInfo(context, subFile);
                } catch (Exception e) {
                    // 解析失败时继续尝试下一个apk
                }
                if (apkInfo != null) {
                    return apkInfo;
                }
            }
            // The extraction directory stays on disk whether or not parsing succeeds.
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取Xapk文件信息
     *
     * @param xapkFile xapk文件
     * @return {@link ApkInfo}
     */
    private static ApkInfo obtainXapkInfo(@NonNull Context context, @NonNull File xapkFile) {
        log("obtainXAPKInfo file: " + xapkFile.getAbsolutePath());
        File unzipFileDir = new File(xapkFile.getParent(), UNZIP_TEMP_DIR_NAME);
        if (unzipFileDir.exists()) {
            FileUtils.deleteFileTree(unzipFileDir);
        }
        if (!unzipFileDir.mkdir()) {
            return null;
        }
        try {
            log("xapkFile.getAbsolutePath() " + xapkFile.getAbsolutePath() + "  unzipFileDir.getAbsolutePath() " + unzipFileDir.getAbsolutePath());
            ApkArchiver.unzip(xapkFile.getAbsolutePath(), unzipFileDir.getAbsolutePath());
            // Unlike the .apks path, only the first listed .apk is parsed; there is no fallback to
            // other entries.
            File[] files = unzipFileDir.listFiles((dir, name) -> name.endsWith(".apk"));
            if (files == null || files.length == 0) {
                return null;
            }
            File apkFile = files.length > 0 ? files[0] : null;
            if (apkFile != null && apkFile.exists() && apkFile.isFile()) {
                log("obtainXAPKInfo apkFile: " + apkFile.getAbsolutePath());
                // The extracted files are kept, because installXapkFromUnzipDir later installs
                // from this same directory.
                return ApkHelper.parseApkInfo(context, apkFile);
            }
        } catch (IOException e) {
            // Only IOException from extraction is logged and turned into a null result here.
            ExceptionUtils.logException(null, "obtain xapk info error", e);
        }
        return null;
    }

    /**
     * A null name gives an empty string; names without a known temporary suffix are returned
     * unchanged.
     */
    private static String restoreApkFileName(String tempApkFileName) {
        if (tempApkFileName == null) {
            return "";
        } else if (tempApkFileName.endsWith(TEMP_APK_SUFFIX)) {
            return tempApkFileName.replace(TEMP_APK_SUFFIX, ".apk");
        } else if (tempApkFileName.endsWith(TEMP_APKS_SUFFIX)) {
            return tempApkFileName.replace(TEMP_APKS_SUFFIX, ".apks");
        } else if (tempApkFileName.endsWith(TEMP_XAPK_SUFFIX)) {
            return tempApkFileName.replace(TEMP_XAPK_SUFFIX, ".xapk");
        }
        return tempApkFileName;
    }

    /**
     * Sends one "app_installation_result" event whose "result" and "fail_reason" keys carry the
     * two arguments, e.g. "fail" and "cancel".
     */
    public static void reportInstallResult(String result, String reason) {
        Map<String, String> properties = new HashMap<>();
        properties.put("result", result);
        properties.put("fail_reason", reason);
        SensorsStatistic.trackEventWithMap("app_installation_result", properties);
    }

    /**
     * Shown on older systems; the positive button opens developer settings and the negative one
     * dismisses the dialog and closes the activity.
     */
    private static void showDeveloperErrorDialog(Activity activity) {
        CommonDialog developDialog = new StyledDialog(activity);
        developDialog.setTitle(R.string.dialog_installer_error_title);
        developDialog.setMessageRes(R.string.dialog_develop_des);
        developDialog.setPositiveButton(R.string.dialog_develop_button, (dialog, which) -> openDeveloperSettings(activity, dialog, which));
        developDialog.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelDialog(activity, dialog, which));
        developDialog.show();
    }

    /**
     * Has a single acknowledge button, which dismisses the dialog and closes the activity.
     */
    private static void showInstallFailDialog(Activity activity) {
        CommonDialog installFailDialog = new StyledDialog(activity);
        installFailDialog.setTitle(R.string.dialog_installer_error_title);
        installFailDialog.setMessageRes(R.string.dialog_install_apks_fail_above_13);
        installFailDialog.setPositiveButton(R.string.i_known, (dialog, which) -> onKnownDialog(activity, dialog, which));
        installFailDialog.show();
    }

    /**
     * 展示不支持安装弹窗
     *
     * @param activity 上下文
     */
    public static void showUnsupportedInstallDialog(Activity activity) {
        // Nothing is shown for a finished or missing activity.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        // On ROMs that cannot install split packages at all, only a toast is shown and no dialog.
        if (RomUtils.isApksInstallUnsupported()) {
            ToastUtil.showToast(UiUtils.getStringById(activity, R.string.apks_install_not_support));
            return;
        }

        // Newer systems get a plain failure notice; older ones are pointed to developer settings.
        if (RomUtils.isVersionAbove13()) {
            showInstallFailDialog(activity);
        } else {
            showDeveloperErrorDialog(activity);
        }
    }

    private static void installApks(Activity activity, File file, InstallCallback callback) {
        // Returns true when the ROM-specific dialog was shown; the install then runs from its
        // listener, and only if hasOptimize is true.
        boolean isShowMiuiPermissionDialog = MiuiOptimizeHelper.showMiuiOptimizeDialog(hasOptimize -> {
            installIfGranted(activity, file, callback, hasOptimize);
        });
        if (isShowMiuiPermissionDialog) {
            // The caller learns that the install is waiting on the user and nothing has started
            // yet.
            callback.onInstallResult(RESULT_PENDING);
            return;
        }
        installApksWithViewModel(activity, file, callback);
    }

    private static void installXapk(Activity activity, File file, InstallCallback callback) {
        log(String.format("Build.VERSION.SDK_INT : %s", Build.VERSION.SDK_INT));
        // Systems that offer all-files access use that permission; the rest use the OBB permission
        // flow.
        if (AllFilesAccessPermission.supportsManageFiles()) {
            installXapkWithPermissions(activity, file, callback);
        } else {
            installXapkUnderR(activity, file, callback);
        }
    }

    private static void installXapkWithPermissions(Activity activity, File file, InstallCallback callback) {
        log(String.format("tryInstallXAPKR : %s", Build.VERSION.SDK_INT));
        // When the permission is missing, only a listener is registered and the callback gets no
        // result until that listener fires.
        if (AllFilesAccessPermission.needsFilePermission(activity)) {
            AllFilesAccessPermission.getInstance().registerObserver(new PermissionInstallCallback(activity, file, callback));
        } else {
            installXapkFromUnzipDir(activity, file, callback);
        }
    }

    private static void installXapkUnderR(Activity activity, File file, InstallCallback callback) {
        log(String.format("tryInstallXAPKUnderR : %s", Build.VERSION.SDK_INT));
        // Same pattern as the all-files branch, but the listener waits on the download observable
        // for the OBB permission result.
        if (PermissionHelper.needObbPermission(activity)) {
            DownloadObservable.getInstance().registerObserver(new DownloadInstallCallback(activity, file, callback));
        } else {
            installXapkFromUnzipDir(activity, file, callback);
        }
    }

    /**
     * Package-private entry for the listener classes; it skips every permission check and goes
     * straight to the extracted files.
     */
    static void fallbackInstall(Activity activity, File file, InstallCallback callback) {
        installXapkFromUnzipDir(activity, file, callback);
    }

    public static void obtainInfoAsync(@NonNull Context context, @NonNull File file, @NonNull InfoCallback callback) {
        // The callback runs on the worker thread and receives null for plain .apk files or on any
        // failure.
        ThreadHelper.execute("install-game", () -> resolveInstallInfo(file, context, callback));
    }

    @MainThread
    public static void getFileFromUriAsync(@NonNull Context context, @Nullable Uri uri, FileCallback fileCallback) {
        log(String.format("async get file form uri: %s", uri));
        // The copy runs off the main thread, so fileCallback is invoked on the worker thread, not
        // on the caller's thread.
        ThreadHelper.execute("install-game", () -> runGetFileFromUri(context, uri, fileCallback));
    }

    @WorkerThread
    private static void getFileFromUri(@NonNull Context context, @Nullable Uri uri, FileCallback callback) {
        log(String.format("Get file form uri: %s", uri));
        // A null Uri is reported as failure right away.
        if (uri == null) {
            callback.onFileReady(false, null);
            return;
        }
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            File installFile;
            try {
                // 获取文件名
                String[] filePathColumn = {OpenableColumns.DISPLAY_NAME};
                Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                // A provider that returns no row gives no display name, so the copy is abandoned
                // after the cursor is closed.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    callback.onFileReady(false, null);
                    return;
                }

                String fileName;
                try {
                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                } finally {
                    cursor.close();
                }
                // The mkdirs result is ignored; if the folder is still missing, opening the output
                // stream fails and that failure is handled by the copy's catch block.
                File apksStoreDir = new File(AppDirectories.getFilesDir(), "install_apk");
                if (!apksStoreDir.exists()) {
                    apksStoreDir.mkdirs();
                }
                log(String.format("Process new name: %s", restoreApkFileName(fileName)));
                // 只保留文件名部分，防止路径穿越
                installFile = new File(apksStoreDir, new File(restoreApkFileName(fileName)).getName());
                log(String.format("Get file form uri, file: %s", installFile));
            } catch (Exception e) {
                callback.onFileReady(false, null);
                return;
            }
            try {
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                try (FileOutputStream outputStream = new FileOutputStream(installFile)) {
                    int len;
                    // Streams the content in 1 KiB chunks, so the whole package is never held in
                    // memory.
                    byte[] buf = new byte[1024];
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    callback.onFileReady(true, installFile);
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                try {
                    ToastUtil.showStringResToast(R.string.activity_install_outside_no_space);
                    ExceptionUtils.logException(null, "get file from uri error", e);
                    callback.onFileReady(false, null);
                } catch (Exception ex) {
                    callback.onFileReady(false, null);
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // A file Uri is renamed in place to its restored name; the reported success is the
            // rename result, and newFile is passed even when the rename fails.
            File file = new File(uri.getPath());
            File newFile = new File(file.getParent(), restoreApkFileName(file.getName()));
            callback.onFileReady(file.renameTo(newFile), newFile);
        }
    }

    private static void installApksWithViewModel(Activity activity, File file, InstallCallback callback) {
        //安装中
        callback.onInstallResult(RESULT_INSTALLING);
        InstallerViewModel apksInstaller = new InstallerViewModel(activity.getApplication(), new InstallerViewModel.InstallListener() {

            @Override
            public void onSuccess() {
                Logger.debug("DalvolinInstall", "Install Apks success.");
                callback.onInstallResult(RESULT_SUCCESS);
                Intent intent = new Intent(activity, ActivityInstallOutside.class);
                // REORDER_TO_FRONT brings an existing ActivityInstallOutside forward instead of
                // stacking a new instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String info) {
                Logger.warn("DalvolinInstall", String.format("Install Apks fail: code:%s, msg:%s", code, info));
                // An aborted session on an install-restricted device is treated as an unsupported
                // environment and shows the explanatory dialog instead of a toast.
                if (DeviceCheck.isInstallRestricted() && (info != null && info.contains("INSTALL_FAILED_ABORTED"))) {
                    reportInstallResult("fail", "cancel");
                    showUnsupportedInstallDialog(activity);
                    callback.onInstallResult(RESULT_FAILED);
                    return;
                }
                // Other aborted sessions get a fixed message; any other failure shows the
                // installer's raw text, and a null text shows nothing.
                if ((info != null && info.contains("INSTALL_FAILED_ABORTED"))) {
                    reportInstallResult("fail", "cancel");
                    ToastUtil.showToast(UiUtils.getStringById(activity, R.string.installer_error_aborted));
                } else if (info != null) {
                    ToastUtil.showToast(info);
                }
                callback.onInstallResult(RESULT_FAILED);
            }
        });
        apksInstaller.install(file);
    }

    public static void installOutsidePackage(@NonNull Activity activity, File packageFile, InstallCallback callback) {
        // A null or missing file is only logged; the callback is not invoked in that case.
        if (packageFile != null && packageFile.exists()) {
            String fileName = packageFile.getName();
            // Extension checks are case-sensitive, so "GAME.XAPK" falls through to the plain apk
            // path.
            if (fileName.endsWith(".xapk")) {
                installXapk(activity, packageFile, callback);
            } else if (fileName.endsWith(".apks")) {
                installApks(activity, packageFile, callback);
            } else {
                UmengStatistic.sendEventByName(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.GAME_EDITGAME_INSTALL.getEventName());
                // The plain apk path reports ApkHelper's boolean as SUCCESS or FAILED as soon as
                // the call returns.
                boolean isInstallSuccess = ApkHelper.installApk(activity.getApplicationContext(), packageFile);
                callback.onInstallResult(isInstallSuccess ? RESULT_SUCCESS : RESULT_FAILED);
            }
            log(String.format("install outside pkg, file:%s", packageFile.getAbsolutePath()));
        } else {
            log("install outside pkg file null or not exists");
        }
    }

    private static void installXapkFromUnzipDir(Activity activity, File file, InstallCallback callback) {
        log("install XAPK, file path" + file.getAbsolutePath());
        // Reads the directory left by obtainXapkInfo; if no info call ran for this file, the
        // directory is absent and the install fails.
        File unzipFileDir = new File(file.getParent(), UNZIP_TEMP_DIR_NAME);
        if (unzipFileDir.exists() && unzipFileDir.isDirectory()) {
            File[] files = unzipFileDir.listFiles();
            if (files == null || files.length == 0) {
                log("install XAPK, file dir is empty.");
                callback.onInstallResult(RESULT_FAILED);
                return;
            }

            File apkFile = null;
            // The first ".apk" in listing order is installed; other files such as OBB data are
            // left for the copy step.
            for (File file1 : files) {
                if (file1.getName().endsWith(".apk")) {
                    apkFile = file1;
                    break;
                }
            }
            if (apkFile == null) {
                log("install XAPK, can not find apk.");
                callback.onInstallResult(RESULT_FAILED);
                return;
            }
            File installApkFile = apkFile;
            // OBB data is expected under "<extraction dir>/Android/obb", e.g.
            // ".../unzip_temp_dir/Android/obb".
            String obbFilePath = String.format("%s/Android/obb", apkFile.getParent());
            // Copying and installing run on a worker thread, so the callback may be invoked off
            // the main thread.
            ThreadHelper.execute("install-game", new Runnable() {
                @Override
                public void run() {
                    boolean retryPending = false;
                    try {
                        DataFileUtils.copyObbFileToTarget(obbFilePath);
                        UmengStatistic.sendEventByName(AppContextProvider.getContext(), UmengStatistic.StatisticEvent.GAME_EDITGAME_INSTALL.getEventName());
                        boolean isInstallSuccess = ApkHelper.installApk(activity.getApplicationContext(), installApkFile);
                        // Only failure is reported from this path; a started install sends no
                        // SUCCESS code.
                        if (!isInstallSuccess) {
                            callback.onInstallResult(RESULT_FAILED);
                        }
                    } catch (FileNotFoundException e) {
                        retryPending = true;
                        ExceptionUtils.logException(null, "install xapk error", e);
                        if (AllFilesAccessPermission.supportsManageFiles()) {
                            AllFilesAccessPermission.getInstance().registerObserver(new PermissionInstallCallback(activity, file, callback));
                            MainThreadHandler.getInstance().post(() -> AllFilesAccessPermission.showDialog(activity));
                        } else {
                            DownloadObservable.getInstance().registerObserver(new DownloadInstallCallback(activity, file, callback));
                            MainThreadHandler.getInstance().post(() -> PermissionHelper.showObbPermissionDialog(activity));
                        }
                    } catch (Exception e) {
                        // Any other error ends the attempt as FAILED, and the finally block then
                        // removes the OBB folder.
                        callback.onInstallResult(RESULT_FAILED);
                        ExceptionUtils.logException(null, "install xapk error", e);
                    } finally {
                        // The extracted OBB directory is removed unless a permission retry is
                        // pending and still needs it.
                        if (!retryPending) {
                            FileUtils.deleteFileTree(new File(obbFilePath));
                        }
                    }
                }
            });
        } else {
            log("try install XAPK, file not exit.");
            callback.onInstallResult(RESULT_FAILED);
        }
    }

    public static void log(String log) {
        // Every message goes out at debug level under the "DalvolinInstall" tag, formatted as
        // "[install-O] - message".
        Logger.debug("DalvolinInstall", String.format("[%s] - %s", TAG_INSTALL, log));
    }

    // 实现 Lambda 方法的内部方法
    private static void openDeveloperSettings(Activity activity, DialogInterface dialog, int which) {
        // Some devices have no screen for this action; the resulting exception becomes a toast.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showStringResToast(R.string.develop_not_open);
        }
    }

    private static void onCancelDialog(Activity activity, DialogInterface dialog, int which) {
        // Cancelling also finishes the host activity, which ends the whole external-install
        // screen.
        dialog.dismiss();
        activity.finish();
    }

    private static void onKnownDialog(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

    /**
     * If the optimisation is not enabled, nothing is installed and the caller is left at the
     * PENDING result it already received.
     */
    private static void installIfGranted(Activity activity, File file, InstallCallback callback, boolean hasOptimize) {
        if (hasOptimize) {
            installApksWithViewModel(activity, file, callback);
        }
    }

    // 实现 Lambda 方法的内部方法
    private static void runGetFileFromUri(Context context, Uri uri, FileCallback fileCallback) {
        // Delegates to the worker-thread method from the executor task.
        InstallHelper.getFileFromUri(context, uri, fileCallback);
    }

    private static void resolveInstallInfo(File file, Context context, InfoCallback callback) {
        ApkInfo apkInfo = null;
        String fileName = file.getName();
        // Only .xapk and .apks are parsed; any other name yields null info.
        if (fileName.endsWith(".xapk")) {
            apkInfo = InstallHelper.obtainXapkInfo(context, file);
        } else if (fileName.endsWith(".apks")) {
            apkInfo = InstallHelper.obtainApksInfo(context, file);
        }
        callback.onInfoReady(apkInfo);
    }

    private static void handleCancelAction(String action) {
        // Only the "cancel" outcome is reported; other outcomes are ignored here.
        if ("cancel".equals(action)) {
            InstallHelper.reportInstallResult("fail", "cancel");
        }
    }

    /**
     * Holds the activity weakly so that a registered listener does not keep a closed screen alive.
     */
    private static class PermissionInstallCallback implements AllFilesAccessPermission.PermissionResultListener {
        private final WeakReference<Activity> activityRef;
        private final File file;
        private final InstallCallback callback;

        public PermissionInstallCallback(Activity activity, File file, InstallCallback callback) {
            activityRef = new WeakReference<>(activity);
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void onResult(@ParamFlag int result, boolean hasPermission) {
            Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            InstallHelper.fallbackInstall(activity, file, callback);
        }
    }

    /**
     * Mirror of PermissionInstallCallback for the OBB-permission flow on older systems.
     */
    private static class DownloadInstallCallback implements DownloadObservable.OnDownloadResultListener {
        private final WeakReference<Activity> activityRef;
        private final File file;
        private final InstallCallback callback;

        public DownloadInstallCallback(Activity activity, File file, InstallCallback callback) {
            activityRef = new WeakReference<>(activity);
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void onResult(@ParamFlag int result, boolean hasPermission) {
            Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            InstallHelper.fallbackInstall(activity, file, callback);
        }
    }

    /**
     * Receives RESULT_* codes; it may be called from a worker thread and possibly more than once,
     * e.g. INSTALLING and then SUCCESS.
     */
    public interface InstallCallback {
        void onInstallResult(int result);
    }

    /**
     * Receives null when the type is unsupported or extraction or parsing failed.
     */
    public interface InfoCallback {
        void onInfoReady(ApkInfo apkInfo);
    }

    /**
     * success false comes with a null file, except after a failed rename, where the intended
     * target file is still passed.
     */
    public interface FileCallback {
        void onFileReady(boolean success, File file);
    }

    /**
     * Source-only marker listing the RESULT_* values for annotated parameters; it has no effect at
     * runtime.
     */
    @IntDef(flag = true, value = {
            RESULT_FAILED,
            RESULT_SUCCESS,
            RESULT_INSTALLING,
            RESULT_PENDING})
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface ParamFlag {
    }
}
