/*
 * Checks, one step at a time, whether the device can record game moments and whether the needed
 * permissions are held, then reports the outcome through a ResultCallback. start runs the device
 * check, then the overlay, screen projection and camera steps, and ends in a step that reports
 * success. Each step either fails with a reason code or passes the step from its nextStep to
 * runStep. The projection and camera steps may wait on a permission prompt and continue from its
 * callback. One shared instance comes from getInstance.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.MainContentDialog;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.translate.screenrecord.ScreenOperator;

import com.brisario.viewcommon.utils.StorageInfo;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.utils.DeviceCheck;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;

public class ScreenRecordPermissionChain {

    /**
     * The size checks below divide by this value, which truncates, so 10.9 GB free counts as 10.
     */
    private static final long ONE_GIGABYTE = 1024 * 1024 * 1024L;
    // 最小空间限制（单位：GB）
    private static final int MIN_STORAGE_GB = 10;
    // 最小内存要求（单位：GB）
    private static final int MIN_MEMORY_GB = 3;

    // 启用标志，默认为 false（禁用）
    private boolean enabled = false;

    /**
     * Receives success with a null message, or failure with a reason code such as
     * failed_system_not_support.
     */
    public interface ResultCallback {
        void onResult(boolean success, @Nullable String message);
    }

    /**
     * Static so that GrantedStep, which needs no chain, can extend it; the steps that do need the
     * chain are inner classes and pass ScreenRecordPermissionChain.this to proceed.
     */
    public static abstract class PermissionStep {
        @Nullable
        abstract PermissionStep nextStep();

        abstract void execute(Activity activity, @NonNull ResultCallback callback);

        /**
         * Lets a step hand control to the next one through the chain's private runStep.
         */
        static void proceed(ScreenRecordPermissionChain chain, Activity activity, PermissionStep next, ResultCallback callback) {
            chain.runStep(activity, next, callback);
        }
    }

    /**
     * A null step ends the run without calling the callback, so a step that stops early must
     * report its own result first.
     */
    private void runStep(Activity activity, @Nullable PermissionStep step, @NonNull ResultCallback callback) {
        if (step != null) {
            step.execute(activity, callback);
        }
    }

    /**
     * Last step: it reports success with no message and returns null as its next step, which ends
     * the chain.
     */
    private static class GrantedStep extends PermissionStep {
        @Override
        PermissionStep nextStep() {
            return null;
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            callback.onResult(true, null);
        }
    }

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily and, by
     * class-initialisation rules, only once.
     */
    public static ScreenRecordPermissionChain getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ScreenRecordPermissionChain INSTANCE = new ScreenRecordPermissionChain();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Setting the value it already holds returns early and changes nothing.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
    }

    /**
     * Every run starts at the device check, so all conditions are checked again in the order
     * device, overlay, projection, camera.
     */
    public void start(Activity activity, ResultCallback callback) {
        runStep(activity, new PhoneStateStep(), callback);
    }
    
    /**
     * Acts on the GameMomentRecorder singleton, the same object the projection and camera steps
     * consult, and not on any state of this chain.
     */
    public void resetScreenRecord(){
        GameMomentRecorder.getInstance().stopRecording();
        GameMomentRecorder.getInstance().stopCapture();
        GameMomentRecorder.getInstance().clearProjectionRef();
    }

    /**
     * An inner class, not a static one, so it can pass ScreenRecordPermissionChain.this to
     * proceed.
     */
    private class PhoneStateStep extends PermissionStep {

        @Override
        PermissionStep nextStep() {
            return new OverlayPermissionStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            // Counted in whole gigabytes, rounded down: 9.8 GB free gives 9, which is below
            // MIN_STORAGE_GB, so the check fails.
            long availableExternalStorage = StorageInfo.getAvailableExternalStorage() / (ONE_GIGABYTE);
            boolean isEnough = availableExternalStorage >= MIN_STORAGE_GB;
            // Also rounded down: a device that reports 2.9 GB gives 2 and fails the 3 GB minimum.
            long totalMemory = DeviceUtils.getTotalMemory() / (ONE_GIGABYTE);
            // Three conditions must all hold: the environment check, at least 10 GB of free
            // storage and at least 3 GB of memory.
            boolean systemSupport = DalvolinEnvUtils.isSupported() && isEnough && totalMemory >= MIN_MEMORY_GB;
            if (!systemSupport) {
                // The dialog only informs the user; failure is reported at once, without waiting
                // for the dialog to be dismissed.
                showPhoneStateDialog(activity);
                callback.onResult(false,"failed_system_not_support");
            } else {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
            }
        }
        
        private void showPhoneStateDialog(Activity activity) {
            MainContentDialog dialog = new MainContentDialog(activity);
            dialog.setMessage(activity.getResources().getString(R.string.game_moments_phone_state_remind));
            dialog.setPositiveButton(R.string.game_moments_phone_state_remind_know, PhoneStateStep::dismissDialog);
            dialog.setMessageGravity(Gravity.LEFT);
            dialog.hideTitle();
            dialog.show();
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class OverlayPermissionStep extends PermissionStep {

        @Override
        PermissionStep nextStep() {
            return new ProjectionPermissionStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            // Checked against the application context. This step never asks for the permission; it
            // only reports failure and shows a reminder toast.
            boolean canDrawOverlays = PermissionsManager.canDrawOverlays(activity.getApplicationContext());
            if (canDrawOverlays) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
            } else {
                callback.onResult(false, "failed_not_window_permission");
                ToastUtil.showStringResToast(R.string.game_moment_overlay_permission_request_remind); 
            }
        }
    }

    private class ProjectionPermissionStep extends PermissionStep {

        @Override
        PermissionStep nextStep() {
            return new CameraPermissionStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            // The recorder is used through its ScreenOperator interface for the projection
            // permission.
            ScreenOperator operator = GameMomentRecorder.getInstance();
            // If projection permission data is already held, the prompt is skipped.
            if (operator.hasPermissionData()) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
                return;
            }
            // The chain pauses here and resumes only when the request calls back with its result.
            operator.requestPermission(activity, result -> {
                onProjectionPermissionResult(activity, callback, result);
            });
        }

        /**
         * A granted result moves on to the camera step; a denial ends the chain with a reason
         * code.
         */
        private void onProjectionPermissionResult(Activity activity, ResultCallback callback, boolean result) {
            if (result) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
            } else {
                callback.onResult(false, "failed_not_not_projection_permission");
            }
        }
    }

    private class CameraPermissionStep extends PermissionStep {

        @Override
        PermissionStep nextStep() {
            return new GrantedStep();
        }

        @Override
        void execute(Activity activity, @NonNull ResultCallback callback) {
            // Devices that don't need the camera permission go straight to the success step.
            if (!DeviceCheck.needsCameraPermission()) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
                return;
            }
            if (PermissionsManager.hasCameraPermission(activity)) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
            } else {
                // The request goes through the recorder, and the chain continues from its
                // callback.
                GameMomentRecorder.getInstance().checkCameraPermission(result -> {
                    onCameraPermissionResult(activity, callback, result);
                });
            }
        }

        private void onCameraPermissionResult(Activity activity, ResultCallback callback, boolean result) {
            if (result) {
                PermissionStep.proceed(ScreenRecordPermissionChain.this, activity, nextStep(), callback);
            } else {
                callback.onResult(false, "failed_not_not_Camera_permission");
            }
        }
    }
}
