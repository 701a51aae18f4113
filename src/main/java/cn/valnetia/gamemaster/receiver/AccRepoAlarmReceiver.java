/*
 * Handles the timer broadcast. When AlarmScheduler says a report is due today, it posts an
 * acceleration report notification that opens ActivityAccEffectReport, records a statistics event,
 * stores the same title and text in MessageCenter and notifies ActivityMain. Every broadcast with
 * the matching action then asks AlarmScheduler to schedule the next alarm, so the chain continues.
 * Broadcasts with other actions are ignored.
 */
package cn.valnetia.gamemaster.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.app.AppNotificationManager;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.tools.AlarmScheduler;
import cn.valnetia.gamemaster.ui.ActivityAccEffectReport;
import cn.valnetia.gamemaster.ui.ActivityMain;

import cn.valnetia.gamemaster.debugger.DebugFlags;

public class AccRepoAlarmReceiver extends BroadcastReceiver {

    /**
     * Matched with equals on this constant, so a null action is simply not handled.
     */
    public static String timerAction = "cn.valnetia.gamemaster.TIMER_ACTION";
    public static String logTag = "DalvolinData";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (timerAction.equals(action)) {
            DebugFlags.log(logTag, "onReceive");
            if (AlarmScheduler.shouldReportToday()) {
                // 是否为昨天的报告
                boolean isYesterdayReport = AlarmScheduler.isConsecutiveDay();
                String title = context.getString(isYesterdayReport ?
                        R.string.text_acc_report_title : R.string.text_acc_report_weekly_title);
                String content = isYesterdayReport ?
                        context.getString(R.string.yesterday_notification_content) :
                        context.getString(R.string.one_week_before_notification_content);

                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.xunyou_small_icon);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, ActivityAccEffectReport.class), 0);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null) {
                    // On Android O and later the builder comes from createChannelBuilder, because
                    // notifications there need a channel. Older versions use the plain builder.
                    Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                            AppNotificationManager.createChannelBuilder(context) : AppNotificationManager.createBuilder(context))
                            .setSmallIcon(R.mipmap.xunyou_small_icon)
                            .setLargeIcon(bitmap)
                            .setContentTitle(title)
                            .setContentText(content)
                            .setContentIntent(pendingIntent)
                            .setNumber(1).getNotification();
                    // Auto-cancel removes the notification when it is tapped. Only-alert-once
                    // keeps a repost under the same id from alerting again.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
                    // Posting under a fixed id replaces any earlier report notification instead of
                    // adding another one.
                    nm.notify(111, notification);

                    // 释放bitmap
                    bitmap.recycle();
                }

                // 统计报告生成事件
                Statistic.reportEvent(context, Statistic.Event.ACCELERATE_REPORT_CREATE, isYesterdayReport ? "activation" : "monday");

                // The current time is passed as a millisecond string.
                MessageCenter.getInstance().addTypedMessage(context, MessageCenter.Message2.TYPE_ACCEL_REPORT, title, content, System.currentTimeMillis()+"");
                ActivityMain.onReportShown();
            }
            // This sits outside the shouldReportToday branch, so the next alarm is scheduled even
            // on days without a report.
            AlarmScheduler.getInstance(context).scheduleNext();
        }
    }
}
