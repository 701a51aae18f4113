/*
 * Connects screen capture to the preprocessor. start either shows the permission guide dialog or
 * asks the system directly for screen-capture consent. Frames later published through
 * DataObserverManager reach onDataGet, which hands them to the preprocessor. The constructor
 * clears every registered frame observer and registers its own, so only the most recently built
 * provider receives frames. stop only clears the service's capture flag, which ends the capture
 * loops but leaves the projection running.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.preprocessor.IPreprocessor;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;

public class MediaProjectionProvider implements IProvider<Bitmap> {

    public static final String TAG = "Provider";
    @NonNull
    private final Activity activity;
    @Nullable
    private final IPreprocessor<Bitmap> preprocessor;

    public MediaProjectionProvider(@NonNull Activity activity,
                                   @Nullable IPreprocessor<Bitmap> preprocessor) {
        this.activity = activity;
        this.preprocessor = preprocessor;
        // Clearing first means a second provider replaces the first one rather than joining it, so
        // each frame is preprocessed once.
        DataObserverManager.getInstance().unregisterAllObservers();
        DataObserverManager.getInstance().registerObserver(new OnDataObserver());
    }

    private void initMediaProjectionManager() {
        JccUtils.log(String.format("[%s] - media projection manager done", TAG));
        // Both branches end in requestMediaProjection. The guide dialog only delays the request
        // until one of its buttons is pressed.
        if (DalvolinEnvUtils.shouldShowMediaPermissionGuide()) {
            showGuideDialog();
        } else {
            requestMediaProjection();
        }
    }

    private void showGuideDialog() {
        MediaPermissionRemindDialog.show(activity, v -> requestMediaProjection());
    }

    /**
     * Null frames and a missing preprocessor both end here without further work, so observers may
     * publish null safely.
     */
    public void onDataGet(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            JccUtils.loge("onDataGet null return");
            return;
        }
        if (preprocessor != null) {
            preprocessor.preprocess(bitmap);
        }
    }

    /**
     * The consent result returns to the activity's onActivityResult with request code 15. If the
     * system service is unavailable, nothing is requested and nothing is logged.
     */
    public void requestMediaProjection() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 15);
        }
    }

    @Override
    public void start() {
        initMediaProjectionManager();
    }

    @Override
    public void stop() {
        // Only stops new frames from being taken. The virtual display and projection stay alive
        // until MediaProjectionService.stopMediaProjection.
        MediaProjectionService.isScreenshotEnabled = false;
    }

    interface OnDataArrived {
        void onDataArrived(@Nullable Bitmap image);
    }

    /**
     * Process-wide singleton through which the service publishes frames. onDataArrived walks the
     * list returned by cloneAllObservers and does nothing when that list is null.
     */
    public static class DataObserverManager extends ObserverSupport<OnDataArrived> {

        private static final DataObserverManager instance = new DataObserverManager();

        public static DataObserverManager getInstance() {
            return instance;
        }

        public void onDataArrived(@Nullable Bitmap image) {
            final List<OnDataArrived> list = cloneAllObservers();
            if (list != null) {
                for (OnDataArrived o : list) {
                    o.onDataArrived(image);
                }
            }
        }
    }

    /**
     * Inner class, so it keeps its provider alive for as long as it stays registered.
     */
    private class OnDataObserver implements OnDataArrived {

        @Override
        public void onDataArrived(@Nullable Bitmap image) {
            onDataGet(image);
        }

    }

}
