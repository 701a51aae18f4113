/*
 * Handles a finished resource download for a DisplayGame: it marks the resources as updated, shows
 * the completion notice, frees the game's active slot, starts the next queued game and records the
 * downloaded version. Other GameInfo types are ignored.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;

/**
 * 资源下载完成状态
 */
public class ResourceDoneState implements GameActionListener {
    /**
     * Order matters here. stopDownloader with false takes the downloader out of the active map,
     * deletes its download directory and drops its DownloadRecorder line, which frees the slot
     * that startNextQueued then fills.
     */
    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;
        DisplayGame curGame = (DisplayGame) gameInfo;

        // 下载完成，标记资源更新完成
        curGame.setResStatus(GameInfo.UpdateState.UPDATE_DONE);
        // 系统通知下载完成
        DownloadNotificationManager.getInstance().showFinishNotice(curGame, DownloadNotificationManager.TYPE_RESOURCE);
        // 停止资源下载任务(正常完成)
        ResourceDownloaderManager.stopDownloader(curGame.getPackageName(), curGame, false);

        // 自动启动等待下载任务
        ResourceDownloaderManager.startNextQueued(context);

        // 检查是否需要停止加速
        DownloadHelper.checkResAccelStop();

        // 更新版本号
        updateAccelVersion(curGame);
    }

    /**
     * 记录资源下载成功的版本号
     *
     * @param curGame 游戏信息
     */
    private void updateAccelVersion(@NonNull DisplayGame curGame) {
        // Without a DownloadAccelGame there is no new version code, so nothing is recorded.
        DownloadAccelGame accelGame = curGame.getDownloadAccelGame();
        if (null != accelGame) {
            ResourceDownloadConfig.setSuccessVerCode(curGame.getPackageName(), accelGame.getNewVersionCode());
        }
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
    }
}
