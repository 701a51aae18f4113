/*
 * Carries a pending gallery save across the storage permission request: on grant it reruns
 * ImageUtils.saveImageToGallery with the same activity, bitmap and callback, and on denial it
 * reports onFailure to that callback.
 */
package cn.valnetia.gamemaster.ui.uiutils;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.valnetia.gamemaster.permission.PermissionResultAction;

class StoragePermissionCallback extends PermissionResultAction {

    final Activity activity;
    final Bitmap bitmap;
    final ImageUtils.ImageCallback callback;

    StoragePermissionCallback(Activity activity, Bitmap bitmap, ImageUtils.ImageCallback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied(String permission) {
        callback.onFailure();
    }

    @Override
    public void onPermissionGranted() {
        ImageUtils.saveImageToGallery(activity, bitmap, callback);
    }
}
