/*
 * Captures the screen through a MediaProjection into an ImageReader behind a VirtualDisplay sized
 * long side by short side, and publishes each captured frame as a Bitmap to
 * MediaProjectionProvider's observers. init takes one of two paths. It either obtains the
 * projection directly and calls start, or starts this class as a foreground service whose
 * onStartCommand obtains the projection from the intent extras and then calls start. start sets
 * isScreenshotEnabled, notifies ScreenRecordObserverManager and rebuilds the reader and display.
 * Capture has two modes: startScreenShot takes one frame, while startPickScreenShot runs the
 * self-rescheduling CAPTURE loop. All state is static and shared by these paths.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.recommender.provider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AccelNotifier;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccHeroPickHelper;
import cn.valnetia.gamemaster.gametools.plugin.jccStrategy.JccUtils;
import cn.valnetia.gamemaster.ui.ActivityMain;

import com.brisario.viewcommon.utils.DisplayUtil;
import com.brisario.viewcommon.utils.ImageUtils;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.thread.MainThread2;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;
import java.util.Objects;

public class MediaProjectionService extends Service {

    /**
     * Notification channel id, registered on Android O and later.
     */
    private static final String CHANNEL_ID = "gamemaster_jcc";

    /**
     * User-visible channel name; the same text is used as the notification content.
     */
    private static final String CHANNEL_DESCRIPTION = "阵容推荐";

    /**
     * Set by init on the direct path or by onStartCommand on the service path. Its virtual display
     * renders into mImageReader.
     */
    @Nullable
    private static MediaProjection mMediaProjection;
    /**
     * Holds a single buffer (maxImages 1), and each capture takes the newest frame. It is null
     * between releaseCapture and createImageReader.
     */
    @Nullable
    private static ImageReader mImageReader;
    /**
     * Filled in onCreate and passed as the virtual display's density.
     */
    private static int mScreenDensity;
    @Nullable
    private static VirtualDisplay mVirtualDisplay;
    /**
     * Volatile because it is written by start and by the provider's stop, and read on the main
     * handler and on worker threads. Both capture paths check it before working.
     */
    public static volatile boolean isScreenshotEnabled = false;

    //依然是开启子线程获取
    private static final Runnable CAPTURE = new Runnable() {
        @Override
        public void run() {
            // The loop ends when capture is disabled or the hero pick ends. Removing CAPTURE also
            // drops any copy of it still queued.
            if (!isScreenshotEnabled || !JccHeroPickHelper.isInHeroPick) {
                MainThread2.getHandler().removeCallbacks(getCapture());
                return;
            }
            // acquireLatestImage and the bitmap conversion run on a worker thread. Only the
            // rescheduling goes back through the main handler.
            ThreadHelper.execute("recorder_pick", () -> {
                final long start = System.currentTimeMillis();
                Image image = null;
                try {
                    if (getImageReader() != null) {
                        image = getImageReader().acquireLatestImage();
                    }
                } catch (Throwable t) {
                    JccUtils.loge("[PICK] acquire latest image err", t);
                }
                // No frame ready yet, so the next attempt comes after half the usual interval. For
                // example, a 1000 ms interval retries after 500 ms.
                if (image == null) {
                    JccUtils.loge("[PICK] acquire latest image null");
                    MainThread2.getHandler().postDelayed(getCapture(), JccHeroPickHelper.pickScreenshotInterval / 2);
                    return;
                }
                final Bitmap bitmap = ImageUtils.toBitmap(image);
                MediaProjectionProvider.DataObserverManager.getInstance().onDataArrived(bitmap);
                JccUtils.logPick(String.format("single loop cost:%s ms", System.currentTimeMillis() - start));
                // The delay starts after this frame has been processed, so the real period is the
                // interval plus the processing time.
                MainThread2.getHandler().postDelayed(getCapture(), JccHeroPickHelper.pickScreenshotInterval);
            });
        }
    };

    /**
     * Always returns the same instance, so removeCallbacks matches every earlier post.
     */
    static Runnable getCapture() {
        return CAPTURE;
    }

    private static void createImageReader() {
        // Width is the long side and height the short side, matching the virtual display in
        // virtualDisplay().
        mImageReader = ImageReader.newInstance(JccUtils.longSide(), JccUtils.shortSide(), PixelFormat.RGBA_8888, 1);
    }

    /**
     * Builds the notification, registers its channel on O and later, and promotes the service to
     * the foreground. onStartCommand calls it before asking for the projection.
     */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Notification notification;
        Intent nfIntent = new Intent(this, ActivityMain.class);
        // FLAG_IMMUTABLE. Tapping the notification opens ActivityMain.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("阵容推荐")
                .setWhen(System.currentTimeMillis());
        if (DalvolinEnvUtils.isAndroidOOrLater()) {
            builder.setChannelId(CHANNEL_ID);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification = builder.build();
        // On Q and later, the service declares the media-projection foreground type; older
        // versions use the two-argument startForeground.
        if (DalvolinEnvUtils.isAndroidQOrLater()) {
            // The notification id is the ordinal of the enum constant, so reordering that enum
            // changes the id.
            startForeground(AccelNotifier.NotificationType.FOREGROUND_MEDIA_PROJECTION_JCC.ordinal(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(AccelNotifier.NotificationType.FOREGROUND_MEDIA_PROJECTION_JCC.ordinal(), notification);
        }
    }

    static ImageReader getImageReader() {
        return mImageReader;
    }

    public static void init(int code, @NonNull Intent data) {
        JccUtils.log(String.format("[%s] - get mediaProjection of android:%s", MediaProjectionProvider.TAG, Build.VERSION.SDK_INT));
        // Direct path: no service is started. If the manager is null, start still runs, and
        // virtualDisplay skips display creation while mMediaProjection is null.
        if (DalvolinEnvUtils.isDirectProjectionSupported()) {
            final MediaProjectionManager mgr = (MediaProjectionManager)
                    AppContextProvider.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mgr != null) {
                mMediaProjection = mgr.getMediaProjection(code, data);
            }
            start();
        } else {
            try {
                // Service path: code and data travel as extras to onStartCommand. Failure to start
                // the service is only logged.
                final Intent intent = new Intent(AppContextProvider.getContext(), MediaProjectionService.class);
                intent.putExtra("code", code);
                intent.putExtra("data", data);
                AppContextProvider.getContext().startForegroundService(intent);
            } catch (Throwable t) {
                JccUtils.loge("start media service err", t);
            }
        }
    }

    /**
     * Order matters. The old display and reader are released before new ones are made, and the
     * reader must exist before virtualDisplay, which needs its surface.
     */
    private static void start() {
        isScreenshotEnabled = true;
        // Observers are told recording is ready before the reader and display are rebuilt.
        ScreenRecordObserverManager.getInstance().scrRecordDone();
        releaseCapture();
        createImageReader();
        virtualDisplay();
    }

    public static void startPickScreenShot() {
        //启动阵容推荐截图
        MainThread2.getHandler().removeCallbacks(CAPTURE);
        MainThread2.getHandler().post(CAPTURE);
    }

    /**
     * Single shot with no rescheduling. If no frame is available, it logs and gives up.
     */
    public static void startScreenShot() {
        if (!isScreenshotEnabled) {
            return;
        }
        MainThread2.getHandler().post(() -> ThreadHelper.execute("recorder_jcc", () -> {
            final long start = System.currentTimeMillis();
            Image image = null;
            try {
                if (mImageReader != null) {
                    image = mImageReader.acquireLatestImage();
                }
            } catch (Throwable t) {
                JccUtils.loge("acquire latest image err", t);
            }
            if (image == null) {
                JccUtils.loge("acquire latest image null");
                return;
            }
            final Bitmap bitmap = ImageUtils.toBitmap(image);
            MediaProjectionProvider.DataObserverManager.getInstance().onDataArrived(bitmap);
            JccUtils.log(String.format("single loop cost:%s ms", System.currentTimeMillis() - start));
        }));
    }

    /**
     * Releases the display and reader, then stops the projection. The projection field itself
     * keeps its value.
     */
    public static void stopMediaProjection() {
        releaseCapture();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
    }

    /**
     * Each field is set to null after release, so a second call does nothing, and capture code
     * that checks for null skips the reader.
     */
    private static void releaseCapture() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Does nothing unless both the projection and the reader exist. The display uses the same
     * long-side by short-side size as the reader.
     */
    private static void virtualDisplay() {
        if (mMediaProjection != null && mImageReader != null) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror",
                    JccUtils.longSide(), JccUtils.shortSide(), mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mImageReader.getSurface(), null, null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Density is only set here, that is, when the service is created.
        mScreenDensity = DisplayUtil.getScreenDensityDpi(AppContextProvider.getContext());
        try {
            createNotificationChannel();
        } catch (Throwable t) {
            JccUtils.loge("", t);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no projection extras, so setup is skipped entirely.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }
        try {
            createNotificationChannel();
            // A missing code defaults to -1. A missing data extra makes requireNonNull throw; the
            // catch logs it, and start is not reached.
            int code = intent.getIntExtra("code", -1);
            Intent data = intent.getParcelableExtra("data");
            final MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mgr != null) {
                mMediaProjection = mgr.getMediaProjection(code, Objects.requireNonNull(data));
            }
            start();
            JccUtils.log(String.format("[%s] - mediaProjection created successful", MediaProjectionProvider.TAG));
        } catch (Throwable t) {
            JccUtils.loge(String.format("[%s] - mediaProjection created failed", MediaProjectionProvider.TAG), t);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Callback fired from start() each time capture is set up.
     */
    public interface ScreenRecordState {
        void done();
    }

    public static class ScreenRecordObserverManager extends ObserverSupport<ScreenRecordState> {

        private static final ScreenRecordObserverManager instance = new ScreenRecordObserverManager();

        public static ScreenRecordObserverManager getInstance() {
            return instance;
        }

        /**
         * Notifies every observer in the list from cloneAllObservers; does nothing if that list is
         * null.
         */
        public void scrRecordDone() {
            final List<ScreenRecordState> list = cloneAllObservers();
            if (list != null) {
                for (ScreenRecordState o : list) {
                    o.done();
                }
            }
        }
    }

}
