/*
 * Cancels a game's download. It logs the cancel if the game was updating, then removes the primary
 * downloader and sets the game to idle. If a downloader was running, it is handed to
 * setPausedState. If not, the registered tasks for the package are cancelled and the cached file
 * for this version is deleted. In both cases it then removes any pending retry, drops the download
 * record and starts the next queued download.
 */
package cn.valnetia.gamemaster.download;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.apk.DownloadTaskRegistry;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.MainThread2;

import java.io.File;

/**
 * 取消下载
 */
public class DownloadCancelAction extends GameActionBase {

    @Override
    public void execute(@NonNull Context context, @NonNull DisplayGame game) {
        // Logged first, while the game's status still shows whether this was an update, because
        // logUpdateResult reads that status.
        logUpdateResult("failed(cancel)", context, game);
        String pkg = game.getPackageName();
        Downloader task = DownloaderManager.removePrimary(pkg);
        DownloaderManager.setIdleStatus(game);
        if (task != null) {
            DownloaderManager.setPausedState(task, false);
        } else {
            DownloadTaskRegistry.cancelDownloads(pkg);
            String metaName = game.getGameStatus() == DisplayGame.GameStatus.UPDATE ? "update" : "download";
            DownloadAccelGame accelGame = game.getDownloadAccelGame();
            if (accelGame != null) {
                // For example, package "com.a.b", status UPDATE and version code 12 give the cache
                // file "com.a.b_update_12".
                File source = new File(AppCacheDir.getDir(), pkg + "_" + metaName + "_" + accelGame.getVersionCode());
                if (source.exists()) {
                    UiUtils.deleteFile(source);
                }
            }
        }

        // A retry posted to the main-thread handler would otherwise restart the download that was
        // just cancelled.
        Runnable retryRunnable = game.getRetryDownloadRunnable();
        if (retryRunnable != null) {
            MainThread2.getHandler().removeCallbacks(retryRunnable);
        }
        DownloadRecorder.remove(game.getPackageName());
        // Cancelling frees a download slot, so the next queued game can start.
        DownloaderManager.startNextQueued(context);
    }

    @Override
    public void release() {

    }
}
