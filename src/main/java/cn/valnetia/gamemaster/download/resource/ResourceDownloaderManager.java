/*
 * Schedules resource downloads per game package, with at most two running at once.
 * createDownloader puts a new ResourceDownloader into the active map while it holds fewer than
 * two, and otherwise into an insertion-ordered queue, marking the game UPDATING or WAITING_UPDATE
 * to match. The state classes drive it: the start state goes through downloadGame, while the done,
 * failure and pause states call stopDownloader and then startNextQueued to promote the oldest
 * queued game. removeDownloader is the shared teardown for a downloader, its registry callbacks,
 * the update directory, the record line and any pending retry. Both maps are static, lazily
 * created and may be null.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.DalvolinLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资源下载管理器
 */
public class ResourceDownloaderManager {

    /**
     * 最大同时下载资源的游戏数量：两个
     */
    private static final int MAX_ACTIVE_DOWNLOADS = 2;

    /**
     * 当前下载资源的游戏列表
     */
    @Nullable
    private static Map<String, ResourceDownloader> activeDownloaders;
    /**
     * 等待资源下载的游戏列表
     */
    @Nullable
    private static Map<String, ResourceDownloader> queuedDownloaders;

    /**
     * 移除下载任务
     *
     * @param downloader     任务
     * @param game           游戏信息
     * @param isPausedByUser 是否暂停下载
     */
    static void removeDownloader(@Nullable ResourceDownloader downloader, @NonNull DisplayGame game, boolean isPausedByUser) {
        // Does not touch activeDownloaders or queuedDownloaders. Callers take the downloader out
        // of its map first, through takeActiveDownloader, takeQueuedDownloader or the iterator in
        // reconcileDownloaders.
        String packageName = game.getPackageName();

        if (downloader != null) {
            // 有下载任务
            if (downloader.isRunning()) {
                // A running downloader is only given the paused flag; an idle one gets stopAll
                // with the same flag.
                downloader.setPaused(isPausedByUser);
            } else {
                downloader.stopAll(isPausedByUser);
            }
            if (!isPausedByUser) {
                // Cancelling, unlike pausing, also removes the partly downloaded files.
                downloader.deleteDownloadDir();
                // 取消下载
            }
        } else {
            // 无下载任务
            if (isPausedByUser) {
                // 在用户暂停下载的情况，才会遍历map进行回调
                DownloaderRegistry.pauseByPackage(packageName);
            } else {
                // 取消下载
                DownloaderRegistry.cancelByPackage(packageName);
                // With no downloader, callbacks are reached through DownloaderRegistry instead,
                // and the update directory is found by name. For package "com.a.b" with new
                // version code 12, it is "com.a.b_update_12" under the app cache directory.
                DownloadAccelGame accelGame = game.getDownloadAccelGame();
                if (null != accelGame) {
                    File updateDir = new File(AppCacheDir.getDir(), packageName + "_update_" + accelGame.getNewVersionCode());
                    if (updateDir.exists()) {
                        // 删除下载目录
                        UiUtils.deleteRecursively(updateDir);
                    }
                }
            }
        }

        // A pause keeps the DownloadRecorder line; only a cancel drops it.
        if (!isPausedByUser) {
            // 取消下载，则移除博饼下载任务记录
            DownloadRecorder.removeLine(packageName);
        }

        // 取消重新下载任务
        Runnable retryTask = game.getRetryResDownloadRunnable();
        // Removes the retry runnable stored on the game from MainThreadHandler.
        if (null != retryTask) {
            MainThreadHandler.getInstance().removeCallbacks(retryTask);
        }
    }

    /**
     * 清空所有下载任务
     */
    public static void clearAll() {
        // 活动任务
        if (activeDownloaders != null) {
            // Only forgets the downloaders; nothing here stops them or calls removeDownloader.
            // createDownloader rebuilds the maps lazily.
            activeDownloaders.clear();
            activeDownloaders = null;
        }

        // 等待任务
        if (queuedDownloaders != null) {
            queuedDownloaders.clear();
            queuedDownloaders = null;
        }
    }

    /**
     * 按最大下载数管理资源下载任务
     *
     * @param context 上下文
     * @param game    游戏信息
     * @return 资源下载任务
     */
    @NonNull
    static ResourceDownloader createDownloader(@NonNull Context context, @NonNull DisplayGame game) throws IllegalArgumentException {

        String packageName = game.getPackageName();
        // Only the active map is checked. A running downloader for the same package is stopped as
        // a user pause, which deletes no files and keeps the record line, before its replacement
        // is made. A queued entry for the package is not stopped here.
        if (getDownloader(packageName) != null) {
            // 同一个包名的不同任务，停止当前任务后重新下载
            stopDownloader(packageName, game, true);
        }

        // 游戏资源下载对象
        ResourceDownloader downloader = new ResourceDownloader(context, game);
        // 入最大活动任务队列
        if (activeDownloaders == null) {
            // For the first downloader the map is created, and execution falls through to the
            // active put below.
            activeDownloaders = new HashMap<>(MAX_ACTIVE_DOWNLOADS);
        } else if (activeDownloaders.size() >= MAX_ACTIVE_DOWNLOADS) {
            // 入等待下载任务队列
            if (queuedDownloaders == null) {
                // LinkedHashMap keeps insertion order, which startNextQueued relies on to start
                // the oldest waiting game first. Example: with A and B active, C and then D are
                // queued, and the first freed slot goes to C.
                queuedDownloaders = new LinkedHashMap<>(MAX_ACTIVE_DOWNLOADS * 2);
            }
            queuedDownloaders.put(packageName, downloader);

            // 标记资源更新状态为等待资源下载
            markWaitingUpdate(game);
            // The queued downloader is returned unstarted. downloadGame then sees WAITING_UPDATE
            // and only moves callbacks onto it.
            return downloader;
        }

        // 不超过最大任务数量，加入活动任务队列
        activeDownloaders.put(packageName, downloader);
        markUpdating(game);
        return downloader;
    }

    /**
     * 启动下一个等待下载任务
     *
     * @param context 上下文
     */
    public static void startNextQueued(Context context) {
        if (queuedDownloaders != null && !queuedDownloaders.isEmpty()) {
            Iterator<Map.Entry<String, ResourceDownloader>> entries = queuedDownloaders.entrySet().iterator();

            // next() cannot fail because the map was just checked to be non-empty. Only the head's
            // game is reused: it is handed to a new ResourceStartState, and the queued downloader
            // object is dropped.
            Map.Entry<String, ResourceDownloader> startEntry = entries.next();

            ResourceDownloader downloader = startEntry.getValue();

            // 移除等待资源下载任务
            entries.remove();

            // 启动等待资源下载任务
            DisplayGame game = downloader.getDisplayGame();
            game.setResDownloadState(new ResourceStartState(), context);
        }
    }

    /**
     * 下载或安装资源
     *
     * @param context 上下文
     * @param game    游戏信息
     */
    public static void downloadGame(@NonNull Context context, @NonNull DisplayGame game) {
        try {
            ResourceDownloader downloader = createDownloader(context.getApplicationContext(), game);
            // The status is read after createDownloader has set it: UPDATING for an active slot
            // and WAITING_UPDATE for the queue.
            GameInfo.UpdateState resStatus = game.getResStatus();
            DalvolinLog.debug("DalvolinDownload", String.format("ResourceDownloaderManager downloadGame resStatus=%s, downloader=%s", resStatus, downloader));

            // A waiting game only gets its callbacks moved to its downloader; starting it is left
            // to startNextQueued.
            if (resStatus == GameInfo.UpdateState.WAITING_UPDATE) {
                // 已在等待队列中，只注册回调监听
                resumeWaitingDownloads(game.getPackageName(), downloader);
            } else {
                //开始资源下载
                startDownloader(game.getPackageName(), downloader);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from createDownloader is logged and swallowed, so
            // callers of downloadGame never see it.
            DalvolinLog.error("", "", e);
        }
    }

    //region get methods

    /**
     * 获取下载任务
     *
     * @param packageName 游戏包名
     * @return 下载任务
     */
    @Nullable
    public static ResourceDownloader getDownloader(String packageName) {
        // Looks only at active downloaders; queued ones are found with getQueuedDownloader.
        if (activeDownloaders == null || activeDownloaders.isEmpty()) {
            return null;
        }

        return activeDownloaders.get(packageName);
    }

    public static int getActiveCount() {
        return activeDownloaders == null ? 0 : activeDownloaders.size();
    }

    public static int getQueuedCount() {
        return queuedDownloaders == null ? 0 : queuedDownloaders.size();
    }

    @Nullable
    public static ResourceDownloader getQueuedDownloader(String packageName) {
        if (queuedDownloaders == null || queuedDownloaders.isEmpty()) {
            return null;
        }

        return queuedDownloaders.get(packageName);
    }

    public static boolean isFirstDownloadBasic() {
        if (activeDownloaders == null || activeDownloaders.isEmpty()) {
            return false;
        }

        for (Map.Entry<String, ResourceDownloader> entry : activeDownloaders.entrySet()) {
            // Returns on the first entry, so the result is whether ResourceDownloadConfig reports
            // mode 2 for whichever key the HashMap yields first. With no active downloader the
            // result is false.
            return 2 == ResourceDownloadConfig.getMode(entry.getKey());
        }

        return false;

    }
    //endregion

    //region stop methods

    //region methods for DownloaderRegistry

    /**
     * 将已注册的回调转交给新的下载任务
     *
     * @param packageName  游戏包名
     * @param newDownloder 新的下载任务
     */
    public static void resumeWaitingDownloads(String packageName, ResourceDownloader newDownloder) {
        DownloaderRegistry.resumeByPackage(packageName, newDownloder);
    }

    /**
     * 停止下载任务
     *
     * @param packageName    游戏包名
     * @param isPausedByUser 是否暂停
     */
    public static void stopDownloader(@NonNull String packageName, @NonNull DisplayGame game, boolean isPausedByUser) {
        // takeActiveDownloader removes the entry first. If the package is not active,
        // removeDownloader receives null and falls back to the registry callbacks.
        removeDownloader(takeActiveDownloader(packageName), game, isPausedByUser);
    }

    /**
     * 停止等待下载任务
     *
     * @param packageName 游戏包名
     */
    public static void stopQueuedDownloader(@NonNull String packageName, @NonNull DisplayGame game) {
        // Always a cancel, so the files, the update directory and the record line are removed as
        // well.
        removeDownloader(takeQueuedDownloader(packageName), game, false);
    }

    /**
     * 获取并移除活动队列[只针对资源下载队列]中的下载任务
     *
     * @param packageName 游戏包名
     * @return 下载任务
     */
    @Nullable
    static ResourceDownloader takeActiveDownloader(String packageName) {
        // 获取当前游戏的下载任务
        if (activeDownloaders == null || activeDownloaders.isEmpty()) {
            // Returns null for a missing or empty map and also when the package is not in the map.
            return null;
        }

        // 返回并移除下载任务
        return activeDownloaders.remove(packageName);
    }

    /**
     * 获取并移除等待下载任务
     *
     * @param packageName 游戏包名
     * @return 下载任务
     */
    static ResourceDownloader takeQueuedDownloader(String packageName) {
        // 获取当前游戏的下载任务
        if (queuedDownloaders == null || queuedDownloaders.isEmpty()) {
            return null;
        }

        // 返回并移除下载任务
        return queuedDownloaders.remove(packageName);
    }
    //endregion

    //region update state methods

    /**
     * 标记资源不需要更新
     *
     * @param game 游戏信息
     */
    public static void markUpdateReal(@NonNull DisplayGame game) {
        game.setResStatus(GameInfo.UpdateState.UPDATE_REAL);
    }

    /**
     * 标记资源暂停下载
     *
     * @param game 游戏信息
     */
    public static void markUpdatePaused(@NonNull DisplayGame game) {
        game.setResStatus(GameInfo.UpdateState.UPDATE_PAUSE);
    }

    /**
     * 标记资源下载中
     *
     * @param game 游戏信息
     */
    private static void markUpdating(@NonNull DisplayGame game) {
        game.setResStatus(GameInfo.UpdateState.UPDATING);
    }

    /**
     * 对照游戏列表校验活动队列[只针对资源下载队列]中的下载任务
     *
     * @param entries 游戏列表
     */
    public static void restoreActiveDownloaders(@NonNull LinkedHashMap<String, DisplayGame> entries) {
        if (activeDownloaders != null && !activeDownloaders.isEmpty()) {
            reconcileDownloaders(entries, activeDownloaders, true);
        }
    }

    /**
     * 对比下载任务和当前游戏信息，即对比下载的资源与游戏是否是同一版本
     * <p>
     * 如果是同一个游戏无需停止旧下载，只更新游戏对象；
     * 如果任务无效或已更新，则停止旧下载
     *
     * @param entries         游戏列表
     * @param downloadEntries 下载任务列表
     * @param isActive        是否为活动队列
     */
    private static void reconcileDownloaders(@NonNull LinkedHashMap<String, DisplayGame> entries,
                                             @NonNull Map<String, ResourceDownloader> downloadEntries,
                                             boolean isActive) {

        // The map passed in is activeDownloaders or queuedDownloaders itself, so every removal
        // during the walk goes through this iterator.
        Iterator<Map.Entry<String, ResourceDownloader>> downloaderIterator = downloadEntries.entrySet().iterator();
        // Counts the active slots freed during the walk; each one leads to a single
        // startNextQueued afterwards.
        int pendingStarts = 0;

        while (downloaderIterator.hasNext()) {
            Map.Entry<String, ResourceDownloader> downloaderEntry = downloaderIterator.next();

            // 任务包名
            String taskPackageName = downloaderEntry.getKey();
            // 获取游戏
            DisplayGame curGame = entries.get(taskPackageName);
            if (null == curGame) {
                // A package missing from the new list is kept only when it is the Google installer
                // package, whose game is looked up separately. Any other missing package is
                // dropped from the map without removeDownloader being called.
                if (DisplayGameListManager.getInstance().isGoogleInstallerPackage(taskPackageName)) {
                    // 取用谷歌的另一个包名游戏
                    curGame = DisplayGameListManager.getInstance().getGoogleInstallerGame();
                } else {
                    //游戏列表不存在，自然无法获取下载任务
                    downloaderIterator.remove();
                    continue;
                }
            }
            // 获取下载任务
            ResourceDownloader task = downloaderEntry.getValue();

            //判断任务对象和当前对象是否是同一个版本
            if (DisplayGameListManager.getInstance().isSameNewVersion(curGame, task) &&
                    DisplayGameListManager.getInstance().hasUpdatePackageUrl(curGame)) {
                // 同一个任务
                curGame.setResStatus(task.getDisplayGame().getResStatus());
                // The downloader keeps running and now points at the fresh game object, after its
                // status was copied onto that object.
                task.setDisplayGame(curGame);
            } else {
                // 不同任务，删除当前任务
                downloaderIterator.remove();
                // The entry leaves the map before removeDownloader, which never removes it itself,
                // and the game is set to UPDATE_REAL first.
                markUpdateReal(curGame);
                // 移除当前任务
                removeDownloader(task, curGame, false);
                // Only removing an active downloader frees a slot; dropping a queued one frees
                // nothing.
                if (isActive) {
                    // 启下一等待任务
                    pendingStarts++;
                }
            }
        }

        // Queued tasks start after the walk, since starting one adds to the active map.
        for (int i = 0; i < pendingStarts; i++) {
            // Example: if both active downloaders were outdated, pendingStarts is 2 and the two
            // oldest queued games are started.
            Context context = AppMain.getContext();
            startNextQueued(context);
            // 检查是否需要停止加速
            DownloadHelper.checkResAccelStop();
        }
    }

    /**
     * 对照游戏列表校验等待队列[只针对资源下载队列]中的下载任务
     *
     * @param entries 游戏列表
     */
    public static void restoreQueuedDownloaders(@NonNull LinkedHashMap<String, DisplayGame> entries) {
        if (queuedDownloaders != null && !queuedDownloaders.isEmpty()) {
            reconcileDownloaders(entries, queuedDownloaders, false);
        }
    }

    /**
     * 资源等待下载
     *
     * @param game 游戏信息
     */
    public static void markWaitingUpdate(@NonNull DisplayGame game) {
        game.setResStatus(GameInfo.UpdateState.WAITING_UPDATE);
    }

    //endregion

    /**
     * 启动下载任务
     *
     * @param packageName       包名
     * @param defaultDownloader 资源下载任务
     */
    private static void startDownloader(@NonNull String packageName, @NonNull ResourceDownloader defaultDownloader) {
        // 注册已存在的回调监听
        resumeWaitingDownloads(packageName, defaultDownloader);
        // 资源下载/安装中回调
        defaultDownloader.refreshProgress();
        //启动资源下载任务
        defaultDownloader.resumeTask();
    }
    //endregion

    /**
     * 通知所有下载任务（活动及等待）
     *
     * @param packageName 游戏包名
     */
    public static void propagateToAll(String packageName) {
        // 活动任务
        if (activeDownloaders != null && !activeDownloaders.isEmpty()) {
            for (Map.Entry<String, ResourceDownloader> entry : activeDownloaders.entrySet()) {
                ResourceDownloader downloader = entry.getValue();
                // Every active downloader and then every queued one is asked to unregister its
                // callbacks by suffix for this package name. Neither map loses any entry.
                downloader.unregisterCallbacksBySuffix(packageName);
            }
        }

        // 等待任务
        if (queuedDownloaders != null && !queuedDownloaders.isEmpty()) {
            for (Map.Entry<String, ResourceDownloader> entry : queuedDownloaders.entrySet()) {
                ResourceDownloader downloader = entry.getValue();
                downloader.unregisterCallbacksBySuffix(packageName);
            }
        }
    }
}
