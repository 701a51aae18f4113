/*
 * Schedules localization resource downloads per package name, with at most two running at once.
 * createDownloader puts each new ChineseResDownloader in the active map, or in an
 * insertion-ordered waiting queue when two are already active, and sets the game's status to
 * match. downloadGame then starts it, or only binds its registry callbacks if it is waiting. State
 * classes call removeActive and startNextQueued to free a slot and promote the oldest waiting
 * game. releaseDownloader pauses or stops the work, falling back to the callback registry when no
 * downloader object exists. syncActive and syncQueued rebind downloaders to fresh server game
 * objects or drop them.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.GameSinicizationCfg;
import cn.valnetia.gamemaster.bean.ToolConfig;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChineseResManager {

    /**
     * Compared with the active map size, so a third createDownloader call while two are active
     * goes to the queue.
     */
    private static final int MAX_ACTIVE_DOWNLOADS = 2;

    /**
     * Both maps are keyed by package name, created lazily and set back to null by clear, so every
     * reader checks for null first.
     */
    @Nullable
    private static Map<String, ChineseResDownloader> activeGames;
    @Nullable
    private static Map<String, ChineseResDownloader> queuedGames;

    /**
     * needSave true pauses and keeps files. needSave false stops the work, deletes the download
     * directory and removes the package from ChineseResDownloadRecorder. Without a downloader, the
     * registry callbacks are paused or cancelled instead; on cancel, the cache entry named
     * package_type_version is deleted when the game has a sinicization config. In every case, any
     * retry runnable stored on the game is removed from the main-thread handler, so a scheduled
     * retry can't restart a released download.
     */
    static void releaseDownloader(@Nullable ChineseResDownloader downloader, @NonNull DisplayGame game, boolean needSave) {
        if (downloader != null) {
            if (downloader.isRunning()) {
                downloader.setPaused(needSave);
            } else {
                downloader.stopAll(needSave);
            }
            if (!needSave) {
                downloader.deleteDownloadDirectory();
            }
        } else {
            if (needSave) {
                ChineseResDownloadRegistry.pauseAll(game.getPackageName());
            } else {
                ChineseResDownloadRegistry.cancelAll(game.getPackageName());
                ToolConfig toolConfig = game.getToolConfig();
                GameSinicizationCfg gameSinicizationCfg = null;
                if (toolConfig != null) {
                    gameSinicizationCfg = toolConfig.getGameSinicizationCfg();
                }
                if (gameSinicizationCfg != null) {
                    // The name depends on the game's current resource status, so the same package
                    // maps to a different cache entry depending on its status at release time.
                    File cacheFile = new File(AppCacheDir.getDir(),
                            game.getPackageName() + "_" + ChineseResDownloader.getTypeName(game.getGameChineseResStatus()) + "_" + gameSinicizationCfg.getPkgVersion());
                    if (cacheFile.exists()) {
                        UiUtils.deleteFile(cacheFile);
                    }
                }
            }
        }
        if (!needSave) {
            ChineseResDownloadRecorder.removeLine(game.getPackageName());
        }
        Runnable retryRun = game.getRetryChineseResDownloadRunnable();
        if (retryRun != null) {
            MainThreadHandler.getInstance().removeCallbacks(retryRun);
        }
    }

    /**
     * 释放静态引用
     */
    public static void clear() {
        // Only references are dropped; no downloader is paused, stopped or released here.
        if (activeGames != null) {
            activeGames.clear();
            activeGames = null;
        }
        if (queuedGames != null) {
            queuedGames.clear();
            queuedGames = null;
        }
    }

    /**
     * 创建下载器对象
     *
     * @param context context
     * @param game    要下载汉化资源的游戏
     * @return 下载器对象
     * @throws IllegalArgumentException
     */
    @NonNull
    static ChineseResDownloader createDownloader(@NonNull Context context, @NonNull DisplayGame game)
            throws IllegalArgumentException {
        final String packageName = game.getPackageName();
        // An existing active downloader for the package is first released with needSave true, so
        // restarting keeps its downloaded data and frees its slot before the count below.
        if (getActiveDownloader(packageName) != null) {
            removeActive(packageName, game, true);
        }
        ChineseResDownloader downloader = new ChineseResDownloader(context, game);
        // 下载任务数达到上限时放入等待队列，等到前面的下载任务完成后再进行。
        if (activeGames == null) {
            // The first downloader after the map is created always becomes active, with no size
            // check.
            activeGames = new HashMap<>(MAX_ACTIVE_DOWNLOADS);
        } else if (activeGames.size() >= MAX_ACTIVE_DOWNLOADS) {
            if (queuedGames == null) {
                // Insertion order is what makes startNextQueued take the oldest waiting game; the
                // initial capacity is 2 << 1 = 4.
                queuedGames = new LinkedHashMap<>(MAX_ACTIVE_DOWNLOADS << 1);
            }
            queuedGames.put(packageName, downloader);
            setStatusWaiting(game);
            return downloader;
        }
        activeGames.put(packageName, downloader);
        setStatusDownloading(game);
        return downloader;
    }

    /**
     * 处理缓存的任务
     */
    public static void startNextQueued(Context context) {
        // Only the first entry is taken. Its downloader is removed first and serves only to reach
        // the game; ChineseResStartState then calls downloadGame, which builds a fresh downloader.
        // No active count is checked here, so if two downloads are still active the game is queued
        // again at the end.
        if (queuedGames != null && !queuedGames.isEmpty()) {
            Iterator<Map.Entry<String, ChineseResDownloader>> it = queuedGames.entrySet().iterator();
            Map.Entry<String, ChineseResDownloader> me = it.next();
            ChineseResDownloader downloader = me.getValue();
            it.remove();
            downloader.getDisplayGame().setChineseResDownloadState(new ChineseResStartState(), context);
        }
    }

    /*
    开始下载
     */
    public static void downloadGame(@NonNull Context context, @NonNull DisplayGame game) {
        try {
            // The downloader receives the application context rather than the caller's context.
            ChineseResDownloader downloader = createDownloader(context.getApplicationContext(), game);
            String logFormat = "[%s] - ChineseResDownloaderManager downloadGame resStatus=%s, downloader=%s";
            Object[] params = new Object[3];
            params[0] = "AccelCN";
            params[1] = game.getGameChineseResStatus();
            params[2] = downloader;
            Logger.debug("AccelDownload", String.format(logFormat, params));
            // createDownloader sets WAIT_DOWNLOAD when it queues, so a queued game only gets its
            // callbacks attached and does not start.
            if (game.getGameChineseResStatus() == GameInfo.RecoverState.WAIT_DOWNLOAD) {
                ChineseResManager.bindCallbacks(game.getPackageName(), downloader);
            } else {
                ChineseResManager.startDownloader(game.getPackageName(), downloader);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from creating the downloader is only logged, and nothing
            // is started for this call.
            Logger.error("", "", e);
        }
    }

    /**
     * 取得 Downloader
     *
     * @param packageName 游戏的包名
     */
    @Nullable
    public static ChineseResDownloader getActiveDownloader(String packageName) {
        if (activeGames != null && !activeGames.isEmpty()) {
            return activeGames.get(packageName);
        }
        return null;
    }

    public static int getActiveCount() {
        if (activeGames == null) {
            return 0;
        }
        return activeGames.size();
    }

    /**
     * 返回等待队列的 size
     *
     * @return 等待队列的 size
     */
    public static int getQueuedCount() {
        if (queuedGames == null) {
            return 0;
        }
        return queuedGames.size();
    }

    /**
     * 取得等待队列中的 Downloader
     *
     * @param packageName 游戏的包名
     */
    @Nullable
    public static ChineseResDownloader getQueuedDownloader(String packageName) {
        if (queuedGames != null && !queuedGames.isEmpty()) {
            return queuedGames.get(packageName);
        }
        return null;
    }

    public static void bindCallbacks(String packageName, ChineseResDownloader downloader) {
        ChineseResDownloadRegistry.attach(packageName, downloader);
    }

    /**
     * Removing the downloader from the map and releasing it happen together here; callers then
     * call startNextQueued to fill the freed slot.
     */
    public static void removeActive(@NonNull String packageName, @NonNull DisplayGame game, boolean needSave) {
        ChineseResDownloader downloader = takeActiveDownloader(packageName);
        releaseDownloader(downloader, game, needSave);
    }

    public static void removeQueued(@NonNull String packageName, @NonNull DisplayGame game) {
        ChineseResDownloader downloader = takeQueuedDownloader(packageName);
        // A queued game's release never saves, so its download directory and recorder line are
        // removed.
        releaseDownloader(downloader, game, false);
    }

    /**
     * 从正在下载的列表中删除一个 Downloader
     *
     * @param packageName 游戏的包名
     */
    @Nullable
    static ChineseResDownloader takeActiveDownloader(String packageName) {
        if (activeGames != null && !activeGames.isEmpty()) {
            return activeGames.remove(packageName);
        }
        return null;
    }

    /**
     * 从等待队列中删除一个 Downloader
     *
     * @param packageName 游戏的包名
     */
    static ChineseResDownloader takeQueuedDownloader(String packageName) {
        if (queuedGames != null && !queuedGames.isEmpty()) {
            return queuedGames.remove(packageName);
        }
        return null;
    }


    //---------------------改变显示状态---------------------------------------

    public static void setStatusDownload(@NonNull DisplayGame game) {
        game.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOAD);
    }

    public static void setStatusPaused(@NonNull DisplayGame game) {
        game.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOAD_PAUSE);
    }

    private static void setStatusDownloading(@NonNull DisplayGame game) {
        // A recovering game keeps its current status when it becomes active.
        if (!game.isRecovering()) {
            game.setGameChineseResStatus(GameInfo.RecoverState.DOWNLOADING);
        }
    }
    //---------------------------------------------------------------------------------------------

    //---------------------------根据服务器数据 更新下载中的游戏状态
    public static void syncActive(@NonNull LinkedHashMap<String, DisplayGame> mapServer) {
        if (activeGames != null && !activeGames.isEmpty()) {
            // Only the active sync passes autoStart, so only a dropped active download promotes a
            // queued one.
            syncDownloads(mapServer, activeGames, true);
        }
    }

    private static void syncDownloads(@NonNull LinkedHashMap<String, DisplayGame> mapServer,
                                      @NonNull Map<String, ChineseResDownloader> mapClient,
                                      boolean autoStart) {
        Iterator<Map.Entry<String, ChineseResDownloader>> itClient = mapClient.entrySet().iterator();
        int pendingStarts = 0;
        while (itClient.hasNext()) {
            Map.Entry<String, ChineseResDownloader> me = itClient.next();
            String pkgName = me.getKey();
            DisplayGame gameServer = mapServer.get(pkgName);
            // A package missing from the server list is dropped without releasing its downloader,
            // except the Google installer package, which is looked up separately.
            if (gameServer == null) {
                if (DisplayGameListManager.getInstance().isGoogleInstallerPackage(pkgName)) {
                    gameServer = DisplayGameListManager.getInstance().getGoogleInstallerGame();
                } else {
                    itClient.remove();
                    continue;
                }
            }
            ChineseResDownloader downloader = me.getValue();
            // Example: if the sinicization version is the same and the resource is still enabled,
            // the download is kept, its status is copied onto the server object, and the
            // downloader is pointed at that object. Otherwise it is removed, reset to DOWNLOAD and
            // released without saving.
            if (DisplayGameListManager.getInstance().isSameSinicizationVersion(gameServer, downloader)
                    && DisplayGameListManager.getInstance().isChineseResEnabled(gameServer)) {
                gameServer.setGameChineseResStatus(downloader.getDisplayGame().getGameChineseResStatus());
                downloader.setDisplayGame(gameServer);
            } else {
                // Removing through itClient lets the map change during the walk without a
                // ConcurrentModificationException.
                itClient.remove();
                ChineseResManager.setStatusDownload(gameServer);
                releaseDownloader(downloader, gameServer, false);
                if (autoStart) {
                    pendingStarts++;
                }
            }
        }
        // Queued downloads start after the walk, since starting one adds to the active map.
        for (int i = 0; i < pendingStarts; i++) {
            ChineseResManager.startNextQueued(AppMain.getContext());
        }
    }

    public static void syncQueued(@NonNull LinkedHashMap<String, DisplayGame> mapServer) {
        if (queuedGames != null && !queuedGames.isEmpty()) {
            syncDownloads(mapServer, queuedGames, false);
        }
    }
    
    //------------汉化控制------------------------------------

    public static void setStatusWaiting(@NonNull DisplayGame game) {
        game.setGameChineseResStatus(GameInfo.RecoverState.WAIT_DOWNLOAD);
    }

    private static void startDownloader(@NonNull String packageName, @NonNull ChineseResDownloader downloader) {
        ChineseResManager.bindCallbacks(packageName, downloader);
        // Callbacks are bound before refreshProgress and startTask, so the listeners attached from
        // the registry are in place when the downloader begins.
        downloader.refreshProgress();
        downloader.startTask();
    }
    
    //-------------网络刷新
    public static void onNetworkChanged(String networkType) {
        // Both running and waiting downloaders receive the network type.
        if (activeGames != null && !activeGames.isEmpty()) {
            for (Map.Entry<String, ChineseResDownloader> me : activeGames.entrySet()) {
                me.getValue().onNetworkChanged(networkType);
            }
        }
        if (queuedGames != null && !queuedGames.isEmpty()) {
            for (Map.Entry<String, ChineseResDownloader> me : queuedGames.entrySet()) {
                me.getValue().onNetworkChanged(networkType);
            }
        }
    }
}
