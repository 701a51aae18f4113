/*
 * Keeps a foreground service running with a persistent notification while the sandbox works.
 * Static fields hold the notification, its id, channel and text, and are shared by the service
 * instance and the nested NotificationHelper. NotificationHelper.start stores the settings, and on
 * 8.0 and above checks notification permission and channel state. It then builds and stores the
 * notification and starts the service, whose onCreate calls startForegroundNotification to show
 * the stored notification. The notification must be stored before the service is created, and
 * onDestroy clears it together with the running flag so a later start builds a fresh one.
 */
package com.pelrevik.sandbox.core.system.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.support.ErrorLogger;

/**
 * 沙盒前台服务，启动后以常驻通知保持前台运行
 */
public class SandboxServiceNotification extends Service {

    // 通知id
    public static int notificationId = 1;
    // 前台通知
    public static Notification notification;
    // 推送渠道id
    public static String channelId = "notification_channel_id_01";
    // 推送渠道名称(8.0 以上有效)
    public static String channelName = "sandbox";
    // 推送渠道描述(8.0 以上有效)
    public static String channelDescription = "关闭后沙盒服务无法正常运行";
    // 通知标题
    public static String contentTitle = "sandbox";
    // 通知内容
    public static String contentText = "关闭后沙盒服务无法正常运行";
    public static long lastStartTime;
    // 是否在运行
    public static boolean running = false;

    /**
     * Stores the id unchanged; a zero or negative id is corrected only when
     * startForegroundNotification runs.
     */
    public static int setNotificationId(int notificationId) {
        SandboxServiceNotification.notificationId = notificationId;
        return notificationId;
    }

    /**
     * The stored value is what the service shows when it goes foreground; storing null leaves a
     * newly created service not running.
     */
    public static Notification setNotification(Notification notification) {
        SandboxServiceNotification.notification = notification;
        return notification;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String setChannelId(String channelId) {
        SandboxServiceNotification.channelId = channelId;
        return channelId;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static String setChannelName(String channelName) {
        SandboxServiceNotification.channelName = channelName;
        return channelName;
    }

    public static String getChannelDescription() {
        return channelDescription;
    }

    public static String setChannelDescription(String channelDescription) {
        SandboxServiceNotification.channelDescription = channelDescription;
        return channelDescription;
    }

    public static String getContentTitle() {
        return contentTitle;
    }

    public static String setContentTitle2(String contentTitle) {
        SandboxServiceNotification.contentTitle = contentTitle;
        return contentTitle;
    }

    public static String getContentText() {
        return contentText;
    }

    public static String setContentText2(String contentText) {
        SandboxServiceNotification.contentText = contentText;
        return contentText;
    }

    public static boolean isRunning() {
        return running;
    }

    public static Notification getNotification() {
        return notification;
    }

    public final void startForegroundNotification() {
        // Running only once the notification is shown: a service created while none is stored (for
        // example recreated by the system) stays not running, so the next NotificationHelper.start
        // builds one and its start request shows it.
        running = notification != null;
        // startForeground does not accept id 0, so 0 becomes 1 and a negative id is negated, for
        // example -3 becomes 3; the corrected value is written back to the shared field.
        if (notificationId == 0) {
            notificationId = 1;
        } else if (notificationId < 0) {
            notificationId = 0 - notificationId;
        }
        if (notification != null) {
            startForeground(notificationId, notification);
        } else {
            // Without a stored notification the service keeps running as an ordinary background
            // service.
            ErrorLogger.warn("SandboxServiceNotification notification == null");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On 8.0 and above a service launched through startForegroundService must call
        // startForeground soon after it starts, and this call is where that happens.
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        running = false;
        // Clearing the stored notification means the next NotificationHelper.start must build a
        // new one. stopForeground(true) also removes the notification from the status bar.
        if (notification != null) {
            notification = null;
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        // Only logs the level; nothing is released here.
        ErrorLogger.warn("onTrimMemory " + level);
    }

    @Override
    public void onLowMemory() {
        ErrorLogger.warn("onLowMemory");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Once the notification is shown running is set, so repeated start requests on a live
        // instance don't call startForeground again.
        if (!running) {
            if (notification != null) {
                startForegroundNotification();
            }
        }
        // The base class supplies the restart behaviour; no extra handling of the intent is done.
        return super.onStartCommand(intent, flags, startId);
    }

    public static class NotificationHelper {

        /**
         * The settings are stored before the null-context check, so even a call that returns early
         * updates the shared fields. Every failure is logged rather than thrown to the caller.
         */
        public static void start(Context context, int notificationId, String channelId, String channelName, String channelDescription) {
            try {

                SandboxServiceNotification.setNotificationId(notificationId);
                SandboxServiceNotification.setChannelId(channelId);
                SandboxServiceNotification.setChannelName(channelName);
                SandboxServiceNotification.setChannelDescription(channelDescription);

                // The notification's title and text reuse the channel name and description.
                SandboxServiceNotification.setContentTitle2(channelName);
                SandboxServiceNotification.setContentText2(channelDescription);

                if (context == null) {
                    ErrorLogger.warn("context == null");
                    return;
                }
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                boolean channelExistCheck = false;
                // On 8.0 and above it returns before building or starting anything when app
                // notifications are disabled or the existing channel has importance NONE.
                // channelExistCheck becomes true only for an existing, enabled channel, which
                // tells buildNotification not to create it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 8.0 以上通知渠道
                    if (!nm.areNotificationsEnabled()) {
                        ErrorLogger.warn("应用没有通知权限");
                        return;
                    }
                    NotificationChannel channel = nm.getNotificationChannel(SandboxServiceNotification.getChannelId());
                    if (channel != null) {
                        if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                            // 该通道已被关闭
                            ErrorLogger.warn("通知通道被关闭");
                            return;
                        }
                        channelExistCheck = true;
                    }
                }

                // A running instance is already showing its notification, so in that case this
                // call only updates the stored settings and logs.
                if (!SandboxServiceNotification.isRunning()) {
                    Notification notification = buildNotification(context, channelExistCheck);
                    SandboxServiceNotification.setNotification(notification);
                    final Intent intent = new Intent(context, SandboxServiceNotification.class);
                    if (notification != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            // The start is posted to the main thread's queue, so it runs after
                            // this method returns. An exception it throws there is not caught by
                            // the surrounding try.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    context.startForegroundService(intent);
                                }
                            });
                        } else {
                            // Below 8.0 a plain startService is enough, because the service itself
                            // calls startForeground in onCreate.
                            context.startService(intent);
                        }
                    } else {
                        ErrorLogger.warn("create notification error");
                    }
                } else {
                    ErrorLogger.info("前台服务正在运行中...");
                }
            } catch (Exception e) {
                ErrorLogger.error(e);
            }
        }

        /**
         * Builds the notification from the stored title and text and returns it without storing
         * it; start does the storing. When channelExistCheck is false on 8.0 and above, the
         * channel is first registered with HIGH importance under the stored id, name and
         * description.
         */
        public static Notification buildNotification(Context context, boolean channelExistCheck) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !channelExistCheck) {
                NotificationChannel channel = new NotificationChannel(
                        SandboxServiceNotification.getChannelId(),
                        SandboxServiceNotification.getChannelName(),
                        NotificationManager.IMPORTANCE_HIGH
                );
                channel.setDescription(SandboxServiceNotification.getChannelDescription());
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            Notification notification = new Notification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The small icon is the application's own icon, and setOngoing keeps the user from
                // swiping the notification away.
                Notification.Builder builder = new Notification.Builder(context, SandboxServiceNotification.getChannelId())
                        .setSmallIcon(context.getApplicationInfo().icon)
                        .setContentTitle(SandboxServiceNotification.getContentTitle())
                        .setContentText(SandboxServiceNotification.getContentText())
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_HIGH);
                notification = builder.build();
            } else {
                // Below 8.0 there are no channels, so the compat builder is created without a
                // channel id, and the timestamp is set to the current time.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(context.getApplicationInfo().icon);
                builder.setContentTitle(SandboxServiceNotification.getContentTitle());
                builder.setContentText(SandboxServiceNotification.getContentText());
                builder.setWhen(System.currentTimeMillis());
                builder.setOngoing(true);
                notification = builder.build();
            }
            // FLAG_NO_CLEAR is added on both paths so that clearing all notifications leaves this
            // one in place.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            return notification;
        }
    }

}
