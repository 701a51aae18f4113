/*
 * Records the screen into MP4 files and later cuts short clips from them. A single shared instance
 * sets up a MediaRecorder and mirrors the screen into its surface through a virtual display made
 * from the inherited media projection. It tracks whether a recording runs, its file name and its
 * start time, and prepareRecorder must run before createVirtualDisplay. While recording,
 * recordCurrentSegment saves millisecond marks in SplitPointCache. splitVideoAsync cuts up to 30 s
 * of video ending at each given time into a CutVideo folder on a worker thread, and
 * exportToGallery copies a file into the media store.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemoments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.PermissionDialogs;
import cn.valnetia.gamemaster.floatwindow.FloatWindowManager;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;
import cn.valnetia.gamemaster.translate.screenrecord.ScreenOperator;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.thirdpart.videoprocess.VideoProcessor;
import com.brisario.thirdpart.videoprocess.util.MediaStoreHelper;
import com.brisario.thirdpart.videoprocess.util.VideoProgressListener;
import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;

import dalvolin.logging.SdkLog;

/**
 * 游戏视频录屏Helper类
 */
public class GameMomentRecorder extends ScreenOperator {

    /**
     * Result codes that splitVideo and splitVideoAsync pass to SplitVideoCallback.onFinished:
     * success, no cut folder, an exception, or a missing source video.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_NO_DIR = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_NOT_FOUND = 3;

    public static final String VIDEO_SUFFIX = ".mp4";
    /**
     * Recordings are named from the current time in milliseconds plus this suffix, e.g. 12345.mp4,
     * so a name has one dot; recordCurrentSegment cuts its key at that dot.
     */
    public static final String VIDEO_NAME_FORMAT = "%s" + VIDEO_SUFFIX;

    private static final String TAG = "DalvolinGameMoment";

    /**
     * Longest clip splitVideo cuts: each clip starts 30,000 ms before its end time, clamped at 0.
     */
    private static final int SEGMENT_MILLIS = 30000;

    /**
     * A recording stops itself after 1,800,000 ms (30 minutes) through the timer that
     * startRecording posts.
     */
    private static final int MAX_RECORD_MILLIS = 30 * 60 * 1000;

    /**
     * Main-thread handler that holds only the auto-stop timer; stopRecording clears all of its
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from a successful start until stopRecording; it turns repeated starts and stops into
     * no-ops and keeps stopCapture from ending the projection.
     */
    private boolean recording;

    /**
     * Set in prepareRecorder and cleared on stop or on a failed start; while it is null no mark
     * can be recorded.
     */
    private String outputFileName;

    /**
     * elapsedRealtime at start, the zero point for the marks that recordCurrentSegment stores.
     */
    private long startTimeMillis;

    /**
     * Built new in each prepareRecorder call and set to null once stopRecording releases it.
     */
    private MediaRecorder mediaRecorder;

    /**
     * Mirrors the screen into mediaRecorder's surface; released in stopRecording.
     */
    private VirtualDisplay virtualDisplay;

    private GameMomentRecorder() {

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * runs once even with concurrent callers.
     */
    private static class RecorderHolder {
        private static final GameMomentRecorder INSTANCE = new GameMomentRecorder();

        static GameMomentRecorder get() {
            return INSTANCE;
        }
    }

    /**
     * Copies the video into the media store under desDir as video/mp4 and returns false when no
     * exported path comes back. The media scan of the new path runs asynchronously and only logs,
     * so true is returned before the scan finishes.
     */
    @WorkerThread
    public static boolean exportToGallery(@NonNull Context context, @NonNull String videoPath, @NonNull String desDir) {
        String exportPath = MediaStoreHelper.saveVideo(context, videoPath, desDir, "video/mp4");
        if (TextUtils.isEmpty(exportPath)) {
            return false;
        }

        MediaScannerConnection.scanFile(context, new String[]{exportPath}, new String[]{"video/mp4"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        SdkLog.logDebug("[%s] - Scanned path:%s", TAG, s);
                    }
                });
        return true;
    }

    /**
     * Cuts one clip per end time into outputDir, named by index and then the source name; index 0
     * of 12345.mp4 gives outputDir/0_12345.mp4. A missing source reports RESULT_NOT_FOUND and
     * returns. Otherwise this method never calls onFinished itself, and exceptions from the
     * processor propagate to the caller.
     */
    @WorkerThread
    public static void splitVideo(@NonNull Context context, @NonNull File baseVideo,
                                  @NonNull String outputDir,
                                  @NonNull final int[] endTimes,
                                  @NonNull final SplitVideoCallback callback) throws Exception {
        SdkLog.logDebug("[%s] - split video start", TAG);
        if (baseVideo == null || !baseVideo.exists()) {
            callback.onFinished(RESULT_NOT_FOUND);
            SdkLog.logInfo("[%s] - Video not exist.", TAG);
            return;
        }

        String sourceVideoPath = baseVideo.getAbsolutePath();
        SdkLog.logDebug("[%s] - split video sourceVideoPath:%s", TAG, sourceVideoPath);
        String fileName = baseVideo.getName();
        final int count = endTimes.length;
        for (int i = 0; i < count; ++i) {
            final int index = i;
            int end = endTimes[i];
            // An end of 45000 gives a clip from 15000 to 45000; an end of 20000 starts at 0 and
            // gives a shorter clip.
            int start = Math.max(end - SEGMENT_MILLIS, 0);
            String videoSegmentName = String.format("%1$s%2$s%3$d_%4$s", outputDir, File.separator, i, fileName);
            SdkLog.logDebug("[%s] - split video 第%d个, startTime=%d, endTime=%d", TAG, i, start, end);
            long time = System.currentTimeMillis();
            VideoProcessor.splitVideo(context, sourceVideoPath, videoSegmentName, start, end, new VideoProgressListener() {
                @Override
                public void onProgress(float progressRatio) {
                    int progress = Math.round(progressRatio * 100);
                    // Scales this clip's percent into the overall percent: with 4 clips, index 1
                    // at 50% gives (100 + 50) * 100 / 400 = 37 after integer division.
                    int totalProgress = (index * 100 + progress) * 100 / (count * 100);
                    SdkLog.logDebug("[%s] - split video 第%d个, progress=%s, total=%s", TAG, index, progress, totalProgress);
                    callback.onProgress(totalProgress);
                }
            });
            long duration = System.currentTimeMillis() - time;
            SdkLog.logDebug("[%s] - split video 第%d个, duration=%s s", TAG, i, duration / 1000);
        }
    }

    /**
     * Runs splitVideo on a named background thread with the application context and writes into
     * the CutVideo folder. onFinished gets RESULT_NO_DIR when there is no cut folder, RESULT_ERROR
     * on any exception, and RESULT_SUCCESS only when the source file exists. An empty videoPath
     * yields a null file, which splitVideo treats as missing.
     */
    public static void splitVideoAsync(@NonNull Context context, String videoPath, @NonNull final int[] endTimes, @NonNull SplitVideoCallback callback) {
        ThreadHelper.execute("split-video", new Runnable() {
            @Override
            public void run() {
                try {
                    File dstVideoDir = getCutVideoDir();
                    if (dstVideoDir == null) {
                        callback.onFinished(RESULT_NO_DIR);
                        return;
                    }

                    File sourceVideo = getRecordFile(videoPath);
                    splitVideo(context.getApplicationContext(), sourceVideo, dstVideoDir.getAbsolutePath(), endTimes, callback);
                    // A missing recording was reported as not found by splitVideo.
                    if (sourceVideo != null && sourceVideo.exists()) {
                        callback.onFinished(RESULT_SUCCESS);
                    }
                } catch (Exception e) {
                    SdkLog.logException(e, "");
                    callback.onFinished(RESULT_ERROR);
                }
            }
        });
    }

    /**
     * Deletes the CutVideo folder together with every clip in it.
     */
    public static void clearCutVideos() {
        FileUtils.deleteFileTree(getCutVideoDir());
    }

    /**
     * Returns the CutVideo subfolder of the external app directory and creates it when absent;
     * returns null when that external directory is null or does not exist.
     */
    @Nullable
    public static File getCutVideoDir() {
        File dir = AppCacheDir.getExternalDir();
        if (dir != null && dir.exists()) {
            dir = new File(dir, "CutVideo");
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    public static GameMomentRecorder getInstance() {
        return RecorderHolder.get();
    }

    /**
     * Folder holding the full recordings; prepareRecorder writes into the same AppCacheDir
     * directory.
     */
    @Nullable
    public static File getRecordDir() {
        return AppCacheDir.getDir();
    }

    /**
     * Resolves a recording name such as 12345.mp4 against the recording folder; returns null for
     * an empty name or when there is no folder.
     */
    @Nullable
    public static File getRecordFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File dir = AppCacheDir.getDir();
        return dir != null ? new File(dir, fileName) : null;
    }

    /**
     * Builds and prepares a new MediaRecorder that writes a time-named MP4 at full screen size.
     * MediaRecorder needs the sources before the output format, the format before the file, size
     * and encoders, and prepare last, so this order must stay. The audio source and encoder are
     * set only with microphone permission; without it the file has video only. Throws when there
     * is no recording folder.
     */
    private void prepareRecorder(int screenWidth, int screenHeight) throws IllegalArgumentException, IOException {
        File dir = AppCacheDir.getDir();
        if (dir == null) {
            throw new IllegalArgumentException("File path is null.");
        }

        mediaRecorder = createMediaRecorder();

        SdkLog.logDebug("[%s] - videoBitRate:%s, videoFrameRate:%s, screenWidth:%s, screenHeight:%s", TAG,
                AppCacheDir.getVideoBitRate(), AppCacheDir.getVideoFrameRate(), screenWidth, screenHeight);

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        if (hasRecordAudioPermission()) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        outputFileName = String.format(VIDEO_NAME_FORMAT, System.currentTimeMillis());
        mediaRecorder.setOutputFile(dir + File.separator + outputFileName);
        mediaRecorder.setVideoSize(screenWidth, screenHeight);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (hasRecordAudioPermission()) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // The stored bit rate is scaled by 1024 * 1024: a setting of 8 gives 8,388,608 bits per
        // second.
        mediaRecorder.setVideoEncodingBitRate(AppCacheDir.getVideoBitRate() * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(AppCacheDir.getVideoFrameRate());
        // Any recorder error ends the recording through onRecorderError.
        mediaRecorder.setOnErrorListener((mediaRecorder, what, extra) -> onRecorderError(mediaRecorder, what, extra));
        mediaRecorder.prepare();
        SdkLog.logDebug("[%s] - init recorder end", TAG);
    }

    private void onRecorderError(MediaRecorder mr, int what, int extra) {
        SdkLog.logInfo("[%s] - Error occurred while recording:%s, %s", TAG, what, extra);
        stopRecording();
    }

    private void requestCameraPermission(final Activity activity, final PermissionCallback callback, final boolean showMsg, DialogInterface dialog, int which) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, new String[]{Manifest.permission.CAMERA}, new CameraPermissionCallback(this, callback, activity, showMsg));
    }

    private void requestStoragePermission(final Activity activity, final PermissionCallback callback, final boolean showMsg, DialogInterface dialog, int which) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new StoragePermissionCallback(this, callback, activity, showMsg));
    }

    /**
     * Accepts a null listener, since startRecording takes a nullable one.
     */
    private void notifyResult(RecordResultListener callback, boolean isSuccess) {
        if (callback != null) {
            callback.onResult(isSuccess);
        }
    }

    /**
     * Explains the need for the camera in a dialog and asks for the permission only after its OK
     * button is pressed; showMsg is passed on to CameraPermissionCallback.
     */
    private void showCameraPermissionDialog(@NonNull final Activity activity, @NonNull final PermissionCallback callback, final boolean showMsg) {
        PermissionDialogs.showSimpleDialog(activity,
                R.string.camera_permission_request_remind_dialog_title,
                R.string.camera_permission_request_remind_dialog_content,
                R.string.permission_request_remind_dialog_ok_btn, ((dialog, which) -> requestCameraPermission(activity, callback, showMsg, dialog, which)));
    }

    /**
     * Storage counterpart of showCameraPermissionDialog; the outcome goes to
     * StoragePermissionCallback.
     */
    private void showStoragePermissionDialog(@NonNull final Activity activity, @NonNull final PermissionCallback callback, final boolean showMsg) {
        PermissionDialogs.showSimpleDialog(activity,
                R.string.storage_permission_request_remind_dialog_title,
                R.string.storage_permission_request_remind_dialog_content,
                R.string.permission_request_remind_dialog_ok_btn, ((dialog, which) -> requestStoragePermission(activity, callback, showMsg, dialog, which)));
    }

    private boolean hasRecordAudioPermission() {
        boolean hasPermission = PermissionsManager.hasRecordAudioPermission(AppMain.getContext());
        SdkLog.logDebug("[%s] - hasRecordAudioPermission:%s", TAG, hasPermission);
        return hasPermission;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Reports false at once when no live activity exists and true when the status is 100. Any
     * other status shows the explanation dialog first. Status 102 also makes
     * CameraPermissionCallback show its reminder toast if the request is then denied.
     */
    public void checkCameraPermission(@NonNull final PermissionCallback callback) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            callback.onPermissionResult(false);
            return;
        }
        int checkResult = PermissionsManager.checkPermissionStatus(activity, Manifest.permission.CAMERA);

        if (checkResult == 100) {
            callback.onPermissionResult(true);
        } else {
            if (checkResult == 102) {
                showCameraPermissionDialog(activity, callback, true);
            } else {
                showCameraPermissionDialog(activity, callback, false);
            }
        }
    }

    /**
     * Asks for microphone permission without reporting back to the caller. Status 100 needs
     * nothing. Status 102 requests with a callback that opens permission settings if the status is
     * still 102 after a denial. Any other status requests directly with request code 7. A grant
     * takes effect at the next prepareRecorder.
     */
    public void checkRecordAudioPermission() {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }

        int permissionStatus = PermissionsManager.checkPermissionStatus(activity, Manifest.permission.RECORD_AUDIO);
        if (permissionStatus == 100) {
            return;
        }

        if (permissionStatus == 102) {
            PermissionsManager.getInstance().requestPermissionsWithCallback(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    new PermissionResultAction() {

                        @Override
                        public void onPermissionGranted() {

                        }

                        @Override
                        public void onPermissionDenied(String permission) {
                            int result = PermissionsManager.checkPermissionStatus(activity, Manifest.permission.RECORD_AUDIO);
                            if (result == 102) {
                                PermissionsManager.openPermissionSettings(activity);
                            }
                        }
                    });

        } else {
            PermissionsManager.requestPermissions(activity, 7, Manifest.permission.RECORD_AUDIO);
        }

    }

    /**
     * Same flow as checkCameraPermission, applied to external storage writes, with
     * StoragePermissionCallback handling the outcome.
     */
    public void checkStoragePermission(@NonNull final PermissionCallback callback) {
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            callback.onPermissionResult(false);
            return;
        }
        int checkResult = PermissionsManager.checkPermissionStatus(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (checkResult == 100) {
            callback.onPermissionResult(true);
        } else {
            if (checkResult == 102) {
                showStoragePermissionDialog(activity, callback, true);
            } else {
                showStoragePermissionDialog(activity, callback, false);
            }
        }
    }

    @Override
    public int getRequestCode() {
        return 2;
    }

    /**
     * Needs the projection from ScreenOperator and the surface of a prepared mediaRecorder, so it
     * must follow prepareRecorder. AUTO_MIRROR copies the main screen into that surface at the
     * shared density.
     */
    @Override
    public void createVirtualDisplay(int screenWidth, int screenHeight) throws IllegalStateException {
        if (mediaProjection == null) {
            throw new IllegalStateException("MediaProjection is null, can not create virtual.");
        }
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen",
                screenWidth, screenHeight,
                ScreenOperator.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Left empty: frames reach the MediaRecorder surface through the virtual display instead.
     */
    @Override
    public void createImageReader(int screenWidth, int screenHeight) {
    }

    @Override
    protected void onProjectionUnavailable() {
        ToastUtil.showStringResToast(R.string.game_moments_error_not_available);
    }

    /**
     * Keeps the projection alive while the translate feature is enabled or a recording runs;
     * otherwise stops it and drops the reference.
     */
    @Override
    public void stopCapture() {
        if (TranslateFlowController.getInstance().isEnabled()) {
            SdkLog.dump("try stop media projection, translate func on");
            return;
        }

        if (GameMomentRecorder.getInstance().isRecording()) {
            SdkLog.dump("try stop media projection, game moment func on");
            return;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Clears only the inherited permissionData field; the projection itself is left untouched.
     */
    public void clearProjectionRef() {
        permissionData = null;
    }

    /**
     * Saves a mark at the milliseconds elapsed since start, keyed by the file name without its
     * suffix. Started at 10,000 and called at 55,000, it stores 45000 under 12345 for 12345.mp4. A
     * gap outside 0 to Integer.MAX_VALUE stores 0. Returns false when no file name is set or when
     * SplitPointCache already holds ten marks.
     */
    public boolean recordCurrentSegment() {
        long finish = SystemClock.elapsedRealtime();
        long duration = finish - startTimeMillis;
        int mills = 0;
        if (duration <= Integer.MAX_VALUE && duration >= 0) {
            mills = (int) duration;
        }

        if (TextUtils.isEmpty(outputFileName)) {
            return false;
        }

        String fileName = outputFileName.substring(0, outputFileName.indexOf("."));

        return SplitPointCache.getInstance().appendSplitPoint(fileName, mills);
    }

    /**
     * 开始录屏
     */
    public void startRecording(@NonNull Context context, @Nullable RecordResultListener callback) {
        // A second start while recording only reports success to the new listener; nothing
        // restarts.
        if (recording) {
            notifyResult(callback, true);
            return;
        }
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);

        try {
            // Order matters: the virtual display needs the prepared recorder's surface, and start
            // needs both of them.
            prepareRecorder(screenWidth, screenHeight);
            createVirtualDisplay(screenWidth, screenHeight);
            mediaRecorder.start();
            recording = true;
            // Taken after start, so marks measure from the moment recording really began.
            startTimeMillis = SystemClock.elapsedRealtime();
            notifyResult(callback, true);

            // Auto-stop after MAX_RECORD_MILLIS; stopRecording removes this timer when the
            // recording ends earlier.
            handler.postDelayed(()->{
                stopRecording();
            }, MAX_RECORD_MILLIS);
        } catch (Exception e) {
            SdkLog.logException(e, "screen record error");
            // Failure undoes the attempt. It calls the inherited requestCapture and deletes any
            // file that prepareRecorder already named and created. The listener then gets false,
            // and the flag and name are reset.
            requestCapture();
            File file = getRecordFile(outputFileName);
            if (file != null && file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }

            notifyResult(callback, false);

            recording = false;
            outputFileName = null;
        }
    }

    /**
     * 停止录屏
     */
    public void stopRecording() {
        // Does nothing without a running recording, so repeated calls from the timer, the error
        // listener or callers do no harm.
        if (!recording) {
            return;
        }

        try {
            // State is cleared before the recorder calls, so even when stop throws, isRecording
            // reads false and recordCurrentSegment refuses new marks.
            recording = false;
            outputFileName = null;

            // Cancels the pending 30-minute auto-stop.
            handler.removeCallbacksAndMessages(null);

            // Detached first so that errors raised while stopping do not call back into
            // onRecorderError.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.stop();
            mediaRecorder.reset();
        } catch (Exception e) {
            SdkLog.logException(e, "");
        } finally {
            // Released, cleared and reported even when stop throws (a stop right after start, or
            // after a recorder error), so the display, codec and microphone go back at once, the
            // floating recorder leaves its recording state and the next start always builds a
            // fresh recorder.
            virtualDisplay.release();
            mediaRecorder.release();
            mediaRecorder = null;

            GameMomentsEventHub.getInstance().notifyObservers();
            FloatWindowManager.getInstance().updateGameMoment();
        }
    }

    /**
     * Package-private factory that prepareRecorder uses for each new recorder.
     */
    MediaRecorder createMediaRecorder() {
        return new MediaRecorder();
    }

    /**
     * Null whenever no recording is running.
     */
    public String getOutputFileName() {
        return outputFileName;
    }

    /**
     * Gets true for a recording that is already running or newly started, and false when a start
     * fails.
     */
    public interface RecordResultListener {
        void onResult(boolean result);
    }

    /**
     * onProgress receives the overall percent across all clips.
     */
    public interface SplitVideoCallback {
        void onProgress(int progress);

        /**
         * Receives one RESULT_ code, on splitVideoAsync's background thread or on whatever thread
         * calls splitVideo directly.
         */
        @WorkerThread
        void onFinished(int result);
    }

}
