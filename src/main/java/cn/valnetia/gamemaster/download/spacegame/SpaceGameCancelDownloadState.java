/*
 * Handles a cancel action for a displayed space game. It takes the game's downloader out of the
 * active map and resets the status to its idle download or update value. If a downloader was
 * active, that downloader is stopped; otherwise the registry entries are cancelled and the cached
 * version folder is deleted here. Finally it drops any scheduled retry, removes the package from
 * the recorder file and starts the oldest waiting download in the freed slot.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;

import java.io.File;

/**
 * 空间游戏取消下载,删除缓存文件
 *
 */

public class SpaceGameCancelDownloadState extends GameStatusReporter {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        // Any other GameInfo type is ignored.
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }

        SpaceDialogHelper.logDebug("SpaceGameCancelDownloadState doAction");

        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        SpaceGameDownloader downloader = SpaceGameDownloaderManager.takeActiveDownloader(packageName);

        // Must run before the folder choice below: an UPDATING, UPDATE_PAUSE, WAITING_UPDATE or
        // UPDATE_VERIFYING game becomes UPDATE here, so the "update" folder is picked.
        SpaceGameDownloaderManager.toIdleStatus(game);

        if (downloader != null) {
            // Passing false (not a pause) makes a running downloader cancel and delete its
            // download directory; a downloader that isn't running gets stopAll(true).
            SpaceGameDownloaderManager.finishDownload(downloader, false);
        } else {
            DownloadRegistry.cancelByPackage(packageName);
            //删除数据
            String subFolder = game.getSpaceGameStatus() == SpaceGameInfo.SpaceGameStatus.UPDATE ? "update" : "download";
            final DownloadAccelGame downloadGame = game.getDownloadAccelGame();
            if (null != downloadGame) {
                // Example: package com.example.game at version 12 in UPDATE state gives
                // com.example.game_update_12 under the app cache directory.
                final File dir = new File(AppCacheDir.getDir(), packageName + "_" + subFolder + "_" + downloadGame.getVersionCode());
                SpaceDialogHelper.logDebug("dir exists=" + dir.exists() + "  dirPath="+dir.getAbsolutePath());
                if (dir.exists()) {
                    UiUtils.deleteRecursively(dir);
                }
            }
        }

        //取消重试下载任务
        Runnable task = game.getSpaceGameRetryDownloadRunnable();
        if (task != null) {
            // Removed so that a queued retry cannot restart the cancelled download.
            MainThreadHandler.getInstance().removeCallbacks(task);
        }

        SpaceGameDownloadRecorder.removePackage(game.getPackageName());

        SpaceGameDownloaderManager.startNextWaiting(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }

}
