/*
 * Marks a space game as installed and lets the download manager move on to the next waiting
 * download. Only DisplayGame instances are handled; any other GameInfo is ignored, and onGameDone
 * does nothing.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;

/**
 * 安装状态：标记为已安装并开始下一个等待中的下载
 */
public class SpaceGameInstallState2 implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame spaceGame = (DisplayGame) game;
        // The status is set first. Then the package's active downloader is taken from the manager.
        // Only after that is the next waiting download started.
        spaceGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALL);
        SpaceGameDownloaderManager.takeActiveDownloader(spaceGame.getPackageName());
        SpaceGameDownloaderManager.startNextWaiting(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
    }
}
