package com.brisario.faceauth;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brisario.faceauth.dialog.LoadingDialogManager;
import com.brisario.faceauth.util.SoundPlayer;

import java.io.IOException;

import auth.RealNameAuthResult;
import liveness.LivenessRecognizer;

/**
 * 人脸验证页: the face (liveness) check that RealNameAuthDialog starts for result
 * (REQUEST_CODE_FACE_AUTH). The front camera's preview shows through the round hole of the mask
 * (InteractiveLivenessOverlayView); the recogniser gets each preview frame, and the action it asks
 * for is spoken (SoundPlayer) and shown in remind_tv, as is what it finds. A live face ends the
 * screen with RESULT_OK and its token in RealNameAuthResult; back, a camera that does not open or
 * the recogniser's error (shown first) end it with RESULT_CANCELED and no token.
 */
public class ActivityFaceAuth extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        LivenessRecognizer.Listener {

    /** The check's time limit. */
    private static final long CHECK_TIME_MS = 20_000;
    /** How long the recogniser may take to load before the check gives up. */
    private static final long LOAD_TIME_MS = 10_000;
    /** How long an error stays on the screen before it ends. */
    private static final long ERROR_SHOWN_MS = 1_500;

    private final LivenessRecognizer recognizer = new LivenessRecognizer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView remindText;
    @Nullable
    private Camera camera;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_face_auth);
        setTitle(R.string.activity_face_auth_title);
        remindText = findViewById(R.id.remind_tv);
        findViewById(R.id.iv_back).setOnClickListener(v -> end(false, null));
        ((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
        // The timeout fires on the timer's thread.
        LoadingDialogManager.showWithTimeout(this, R.string.common_detecting, LOAD_TIME_MS,
                () -> handler.post(() -> fail(R.string.common_error_error_time_out)));
        recognizer.start(this, CHECK_TIME_MS);
    }

    @Override
    protected void onDestroy() {
        recognizer.stop();
        closeCamera();
        SoundPlayer.getInstance().release();
        LoadingDialogManager.hide();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        end(false, null);
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        try {
            camera = Camera.open(frontCameraId());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            closeCamera();
            fail(R.string.common_error_no_camera_permission);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        recognizer.onPreviewFrame(data, size.width, size.height);
    }

    @Override
    public void onReady(int action) {
        LoadingDialogManager.hide();
        remindText.setText(action == LivenessRecognizer.ACTION_BLINK ? R.string.common_blink_description
                : R.string.common_mouth_description);
        // The sound player's types are the recogniser's actions: 0 blink, 1 mouth.
        SoundPlayer.getInstance().playNotice(this, action);
    }

    @Override
    public void onTip(int tip) {
        if (tip == LivenessRecognizer.TIP_NO_FACE) {
            remindText.setText(R.string.common_tracking_missed);
        }
    }

    @Override
    public void onLive(@NonNull byte[] token) {
        end(true, token);
    }

    @Override
    public void onError(int error) {
        fail(error == LivenessRecognizer.ERROR_TIME_OUT ? R.string.common_error_error_time_out
                : R.string.common_error_face_auth_fail);
    }

    /** Shows the error, then ends the check unverified. */
    private void fail(@StringRes int message) {
        if (ended) {
            return;
        }
        ended = true;
        recognizer.stop();
        LoadingDialogManager.hide();
        SoundPlayer.getInstance().release();
        remindText.setText(message);
        handler.postDelayed(() -> end(false, null), ERROR_SHOWN_MS);
    }

    private void end(boolean live, @Nullable byte[] token) {
        if (isFinishing()) {
            return;
        }
        ended = true;
        RealNameAuthResult.setData(token);
        setResult(live ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The front camera, else the first one. */
    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }
}
