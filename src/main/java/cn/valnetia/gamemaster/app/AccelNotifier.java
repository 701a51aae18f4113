package cn.valnetia.gamemaster.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;

/**
 * Builders for the app's notifications. The ordinal of a {@link NotificationType} is the id the
 * notification is posted under.
 */
public class AccelNotifier {

    /**
     * Ids of the foreground notifications. NONE holds ordinal 0, which is no valid id for a
     * foreground notification.
     */
    public enum NotificationType {
        NONE,
        FOREGROUND_VPN_SERVICE,
        FOREGROUND_GAME_VPN_SERVICE,
        FOREGROUND_MEDIA_PROJECTION,
        FOREGROUND_MEDIA_PROJECTION_JCC,
        ACCEL_RESULT,
    }

    /**
     * Registers the channel (registering it again keeps the user's settings) and returns a builder
     * bound to it.
     */
    @NonNull
    @RequiresApi(api = 26)
    public static Notification.Builder createBuilderWithChannel(@NonNull Context context,
                                                                @NonNull NotificationChannel channel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        return new Notification.Builder(context, channel.getId());
    }

    @NonNull
    @RequiresApi(api = 26)
    public static Notification.Builder createNotificationBuilder(@NonNull Context context,
                                                                 @NonNull NotificationChannel channel) {
        return createBuilderWithChannel(context, channel);
    }

    /**
     * Below Android O: a builder without channel.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static Notification.Builder createBuilder(@NonNull Context context) {
        return new Notification.Builder(context);
    }

    /**
     * @param minutes      how long the game was accelerated
     * @param delayPercent how much lower the delay was, in percent
     */
    public static void showAccelResultNotice(int minutes, int delayPercent, @NonNull AppInfo game) {
        Context context = AppMain.getContext();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? AppNotificationManager.createChannelBuilder(context) : createBuilder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.xunyou_small_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notice_accel_result, game.getGameName(), minutes, delayPercent))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NotificationType.ACCEL_RESULT.ordinal(), notification);
    }
}
