/*
 * Forwards the app icon bitmap for one progress update, together with the progress values captured
 * when the load was requested, to DownloadNotificationManager.buildProgressNotice. The manager
 * creates one instance for each update that passes its interval check, and starts the load from a
 * main-thread post.
 */
package cn.valnetia.gamemaster.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.GameDownloadNotificationBean;
import cn.valnetia.gamemaster.download.GameInfo;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class DownloadProgressIconTarget extends SimpleTarget<Bitmap> {
    final DownloadNotificationManager outer;
    final Activity activity;
    final GameInfo gameInfo;
    /**
     * Drawn against a fixed maximum of 100 in buildProgressNotice, so 45 fills the bar to 45
     * percent.
     */
    final int progress;
    final String title;
    final String text;
    final PendingIntent intent;
    final GameDownloadNotificationBean bean;

    DownloadProgressIconTarget(DownloadNotificationManager outer, Activity activity, GameInfo gameInfo, int progress, String title, String text, PendingIntent intent, GameDownloadNotificationBean bean) {
        this.outer = outer;
        this.activity = activity;
        this.gameInfo = gameInfo;
        this.progress = progress;
        this.title = title;
        this.text = text;
        this.intent = intent;
        this.bean = bean;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
        outer.buildProgressNotice(activity, gameInfo, progress, title, text, intent, bean, resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Without the icon the progress is still posted, with no large icon.
        outer.buildProgressNotice(activity, gameInfo, progress, title, text, intent, bean, null);
    }
}
