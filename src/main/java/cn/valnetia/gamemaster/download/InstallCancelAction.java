/*
 * Cancels the install stage of a game. It logs the cancel for updates, removes the secondary
 * downloader entry, sets the game to idle, cancels registered downloads and drops the record. It
 * neither deletes cache files nor starts the next queued download.
 */
package cn.valnetia.gamemaster.download;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;

/**
 * 取消安装
 */
public class InstallCancelAction extends GameActionBase {
    @Override
    public void execute(@NonNull Context context, @NonNull DisplayGame game) {
        logUpdateResult("failed(cancel)", context, game);
        String pkg = game.getPackageName();
        DownloaderManager.removeSecondary(pkg);
        DownloaderManager.setIdleStatus(game);
        DownloadTaskRegistry.cancelDownloads(pkg);
        DownloadRecorder.remove(game.getPackageName());
    }

    @Override
    public void release() {

    }
}
