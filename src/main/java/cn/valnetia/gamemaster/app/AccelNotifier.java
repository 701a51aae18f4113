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
 * 加速相关的通知：前台服务通知的 id、通知构建，以及加速结果通知
 */
public class AccelNotifier {

    /** The notices of acceleration; a type's ordinal is its notification id. */
    public enum NotificationType {
        ACCEL_RESULT,
        FOREGROUND_VPN_SERVICE,
        FOREGROUND_GAME_VPN_SERVICE,
        FOREGROUND_MEDIA_PROJECTION,
        FOREGROUND_MEDIA_PROJECTION_JCC
    }

    private AccelNotifier() {
    }

    @NonNull
    public static Notification.Builder createBuilder(@NonNull Context context) {
        return new Notification.Builder(context);
    }

    /** Creates the channel (again, which does no harm) and returns a builder bound to it. */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public static Notification.Builder createBuilderWithChannel(@NonNull Context context, @NonNull NotificationChannel channel) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new Notification.Builder(context, channel.getId());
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
