/*
 * Pauses a DisplayGame's resource download at the user's request. The game is marked UPDATE_PAUSE
 * and its active downloader is stopped as a pause, which keeps the downloaded files and the
 * DownloadRecorder line.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.DalvolinLog;

/**
 * 资源暂停状态
 */
public class ResourcePauseState implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;
        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        DalvolinLog.debug("DalvolinDownload", String.format("ResourcePauseDownloadGameState packageName=%s, resStatus=%s", packageName, game.getResStatus()));

        // 需要停止
        ResourceDownloaderManager.markUpdatePaused(game);
        // Passing true still goes through takeActiveDownloader, so the paused game leaves the
        // active map and startNextQueued can fill that slot.
        ResourceDownloaderManager.stopDownloader(packageName, game, true);

        // 自动启动等待下载任务
        ResourceDownloaderManager.startNextQueued(context);
        // 检查是否需要停止加速
        DownloadHelper.checkResAccelStop();

    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
    }
}
