/*
 * Takes a game off the waiting queue without deleting cached files. It resets the status to idle,
 * cancels the registry entries and removes the package from the recorder file. Unlike the cancel
 * state, it neither touches active downloaders nor starts another waiting one.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;

/**
 * 等待下载状态,取消下载状态,不删除缓存文件
 */
public class SpaceGameRemoveDownloadState extends GameStatusReporter {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }

        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();

        // The removed downloader is discarded without being finished or stopped.
        SpaceGameDownloaderManager.takeWaitingDownloader(packageName);
        SpaceGameDownloaderManager.toIdleStatus(game);
        DownloadRegistry.cancelByPackage(packageName);

        SpaceGameDownloadRecorder.removePackage(game.getPackageName());
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }
}
