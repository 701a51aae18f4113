/*
 * Drives three permission flows and reports each step to statistics. The install-unknown-apps flow
 * shows a dialog and opens the system settings page for this package. Under scoped storage it then
 * watches for the user's return to one of four screens and offers a restart once installs are
 * allowed. The data-folder and obb-folder flows check persisted read grants, post an explanatory
 * dialog to the main thread when one is missing, and launch a document-tree picker with request
 * code 13 or 12. The picker's result must be passed to onPermissionResult, which persists the
 * grant and broadcasts success or failure through DownloadObservable under that request code.
 */
package cn.valnetia.gamemaster.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.CenteredDialog;
import cn.valnetia.gamemaster.dialog.CenteredDialog3;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.space.view.ActivitySpaceGames;
import cn.valnetia.gamemaster.statistic.StatEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityInstallOutside;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.ActivityStart;
import cn.valnetia.gamemaster.ui.gamedetails.ActivityGameDetails;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ExternalStorageUtil;
import com.brisario.viewcommon.utils.ForegroundMonitor;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class PermissionHelper {

    /**
     * Set only while waiting for the user to come back from the install-sources settings screen
     * under scoped storage; onSettingsReturned unregisters and clears it.
     */
    private ActivityResumeWatcher resumeWatcher;
    /**
     * Captures the activity that is current when this helper is constructed, and every instance
     * method uses it. A collected activity makes needInstallPermission return false and
     * openInstallSettings return early.
     */
    protected WeakReference<Activity> currentActivity = new WeakReference<>(ActivityBase.getCurrentActivity());

    /**
     * Both buttons share one listener, and onInstallPermissionClicked tells them apart by the
     * which argument.
     */
    private void showInstallPermissionDialog(PermissionResultCallback listener) {
        Activity activity = currentActivity.get();
        // When the activity is gone nothing is shown and the callback never fires.
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        final CommonDialog dialog = new CenteredDialog3(activity);
        dialog.setTitle(R.string.dialog_install_Permission_title);
        dialog.setMessageRes(R.string.dialog_install_Permission_content);
        DialogInterface.OnClickListener clickListener = (dialog1, which) -> onInstallPermissionClicked(listener, dialog1, which);
        dialog.setNegativeButton(R.string.cancel, clickListener);
        dialog.setPositiveButton(R.string.dialog_install_Permission_button_continue, clickListener);
        dialog.show();
    }

    /**
     * Skipped on unsupported devices; the popup event is tracked only after the dialog is shown.
     */
    private static void showDataPermissionDialog(@NonNull Activity activity, String packageName) {
        if (DalvolinEnvUtils.isUnsupportedDevice()) {
            return;
        }
        DataPermissionDialog dialog = new DataPermissionDialog(activity, packageName);
        dialog.show();
        trackEvent(activity.getApplicationContext(), "game_catalog_access_authorization_popup", "popup");
    }

    /**
     * Target of the main-thread post from needDataPermission.
     */
    private static void postDataPermissionDialog(Activity activity, String packageName) {
        showDataPermissionDialog(activity, packageName);
    }

    public static void showObbPermissionDialog(@NonNull Activity activity) {
        if (DalvolinEnvUtils.isDalvolinDisabled()) {
            return;
        }
        ObbPermissionDialog dialog = new ObbPermissionDialog(activity);
        dialog.show();
        trackEvent(activity.getApplicationContext(), "obb_access_authorization_popup", "popup");
    }

    /**
     * Target of the main-thread post from needObbPermission.
     */
    private static void postObbPermissionDialog(Activity activity) {
        showObbPermissionDialog(activity);
    }

    /**
     * Target of the queued runnable from requestInstallPermission.
     */
    private void postInstallPermissionDialog(PermissionResultCallback listener) {
        showInstallPermissionDialog(listener);
    }

    private static void showRestartDialog(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        MainContentDialog dialog = new MainContentDialog(activity);
        dialog.setMessageRes(R.string.dialog_install_permission_restart_title);
        dialog.setPositiveButton(R.string.dialog_install_permission_restart, (dialog1, which) -> onRestartClicked(activity, dialog1, which));
        // Not cancelable, so the restart button is the only way out of this dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The callback gets "confirm" as soon as the settings screen is opened, before the user has
     * changed anything. Any button other than positive or negative only dismisses, and a null
     * listener is allowed.
     */
    private void onInstallPermissionClicked(PermissionResultCallback listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            openInstallSettings();
            if (listener != null) {
                listener.onResult("confirm");
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE){
            if (listener != null) {
                listener.onResult("cancel");
            }
        }
    }

    private static void onRestartClicked(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The start screen is launched before exitApp is called.
        UiUtils.launchActivity(activity, ActivityStart.class);
        AppMain.exitApp();
    }

    /**
     * 是否需要申请安装未知来源应用的权限
     */
    public boolean needInstallPermission() {
        // With Dalvolin disabled, no install permission is ever requested.
        if (DalvolinEnvUtils.isDalvolinDisabled()) {
            return false;
        }

        Activity activity = currentActivity.get();
        // Example: an existing activity that cannot request installs gives true; a collected
        // activity gives false.
        return !(activity == null || canInstallPackages(activity));
    }

    /**
     * 是否包含安装包权限
     */
    protected boolean canInstallPackages(Activity activity) {
        // A null activity or an unsupported device counts as already allowed, so neither triggers
        // a request.
        if ((activity == null) || DalvolinEnvUtils.isUnsupportedDevice()) {
            return true;
        }
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 未授予Android/data下对应目录的读取权限时，弹窗申请该权限
     */
    public static boolean needDataPermission (Activity activity, String packageName) {
        if (UiUtils.isActivityGone(activity)) {
            DalvolinLog.debug("DalvolinInstall", "needRequestDataPermission ActivityDestroyed");
            return false;
        }

        if (hasDataPermission(activity.getApplicationContext(), packageName)) {
            DalvolinLog.debug("DalvolinInstall", "needRequestDataPermission permission grant.");
            return false;
        }
        // A true return means only that the dialog has been queued on the main thread. Any grant
        // arrives later through onPermissionResult with request code 13, and closing the dialog
        // produces no result at all.
        MainThreadHandler.getInstance().post(() -> postDataPermissionDialog(activity, packageName));
        return true;
    }

    public static boolean needObbPermission(Activity activity) {
        if (UiUtils.isActivityGone(activity)) {
            DalvolinLog.debug("DalvolinInstall", "needRequestObbPermission ActivityDestroyed");
            return false;
        }

        // When isAndroidS() is false, the check returns false without looking at any grants.
        if(!DalvolinEnvUtils.isAndroidS()) {
            DalvolinLog.debug("DalvolinInstall", "needRequestObbPermission version not android S");
            return false;
        }

        if (hasObbPermission(activity.getApplicationContext())) {
            DalvolinLog.debug("DalvolinInstall", "needRequestObbPermission Obb permission grant.");
            return false;
        }
        // As with data, true means the dialog was queued; a grant arrives through
        // onPermissionResult with request code 12.
        MainThreadHandler.getInstance().post(() -> postObbPermissionDialog(activity));
        DalvolinLog.debug("DalvolinInstall", "needRequestObbPermission show dialog.");
        return true;
    }

    public void openInstallSettings() {
        if (DalvolinEnvUtils.isDalvolinDisabled()) {
            return;
        }

        Activity activity = currentActivity.get();
        if (activity == null) {
            return ;
        }

        // The resume watcher is registered only under scoped storage; otherwise nothing checks the
        // permission when the user comes back.
        if (DalvolinEnvUtils.isScopedStorage()) {
            resumeWatcher = new ActivityResumeWatcher(this);
            ForegroundMonitor.getInstance().addListener(resumeWatcher);
        }
        // Opens the unknown-sources page for this app's own package.
        Uri uri = Uri.parse("package:cn.valnetia.gamemaster");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        activity.startActivity(intent);
    }

    /**
     * Shows the restart prompt only if installs are now allowed, but always unregisters the
     * watcher so later resumes do nothing.
     */
    private void onSettingsReturned(Activity activity) {
        if (canInstallPackages(activity)) {
            PermissionHelper.showRestartDialog(activity);
        }
        if (resumeWatcher != null) {
            ForegroundMonitor.getInstance().removeListener(resumeWatcher);
            resumeWatcher = null;
        }
    }

    /**
     * An empty list of stored grants gives false. Only read grants count. Under scoped storage, a
     * granted tree whose URI string is contained in the target URI and ends at a path boundary
     * counts, such as a parent folder. Otherwise the URI strings must match exactly.
     */
    public static boolean hasDataPermission(Context context, String packageName) {
        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for(UriPermission persistedUriPermission : persistedUriPermissions) {
            // Depends only on packageName, so it is the same on each pass.
            String targetPath = ExternalStorageUtil.getDataUri(packageName).toString();
            DalvolinLog.debug("DalvolinInstall", "isDataPermissionGrant persistedUriPermission=" + persistedUriPermission + " targetPath=" + targetPath + " isReadPermission=" + persistedUriPermission.isReadPermission());
            if(persistedUriPermission.isReadPermission()) {
                if (DalvolinEnvUtils.isScopedStorage()) {
                    if (containsPath(targetPath, persistedUriPermission.getUri().toString())) {
                        return true;
                    }
                } else {
                    if (persistedUriPermission.getUri().toString().equals(targetPath)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Tries every occurrence of grant in target, not just the first, and accepts one that ends at
     * the end of target or right before "/" or the encoded separator "%2F". Example: target
     * "a/b%2Fc" with grant "a/b" gives index 0 and end 3, where "%2F" starts, so true; target
     * "a/bc" fails at "c", and the next search from 1 finds nothing, so false.
     */
    private static boolean containsPath(String target, String grant) {
        int index = target.indexOf(grant);
        while (index >= 0) {
            int end = index + grant.length();
            if (end == target.length() || target.startsWith("/", end) || target.startsWith("%2F", end)) {
                return true;
            }
            // Searching again from index + 1 lets overlapping occurrences be tried.
            index = target.indexOf(grant, index + 1);
        }
        return false;
    }

    /**
     * Unlike the data check, this needs an exact match with the fixed obb tree URI whether or not
     * storage is scoped, and only read grants count.
     */
    public static boolean hasObbPermission(Context context) {
        final String obbPath = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb";

        List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        for(UriPermission persistedUriPermission : persistedUriPermissions) {
            if(persistedUriPermission.isReadPermission()) {
                if (persistedUriPermission.getUri().toString().equals(obbPath)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void requestDataPermission(Activity activity, String packageName) {
        Uri uri = ExternalStorageUtil.getDataUri(packageName);
        DalvolinLog.debug("DalvolinInstall", String.format("requestDataPermission:%s, uri:%s", packageName, uri.toString()));
        // Request code 13 marks a data-folder result for trackResult and for DownloadObservable
        // listeners.
        openDocumentTree(activity, uri, 13);
    }

    static void requestObbPermission(Activity activity) {
        openObbDocumentTree(activity);
    }

    private static void openObbDocumentTree(Activity activity) {
        DalvolinLog.debug("DalvolinInstall", "requestOBBPermission");
        // Request code 12 marks an obb-folder result.
        openDocumentTree(activity, Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fobb"), 12);
    }

    private static void openDocumentTree(Activity activity, Uri uri, int requestCode) {
        try {
            DocumentFile file = DocumentFile.fromTreeUri(activity, uri);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // Asks for read, write, prefix and persistable grants so the result can be persisted
            // in onPermissionResult.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The picker starts at the target only when a DocumentFile could be built and
            // supportsInitialUri allows it; otherwise it opens at its default location.
            if (file != null && DalvolinEnvUtils.supportsInitialUri()) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, file.getUri());
            }
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * Static bridge so the static ActivityResumeWatcher can reach the private onSettingsReturned.
     */
    static void handleResume(PermissionHelper self, Activity activity) {
        self.onSettingsReturned(activity);
    }

    /**
     * Bridge the nested dialogs use to send their popup events.
     */
    static void reportEvent(Context context, String eventId, String action) {
        trackEvent(context, eventId, action);
    }

    public static void onPermissionResult(Context context, int requestCode, int resultCode, Intent data) {
        // A cancelled picker, missing data or a null context all count as failure and notify
        // observers with false under the same request code.
        if (resultCode != Activity.RESULT_OK || data == null || context == null) {
            DalvolinLog.debug("DalvolinInstall", "onDataObbPermissionResult failed");
            trackResult(context, requestCode, "failed");
            DownloadObservable.getInstance().notifyResult(requestCode, false);
            return;
        }

        Uri uri = data.getData();
        if (uri == null) {
            DalvolinLog.debug("DalvolinInstall", "onDataObbPermissionResult failed uri is null");
            trackResult(context, requestCode,"failed");
            DownloadObservable.getInstance().notifyResult(requestCode, false);
            return;
        }

        DalvolinLog.debug("DalvolinInstall", "onObbPermissionResult success uri=" + uri);
        trackResult(context, requestCode,"success");
        // Persists read and write access so hasDataPermission and hasObbPermission see it later;
        // observers are notified only after that.
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        DownloadObservable.getInstance().notifyResult(requestCode, true);
    }

    private static void trackEvent(Context context, @StatEvents String statEvent, String eventContent) {
        HashMap<String, String> hashMap = new HashMap<>(2);
        hashMap.put("action", eventContent);
        UmengStatistic.sendEventWithMap(context, statEvent, hashMap);
    }

    private static void trackResult(Context context, int requestCode, String eventContent) {
        HashMap<String, String> hashMap = new HashMap<>(2);
        hashMap.put("result", eventContent);
        // Only codes 12 and 13 map to an event; any other code sends nothing.
        if (requestCode == 12) {
            UmengStatistic.sendEventWithMap(context, "obb_access_authorization_result", hashMap);
        } else if (requestCode == 13) {
            UmengStatistic.sendEventWithMap(context, "game_catalog_access_authorization_result", hashMap);
        }
    }

    /**
     * Explains the data-folder request. Agreeing opens the picker, while the close button and a
     * system cancel both report "close".
     */
    private static class DataPermissionDialog extends CenteredDialog {

        public DataPermissionDialog(Activity activity, String packageName) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_data_file_install_permission);
            findViewById(R.id.button_go_setting).setOnClickListener(v -> onAgree(activity, packageName, v));
            findViewById(R.id.button_close).setOnClickListener(v -> {
                dismiss();
                reportEvent(activity.getApplicationContext(), "game_catalog_access_authorization_popup", "close");
            });
            // The cancel listener covers back-press and other system cancels; dismiss() from the
            // buttons does not fire it, so a close tap reports once.
            this.setOnCancelListener(dialog -> onCancel(activity, dialog));
        }

        /**
         * Starts the picker, then dismisses and reports "authorization".
         */
        private void onAgree(Activity activity, String packageName, View v) {
            PermissionHelper.requestDataPermission(activity, packageName);
            dismiss();
            reportEvent(activity.getApplicationContext(), "game_catalog_access_authorization_popup", "authorization");
        }

        private static void onCancel(Activity activity, DialogInterface dialog) {
            reportEvent(activity.getApplicationContext(), "game_catalog_access_authorization_popup", "close");
        }
    }


    /**
     * Same shape as the data dialog but for the obb folder, and it reports "agree" on consent.
     */
    private static class ObbPermissionDialog extends CenteredDialog {

        public ObbPermissionDialog(Activity activity) {
            super(activity, R.style.AppMainPageDialogTheme);
            setContentView(R.layout.dialog_obb_file_install_permission);
            findViewById(R.id.button_go_setting).setOnClickListener(v -> onAgree(activity, v));
            findViewById(R.id.button_close).setOnClickListener(v -> {
                reportEvent(activity.getApplicationContext(), "obb_access_authorization_popup", "close");
                dismiss();
            });

            this.setOnCancelListener(dialog -> onCancel(activity, dialog));
        }

        private void onAgree(Activity activity, View v) {

            PermissionHelper.requestObbPermission(activity);
            reportEvent(activity.getApplicationContext(), "obb_access_authorization_popup", "agree");
            dismiss();
        }

        private static void onCancel(Activity activity, DialogInterface dialog) {
            reportEvent(activity.getApplicationContext(), "obb_access_authorization_popup", "close");
        }
    }


    /*
    * 安装权限的回调函数
    * */
    public interface PermissionResultCallback {
        void onResult(String result);
    }
    /**
     * A zero delay still queues the dialog behind the current main-thread work instead of showing
     * it inline.
     */
    public void requestInstallPermission(@Nullable PermissionResultCallback listener) {
        MainThreadHandler.getInstance().runDelayed(() -> this.postInstallPermissionDialog(listener), 0L);
    }

    /**
     * Connects the foreground monitor to onSettingsReturned for a single return from the settings
     * screen.
     */
    private static class ActivityResumeWatcher implements ForegroundMonitor.ForegroundListener  {

        private PermissionHelper owner;

        public ActivityResumeWatcher(@NonNull PermissionHelper owner) {
            this.owner = owner;
        }

        /**
         * Only resume events matter here.
         */
        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Only these four screens count as the return point; resumes of any other activity are
            // ignored.
            if ((activity instanceof ActivityMain) ||
                    activity instanceof ActivityGameDetails ||
                    activity instanceof ActivitySpaceGames ||
                    activity instanceof ActivityInstallOutside) {
                handleResume(owner, activity);
                // The first matching resume runs the check, which also unregisters this watcher,
                // and the owner reference is then dropped.
                owner = null;
            }
        }
    }
}
