/*
 * Once a game reports as installed, releases its download work. It removes the package's primary
 * downloader, pauses the game in DownloaderManager, starts the next queued download, and has
 * DownloadHelper check whether APK acceleration should stop. Inputs that are not a DisplayGame are
 * ignored, and onGameDone does nothing.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

/**
 * 游戏一键安装 --- 游戏安装后回调处理
 */
public class GameInstalledListener implements GameActionListener {

    /**
     * 【安装成功后】释放资源
     *
     * @param context     Context
     * @param displayGame DisplayGame
     */
    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo displayGame) {
        if (!(displayGame instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) displayGame;
        DownloaderManager.removePrimaryDownloader(game.getPackageName(), true);
        DownloaderManager.pauseGame(game);
        DownloaderManager.startNextQueued(context);
        DownloadHelper.checkApkAccelStop();
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        // do nothing
    }
}
