/*
 * Posts the app's own notices through one private helper. That helper picks a channel builder on
 * Android O and later, or a plain builder before it, and posts under a fixed id for each kind of
 * notice. Posting again under the same id replaces the earlier notice of that kind, and
 * auto-cancel removes a notice when it is tapped. The permission reminder is handed to
 * NotificationDialog.
 */
package cn.valnetia.gamemaster.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.NotificationDialog;

/**
 * 应用的通知：应用更新、VIP 即将到期、自动续费；通知渠道与通知权限提醒
 */
public class AppNotificationManager {

    private static final String CHANNEL_ID = "game_master_channel_notice";

    /**
     * These are fixed ids, apart from the enum ordinals (0 to 5) that AccelNotifier posts under,
     * so the two sets of notices do not replace each other.
     */
    private static final int ID_APP_UPDATED = 112;
    private static final int ID_VIP_WILL_EXPIRE = 113;
    private static final int ID_AUTO_BUY = 114;
    private static final int ID_DOWNLOAD_FAILED = 115;

    private AppNotificationManager() {
    }

    /** Creates the notice channel (Android O and later) the first time. */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public static Notification.Builder createChannelBuilder(@NonNull Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so its name stays the app_name of the first
        // call.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return new Notification.Builder(context, CHANNEL_ID);
    }

    @NonNull
    public static Notification.Builder createBuilder(@NonNull Context context) {
        // A constructor without a channel, for releases before Android O.
        return new Notification.Builder(context);
    }

    private static void notify(int id, @NonNull String title, @NonNull String text) {
        Context context = AppMain.getContext();
        // The builder is chosen by SDK level each time a notice is posted; the channel builder
        // needs API 26.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createChannelBuilder(context) : createBuilder(context);
        Notification notification = builder.setSmallIcon(R.mipmap.xunyou_small_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    /** A notice with the app's name as title, e.g. an installed game was updated. */
    public static void showNotification(@NonNull String text) {
        // Every call shares ID_APP_UPDATED, so a second notice replaces the first and only the
        // latest text stays shown.
        notify(ID_APP_UPDATED, AppMain.getContext().getString(R.string.app_name), text);
    }

    public static void showVipWillExpireNotification() {
        Context context = AppMain.getContext();
        notify(ID_VIP_WILL_EXPIRE, context.getString(R.string.app_name), context.getString(R.string.label_vip_will_be_expire));
    }

    /**
     * @param expireDate the VIP expiry date shown
     * @param show       false leaves the notice out
     * @param renewed    true once the renewal went through, false while it is due
     */
    public static void notifyAutoBuy(@NonNull String expireDate, boolean show, boolean renewed) {
        // With show false nothing is posted, and an auto-buy notice already shown is left as it
        // is.
        if (!show) {
            return;
        }
        Context context = AppMain.getContext();
        String text = context.getString(renewed ? R.string.message_title_auto_buy : R.string.message_title_auto_buy_will_expire);
        // The date follows the text after one space: text T and date D give "T D".
        notify(ID_AUTO_BUY, context.getString(R.string.notification_title_accel_auto_buy), text + " " + expireDate);
    }

    /**
     * This only cancels; nothing in this class posts under ID_DOWNLOAD_FAILED.
     */
    public static void cancelDownloadFailedNotification(@NonNull Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_DOWNLOAD_FAILED);
    }

    /** Reminds the user, at most once a week, when the app's notices are switched off. */
    public static void checkNotification(@NonNull Activity activity) {
        NotificationDialog.checkAndShow(activity);
    }
}
