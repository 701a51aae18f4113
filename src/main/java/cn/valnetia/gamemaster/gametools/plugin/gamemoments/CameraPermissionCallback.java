/*
 * Receives the outcome of the camera request that GameMomentRecorder's dialog starts, and forwards
 * it as a boolean to the ScreenOperator.PermissionCallback. On denial it first reports false, then
 * reads the camera status again. It shows the reminder toast only when the caller asked for it and
 * the status is 102.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.Manifest;
import android.app.Activity;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.translate.screenrecord.ScreenOperator;

import com.brisario.viewcommon.utils.ToastUtil;

class CameraPermissionCallback extends PermissionResultAction {
    final GameMomentRecorder recorder;
    final ScreenOperator.PermissionCallback callback;
    final Activity activity;
    final boolean showRationale;

    CameraPermissionCallback(GameMomentRecorder recorder, ScreenOperator.PermissionCallback callback, Activity activity, boolean showMsg) {
        this.recorder = recorder;
        this.callback = callback;
        this.activity = activity;
        this.showRationale = showMsg;
    }

    @Override
    public void onPermissionDenied(String permission) {
        callback.onPermissionResult(false);

        int checkResult = PermissionsManager.checkPermissionStatus(activity, Manifest.permission.CAMERA);
        // showRationale is true only when the status was already 102 before the dialog, so the
        // toast needs status 102 both before and after the request.
        if (showRationale && checkResult == 102) {
            ToastUtil.showStringResToast(R.string.game_moment_camera_permission_request_remind);
        }
    }

    @Override
    public void onPermissionGranted() {
        callback.onPermissionResult(true);
    }
}
