/*
 * Runs the Android 11 all-files-access request flow. needsFilePermission checks the activity, the
 * SDK gate and the current grant; when access is missing it posts a dialog to the main thread and
 * returns true. The dialog's settings button opens the system settings screen with request code
 * 14. The host activity must forward its onActivityResult here; that call re-reads the grant and
 * passes it to each listener in the inherited observers list of the shared instance.
 */
package cn.valnetia.gamemaster.download.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.ArrayList;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * Android 11 所有文件访问权限申请
 */
public class AllFilesAccessPermission extends ObserverSupport<AllFilesAccessPermission.PermissionResultListener> {
    /**
     * The single shared instance; notifyResult is only ever called on it, so listeners must
     * register on getInstance() to receive results.
     */
    private static final AllFilesAccessPermission instance = new AllFilesAccessPermission();

    static void openManageFilesSettings(Activity activity) {
        startManageFilesSettings(activity);
    }

    /**
     * 是否支持所有文件管理权限申请，Android 11 支持
     */
    public static boolean supportsManageFiles() {
        return DalvolinEnvUtils.isAndroid11OrAbove();
    }

    public static AllFilesAccessPermission getInstance() {
        return instance;
    }

    /**
     * Android 11 有没有所有文件访问权限
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasAllFilesAccess() {
        // Requires API 30; needsFilePermission calls it only after its SDK check has returned
        // false.
        return Environment.isExternalStorageManager();
    }

    private static void showDialogDeferred(Activity activity) {
        showDialog(activity);
    }

    /**
     * 申请权限监听器
     */
    public interface PermissionResultListener {
        void onResult(int requestCode, boolean allowed);
    }

    /**
     * 显示弹窗提示申请文件访问权限
     * 
     */
    public static boolean needsFilePermission(final Activity activity) {
        // Returns false with no dialog when the activity is gone, the SDK is unsupported or access
        // is already granted. A true result means a dialog was queued, not that it appeared, since
        // showDialog can still skip it.
        if (UiUtils.isActivityGone(activity)) {
            SdkLog.logDebug("[%s] - needRequestFilePermission ActivityDestroyed", "DalvolinFile");
            return false;
        }
        if (DalvolinEnvUtils.isUnsupportedSdkVersion()) {
            SdkLog.logDebug("[%s] - needRequestFilePermission wrong sdk version = %s",
                    "DalvolinFile",
                    Build.VERSION.SDK_INT);
            return false;
        }
        if (hasAllFilesAccess()) {
            SdkLog.logDebug("[%s] - needRequestFilePermission permission grant.",
                    "DalvolinFile");
            return false;
        }
        // The dialog is built inside a posted task rather than inline, so it appears after this
        // method has already returned true.
        MainThreadHandler.getInstance().post(() -> showDialogDeferred(activity));
        return true;
    }

    public static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 14, the code startManageFilesSettings uses, is handled. resultCode and
        // data are ignored because the grant is read directly from Environment.
        if (requestCode == 14
                && supportsManageFiles()) {
            SdkLog.logDebug("[%s] - request manage all file permission result=%s", "DalvolinCN", Environment.isExternalStorageManager());
            // The listener receives the live grant, e.g. (14, true) if the user enabled access on
            // the settings screen, or (14, false) if they backed out.
            getInstance().notifyResult(requestCode, Environment.isExternalStorageManager());
        }
    }

    /**
     * 打开所有文件访问权限设置
     * @param activity Activity
     */
    private static void startManageFilesSettings(Activity activity) {
        // Does nothing below Android 11 or when access is already granted, so in that case the
        // dialog button only dismisses.
        if (supportsManageFiles() && !Environment.isExternalStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // Tries the app-specific settings page first; if no activity handles it, falls back to
            // the general all-files-access list, still with request code 14.
            try {
                activity.startActivityForResult(intent, 14);
            } catch (ActivityNotFoundException e) {
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                        14);
            }
        }
    }

    public static void showDialog(@NonNull Activity activity) {
        // A disabled flag suppresses the dialog entirely, and no listener is notified.
        if (DalvolinEnvUtils.isFilePermissionDialogDisabled()) {
            return;
        }
        // 显示弹窗提示用户
        new ManageFilesDialog(activity).show();
    }

    public void notifyResult(int requestCode, boolean allowed) {
        // Iterates over a copy so a listener can unregister itself inside onResult without
        // disturbing the loop.
        List<PermissionResultListener> observersCopy = new ArrayList<>(observers);
        for (PermissionResultListener listener : observersCopy) {
            listener.onResult(requestCode, allowed);
        }
    }
    private static class ManageFilesDialog extends CenteredDialog {

        public ManageFilesDialog(Activity activity) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_manage_all_file_permission);

            findViewById(R.id.button_go_setting).setOnClickListener((View view) -> onGoSettingsClick(activity, view));

            findViewById(R.id.button_close).setOnClickListener(view -> dismiss());
        }

        /**
         * Starts the settings activity before dismissing. A result only arrives later through
         * onActivityResult.
         */
        private void onGoSettingsClick(Activity activity, View view) {
            openManageFilesSettings(activity);
            dismiss();
        }

    }
}
