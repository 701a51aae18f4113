/*
 * Tracks one SpacePluginResDownloader per package name in a static map and moves the task's
 * download state around it. startDownload creates a downloader, first pausing and replacing any
 * existing one for the package, then sets the task to its running state, attaches the callbacks
 * held in DownloadTaskRegistry and starts it. stopPackageDownload takes the downloader out of the
 * map and pauses or cancels it. When the package has no downloader, it pauses or cancels the
 * registry callbacks instead. restoreDownloaders rebinds surviving downloaders to the current task
 * objects and cancels those whose version code no longer matches.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpacePluginManager;
import com.dalvolin.common.DalvolinLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理空间插件下载的类
 */
public class SpacePluginDownloadManager {

    /**
     * 下载器的集合，用于管理所有的SpacePluginResDownloader下载器
     */
    private static Map<String, SpacePluginResDownloader> downloaders = new HashMap<>();

    /**
     * Expects a downloader that is already out of the map, or null. A running downloader is told
     * to notify and cancel, and an idle one is only stopped. On cancel (isPaused false), its
     * download directory is also deleted.
     */
    static void stopDownloader(@Nullable SpacePluginResDownloader downloader, @NonNull SpacePluginDownloadTask task, boolean isPaused) {


        if (null != downloader) {
            if (downloader.isRunning()) {
                downloader.notifySuccessAndCancel(isPaused);
            } else {
                downloader.stopDownload(isPaused);
            }
            if (!isPaused) {
                downloader.deleteDownloadDir();
            }
        } else {
            if (isPaused) {
                DownloadTaskRegistry.pauseDownloads(task.getPackageName());
            } else {
                DownloadTaskRegistry.cancelDownloads(task.getPackageName());
            }
        }



        // 删除下载列表中的packageName
        if (!isPaused) {
            // Only a cancel drops the package from the stored download list, so a paused package
            // stays listed.
            DownloadListStore.remove(task.getPackageName());
        }

        // Whatever was stored with setCancelRunnable, such as a network watch task, is taken off
        // the main-thread handler. It is null once that watch has finished or timed out.
        Runnable runnable = task.getCancelRunnable();
        if (runnable != null) {
            MainThreadHandler.getInstance().removeCallbacks(runnable);
        }
    }

    /**
     * Downloaders are dropped, not stopped. The null map is recreated by createDownloader, and the
     * getters treat null as empty.
     */
    public static void clearDownloaders() {
        if (null != downloaders) {
            downloaders.clear();
            downloaders = null;
        }
    }

    /**
     * 创建空间插件的下载器SpacePluginResDownloader，如果packageName所代表的下载器已经存在，则先暂停并移除它
     *
     * @param context 上下文
     * @param task 要开始下载的空间插件的信息
     * @return 一个SpacePluginResDownloader类型的下载器，此下载器可以支持空间插件的资源下载和更新
     */
    @NonNull
    static SpacePluginResDownloader createDownloader(@NonNull Context context, @NonNull SpacePluginDownloadTask task) throws IllegalArgumentException {

        final String packageName = task.getPackageName();


        // Pausing and removing the old downloader first keeps at most one downloader per package
        // in the map. Because it is a pause, its directory and list entry survive.
        SpacePluginResDownloader downloader = getDownloader(packageName);
        if (null != downloader) {
            stopPackageDownload(packageName, task, true);
        }

        downloader = new SpacePluginResDownloader(context, task);
        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        downloaders.put(packageName, downloader);

        // Turns DOWNLOAD or DOWNLOAD_PAUSE into DOWNLOADING, and UPDATE or UPDATE_PAUSE into
        // UPDATING, before the caller starts the downloader.
        resumeStatus(task);
        return downloader;
    }


    /**
     * 启动空间插件的下载，根据packageName来区分
     *
     * @param context 上下文
     * @param task    要启动下载的空间插件的信息
     */
    public static void startDownload(@NonNull Context context, @NonNull SpacePluginDownloadTask task) {
        try {
            // Uses the application context because the downloader is kept in a static map beyond
            // the caller's lifetime.
            SpacePluginResDownloader downloader = createDownloader(context.getApplicationContext(), task);

            SpaceDialogHelper.logDebug(String.format("SpacePluginResDownloaderManager downloadSpacePlugin resStatus=%s, downloader=%s", task.getDownloadStatus(), downloader));
            attachDownloader(task.getPackageName(), downloader);
        } catch (IllegalArgumentException e) {
            // Failure to create the downloader is only logged, so callers get no error back.
            DalvolinLog.error("", "", e);
        }
    }

    /**
     * 获取指定packageName的SpacePluginResDownloader类型的下载器
     *
     * @param packageName 指定要获取下载器的包名
     * @return 指定包名的SpacePluginResDownloader类型的下载器
     */
    @Nullable
    public static SpacePluginResDownloader getDownloader(String packageName) {
        return downloaders != null && !downloaders.isEmpty() ? downloaders.get(packageName) : null;
    }

    /**
     * 获取下载器的个数
     *
     * @return 已管理下载器的个数
     */
    public static int getDownloaderCount() {
        return downloaders == null ? 0 : downloaders.size();
    }

    /**
     * 将packageName对应的下载回调注册到下载器downloader上
     */
    public static void registerDownloader(String packageName, SpacePluginResDownloader downloader) {
        DownloadTaskRegistry.transferTasks(packageName, downloader);
    }


    /**
     * 停止指定package的Downloader的下载
     *
     * @param packageName 要停止下载的包名
     * @param task        要停止下载的空间插件的信息
     * @param isPause     true - 暂停，false - 取消
     */
    public static void stopPackageDownload(@NonNull String packageName, @NonNull SpacePluginDownloadTask task, boolean isPause) {
        // Removing before stopping means stopDownloader gets either a downloader already out of
        // the map or null.
        SpacePluginResDownloader downloader = removeDownloader(packageName);
        stopDownloader(downloader, task, isPause);
    }

    /**
     * 在downloaders中移除指定包名的下载器
     *
     * @param packageName 指定要移除的包名
     * @return 如果指定包名的下载器真实的从downloaders中移除了，返回被移除的下载器；当指定包名的下载器不存在，则return null
     */
    @Nullable
    static SpacePluginResDownloader removeDownloader(String packageName) {
        return downloaders != null && !downloaders.isEmpty() ? downloaders.remove(packageName) : null;
    }

    /**
     * 重置任务的状态到等待下载的状态
     *
     * @param task 要重置状态的任务实体
     */
    public static void resetToIdle(@NonNull SpacePluginDownloadTask task) {
        // Active, paused and verifying download states go back to DOWNLOAD, and the update
        // equivalents to UPDATE. Any other state, such as INSTALL, is left as it is.
        GameInfo.GameDownloadState state = task.getDownloadStatus();
        if (state == GameInfo.GameDownloadState.DOWNLOADING
                || state == GameInfo.GameDownloadState.DOWNLOAD_PAUSE
                || state == GameInfo.GameDownloadState.DOWNLOAD_VERIFYING) {
            task.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD);
        } else if (state == GameInfo.GameDownloadState.UPDATING
                || state == GameInfo.GameDownloadState.UPDATE_PAUSE
                || state == GameInfo.GameDownloadState.UPDATE_VERIFYING) {
            task.setDownloadStatus(GameInfo.GameDownloadState.UPDATE);
        }
    }

    /**
     * 暂停任务，如果任务是下载中状态，则返回到下载暂停，如果是更新中，则返回到更新暂停
     *
     * @param task 要暂停的任务实体
     */
    public static void pauseStatus(@NonNull SpacePluginDownloadTask task) {
        // Verifying and already paused states are left unchanged, so a repeated call has no
        // further effect.
        GameInfo.GameDownloadState state = task.getDownloadStatus();
        if (state == GameInfo.GameDownloadState.DOWNLOADING) {
            task.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD_PAUSE);
        } else if (state == GameInfo.GameDownloadState.UPDATING) {
            task.setDownloadStatus(GameInfo.GameDownloadState.UPDATE_PAUSE);
        }
    }

    /**
     * Any state other than the four listed, including DOWNLOADING itself, is left as it is.
     */
    private static void resumeStatus(@NonNull SpacePluginDownloadTask task) {
        GameInfo.GameDownloadState state = task.getDownloadStatus();
        if (state == GameInfo.GameDownloadState.DOWNLOAD || state == GameInfo.GameDownloadState.DOWNLOAD_PAUSE) {
            task.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOADING);
        } else if (state == GameInfo.GameDownloadState.UPDATE || state == GameInfo.GameDownloadState.UPDATE_PAUSE) {
            task.setDownloadStatus(GameInfo.GameDownloadState.UPDATING);
        }
    }

    public static void restoreDownloaders() {
        if (downloaders != null && !downloaders.isEmpty()) {
            restoreFromMap(downloaders);
        }
    }

    /**
     * 通过downloads里面的数据重新构建状态机
     *
     * @param downloads 存储已创建的下载器的列表
     */
    private static void restoreFromMap(@NonNull Map<String, SpacePluginResDownloader> downloads) {
        Iterator<Map.Entry<String, SpacePluginResDownloader>> iterator = downloads.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, SpacePluginResDownloader> entry = iterator.next();
            String packageName = entry.getKey();
            SpacePluginDownloadTask task = SpacePluginManager.getInstance().findPlugin(packageName);
            SpacePluginResDownloader downloader = entry.getValue();
            // 对下载的信息进行检测，版本号一致则沿用下载器的状态
            if (task.getVersionCode() == downloader.getItem().getVersionCode()) {
                task.setDownloadStatus(downloader.getItem().getDownloadStatus());
                downloader.setItem(task);
            } else {
                // 如果检测到了下载数据已过时，则删除此条目，然后将状态重置回初始下载状态
                iterator.remove();
                resetToIdle(task);
                // Cancels rather than pauses, so the outdated directory and list entry are
                // deleted. stopDownloader leaves the map alone, which is why the entry is removed
                // through the iterator above.
                stopDownloader(downloader, task, false);
            }
        }
    }

    /**
     * Registry callbacks for the package become observers before progress is refreshed and the
     * task is started. The downloader is already in the map and the task already in its running
     * state at this point.
     */
    private static void attachDownloader(@NonNull String packageName, @NonNull SpacePluginResDownloader downloader) {
        registerDownloader(packageName, downloader);
        downloader.refreshProgress();
        downloader.startTask();
    }

    /**
     * Only observers keyed by gameId are removed from each tracked downloader.
     * DownloadTaskRegistry entries stay.
     */
    public static void updateDownloaders(String gameId) {
        if (downloaders != null && !downloaders.isEmpty()) {
            for (Map.Entry<String, SpacePluginResDownloader> entry : downloaders.entrySet()) {
                SpacePluginResDownloader downloader = entry.getValue();
                downloader.removeObserversByKey(gameId);
            }
        }
    }
}
