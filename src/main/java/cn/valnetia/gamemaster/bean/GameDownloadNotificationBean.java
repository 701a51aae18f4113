/*
 * Pairs an Android Notification with its notice id, build time and download phase, so one notice
 * can be tracked across a download. The notification and phase can be replaced later; the id and
 * build time stay fixed.
 */
package cn.valnetia.gamemaster.bean;

import android.app.Notification;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GameDownloadNotificationBean {
    private final long buildTime;
    private final int noticeId;
    // 1：下载开始前；2：下载中；3：下载后
    private int notificationType;
    @NonNull
    private Notification notification;

    /**
     * Null until setCurrentTime is called; unboxing the getter's result before then throws
     * NullPointerException.
     */
    private Long currentTime;

    /**
     * buildTime arrives as a boxed Long and is unboxed into a long field, so passing null throws
     * NullPointerException.
     */
    public GameDownloadNotificationBean(@NonNull Notification notification, Long buildTime, int noticeId, @NotificationType int notificationType) {
        this.notification = notification;
        this.buildTime = buildTime;
        this.noticeId = noticeId;
        this.notificationType = notificationType;
    }

    public long getBuildTime() {
        return buildTime;
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public int getNoticeId() {
        return noticeId;
    }

    @NonNull
    public Notification getNotification() {
        return notification;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setNotification(@NonNull Notification notification) {
        this.notification = notification;
    }

    public void setNotificationType(@NotificationType int notificationType) {
        this.notificationType = notificationType;
    }

    /**
     * Source-retention IntDef: lint checks that only 1, 2 or 3 reach the annotated parameters, and
     * it has no effect at run time.
     */
    @IntDef({
        NotificationType.BEFORE_DOWNLOAD,
        NotificationType.IN_DOWNLOAD,
        NotificationType.AFTER_DOWNLOAD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
        int BEFORE_DOWNLOAD = 1;
        int IN_DOWNLOAD = 2;
        int AFTER_DOWNLOAD = 3;
    }
}
