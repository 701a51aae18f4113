/*
 * Connects the storage-permission request back to the import flow. It holds the game, the source
 * tag and the callback given at request time. Once the permission is granted, it starts the import
 * with them; a denial does nothing.
 */
package cn.valnetia.gamemaster.space;

import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;

class ImportPermissionCallback extends PermissionResultAction {
    final SpaceGameInfo info;
    final String from;
    final SpaceGameImporter.ImportCallback callback;

    ImportPermissionCallback(SpaceGameInfo spaceGameInfo, String from, SpaceGameImporter.ImportCallback callback) {
        this.info = spaceGameInfo;
        this.from = from;
        this.callback = callback;
    }

    @Override
    public void onPermissionGranted() {
        SpaceGameImporter.startImportAfterPermission(info, from, callback);
    }

    @Override
    public void onPermissionDenied(String permission) {
        // ignore
    }
}
