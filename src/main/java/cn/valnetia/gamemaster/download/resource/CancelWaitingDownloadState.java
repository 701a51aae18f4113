/*
 * Handles the cancel action for a game whose resource download is still waiting. For DisplayGame
 * items it logs the package and resource status, marks the game through ResourceDownloaderManager
 * and stops its queued downloader. Completion callbacks do nothing.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;

import com.dalvolin.common.DalvolinLog;

/**
 * 等待下载状态下，用户点击取消的情况，直接终止下载任务
 */
public class CancelWaitingDownloadState extends GameStatusReporter {
    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        // Other GameInfo types are ignored, since the package name and resource status come from
        // DisplayGame.
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }

        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        DalvolinLog.debug("DalvolinDownload", String.format("ResourceCancelWaitingDownloadGameState packageName=%s, resStatus=%s",
                packageName, game.getResStatus()));
        ResourceDownloaderManager.markUpdateReal(game);
        ResourceDownloaderManager.stopQueuedDownloader(packageName, game);
    }
}
