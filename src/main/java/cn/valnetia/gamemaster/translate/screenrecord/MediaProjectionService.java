/*
 * Runs as a foreground service that lets the capture code obtain a MediaProjection on Android Q
 * and later. ScreenOperator.requestCapture registers itself as an observer and starts this
 * service. Each start command first promotes the service to the foreground with a low-importance
 * notification, which carries the media-projection service type on Q+. It then calls done() on
 * every observer of the shared ScreenRecordObservable. The observers fetch the projection inside
 * that callback, so the foreground start must happen before the notification.
 */
package cn.valnetia.gamemaster.translate.screenrecord;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.app.AccelNotifier;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.List;

public class MediaProjectionService extends Service {

    /**
     * Channel id and user-visible channel name, used only on Oreo and later.
     */
    private static final String channelId = "game_master_media_projection";
    private static final String channelName = "星云游戏时刻服务";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private NotificationChannel createChannel() {
        // IMPORTANCE_LOW posts the notification without sound.
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
    }

    private void startForegroundNotification() {
        // Below Oreo no foreground call is made, and the observers are still notified.
        if (DalvolinEnvUtils.isOreoOrLater()) {
            final Notification notification = AccelNotifier.createNotificationBuilder(
                    AppMain.getContext(),
                    createChannel()
            ).build();

            // From Q on, the media-projection service type is passed explicitly, matching the
            // projection the observers request next.
            if (DalvolinEnvUtils.isQOrLater()) {
                startForeground(
                        AccelNotifier.NotificationType.FOREGROUND_MEDIA_PROJECTION.ordinal(),
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
                );
            } else {
                startForeground(
                        AccelNotifier.NotificationType.FOREGROUND_MEDIA_PROJECTION.ordinal(),
                        notification
                );
            }
        }
    }

    public interface ScreenRecordObserver {
        void done();
    }

    /**
     * Single process-wide observable, so the service and ScreenOperator share one observer list.
     */
    public static class ScreenRecordObservable extends ObserverSupport<ScreenRecordObserver> {
        private static final ScreenRecordObservable instance = new ScreenRecordObservable();

        public static ScreenRecordObservable getInstance() {
            return instance;
        }

        public void scrRecordDone() {
            // A null list means no observers; each done() runs on the thread calling
            // scrRecordDone, and ScreenOperator.done unregisters itself during that call.
            List<ScreenRecordObserver> observers = cloneAllObservers();
            if (observers != null) {
                for (ScreenRecordObserver observer : observers) {
                    observer.done();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground promotion comes before the notification because observers call
        // getMediaProjection from done().
        startForegroundNotification();
        ScreenRecordObservable.getInstance().scrRecordDone();
        return super.onStartCommand(intent, flags, startId);
    }
}
