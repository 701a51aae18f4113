/*
 * Imports a game installed on the device into the sandbox space, and reports progress to an
 * ImportCallback and to analytics events. importGame checks its inputs and the storage
 * permissions; if permissions are missing, a dialog leads to a permission request whose grant
 * re-enters through startImportAfterPermission. startImport marks the game IMPORTING and asks
 * SpaceSandboxHelper to install the package. onInstallFinished then ends the import, or hands off
 * to ObbImportTask when the device holds OBB files for the package; that task copies them into the
 * sandbox on a background executor. Results go out through reportImportResult.
 */
package cn.valnetia.gamemaster.space;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.download.PermissionHelper;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;
import com.pelrevik.sandbox.entity.pm.InstallResult;

import java.io.File;
import java.io.IOException;

/**
 * 导入游戏至玩家空间
 */
public class SpaceGameImporter {

    /**
     * Both permissions must be held before startImport runs, and the same array is passed to the
     * permission check and to the permission request.
     */
    private static final String[] storagePermissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 检查Obb文件是否存在
     */
    public static boolean hasObbFiles(String packageName) {
        // Any failure while reading the external storage root counts as no storage, so the method
        // answers false instead of throwing.
        String externalStorage = null;
        try {
            externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception ignored) {}
        if (externalStorage == null) {
            return false;
        }
        // The source directory is <storage root>/Android/obb/<packageName>, for example
        // <root>/Android/obb/com.example.game.
        String obbPath = String.format("%s%s%s", externalStorage, "/Android/obb/", packageName);
        // listFiles gives null when the directory is missing or is not a directory, which counts
        // as no OBB files; an empty directory also gives false.
        File[] obbFiles = new File(obbPath).listFiles();
        if (obbFiles == null) {
            return false;
        }
        return obbFiles.length > 0;
    }

    /**
     * Builds the same source OBB path as hasObbFiles but does not check that it exists; it returns
     * null only when the external storage root cannot be read.
     */
    @Nullable
    public static File getObbDir(String packageName) {
        String externalStorage = null;
        try {
            externalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception ignored) {}
        if (externalStorage == null) {
            return null;
        }
        String obbPath = String.format("%s%s%s", externalStorage, "/Android/obb/", packageName);
        return new File(obbPath);
    }

    /**
     * startImport calls onImportStart just before it asks for the sandbox install; onResult
     * carries the final outcome from reportImportResult.
     */
    public interface ImportCallback {
        void onImportStart();

        void onResult(boolean isSuccess);
    }

    /**
     * Called both from ObbImportTask's worker thread and from its UI-thread progress handler. On
     * the main thread it reports directly; otherwise it posts to a main-looper Handler, so results
     * sent through here reach the callback on the main thread.
     */
    static void notifyImportResult(SpaceGameInfo info, boolean isSuccess, String from, String format, ImportCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            reportImportResult(info, isSuccess, from, format, callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> reportImportResult(info, isSuccess, from, format, callback));
        }
    }

    private static void reportImportResult(@Nullable SpaceGameInfo spaceGameInfo,
                                           boolean isSuccess, String from, String format,
                                           @NonNull ImportCallback callback) {
        // The callback is told first, even when spaceGameInfo is null; only the analytics event
        // needs the game info.
        callback.onResult(isSuccess);
        if (spaceGameInfo == null) {
            return;
        }
        // format is "unknown" for rejected input, "apk" when no OBB step ran, and "xapk" for every
        // result coming from ObbImportTask.
        SensorsStatistic.trackEventWithParams(
                "app_import_result",
                "game_name", spaceGameInfo.getAppLabel(),
                "is_succeed", isSuccess ? "true" : false,
                "is_oversea", spaceGameInfo.isForeign() ? "true" : false,
                "format", format,
                "from", from
        );
    }

    /**
     * ImportPermissionCallback uses this entry point after the storage permission is granted; it
     * skips importGame's input checks and its dialog.
     */
    static void startImportAfterPermission(SpaceGameInfo spaceGameInfo, String from, ImportCallback callback) {
        startImport(spaceGameInfo, from, callback);
    }

    private static void startImport(@NonNull SpaceGameInfo info, String from, @NonNull ImportCallback callback) {
        // isDownloadInProgress returns true after opening the install-permission settings screen.
        // The import then stops before any statistic, status change or callback.
        if (isDownloadInProgress()) return;
        SensorsStatistic.trackEventWithParams(
                "app_import_start",
                "game_name", info.getAppLabel(),
                "is_oversea", info.isForeign() ? "true" : false,
                "from", from
        );
        String packageName = info.getPackageName();
        // The status is set before onImportStart, so code reacting to the start already sees
        // IMPORTING.
        info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTING);
        callback.onImportStart();
        // The install runs asynchronously. onInstallFinished gets its result, which may be null,
        // together with the package name captured here.
        SpaceSandboxHelper.installGamePackage(packageName, result -> onInstallFinished(packageName, info, from, callback, result));
    }

    public static void importGame(Activity activity, SpaceGameInfo spaceGameInfo, String from, @NonNull ImportCallback callback) {
        // If the activity is gone, the game is null or the package name is empty, the import fails
        // at once with format "unknown"; for a null game no analytics event is sent.
        if (UiUtils.isActivityGone(activity) || spaceGameInfo == null || StringUtils2.isEmpty(spaceGameInfo.getPackageName())) {
            reportImportResult(spaceGameInfo, false, from, "unknown", callback);
            return;
        }
        SensorsStatistic.trackEventWithParams(
                "app_import_click",
                "game_name", spaceGameInfo.getAppLabel(),
                "is_oversea", spaceGameInfo.isForeign() ? "true" : false,
                "from", from
        );
        // Without both storage permissions, importGame returns after showing the dialog. Continue
        // asks for the permissions, Cancel only dismisses, and any later import starts from the
        // permission callback.
        if (!PermissionsManager.getInstance().hasAllPermissions(activity, storagePermissions)) {
            MainContentDialog mainContentDialog = new MainContentDialog(activity);
            mainContentDialog.setMessageRes(R.string.space_game_import_need_permission_remind_dialog_msg);
            mainContentDialog.setPositiveButton(R.string.text_continue, (dialog, which) -> onPermissionDialogContinue(activity, spaceGameInfo, from, callback, dialog, which));
            mainContentDialog.setNegativeButton(R.string.cancel, (dialog, which) -> onPermissionDialogCancel(dialog, which));
            mainContentDialog.show();
            return;
        }
        startImport(spaceGameInfo, from, callback);
    }

    private static void onPermissionDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onPermissionDialogContinue(Activity activity,
                                                   SpaceGameInfo spaceGameInfo,
                                                   String from,
                                                   ImportCallback callback, DialogInterface dialog, int which) {
        // The dialog is closed before the system permission prompt opens; the grant is then
        // handled by ImportPermissionCallback.
        dialog.dismiss();
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, storagePermissions, new ImportPermissionCallback(spaceGameInfo, from, callback));
    }

    /**
     * 检查是否有下载任务在进行
     */
    private static boolean isDownloadInProgress() {
        // Returns true only when PermissionHelper reports that install permission is needed, and
        // opens the install settings screen first; otherwise it returns false.
        PermissionHelper permissionHelper = new PermissionHelper();
        if (permissionHelper.needInstallPermission()) {
            permissionHelper.openInstallSettings();
            return true;
        }
        return false;
    }

    /**
     * 安装完成
     */
    private static void onInstallFinished(String targetPackage, SpaceGameInfo spaceGameInfo, String from, ImportCallback callback, InstallResult installResult) {
        // A null result is logged as "null" and treated as a failure below.
        SpaceDialogHelper.logDebug(String.format("import game result:%s", installResult == null ? "null" : installResult.success));
        if (installResult != null && installResult.success) {
            // This checks the device's source OBB directory, not the sandbox copy; an APK without
            // OBB files finishes here with no copy step.
            boolean hasObbFile = hasObbFiles(targetPackage);
            if (hasObbFile) {
                // 存在obb包时才需要检查并拷贝
                new ObbImportTask(spaceGameInfo, from, callback).executeOnExecutor(ThreadHelper.getExecutor("import-space-game-apk-obb"));
                return;
            }
            spaceGameInfo.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALLED);
            reportImportResult(spaceGameInfo, true, from, "apk", callback);
        } else {
            // A failed or null install result puts the game back to IMPORTABLE, the same status
            // refreshImportableGames gives importable games.
            spaceGameInfo.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTABLE);
            reportImportResult(spaceGameInfo, false, from, "apk", callback);
        }
    }

    /**
     * Copies every file from the device OBB directory into the sandbox OBB directory, then sets
     * INSTALLED or IMPORTABLE and reports with format "xapk". The varargs parameters are not read;
     * all inputs come from the constructor.
     */
    public static class ObbImportTask extends AsyncTask<String, Integer, Void> {

        @NonNull
        private final SpaceGameInfo info;
        private final String from;
        @NonNull
        private final ImportCallback callback;

        public ObbImportTask(@NonNull SpaceGameInfo info, String from, @NonNull ImportCallback callback) {
            this.info = info;
            this.callback = callback;
            this.from = from;
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                String targetPackageName = info.getPackageName();
                SpaceDialogHelper.logDebug(String.format("import game with obb, game = %s", targetPackageName));
                File destObbDirFile = SpaceSandboxHelper.getObbPath(targetPackageName);

                // The sandbox destination is created before the source is even checked, whenever
                // it does not exist yet.
                if (destObbDirFile != null && !destObbDirFile.exists()) {
                    destObbDirFile.mkdirs();
                }
                File obbDirFile = SpaceGameImporter.getObbDir(targetPackageName);
                // The checks run in this order: a null source path fails; an empty or unreadable
                // source directory counts as success with nothing to copy; only after that does a
                // null destination fail.
                if (obbDirFile == null) {
                    SpaceDialogHelper.logDebug("import game with obb, fail by srcFile null");
                    info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTABLE);
                    SpaceGameImporter.notifyImportResult(info, false, from, "xapk", callback);
                    return null;
                }
                File[] obbFiles = obbDirFile.listFiles();
                if (obbFiles == null || obbFiles.length <= 0) {
                    info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALLED);
                    SpaceGameImporter.notifyImportResult(info, true, from, "xapk", callback);
                    return null;
                }

                if (destObbDirFile == null) {
                    info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTABLE);
                    SpaceDialogHelper.logDebug("import game with obb, fail by destObbDirFile is null");
                    SpaceGameImporter.notifyImportResult(info, false, from, "xapk", callback);
                    return null;
                }
                // Files are copied flat, by name, into the destination. The first IOException
                // stops the loop and fails the import, and files already copied stay in place.
                for (File file : obbFiles) {
                    try {
                        FileUtils.copyFile(file.getAbsolutePath(), destObbDirFile.getAbsolutePath() + File.separator + file.getName());
                    } catch (IOException e) {
                        DalvolinLog.error("", "", e);
                        info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTABLE);
                        SpaceDialogHelper.logDebug("import game with obb, fail by copyFile");
                        SpaceGameImporter.notifyImportResult(info, false, from, "xapk", callback);
                        return null;
                    }
                }
                info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALLED);
                SpaceGameImporter.notifyImportResult(info, true, from, "xapk", callback);
            } catch (Exception e) {
                DalvolinLog.error("", "", e);
                // Unexpected exceptions are reported via publishProgress, so onProgressUpdate
                // sends the failure on the UI thread. The results above are posted to the UI
                // thread by notifyImportResult.
                publishProgress(0);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The progress value is ignored; reaching this method always means the import failed
            // with an unexpected exception.
            SpaceDialogHelper.logDebug("import game with obb, fail by Exception");
            info.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.IMPORTABLE);
            SpaceGameImporter.notifyImportResult(info, false, from, "xapk", callback);
        }
    }
}
