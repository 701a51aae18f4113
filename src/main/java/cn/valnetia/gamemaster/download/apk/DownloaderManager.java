/*
 * Runs APK downloads from static state keyed by package name: at most MAX_PRIMARY_SLOTS primary
 * downloaders plus an ordered queue of secondary ones. createDownloader puts each new Downloader
 * in a free primary slot or the queue, sets the game's active or waiting status, and sends the
 * total count through DownloadStatusNotifier. downloadGame then starts a primary downloader, or
 * only attaches DownloadTaskRegistry callbacks to a queued one. After a slot is freed, as
 * DownloadFailureHandler does, startNextQueued hands the oldest queued game a StartDownloadState.
 * The status helpers move a DisplayGame between idle, active, waiting and paused statuses, and
 * several of them post the new status ordinal through EventDispatcher.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.DalvolinLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载管理器。
 */
public class DownloaderManager {

    //同时最大下载数量
    private static final int MAX_PRIMARY_SLOTS = 2;

    //key: package name, value: downloader
    @Nullable
    private static Map<String, Downloader> primaryDownloaders;
    /**
     * Created on the first overflow as a LinkedHashMap, so iteration follows queue order and
     * startNextQueued takes the earliest entry.
     */
    @Nullable
    private static Map<String, Downloader> secondaryDownloaders;

    /**
     * Last failure code per package name. getFailureCode reports 0 for a package with no code
     * recorded.
     */
    private static final ConcurrentHashMap<String, Integer> failureCodes = new ConcurrentHashMap<>();

    /** Download percentage of each game, by unique id. */
    private static final ConcurrentHashMap<String, Integer> progresses = new ConcurrentHashMap<>();

    /**
     * 释放系统资源。
     */
    public static void clearAll() {
        // Only drops the maps. No downloader is paused or cancelled, and observers are not
        // notified.
        if (primaryDownloaders != null) {
            primaryDownloaders.clear();
            primaryDownloaders = null;
        }
        if (secondaryDownloaders != null) {
            secondaryDownloaders.clear();
            secondaryDownloaders = null;
        }
    }

    /**
     * 取消所有排队中的下载。
     */
    public static void restoreQueuedDownloads() {
        // For each queued downloader, resolveGameStatus first turns a waiting status into a pause
        // or idle one, based on the cache directory. A pause result keeps the downloader paused.
        // Anything else, including ADD, goes through setPausedState with false, which deletes a
        // running downloader's directory. The queue is discarded afterwards.
        if (null != secondaryDownloaders) {
            for (Map.Entry<String, Downloader> entry : secondaryDownloaders.entrySet()) {
                Downloader downloader = entry.getValue();
                DisplayGame displayGame = downloader.getDisplayGame();

                resolveGameStatus(displayGame);

                boolean isPause = displayGame.getGameStatus() == GameInfo.GameStatus.DOWNLOAD_PAUSE
                        || displayGame.getGameStatus() == GameInfo.GameStatus.UPDATE_PAUSE;

                // 主动停止的仍然停止
                setPausedState(downloader, isPause);
            }
            secondaryDownloaders.clear();
            secondaryDownloaders = null;
        }
    }

    /**
     * A running downloader is flagged, its task is cancelled, and with isPause false its download
     * directory is deleted. A downloader that is not running gets stopDownload(true) whatever
     * isPause is. Null is ignored.
     */
    public static void setPausedState(@Nullable Downloader downloader, boolean isPause) {
        if (null != downloader) {
            if (downloader.isRunning()) {
                downloader.setPaused(isPause);
                downloader.cancelTask();
                if (!isPause) {
                    downloader.deleteDownloadDir();
                }
            } else {
                downloader.stopDownload(true);
            }
        }
    }

    /**
     * 创建下载对象。
     * <p>如果该游戏已经在下载列表中，则粗暴地将其替换，并取消掉之前的下载任务</p>
     *
     * @param context     Context对象
     * @param displayGame 要下载的游戏
     * @return 新建的Downloader对象
     */
    @NonNull
    public static Downloader createDownloader(
            @NonNull Context context,
            @NonNull DisplayGame displayGame) throws IllegalArgumentException {
        DownloadStatusNotifier notifier = DownloadStatusNotifier.getInstance();
        String packageName = displayGame.getPackageName();
        Downloader downloader;
        // A primary downloader already present for the package is removed and paused before the
        // new one is made, so its directory is kept. removePrimary also notifies observers.
        Downloader old = getPrimaryDownloader(packageName);
        if (old != null) {
            removePrimaryDownloader(packageName, true);
        }
        downloader = new Downloader(context, displayGame);

        boolean notQueued = true;
        // A slot is taken while fewer than MAX_PRIMARY_SLOTS entries exist. With A and B primary,
        // C goes to the queue and notQueued becomes false.
        if (primaryDownloaders == null) {
            primaryDownloaders = new HashMap<>(MAX_PRIMARY_SLOTS);
        } else if (primaryDownloaders.size() >= MAX_PRIMARY_SLOTS) {
            if (secondaryDownloaders == null) {
                secondaryDownloaders = new LinkedHashMap<>(4);
            }
            secondaryDownloaders.put(packageName, downloader);
            notQueued = false;
        }
        if (notQueued) {
            primaryDownloaders.put(packageName, downloader);
            // The count already includes the new downloader, so 2 primary plus 1 queued sends 3.
            notifier.notifyObservers(getTotalCount());
            setActiveStatus(displayGame);
        } else {
            // The waiting status and download type are set before observers hear the new count.
            setWaitingStatus(displayGame, downloader);
            notifier.notifyObservers(getTotalCount());
        }
        return downloader;
    }

    /**
     * Takes the first entry in queue order and removes it without notifying observers. No
     * free-slot check is made here; the download is driven by the StartDownloadState given to the
     * game.
     */
    public static void startNextQueued(Context context) {
        if (null == secondaryDownloaders || secondaryDownloaders.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Downloader>> itor = secondaryDownloaders.entrySet().iterator();
        Map.Entry<String, Downloader> e = itor.next();
        Downloader downloader = e.getValue();
        itor.remove();
        downloader.getDisplayGame().setGameState(new StartDownloadState(), context);
    }

    /**
     * 让APK下载一个游戏。
     *
     * @param context     Context对象
     * @param displayGame 要下载的游戏
     */
    public static void downloadGame(@NonNull Context context, @NonNull DisplayGame displayGame) {
        try {
            Downloader downloader = createDownloader(
                    context.getApplicationContext(),
                    displayGame);
            GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
            DalvolinLog.debug("DalvolinDownload",
                    String.format("[%s] - DownloaderManager downloadGame gameStatus=%s, downloader=%s",
                            "APK", gameStatus, downloader));
            // After createDownloader, only a queued game can carry a WAITTING status, because
            // setActiveStatus moves those statuses to DOWNLOADING or UPDATING. Such a game only
            // has registry callbacks attached and is not started.
            if (gameStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD
                    || gameStatus == GameInfo.GameStatus.WAITTINGUPDATE) {
                attachTasksToDownloader(displayGame.getPackageName(), downloader);
                return;
            }
            reportDownloadStart(context, displayGame.getAppLabelCn());
            startTask(displayGame.getPackageName(), downloader);
        } catch (IllegalArgumentException e) {
            DalvolinLog.error("","", e);
        }
    }

    public static void setProgress(String uniqueId, int percentage) {
        progresses.put(uniqueId, percentage);
    }

    public static int getFailureCode(String packageName) {
        Integer code = failureCodes.get(packageName);
        return code == null ? 0 : code;
    }

    /**
     * Primary plus queued count, the value passed to observers.
     */
    public static int getTotalCount() {
        return getPrimaryCount() + getSecondaryCount();
    }

    @Nullable
    public static Downloader getPrimaryDownloader(String packageName) {
        if (null == primaryDownloaders) {
            return null;
        }
        return primaryDownloaders.get(packageName);
    }

    public static int getPrimaryCount() {
        return primaryDownloaders == null ? 0 : primaryDownloaders.size();
    }

    public static int getSecondaryCount() {
        return secondaryDownloaders == null ? 0 : secondaryDownloaders.size();
    }

    /**
     * Returns a new list in queue order, so changing it does not alter the queue. The list is
     * empty when no queue exists.
     */
    public static List<Downloader> getSecondaryDownloaders() {
        List<Downloader> ret = new ArrayList<>();
        if (secondaryDownloaders == null) {
            return ret;
        }
        for (Map.Entry<String, Downloader> entry : secondaryDownloaders.entrySet()) {
            ret.add(entry.getValue());
        }
        return ret;
    }

    @Nullable
    public static Downloader getSecondaryDownloader(String packageName) {
        if (secondaryDownloaders == null) {
            return null;
        }
        return secondaryDownloaders.get(packageName);
    }

    /**
     * Overwrites any earlier code for the package.
     */
    public static void setFailureCode(String packageName, int failureCode) {
        failureCodes.put(packageName, failureCode);
    }

    /**
     * An unknown package yields null, which setPausedState ignores. With isPause false, a running
     * downloader's directory is deleted.
     */
    public static void removePrimaryDownloader(@NonNull String packageName, boolean isPause) {
        Downloader needCancelDownloader = removePrimary(packageName);
        setPausedState(needCancelDownloader, isPause);
    }

    public static void attachTasksToDownloader(String packageName, Downloader downloader) {
        DownloadTaskRegistry.attachTasks(packageName, downloader);
    }

    /**
     * Notifies observers whenever the map is non-empty, even if the package was absent. It neither
     * stops the downloader nor starts a queued one.
     */
    @Nullable
    public static Downloader removePrimary(String packageName) {
        Downloader ret = null;
        if (null != primaryDownloaders && !primaryDownloaders.isEmpty()) {
            ret = primaryDownloaders.remove(packageName);
            DownloadStatusNotifier.getInstance().notifyObservers(getTotalCount());
        }
        return ret;
    }

    /**
     * Same pattern for the queue. The removed downloader is returned without being stopped.
     */
    public static Downloader removeSecondary(String packageName) {
        Downloader ret = null;
        if (null != secondaryDownloaders && !secondaryDownloaders.isEmpty()) {
            ret = secondaryDownloaders.remove(packageName);
            DownloadStatusNotifier.getInstance().notifyObservers(getTotalCount());
        }
        return ret;
    }

    private static void reportDownloadStart(Context context, String gameNameCN) {
        Map<String, String> param = new HashMap<>(4);
        param.put("game_name", gameNameCN);
        // The speedup setting is sent as "on" or "off" alongside the game label.
        param.put("download_speedup_enable_status",
                AppSettings.getInstance().isDownloadSpeedupEnabled() ? "on" : "off");
        UmengStatistic.sendEventWithMap(
                context,
                UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_START.getEventName(),
                param);
    }

    private static void startTask(@NonNull String packageName, @NonNull Downloader downloader) {
        // Callbacks are attached first, so they are in place before refreshProgress and startTask
        // run.
        attachTasksToDownloader(packageName, downloader);
        downloader.refreshProgress();
        downloader.startTask();
    }

    public static void setIdleStatus(@NonNull DisplayGame displayGame) {
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        // Any download-side status, including verifying, returns to DOWNLOAD, and any update-side
        // one returns to UPDATE; for example, UPDATE_VERIFYING becomes UPDATE. Other statuses stay
        // as they are, but the ordinal is posted either way.
        if (gameStatus == GameInfo.GameStatus.DOWNLOADING
                || gameStatus == GameInfo.GameStatus.DOWNLOAD_PAUSE
                || gameStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD
                || gameStatus == GameInfo.GameStatus.DOWNLOAD_VERIFYING) {
            displayGame.setGameStatus(GameInfo.GameStatus.DOWNLOAD);
        } else if (gameStatus == GameInfo.GameStatus.UPDATING
                || gameStatus == GameInfo.GameStatus.UPDATE_PAUSE
                || gameStatus == GameInfo.GameStatus.WAITTINGUPDATE
                || gameStatus == GameInfo.GameStatus.UPDATE_VERIFYING) {
            displayGame.setGameStatus(GameInfo.GameStatus.UPDATE);
        }
        EventDispatcher.postMessage(displayGame.getUniqueId(), displayGame.getGameStatus().ordinal());
    }

    public static void pauseGame(@NonNull DisplayGame displayGame) {
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        // Only DOWNLOADING and UPDATING change. The current status ordinal is posted regardless.
        if (gameStatus == GameInfo.GameStatus.DOWNLOADING) {
            displayGame.setGameStatus(GameInfo.GameStatus.DOWNLOAD_PAUSE);
        } else if (gameStatus == GameInfo.GameStatus.UPDATING) {
            displayGame.setGameStatus(GameInfo.GameStatus.UPDATE_PAUSE);
        }
        EventDispatcher.postMessage(displayGame.getUniqueId(), displayGame.getGameStatus().ordinal());
    }

    public static void markSecondaryWaiting(@NonNull LinkedHashMap<String, DisplayGame> globalGames) {
        // Restores waiting statuses from each queued downloader's type, as set by
        // setWaitingStatus: 0 gives WAITTINGDOWNLOAD and any other value gives WAITTINGUPDATE.
        if (null == secondaryDownloaders || secondaryDownloaders.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Downloader> entry : secondaryDownloaders.entrySet()) {
            String key = entry.getKey();
            DisplayGame displayGame = globalGames.get(key);
            if (null == displayGame) {
                // A package missing from globalGames falls back to the installer game when
                // isGoogleInstallerPackage says so. Other missing packages are skipped.
                if (DisplayGameListManager.getInstance().isGoogleInstallerPackage(key)) {
                    displayGame = DisplayGameListManager.getInstance().getGoogleInstallerGame();
                } else {
                    continue;
                }
            }
            if (!DisplayGameListManager.getInstance().isDownloadAvailable(displayGame)) {
                // This return ends the whole loop, so queued entries after the first unavailable
                // game keep their current status.
                return;
            }
            Downloader value = entry.getValue();
            if (value.getDownloadType() == 0) {
                displayGame.setGameStatus(GameInfo.GameStatus.WAITTINGDOWNLOAD);
            } else {
                displayGame.setGameStatus(GameInfo.GameStatus.WAITTINGUPDATE);
            }
        }
    }

    /**
     * Unlike setWaitingStatus and setIdleStatus, this posts no status message. Statuses outside
     * the idle, paused and waiting ones are left unchanged.
     */
    private static void setActiveStatus(@NonNull DisplayGame displayGame) {
        // 如果这时候已经是下载暂停了，则设为下载中。
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        if (gameStatus == GameInfo.GameStatus.DOWNLOAD
                || gameStatus == GameInfo.GameStatus.DOWNLOAD_PAUSE
                || gameStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD) {
            displayGame.setGameStatus(GameInfo.GameStatus.DOWNLOADING);
        } else if (gameStatus == GameInfo.GameStatus.UPDATE
                || gameStatus == GameInfo.GameStatus.UPDATE_PAUSE
                || gameStatus == GameInfo.GameStatus.WAITTINGUPDATE) {
            displayGame.setGameStatus(GameInfo.GameStatus.UPDATING);
        }
    }

    public static void setWaitingStatus(@NonNull DisplayGame displayGame,
                                        @NonNull Downloader downloader) {
        // 等待中，界面显示游戏状态
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        // The type recorded here, 0 or 1, is what markSecondaryWaiting reads later. For any other
        // status, neither the status nor the type changes.
        if (gameStatus == GameInfo.GameStatus.DOWNLOAD
                || gameStatus == GameInfo.GameStatus.DOWNLOAD_PAUSE) {
            displayGame.setGameStatus(GameInfo.GameStatus.WAITTINGDOWNLOAD);
            downloader.setDownloadType(0);
        } else if (gameStatus == GameInfo.GameStatus.UPDATE
                || gameStatus == GameInfo.GameStatus.UPDATE_PAUSE) {
            displayGame.setGameStatus(GameInfo.GameStatus.WAITTINGUPDATE);
            downloader.setDownloadType(1);
        }
        EventDispatcher.postMessage(displayGame.getUniqueId(), displayGame.getGameStatus().ordinal());
    }

    /**
     * Points each primary and queued downloader at the DisplayGame instance held in games under
     * the same package name.
     */
    public static void bindGames(@NonNull LinkedHashMap<String, DisplayGame> games) {
        if (primaryDownloaders != null && !primaryDownloaders.isEmpty()) {
            bindGamesTo(games, primaryDownloaders);
        }
        if (secondaryDownloaders != null && !secondaryDownloaders.isEmpty()) {
            bindGamesTo(games, secondaryDownloaders);
        }
    }

    private static void bindGamesTo(@NonNull LinkedHashMap<String, DisplayGame> games,
                                    @NonNull Map<String, Downloader> downloaders) {
        for (Map.Entry<String, Downloader> entry : downloaders.entrySet()) {
            String key = entry.getKey();
            DisplayGame game = games.get(key);
            // A missing game is replaced by the installer game only for the installer package.
            // Otherwise the downloader keeps its current game.
            if (null == game && DisplayGameListManager.getInstance().isGoogleInstallerPackage(key)) {
                game = DisplayGameListManager.getInstance().getGoogleInstallerGame();
            } else if (null == game) {
                continue;
            }
            entry.getValue().setDisplayGame(game);
        }
    }

    /**
     * 按缓存目录是否存在，将等待中的游戏恢复为暂停或未开始状态
     */
    static void resolveGameStatus(@NonNull DisplayGame displayGame) {
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        File cacheDir = AppCacheDir.getDir();
        DownloadAccelGame downloadAccelGame = displayGame.getDownloadAccelGame();
        // Without a DownloadAccelGame the status becomes ADD whatever it was, and no directory is
        // checked.
        if (null == downloadAccelGame) {
            displayGame.setGameStatus(GameInfo.GameStatus.ADD);
            return;
        }

        if (gameStatus == GameInfo.GameStatus.WAITTINGDOWNLOAD) {
            // The directory name joins package, phase and version code: package com.a at version
            // 12 gives com.a_download_12 under AppCacheDir. If that directory exists the game
            // resumes as paused; otherwise it returns to not started.
            File file = new File(cacheDir,
                    displayGame.getPackageName()
                            + "_download_"
                            + downloadAccelGame.getVersionCode());
            if (file.isDirectory() && file.exists()) {
                displayGame.setGameStatus(GameInfo.GameStatus.DOWNLOAD_PAUSE);
            } else {
                displayGame.setGameStatus(GameInfo.GameStatus.DOWNLOAD);
            }
        } else if (gameStatus == GameInfo.GameStatus.WAITTINGUPDATE) {
            File file = new File(cacheDir,
                    displayGame.getPackageName()
                            + "_update_"
                            + downloadAccelGame.getVersionCode());
            if (file.isDirectory() && file.exists()) {
                displayGame.setGameStatus(GameInfo.GameStatus.UPDATE_PAUSE);
            } else {
                displayGame.setGameStatus(GameInfo.GameStatus.UPDATE);
            }
        }
    }

    /**
     * Removes the listeners stored under packageName from every primary and queued downloader.
     * Nothing else is notified here.
     */
    public static void notifyDownloaders(String packageName) {
        if (primaryDownloaders != null && !primaryDownloaders.isEmpty()) {
            for (Map.Entry<String, Downloader> downloaderEntry : primaryDownloaders.entrySet()) {
                downloaderEntry.getValue().removeListenersByKey(packageName);
            }
        }
        if (secondaryDownloaders != null && !secondaryDownloaders.isEmpty()) {
            for (Map.Entry<String, Downloader> downloaderEntry : secondaryDownloaders.entrySet()) {
                downloaderEntry.getValue().removeListenersByKey(packageName);
            }
        }
    }
}
