/*
 * Handles a space plugin reaching install by marking the task INSTALL and taking its downloader
 * out of the manager's map without stopping it. Other GameInfo types are ignored.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

public class SpacePluginInstallState2 implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof SpacePluginDownloadTask)) {
            return;
        }
        SpacePluginDownloadTask task = (SpacePluginDownloadTask) game;
        task.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
        SpacePluginDownloadManager.removeDownloader(task.getPackageName());
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {

    }
}
