/*
 * Turns the app icon loaded for a finished download into the completion notification. Both load
 * outcomes go through post, which builds the notice with the icon or with none. It then hands the
 * notice to DownloadNotificationManager.showCompletedNotice, which swaps it in under the stored
 * bean's id. The manager starts this target from a main-thread post in loadFinishIcon, one
 * instance per finish call.
 */
package cn.valnetia.gamemaster.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.GameDownloadNotificationBean;
import cn.valnetia.gamemaster.download.GameInfo;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class DownloadFinishIconTarget extends SimpleTarget<Bitmap> {
    final DownloadNotificationManager outer;
    final Activity activity;
    final String title;
    final String text;
    final GameInfo gameInfo;
    final PendingIntent intent;
    final GameDownloadNotificationBean bean;

    DownloadFinishIconTarget(DownloadNotificationManager outer, Activity activity, String title, String text, GameInfo gameInfo, PendingIntent intent, GameDownloadNotificationBean bean) {
        this.outer = outer;
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.gameInfo = gameInfo;
        this.intent = intent;
        this.bean = bean;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
        post(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Without the icon the finish notice is still posted, with no large icon.
        post(null);
    }

    private void post(@Nullable Bitmap resource) {
        // The channel literal must match the manager's CHANNEL_ID, the only channel it creates. No
        // progress bar is set, so the bar of the earlier progress notice is gone once this one
        // replaces it under the same id.
        Notification tempNotification = new NotificationCompat.Builder(activity, "GameDownloadProgress")
                .setAutoCancel(true)//设置点击自动清除
                .setContentTitle(title)//设置通知标题
                .setContentText(text)
                .setContentInfo(gameInfo.getGameName())
                .setSmallIcon(R.mipmap.xunyou_small_icon)//设置小图标
                .setLargeIcon(resource)//设置大图
                .setContentIntent(intent)
                .build();
        // When bean is null, because no preparing notice was stored for the package or it was
        // removed, showCompletedNotice posts nothing.
        outer.showCompletedNotice(bean, tempNotification);
    }
}
