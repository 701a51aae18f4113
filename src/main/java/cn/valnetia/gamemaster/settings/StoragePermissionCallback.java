/*
 * Handles the outcome of the storage permission request made from ActivityGeneralSetting. A grant
 * needs no action, because the auto-delete option was already stored as on. A denial opens the
 * permission settings dialog over that same activity.
 */
package cn.valnetia.gamemaster.settings;

import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;

class StoragePermissionCallback extends PermissionResultAction {
    final ActivityGeneralSetting setting;

    StoragePermissionCallback(ActivityGeneralSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onPermissionGranted() {
    }

    @Override
    public void onPermissionDenied(String permission) {
        PermissionsManager.showPermissionSettingDialog(setting, false);
    }
}
