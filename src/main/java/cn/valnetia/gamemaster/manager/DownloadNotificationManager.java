/*
 * Keeps one system notification per package for each of four download sources and moves it through
 * three stages: preparing, progress and finished. showPreparingNotice loads the app icon, and its
 * Glide callback stores a GameDownloadNotificationBean and posts a 0% notice. showDownloadProgress
 * and showFinishNotice look that bean up and replace the notice under the same id, so they show
 * nothing for a package that never got a preparing notice or was dropped by removeNotice. Each
 * source has a key list that fixes the id and a map that holds the bean, and every post goes
 * through notifySafely.
 */
package cn.valnetia.gamemaster.manager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.GameDownloadNotificationBean;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityMain;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalvolin.common.utils.DalvolinEnvUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadNotificationManager {

    /**
     * 下载来源
     */
    public static final int TYPE_APP = 0;
    /**
     * These source values select a branch in every if/else chain below. An int outside 0..3
     * matches no branch, so show and remove calls do nothing for it, while getIdOffset maps it to
     * 0.
     */
    public static final int TYPE_RESOURCE = 1;
    public static final int TYPE_HANHUA = 2;
    public static final int TYPE_BACKUP = 3;
    /**
     * 下载来源标记
     */
    @IntDef({TYPE_APP, TYPE_RESOURCE, TYPE_HANHUA, TYPE_BACKUP})
    @interface DownloadSource {
    }

    /**
     * 不同下载来源的id在一个偏移范围内
     */
    private static final int ID_OFFSET_RESOURCE = 1000;
    /**
     * Notice id is the package's index in its source key list plus this offset, so the fourth
     * hanhua package gets 3 + 2000 = 2003. The ranges stay apart only while a source has fewer
     * than 1000 keys.
     */
    private static final int ID_OFFSET_HANHUA = 2000;
    private static final int ID_OFFSET_BACKUP = 3000;

    /**
     * Created once in initNotificationChannel with low importance. DownloadFinishIconTarget
     * repeats this literal, so renaming it means changing both.
     */
    private static final String CHANNEL_ID = "GameDownloadProgress";// 通知渠道
    /**
     * Used only while a bean is in the progress stage (2). A progress call 600 ms after the last
     * post is dropped, and one 1200 ms after it goes through.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 1100;// 通知刷新的时间间隔
    /**
     * Key lists only grow: cancelAndRemove drops the map entry but keeps the key, so a package
     * prepared again gets its old index and therefore its old notification id.
     */
    private final List<String> appKeys = new ArrayList<>();
    private final HashMap<String, GameDownloadNotificationBean> appNotices = new HashMap<>();// 游戏content
    private final List<String> resourceKeys = new ArrayList<>();
    private final HashMap<String, GameDownloadNotificationBean> resourceNotices = new HashMap<>();// 远游裤下载资源的content
    private final List<String> hanhuaKeys = new ArrayList<>();
    private final HashMap<String, GameDownloadNotificationBean> hanhuaNotices = new HashMap<>();// 寒花插件下载资源的content
    private final HashMap<String, GameDownloadNotificationBean> backupNotices = new HashMap<>();// 备份游戏的content
    private final List<String> backupKeys = new ArrayList<>();

    /**
     * Filled by addDisplayGame and read by getDisplayGame; a later entry with the same package
     * name replaces the earlier one.
     */
    private final HashMap<String, DisplayGame> displayGames = new HashMap<>();
    /**
     * Fetched once in the constructor. When it is null, cancels are skipped and notifySafely posts
     * nothing, while beans are still stored and updated.
     */
    @Nullable
    private NotificationManager notificationManager;
    /**
     * volatile so the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile DownloadNotificationManager INSTANCE;

    private DownloadNotificationManager() {
        initNotificationChannel();
    }

    /**
     * Cancels the visible notice, then forgets the bean; the key stays in its list. For an unknown
     * package only the map remove runs, which changes nothing.
     */
    private void cancelAndRemove(String packageName, @NonNull HashMap<String, GameDownloadNotificationBean> noticeMap) {
        GameDownloadNotificationBean gameNotice = noticeMap.get(packageName);
        if (notificationManager != null && gameNotice != null) {
            notificationManager.cancel(gameNotice.getNoticeId());
        }
        noticeMap.remove(packageName);// 删除Notice
    }

    /**
     * The key goes in first because the id is derived from its index. A package already in the map
     * is left as it is, so a second preparing call for it posts nothing and keeps the old bean and
     * stage. A new bean gets the literal 1 as its last argument, the same value
     * buildProgressNotice tests getNotificationType against.
     */
    private void addNotice(String packageName, @NonNull List<String> noticeKeys, @NonNull HashMap<String, GameDownloadNotificationBean> noticeMap,
                           @NonNull Notification tempNotification, Long notificationTime, @DownloadSource int type) {
        if (!noticeKeys.contains(packageName)) {// 添加id index
            noticeKeys.add(packageName);
        }
        if (!noticeMap.containsKey(packageName)) {// 添加Notification
            GameDownloadNotificationBean gameNotificationBean = new GameDownloadNotificationBean(tempNotification, notificationTime, noticeKeys.indexOf(packageName) + getIdOffset(type), 1);
            noticeMap.put(packageName, gameNotificationBean);
            notifySafely(notificationManager, gameNotificationBean.getNoticeId(), tempNotification);
        }
    }

    /**
     * Called from DownloadProgressIconTarget once the icon load ends. The bean's build time is
     * copied into when so the timestamp shown does not move on each update. A bean still at stage
     * 1 has its preparing notice cancelled before the first progress post, and after that stage 2
     * posts replace the notice in place under the same id.
     */
    void buildProgressNotice(Activity activity, GameInfo gameInfo, int progress, String text, String contentInfo, PendingIntent pendingIntent, GameDownloadNotificationBean currentNotificationBean, Bitmap resource) {
        Notification tempNotification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                .setAutoCancel(true)
                .setProgress(100, progress, false)
                .setContentTitle(text)
                .setContentText(contentInfo)
                .setLargeIcon(resource)
                .setContentInfo(gameInfo.getGameName())
                .setSmallIcon(R.drawable.animation_download_icon)
                .setContentIntent(pendingIntent)
                .build();
        if (currentNotificationBean == null) {
            return;
        }
        tempNotification.when = currentNotificationBean.getBuildTime();// 将这个通知的创建事件保持不变
        if (currentNotificationBean.getNotificationType() == 1) {// 当本来的通知是准备展示的通知的时候,就先取消再重新广播
            if (notificationManager != null) {
                notificationManager.cancel(currentNotificationBean.getNoticeId());
            }
        }
        // Stamps this post for the interval check in showDownloadProgress.
        currentNotificationBean.setCurrentTime(System.currentTimeMillis());
        currentNotificationBean.setNotification(tempNotification);
        currentNotificationBean.setNotificationType(2);
        notifySafely(notificationManager, currentNotificationBean.getNoticeId(), tempNotification);
    }

    /**
     * Returns null if the system rejects the request, and every caller then posts nothing. Finish
     * intents get a request code from their package name, so each package keeps its own extras.
     * Other intents share request code 0, and FLAG_UPDATE_CURRENT replaces their extras.
     */
    private static PendingIntent buildContentIntent(Activity activity, Intent intent) {
        PendingIntent result = null;
        String installPackage = intent.getStringExtra("extra_system_install");
        int requestCode = installPackage == null ? 0 : installPackage.hashCode();
        try {
            result = PendingIntent.getActivity(
                    activity,
                    requestCode,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Lazy singleton; the first call runs the constructor, which reads AppMain.getContext() to
     * fetch the NotificationManager.
     */
    public static DownloadNotificationManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DownloadNotificationManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DownloadNotificationManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Unknown values fall to default and share the app range starting at 0.
     */
    private int getIdOffset(@DownloadSource int type) {
        switch (type) {
            case TYPE_RESOURCE:
                return ID_OFFSET_RESOURCE;
            case TYPE_HANHUA:
                return ID_OFFSET_HANHUA;
            case TYPE_BACKUP:
                return ID_OFFSET_BACKUP;
            case TYPE_APP:
            default:
                return 0;
        }
    }

    /**
     * Below Android O the system ignores the channel id given to the builders, so only O and later
     * create it.
     */
    private void initNotificationChannel() {
        notificationManager = (NotificationManager) AppMain.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (DalvolinEnvUtils.isAndroidOOrLater()) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "游戏下载进度提示", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Glide is given the application context, so the request is not tied to the activity's
     * lifecycle. The target captures this call's progress and texts, so a late result posts
     * exactly what was asked for here.
     */
    private void loadProgressIcon(Activity activity, GameInfo gameInfo, int progress, String titleText, String contentText, PendingIntent pendingIntent, GameDownloadNotificationBean currentNotificationBean) {
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(gameInfo.getAppIconUrl())
                .into(new DownloadProgressIconTarget(this, activity, gameInfo, progress, titleText, contentText, pendingIntent, currentNotificationBean));
    }

    /**
     * Same icon load as loadProgressIcon, but the finish target builds a notice without a progress
     * bar and with the install intent.
     */
    private void loadFinishIcon(Activity activity, GameInfo gameInfo, String title, String text, PendingIntent pendingIntent, GameDownloadNotificationBean currentNotificationBean) {
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(gameInfo.getAppIconUrl())
                .into(new DownloadFinishIconTarget(this, activity, title, text, gameInfo, pendingIntent, currentNotificationBean));
    }

    /**
     * Every post in this class goes through here. A null manager or an exception from notify drops
     * the post silently, while the bean has already been updated by then.
     */
    private void notifySafely(@Nullable NotificationManager manager, int id, Notification notification) {
        if (manager != null) {
            try {
                manager.notify(id, notification);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Glide's into must run on the main thread, so the load is posted to MainThreadHandler. The
     * lambda runs later, so the caller's catch only sees exceptions raised while posting.
     */
    private void loadIconOnMainThread(Activity activity, GameInfo gameInfo, int progress, String title, String contentText, PendingIntent pendingIntent, GameDownloadNotificationBean gameNotificationBean) throws RuntimeException {
        MainThreadHandler.getInstance().post(() -> {
            loadProgressIcon(activity, gameInfo, progress, title, contentText, pendingIntent, gameNotificationBean);
        });
    }

    /**
     * 更新下载完成的通知.
     */
    public void showCompletedNotice(GameDownloadNotificationBean currentNotificationBean, Notification tempNotification) {
        // Reached from DownloadFinishIconTarget. A bean at stage 2 has its progress notice
        // cancelled first. The finished notice then goes out under the same id with the original
        // build time, and the bean moves to stage 3. Beans at stage 1 or 3 are replaced without
        // the cancel.
        if (currentNotificationBean != null) {
            // 先更新下载进度条的当前通知状态(取消通知)
            if (2 == currentNotificationBean.getNotificationType()) {
                if (notificationManager != null) {
                    notificationManager.cancel(currentNotificationBean.getNoticeId());
                }
            }
            tempNotification.when = currentNotificationBean.getBuildTime();// 将这个通知的创建事件保持不变,广播类型一样就不会有第二个出现
            currentNotificationBean.setNotification(tempNotification);
            currentNotificationBean.setNotificationType(3);
            notifySafely(notificationManager, currentNotificationBean.getNoticeId(), tempNotification);
        }
    }

    /**
     * app的下载进度刷新.
     *
     * @param type        下载来源标记
     */
    public void showDownloadProgress(GameInfo gameInfo, int progress, String downloadUrl, @DownloadSource int type) {
        // The downloadUrl argument is passed on as the content text of the progress notice.
        if (gameInfo == null || downloadUrl == null) {
            return;
        }
        // The activity is the Context for both the PendingIntent and the notification builder.
        final Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.putExtra("extra_jump_to_accel_game_list", "extra_jump_to_game");
        PendingIntent pendingIntent = buildContentIntent(activity, intent);
        if (pendingIntent == null) {
            return;
        }

        String titleText = "";
        GameDownloadNotificationBean currentNotificationBean = null;
        if (TYPE_APP == type) {
            // App and backup share one format string filled with the game name, while resource and
            // hanhua use fixed strings.
            titleText = String.format(activity.getString(R.string.downloading_notification_content), gameInfo.getGameName());
            currentNotificationBean = appNotices.get(gameInfo.getPackageName());
        } else if (TYPE_BACKUP == type) {
            titleText = String.format(activity.getString(R.string.downloading_notification_content), gameInfo.getGameName());
            currentNotificationBean = backupNotices.get(gameInfo.getPackageName());
        } else if (TYPE_RESOURCE == type) {
            titleText = activity.getString(R.string.resource_download_notification_downloading);
            currentNotificationBean = resourceNotices.get(gameInfo.getPackageName());
        } else if (TYPE_HANHUA == type) {
            titleText = activity.getString(R.string.hanhua_notification_downloading);
            currentNotificationBean = hanhuaNotices.get(gameInfo.getPackageName());
        }
        // No bean means the preparing callback has not run yet or removeNotice dropped it. The
        // update is discarded, not queued.
        if (currentNotificationBean == null) {
            return;
        }
        if (currentNotificationBean.getNotificationType() == 2) {// "DONE"状态不用判断时间间隔
            if (System.currentTimeMillis() - currentNotificationBean.getCurrentTime() < MIN_UPDATE_INTERVAL_MS) {// 保证两次刷新的时间间隔超过最小值
                return;
            }
        }
        try {
            loadIconOnMainThread(activity, gameInfo, progress, titleText, downloadUrl, pendingIntent, currentNotificationBean);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * 删除游戏的通知.
     *
     * @param type     下载来源标记
     */
    public void removeNotice(@Nullable GameInfo gameInfo, @DownloadSource int type) {
        if (gameInfo == null) {
            return;
        }
        // After this, progress and finish calls for the package post nothing until a new preparing
        // notice is stored.
        String packageName = gameInfo.getPackageName();
        if (TYPE_APP == type) {// App 下载
            cancelAndRemove(packageName, appNotices);
        } else if (TYPE_RESOURCE == type) {// 远游裤资源 下载
            cancelAndRemove(packageName, resourceNotices);
        } else if (TYPE_HANHUA == type) {// 远游裤插件 下载
            cancelAndRemove(packageName, hanhuaNotices);
        } else if (TYPE_BACKUP == type) {// 远游裤备份游戏 下载
            cancelAndRemove(packageName, backupNotices);
        }
    }


    /**
     * 按包名保存应用
     */
    public void addDisplayGame(DisplayGame displayGame) {
        // Null is ignored, and a game with a package name already stored replaces the earlier
        // entry.
        if (displayGame == null) {
            return;
        }
        displayGames.put(displayGame.getPackageName(), displayGame);
    }

    /**
     * 展示应用即将下载的通知.
     *
     * @param type     下载来源标记
     */
    public void showPreparingNotice(GameInfo gameInfo, @DownloadSource int type) {
        // The 0% notice is posted, and its bean stored, once the app icon load ends. If that
        // load fails, the notice is posted without the large icon.
        if (gameInfo == null) {
            return;
        }
        // Unlike the progress and finish paths, Glide is started right here and not through
        // MainThreadHandler, so this must be called on the main thread.
        Activity activity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.putExtra("extra_jump_to_accel_game_list", "extra_jump_to_game");
        final PendingIntent pendingIntent = buildContentIntent(activity, intent);
        if (pendingIntent == null) {
            return;
        }

        String text = "";
        // App and backup share one prepare string. An unknown type leaves text empty and matches
        // no branch in postPreparing, so nothing is stored.
        if (TYPE_APP == type || TYPE_BACKUP == type) {
            text = String.format(activity.getString(R.string.prepare_download_notification_content), gameInfo.getGameName());
        } else if (TYPE_RESOURCE == type) {
            text = activity.getString(R.string.resource_download_notification_ready);
        } else if (TYPE_HANHUA == type) {
            text = activity.getString(R.string.hanhua_notification_ready);
        }
        final String finalText = text;
        Glide.with(activity.getApplicationContext())
                .asBitmap()
                .load(gameInfo.getAppIconUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        postPreparing(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        postPreparing(null);
                    }

                    // One timestamp is used as when and is also passed to addNotice with the bean.
                    // No content text is set here, unlike the later stages.
                    private void postPreparing(@Nullable Bitmap resource) {
                        Notification tempNotification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                                .setAutoCancel(true)//设置点击自动清除
                                .setProgress(100, 0, false)//设置进度条
                                .setContentTitle(finalText)//设置通知标题
                                .setSmallIcon(R.mipmap.xunyou_small_icon)//设置小图标
                                .setLargeIcon(resource)//设置大图
                                .setContentIntent(pendingIntent)
                                .build();
                        Long notificationTIme = System.currentTimeMillis();
                        tempNotification.when = notificationTIme;

                        if (TYPE_APP == type) {// App 下载
                            addNotice(gameInfo.getPackageName(), appKeys, appNotices, tempNotification, notificationTIme, TYPE_APP);
                        } else if (TYPE_RESOURCE == type) {// 远游裤资源 下载
                            addNotice(gameInfo.getPackageName(), resourceKeys, resourceNotices, tempNotification, notificationTIme, TYPE_RESOURCE);
                        } else if (TYPE_HANHUA == type) {// 远游裤插件 下载
                            addNotice(gameInfo.getPackageName(), hanhuaKeys, hanhuaNotices, tempNotification, notificationTIme, TYPE_HANHUA);
                        } else if (TYPE_BACKUP == type) {// 远游备份 下载
                            addNotice(gameInfo.getPackageName(), backupKeys, backupNotices, tempNotification, notificationTIme, TYPE_BACKUP);
                        }
                    }
                });
    }

    /**
     * Null and unknown package names both return null.
     */
    public DisplayGame getDisplayGame(String packageName) {
        if (packageName == null) {
            return null;
        }
        return displayGames.get(packageName);
    }

    /**
     * The tap intent carries the package name under extra_system_install, which also gives it its
     * own request code in buildContentIntent. The bean is read now and may be null, in which case
     * showCompletedNotice posts nothing. The strings are resolved here, and the icon load and post
     * follow on the main thread.
     */
    public void showFinishNotice(GameInfo gameInfo, @DownloadSource int type) {
        if (gameInfo == null) {
            return;
        }
        final Activity activity = ActivityBase.getCurrentActivity();
        // The titles below are read through getResources(), hence the extra null check.
        if (UiUtils.isActivityGone(activity) || activity.getResources() == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityMain.class);
        intent.putExtra("extra_system_install", gameInfo.getPackageName());
        final PendingIntent pendingIntent = buildContentIntent(activity, intent);// 点击安装
        if (pendingIntent == null) {
            return;
        }
        String title = "";
        String text = "";
        GameDownloadNotificationBean currentNotificationBean = null;
        if (TYPE_APP == type) {
            title = String.format(activity.getResources().getString(R.string.download_finish_notification_content), gameInfo.getGameName());
            text = activity.getResources().getString(R.string.apk_download_notification_done_content);
            currentNotificationBean = appNotices.get(gameInfo.getPackageName());
        } else if (TYPE_BACKUP == type) {
            title = String.format(activity.getResources().getString(R.string.download_finish_notification_content), gameInfo.getGameName());
            text = activity.getResources().getString(R.string.apk_download_notification_done_content);
            currentNotificationBean = backupNotices.get(gameInfo.getPackageName());
        } else if (TYPE_RESOURCE == type) {
            title = activity.getResources().getString(R.string.resource_download_notification_done);
            text = activity.getResources().getString(R.string.activity_install_guide_accel);
            currentNotificationBean = resourceNotices.get(gameInfo.getPackageName());
        } else if (TYPE_HANHUA == type) {
            title = activity.getResources().getString(R.string.hanhua_notification_done);
            text = activity.getResources().getString(R.string.activity_install_guide_accel);
            currentNotificationBean = hanhuaNotices.get(gameInfo.getPackageName());
        }
        GameDownloadNotificationBean finalCurrentNotificationBean = currentNotificationBean;
        String finalTitle = title;
        String finalText = text;
        MainThreadHandler.getInstance().post(() -> loadFinishIcon(activity, gameInfo, finalTitle, finalText, pendingIntent, finalCurrentNotificationBean));
    }
}
