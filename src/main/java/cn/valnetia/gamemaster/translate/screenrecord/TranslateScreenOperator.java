/*
 * Singleton that takes screenshots for translation on top of ScreenOperator's projection handling.
 * takeScreenshot stores the caller's callback and checks for consent data. startCapture then
 * requests a projection and answers resultRetry, rebuilds the ImageReader and VirtualDisplay and
 * reads a frame 300 ms later, or reads the latest frame at once. ScreenshotTask acquires the image
 * on a background executor, crops and compresses it, and sends a result code. Results reach the
 * stored callback on the main thread. stopCapture releases the display, the reader and the
 * projection only while translation and game-moment recording are both inactive.
 */
package cn.valnetia.gamemaster.translate.screenrecord;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.gametools.plugin.gamemoments.GameMomentRecorder;
import cn.valnetia.gamemaster.translate.state.TranslateFlowController;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.AppContextProvider;

import java.nio.ByteBuffer;

import dalvolin.logging.SdkLog;

public class TranslateScreenOperator extends ScreenOperator {

    private static final String logTag2 = "NovaTranslate";

    /**
     * Codes handed to ResultCallback.onResult; resultRetry means a projection request was just
     * started and the caller should try again.
     */
    protected static final int resultSuccess = 0x01;
    public static final int resultRetry = 0x02;  //需要重新截图
    protected static final int resultError = 0x03;
    protected static final int resultCancelled = 0x04;
    protected static final int resultTimeout = 0x05;
    protected static final int resultDecodeFailed = 0x06;
    protected static final int resultNotStarted = 0x07;

    /**
     * 1536 * 1024 = 1,572,864 bytes, the size limit passed to compressBitmap.
     */
    private static final int maxImageBytes = 1536 * 1024;

    public interface ResultCallback {
        void onResult(int code, @Nullable byte[] data);
    }

    private ImageReader imageReader;

    private VirtualDisplay virtualDisplay;

    /**
     * One shared slot: each takeScreenshot call replaces it, so a result still pending goes to the
     * latest caller.
     */
    private ResultCallback callback;

    public static TranslateScreenOperator getInstance() {
        return SingletonHolder.getInstance();
    }

    public void takeScreenshot(Context context, @NonNull ResultCallback callback) {
        SdkLog.logDebug("[%s] - takeScreenshot", logTag2);
        this.callback = callback;

        // Without stored consent nothing is captured; requestPermission must have succeeded before
        // this call.
        if (null == permissionData) {
            notifyCallback(resultNotStarted, null);
            return;
        }

        // 使用init已获得的权限，不检测权限,只需要处理是否需要再次请求
        startCapture(context);
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final TranslateScreenOperator instance = new TranslateScreenOperator();

        static TranslateScreenOperator getInstance() {
            return SingletonHolder.instance;
        }
    }

    @Override
    public int getRequestCode() {
        // Request code passed to startActivityForResult by requestPermission.
        return 1;
    }

    /**
     * Called from done() once the projection exists; the reader is built before the display
     * because the display draws into the reader's surface.
     */
    @Override
    public void onProjectionReady() {
        int screenWidth = DisplayUtil.getScreenWidth(AppContextProvider.getContext(), true);
        int screenHeight = DisplayUtil.getScreenHeight(AppContextProvider.getContext(), true);
        createImageReader(screenWidth, screenHeight);
        createVirtualDisplay(screenWidth, screenHeight);
    }

    @Override
    protected void onProjectionUnavailable() {
        ToastUtil.show(R.string.translate_trans_error_switch_off);
    }

    private void invokeCallback(int code, byte[] data) {
        // No null check here; it is only reached through notifyCallback, which checks callback
        // before posting.
        this.callback.onResult(code, data);
    }

    @Override
    public void createImageReader(int screenWidth, int screenHeight) {
        SdkLog.logDebug("[%s] - create image reader[%s:%s]", logTag2, screenWidth, screenHeight);
        // The old reader is released first; maxImages 1 allows one acquired Image at a time, so
        // each one must be closed before the next can be acquired.
        releaseImageReader();

        imageReader = ImageReader.newInstance(
                screenWidth,
                screenHeight,
                PixelFormat.RGBA_8888,
                1 //the maximum number of images the user will want to access simultaneously
        );
    }

    @Override
    public void createVirtualDisplay(int screenWidth, int screenHeight) throws IllegalStateException {
        // Without a projection no display is made; with one, imageReader must already exist
        // because its surface is the display target.
        if (null == mediaProjection) {
            return;
        }

        // AUTO_MIRROR makes the virtual display mirror the default display into the reader's
        // surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("Screenshot", screenWidth, screenHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
    }

    private void startCapture(Context context) {
        int screenWidth = DisplayUtil.getScreenWidth(context, true);
        int screenHeight = DisplayUtil.getScreenHeight(context, true);
        SdkLog.logDebug("[%s] - startCapture screenWidth:%s, screenHeight:%s", logTag2, screenWidth, screenHeight);
        try {
            // No projection yet, so one is requested and the caller is told to retry instead of
            // waiting.
            if (null == mediaProjection) {
                requestCapture();
                notifyCallback(resultRetry, null);
                return;
            }
            // Rebuilds when there is no reader or the height changed, e.g. turning 1080x2400 to
            // 2400x1080 moves the height from 2400 to 1080; a change in width alone does not
            // trigger it.
            boolean rebuildImageReader = needRebuildReader(screenHeight);
            if (rebuildImageReader) {
                // The display is released before its reader is replaced, since it renders into the
                // old reader's surface.
                if (null != virtualDisplay) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                createImageReader(screenWidth, screenHeight);
                createVirtualDisplay(screenWidth, screenHeight);
                // The 300 ms delay gives the new display time to deliver a frame before the reader
                // is read.
                MainThread2.getHandler().postDelayed(this::captureNextFrame, 300);
            } else {
                // With an existing reader, the latest mirrored frame is read straight away.
                processImage(imageReader);
            }
        } catch (Exception e) {
            SdkLog.logException(e, "[%s] -translate capture error", logTag2);
            // Any exception, such as a missing reader when the display is created, reports
            // resultError.
            notifyCallback(resultError, null);
        }
    }

    private void captureNextFrame() {
        processImage(imageReader);
    }

    private void processImage(ImageReader reader) {
        SdkLog.logDebug("[%s] - process image",logTag2);
        // The reader is passed as the task's single parameter, and the task runs on an executor
        // made by ThreadHelper.
        new ScreenshotTask().executeOnExecutor(ThreadHelper.createExecutor("image-process"), reader);
    }

    /**
     * Lets the inner task report through the singleton rather than its enclosing instance.
     */
    static void dispatchResult(TranslateScreenOperator instance, int code, byte[] data) {
        instance.notifyResult(code, data);
    }

    private boolean needRebuildReader(int screenHeight) {
        boolean rebuild = imageReader == null || imageReader.getHeight() != screenHeight;
        SdkLog.logDebug("[%s] - need rebuild:%s",logTag2, rebuild);
        return rebuild;
    }

    private void releaseImageReader() {
        if (null != imageReader) {
            // The surface is released before the reader is closed, and the field is nulled so
            // needRebuildReader asks for a rebuild.
            if (null != imageReader.getSurface()) {
                imageReader.getSurface().release();
            }
            imageReader.close();
            imageReader = null;
        }
    }

    private void notifyResult(int code, byte[] data) {
        notifyCallback(code, data);
    }

    private void notifyCallback(int code, @Nullable byte[] data) {
        SdkLog.logDebug("[%s] - notifyCallback result = %s",logTag2, code);
        if (callback == null) {
            return;
        }

        // The callback field is read when the posted runnable runs, not when the post is made.
        MainThread2.getHandler().post(() -> invokeCallback(code, data));
    }

    @Override
    public void stopCapture() {
        // While translation is enabled or game-moment recording is running, nothing is released.
        if (TranslateFlowController.getInstance().isEnabled()) {
            SdkLog.dump("try stop media projection, translate func on");
            return;
        }
        if (GameMomentRecorder.getInstance().isRecording()) {
            SdkLog.dump("try stop media projection, game moment func on");
            return;
        }
        // Clearing consent makes the next takeScreenshot report resultNotStarted until permission
        // is granted again.
        permissionData = null;
        if (null != virtualDisplay) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        releaseImageReader();
        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Non-static inner task; it reports through getInstance() rather than through its outer
     * reference.
     */
    public class ScreenshotTask extends AsyncTask<ImageReader, Void, byte[]> {
        @Override
        protected byte[] doInBackground(ImageReader... params) {
            // Each null return here or below becomes resultDecodeFailed in onPostExecute.
            if (null == params || params.length < 1 || params[0] == null) {
                SdkLog.logInfo("[%s] - translate params error",logTag2);
                return null;
            }
            ImageReader imageReader = params[0];
            Image img;
            try {
                // Takes the newest frame and drops older ones; any exception while acquiring is
                // logged and treated as a failed decode.
                img = imageReader.acquireLatestImage();
            } catch (Exception e) {
                SdkLog.logException(e, "[%s] - translate acquire image error", logTag2);
                return null;
            }
            // No frame is ready yet, so a new projection request is started from this background
            // thread before failing.
            if (img == null) {
                SdkLog.logInfo("[%s] - image null", logTag2);
                requestCapture();
                return null;
            }
            // The bitmap is compressed into a byte array bounded by maxImageBytes.
            return UiUtils.compressBitmap(convertToBitmap(img), maxImageBytes, true);

        }

        public Bitmap convertToBitmap(Image image) {

            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();

            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            // 每行末尾的填充字节需计入位图宽度
            int rowStride = planes[0].getRowStride();
            // E.g. width 1080, pixelStride 4 and rowStride 4352 give 4352 - 4320 = 32 padding
            // bytes, or 8 extra pixels. The buffer is copied into a bitmap 1088 wide, which is
            // then cropped back to 1080.
            int rowPadding = rowStride - pixelStride * width;
            Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            // Closing the image frees the reader's single slot for the next acquire.
            image.close();
            return bitmap;

        }

        @Override
        protected void onPostExecute(byte[] image) {
            // A null result covers bad parameters, a failed acquire or no frame, and all of them
            // report resultDecodeFailed.
            if (image == null) {
                dispatchResult(getInstance(), resultDecodeFailed, null);
                return;
            }
            dispatchResult(getInstance(), resultSuccess, image);
        }
    }
}
