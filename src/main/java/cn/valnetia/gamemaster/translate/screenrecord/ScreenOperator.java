/*
 * Base class for screen capture that gets the user's consent and turns it into a MediaProjection.
 * requestPermission launches the system capture intent, and the host activity must pass the result
 * to onCaptureResult. That method stores the returned Intent in permissionData and calls
 * requestCapture. Before Q, requestCapture fetches the projection directly; from Q on it starts
 * MediaProjectionService and finishes in done(), which fetches the projection and calls
 * onProjectionReady. Subclasses supply the request code, the image reader, stopping, and handling
 * when no capture activity exists.
 */
package cn.valnetia.gamemaster.translate.screenrecord;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import dalvolin.logging.SdkLog;

public abstract class ScreenOperator implements MediaProjectionService.ScreenRecordObserver {
    private static final String logTag = "NovaScreenOperator";
    public static final int modeScreenshot = 0x01;
    public static final int modeRecord = 0x02;

    /**
     * Read once when the class loads, from the application context, and used later as the virtual
     * display density.
     */
    protected static final int densityDpi = DisplayUtil.getScreenDensityDpi(AppContextProvider.getContext());


    public interface PermissionCallback {
        void onPermissionResult(boolean success);
    }

    /**
     * 截图权限数据
     */
    @Nullable
    protected Intent permissionData;

    /**
     * Looked up again on every requestPermission and requestCapture call.
     */
    @Nullable
    protected MediaProjectionManager projectionManager;

    /**
     * Set by requestCapture before Q, or by done() from Q on.
     */
    @Nullable
    protected MediaProjection mediaProjection;

    @Nullable
    protected PermissionCallback permissionCallback;

    /**
     * An exception is only logged, and the previous manager value stays in place.
     */
    private void initProjectionManager(Context context) {
        try {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (Exception e) {
            SdkLog.logException(e, "");
        }
    }

    /**
     * The callback is stored first so every failure path below can report through it; a missing
     * manager reports false with code -1.
     */
    public void requestPermission(@NonNull Activity activity, @Nullable PermissionCallback callback) {
        permissionCallback = callback;
        initProjectionManager(activity);
        if (projectionManager == null) {
            notifyPermissionResult(false, -1);
        } else {
            Intent intent = projectionManager.createScreenCaptureIntent();
            try {
                // The host activity must forward the result for getRequestCode() to
                // onCaptureResult, or the consent Intent is never stored. A missing capture
                // activity calls onProjectionUnavailable and does not invoke the callback.
                activity.startActivityForResult(intent, getRequestCode());
            } catch (ActivityNotFoundException e) {
                onProjectionUnavailable();
            }
        }
    }

    protected abstract void onProjectionUnavailable();

    public abstract int getRequestCode();

    /**
     * resultCode is only logged; the callback receives just the success flag.
     */
    private void notifyPermissionResult(boolean success, @SuppressWarnings("SameParameterValue") int resultCode) {
        logDebug("notify capture permission result:" + resultCode);
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(success);
        }
    }

    public static void logDebug(String content) {
        SdkLog.logDebug("%s - %s", logTag, content);
    }

    /**
     * Error messages are written at info level.
     */
    public void logError(String content) {
        SdkLog.logInfo("%s - %s", logTag, content);
    }

    /**
     * @param screenWidth  屏幕宽度
     * @param screenHeight 屏幕高度
     */
    public abstract void createImageReader(int screenWidth, int screenHeight);

    /**
     * Hooks that do nothing by default; subclasses override them to build their capture output.
     */
    public void createVirtualDisplay(int screenWidth, int screenHeight) throws IllegalStateException {

    }

    public void onProjectionReady() {

    }

    /**
     * Needs permissionData from a successful onCaptureResult and does nothing without it. Before Q
     * onProjectionReady is not called here, which leaves building the display to the subclass's
     * own path.
     */
    public void requestCapture() {
        initProjectionManager(AppContextProvider.getContext());
        if (projectionManager == null) {
            logDebug("get media projection err: null manager");
            return;
        }
        try {
            if (permissionData == null) {
                logError("get media projection err: null data");
                return;
            }
            if (!DalvolinEnvUtils.isQOrLater()) {
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, permissionData);
            } else {
                // 先启动前台服务，服务启动后再获取 MediaProjection
                MediaProjectionService.ScreenRecordObservable.getInstance().registerObserver(this);
                // The observer is registered just above, before the service starts, so the
                // service's done() notification reaches this instance.
                Intent intent = new Intent(AppContextProvider.getContext(), MediaProjectionService.class);
                intent.putExtra("code", Activity.RESULT_OK);
                intent.putExtra("data", permissionData);
                // startForegroundService obliges the service to call startForeground promptly,
                // which MediaProjectionService does in onStartCommand.
                AppContextProvider.getContext().startForegroundService(intent);
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - get media projection error", logTag);
        }
    }

    @Override
    public void done() {
        MediaProjectionService.ScreenRecordObservable.getInstance().unregisterObserver(this);
        try {
            if (projectionManager != null) {
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, permissionData);
                if (mediaProjection != null) {
                    // From Android 14 on, a virtual display is only created once a callback is registered.
                    mediaProjection.registerCallback(new MediaProjection.Callback() {
                    }, null);
                }
                onProjectionReady();
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] - screen operator error", logTag);
        }
    }

    public abstract void stopCapture();


    /**
     * The value named activeRequestCode is compared with Activity.RESULT_OK, so callers pass the
     * activity result code. On success the data is stored, true is reported and the projection is
     * requested at once; otherwise false is reported with code -2.
     */
    public void onCaptureResult(@SuppressWarnings("SameParameterValue") int activeRequestCode, Intent data) {
        SdkLog.logDebug("[%s] - capture intent onActivityResult:%s", logTag, activeRequestCode);
        if (activeRequestCode == Activity.RESULT_OK && data != null) {
            permissionData = data;
            notifyPermissionResult(true, 0);
            requestCapture();
        } else {
            notifyPermissionResult(false, -2);
        }
    }

    /**
     * True once consent data is stored; stays true until a subclass clears permissionData.
     */
    public boolean hasPermissionData() {
        return permissionData != null;
    }
}
