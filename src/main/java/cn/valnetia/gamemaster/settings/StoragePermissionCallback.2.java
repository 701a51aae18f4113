/*
 * Handles a storage permission result for the activity it was given. A grant opens the clean
 * screen from the clean package, and a denial shows the permission settings dialog with the flag
 * set to true.
 */
package cn.valnetia.gamemaster.settings;

import android.app.Activity;

import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.ui.clean.ActivityClean;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

class CleanStoragePermissionCallback extends PermissionResultAction {

    private final Activity activity;

    CleanStoragePermissionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted() {
        UiUtils.startActivity(this.activity, ActivityClean.class);
    }

    @Override
    public void onPermissionDenied(String permission) {
        PermissionsManager.showPermissionSettingDialog(this.activity, true);
    }
}
