/*
 * Tracks space-game downloaders in two static maps: an active map capped at two entries and an
 * insertion-ordered waiting queue. createDownloader puts each new downloader into one of them and
 * moves the game's status to the matching running or waiting value. downloadGame then either only
 * registers a waiting downloader with DownloadRegistry, or also refreshes its progress and binds
 * its listener. When an active entry is taken out, startNextWaiting pops the oldest waiting
 * downloader and gives its game a start-download state. Both maps are created lazily and set back
 * to null when cleared, so every reader treats null as empty.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理下载器
 *
 */

public class SpaceGameDownloaderManager {

    /**
     * Checked in createDownloader: while two downloaders are active, the next one goes to the
     * waiting queue instead.
     */
    private static final int MAX_ACTIVE = 2;    // 同时只允许2个在线程池里
    /**
     * Per-package counter that is only stored and read through setDownloadCount and
     * getDownloadCount; an absent key reads as 0.
     */
    private static final ConcurrentHashMap<String, Integer> downloadCounts = new ConcurrentHashMap<>();

    //正在排队下载的应用列表
    @Nullable private static Map<String, SpaceGameDownloader> waitingDownloaders;
    //线程池中的下载器
    @Nullable private static Map<String, SpaceGameDownloader> activeDownloaders;

    /**
     * 启动游戏下载
     */
    private static void startGame(@NonNull String packageName, @NonNull SpaceGameDownloader downloader) {
        // Registers with DownloadRegistry first, then refreshes the shown progress and binds the
        // listener.
        registerDownloader(packageName, downloader);
        downloader.refreshProgress();
        downloader.bindListener();
    }

    //通知所有下载器移除该包名相关的监听器
    public static void dispatchToAll(String removePackage) {
        // Each map is read into a local so that the null check and the loop use the same
        // reference.
        Map<String, SpaceGameDownloader> currDownLoaderMap = activeDownloaders;
        if (null != currDownLoaderMap && !currDownLoaderMap.isEmpty()) {
            for (Map.Entry<String, SpaceGameDownloader> entry : currDownLoaderMap.entrySet()) {
                entry.getValue().removeListenersOf(removePackage);
            }
        }
        currDownLoaderMap = waitingDownloaders;
        if (null != currDownLoaderMap && !currDownLoaderMap.isEmpty()) {
            for (Map.Entry<String, SpaceGameDownloader> entry : currDownLoaderMap.entrySet()) {
                entry.getValue().removeListenersOf(removePackage);
            }
        }
    }

    static void finishDownload(@Nullable SpaceGameDownloader downloader, boolean pause) {
        if (null != downloader) {
            // A running downloader is cancelled with its pause flag set, and its files are deleted
            // only when this is not a pause. A downloader that isn't running is stopped with
            // stopAll(true) whatever pause says.
            if (downloader.isRunning()) {
                downloader.setPaused(pause);
                downloader.cancelTask();

                if (!pause) {
                    downloader.deleteDownloadDir();
                }
            } else {
                downloader.stopAll(true);
            }
        }
    }

    //清除所有下载
    public static void clearAll() {
        // Only empties and drops the maps; unlike pauseWaiting, no downloader is cancelled or
        // stopped here.
        if (null != activeDownloaders) {
            activeDownloaders.clear();
            activeDownloaders = null;
        }

        if (null != waitingDownloaders) {
            waitingDownloaders.clear();
            waitingDownloaders = null;
        }
    }
    //暂停所有等待中的下载
    public static void pauseWaiting() {
        if (null != waitingDownloaders) {
            DisplayGame game;
            SpaceGameDownloader downloader;//控制下载与暂停
            for (Map.Entry<String, SpaceGameDownloader> entry : waitingDownloaders.entrySet()) {
                downloader = entry.getValue();
                game = downloader.getDisplayGame();
                // refreshStatus turns a waiting status into a paused one when the version's cache
                // folder exists, and into the idle value otherwise. The flag passed below is true
                // only in the paused case, so a game that has partial data is finished as a pause.
                refreshStatus(game);

                //暂停下载任务
                finishDownload(downloader,
                        game.getSpaceGameStatus() == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE
                                || game.getSpaceGameStatus() == SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE);
            }

            // The whole queue is dropped once each of its entries has been finished.
            waitingDownloaders.clear();
            waitingDownloaders = null;
        }
    }
    //创建一个下载任务
    @NonNull
    public static SpaceGameDownloader createDownloader(@NonNull Context context, @NonNull DisplayGame game) throws IllegalArgumentException {
        final String packageName = game.getPackageName();
        //检测下载器是否存在,存在则销毁
        if (null != getActiveDownloader(packageName)) {
            // An active downloader for the same package is finished as a pause, which keeps its
            // files, and is taken out before the new one is built.
            removeDownloader(packageName, true);
        }
        SpaceGameDownloader createDownloader = new SpaceGameDownloader(context, game);
        // Counted before the map is created; a null map counts as 0.
        final int downloaderCount = null == activeDownloaders ? 0 : activeDownloaders.size();
        //加入线程池
        if (null == activeDownloaders) {
            // A freshly created map is empty, so this downloader always goes straight to active.
            activeDownloaders = new HashMap<>(MAX_ACTIVE);
        } else if (downloaderCount >= MAX_ACTIVE) {
            // At the cap: the downloader joins the end of the queue and the game gets a waiting
            // status, while the active map is left unchanged.
            if (null == waitingDownloaders) {
                waitingDownloaders = new LinkedHashMap<>(4);
            }
            waitingDownloaders.put(packageName, createDownloader);
            queueDownloader(game, createDownloader);
            return createDownloader;
        }
        activeDownloaders.put(packageName, createDownloader);
        // Moves an idle, paused or waiting value to DOWNLOADING or UPDATING.
        activateStatus(game);

        return createDownloader;
    }
    //启动下一个等待中的下载任务
    public static void startNextWaiting(Context context) {
        // The queue is created as a LinkedHashMap, which iterates in insertion order, so the first
        // entry is the oldest queued downloader.
        if (null != waitingDownloaders && !waitingDownloaders.isEmpty()) {//取出第一个等待中的下载器并移除
            Iterator<Map.Entry<String, SpaceGameDownloader>> iterator = waitingDownloaders.entrySet().iterator();
            if (iterator.hasNext()) {
                SpaceGameDownloader downloader = iterator.next().getValue();
                // Removed from the queue before the new state is set, so the queue no longer holds
                // it at that point.
                iterator.remove();
                DisplayGame game = downloader.getDisplayGame();
                //设置开始下载状态
                game.setSpaceGameState(new SpaceGameStartDownloadState(), context);
            }
        }
    }

    public static void downloadGame(@NonNull Context context, @NonNull DisplayGame game) {
        try {
            // Passes the application context rather than the caller's context.
            SpaceGameDownloader downloader = createDownloader(context.getApplicationContext(), game);
            SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
            SpaceDialogHelper.logDebug(String.format("[%s] - SpaceGameDownloaderManager downloadGame gameStatus=%s, downloader=%s", "APK", status, downloader));
            // A game that createDownloader just queued now has a waiting status, so it is only
            // registered; an active game is also started.
            if (status == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD ||
                    status == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE) { //等待中,只注册下载器
                registerDownloader(game.getPackageName(), downloader);
            } else {
                startGame(game.getPackageName(), downloader);
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from createDownloader is logged and swallowed.
            CommonLog.error("", "", e);
        }
    }
    /**
     * 获取下载次数
     */
    public static int getDownloadCount(String packageName) {
        final Integer count = downloadCounts.get(packageName);
        return null == count ? 0 : count;
    }

    /**
     * 获取线程池中与等待中的下载器总和
     */
    public static int getTotalCount() {
        return getActiveCount() + getWaitingCount();
    }

    /**
     * 获取线程池中的下载器
     */
    public static @Nullable SpaceGameDownloader getActiveDownloader(String packageName) {
        return null == activeDownloaders ? null : activeDownloaders.get(packageName);
    }


    //获取线程池中的下载器数量
    public static int getActiveCount() {
        return null == activeDownloaders ? 0 : activeDownloaders.size();
    }

    //获取等待下载的数量
    public static int getWaitingCount() {
        return null == waitingDownloaders ? 0 : waitingDownloaders.size();
    }

    //获取等待下载的下载器列表
    public static List<SpaceGameDownloader> getWaitingDownloaders() {
        // Returns a new list in queue order; changing it does not change the queue.
        List<SpaceGameDownloader> ret = new ArrayList<>();
        if (null != waitingDownloaders) {
            for (Map.Entry<String, SpaceGameDownloader> entry : waitingDownloaders.entrySet()) {
                ret.add(entry.getValue());
            }
        }
        return ret;
    }

    /**获取等待中的下载器
     */
    public static @Nullable SpaceGameDownloader getWaitingDownloader(String packageName) {
        return null == waitingDownloaders ? null : waitingDownloaders.get(packageName);
    }
    //设置下载总计数
    public static void setDownloadCount(String packageName, int count) {
        downloadCounts.put(packageName, count);
    }

    //通过包名注册一下载器
    public static void registerDownloader(String packageName, SpaceGameDownloader downloader) {
        DownloadRegistry.dispatchByPackage(packageName, downloader);
    }

    //移除线程池中的下载器并结束任务
    public static void removeDownloader(@NonNull String packageName, boolean pause) {
        // A package with no active downloader gives null, and finishDownload does nothing with
        // null.
        SpaceGameDownloader downloader = takeActiveDownloader(packageName);
        finishDownload(downloader, pause);
    }

    static @Nullable SpaceGameDownloader takeActiveDownloader(String packageName) {
        // A null or empty map returns null without being touched.
        if (null == activeDownloaders || activeDownloaders.isEmpty()) {
            return null;
        }
        return activeDownloaders.remove(packageName);
    }

    static SpaceGameDownloader takeWaitingDownloader(String packageName) {
        if (null == waitingDownloaders || waitingDownloaders.isEmpty()) {
            return null;
        }
        return waitingDownloaders.remove(packageName);
    }

    /**
     * Maps every running, paused, waiting or verifying download value to DOWNLOAD and the matching
     * update values to UPDATE; any other status is left alone. For example, UPDATE_VERIFYING
     * becomes UPDATE.
     */
    public static void toIdleStatus(@NonNull DisplayGame game) {
        SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
        if (status == SpaceGameInfo.SpaceGameStatus.DOWNLOADING || status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE
                || status == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD || status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_VERIFYING) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
        } else if (status == SpaceGameInfo.SpaceGameStatus.UPDATING || status == SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE
                || status == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE || status == SpaceGameInfo.SpaceGameStatus.UPDATE_VERIFYING) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATE);
        }
    }

    public static void pauseStatus(@NonNull DisplayGame game) {
        SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
        // Only the two running values change; waiting and verifying values stay as they are.
        if (status == SpaceGameInfo.SpaceGameStatus.DOWNLOADING) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE);
        } else if (status == SpaceGameInfo.SpaceGameStatus.UPDATING) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE);
        }
    }
    //恢复等待中的状态
    public static void restoreWaitingStatus(@NonNull LinkedHashMap<String, DisplayGame> gameMap) {
         if (null != waitingDownloaders && !waitingDownloaders.isEmpty()) {
            DisplayGame game;
            for (Map.Entry<String, SpaceGameDownloader> entry : waitingDownloaders.entrySet()) {
                // Games that are not in gameMap are skipped.
                game = gameMap.get(entry.getKey());
                if (null == game) {
                    continue;
                }
                SpaceGameDownloader downloader = entry.getValue();
                // queueDownloader sets type 0 for a download and 1 for an update; any value other
                // than 0 is restored as WAITING_UPDATE.
                boolean newVersionDownload = downloader.getDownloadType() == 0;
                if (newVersionDownload) {
                    game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD);
                } else {
                    game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE);
                }
            }
        }
    }
    //恢复下载中的状态
    private static void activateStatus(@NonNull DisplayGame game) {
        SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
        if (status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD || status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE
                || status == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD ) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOADING);
        } else if (status == SpaceGameInfo.SpaceGameStatus.UPDATE || status == SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE
                || status == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATING);
        }
    }

    /**
     * Points each tracked downloader at the DisplayGame in gameMap that has the same package name.
     * A downloader whose package is not in gameMap keeps its current game.
     */
    public static void bindGames(@NonNull LinkedHashMap<String, DisplayGame> gameMap) {
        if (null != activeDownloaders && !activeDownloaders.isEmpty()) {
            bindGameMap(gameMap, activeDownloaders);
        }
        if (null != waitingDownloaders && !waitingDownloaders.isEmpty()) {
            bindGameMap(gameMap, waitingDownloaders);
        }
    }

    //绑定显示的DisplayGame数据
    private static void bindGameMap(@NonNull LinkedHashMap<String, DisplayGame> gameMap,
                                    @NonNull Map<String, SpaceGameDownloader> rebuildMap) {
        DisplayGame game;
        SpaceGameDownloader downloader;
        for (Map.Entry<String, SpaceGameDownloader> entry : rebuildMap.entrySet()) {
            game = gameMap.get(entry.getKey());
            if (null == game) {
                continue;
            }
            downloader = entry.getValue();
            downloader.setDisplayGame(game);
        }
    }
    //刷新游戏状态
    static void refreshStatus(@NonNull DisplayGame game) {
        SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
        File cacheDir = AppCacheDir.getDir();
        DownloadAccelGame accelGame = game.getDownloadAccelGame();
        // Without version data the status becomes NONE and no folder is checked.
        if (null == accelGame) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.NONE);
            return;
        }
        if (status == SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD) {
            // Example: com.example.game at version 7 in WAITING_DOWNLOAD becomes DOWNLOAD_PAUSE if
            // the cache folder com.example.game_download_7 exists, and DOWNLOAD if it does not.
            // Statuses other than the two waiting ones are unchanged.
            File localGame = new File(cacheDir, game.getPackageName() + "_download_" + accelGame.getVersionCode());
            if (localGame.isDirectory() && localGame.exists()) {
                game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE);
            } else {
                game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
            }
        } else if (status == SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE) {
            File localGame = new File(cacheDir, game.getPackageName() + "_update_" + accelGame.getVersionCode());
            if (localGame.isDirectory() && localGame.exists()) {
                game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE);
            } else {
                game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATE);
            }
        }
    }

    //设置等待中的状态与下载类型
    public static void queueDownloader(@NonNull DisplayGame game, @NonNull SpaceGameDownloader downloader) {
        SpaceGameInfo.SpaceGameStatus status = game.getSpaceGameStatus();
        // Only idle or paused values are queued; for any other status, neither the status nor the
        // download type is set here.
        if (status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD || status == SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD);
            downloader.setDownloadType(0);
        } else if (status == SpaceGameInfo.SpaceGameStatus.UPDATE || status == SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE) {
            game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE);
            downloader.setDownloadType(1);
        }
    }
}
