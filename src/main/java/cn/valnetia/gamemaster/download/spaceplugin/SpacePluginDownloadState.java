/*
 * Pauses a plugin download: it stops the package's download through SpacePluginDownloadManager and
 * then puts the task into paused status. Other GameInfo types are ignored.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;


  /**
   * 插件暂停情况
   */
  public class SpacePluginDownloadState implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
      if (!(game instanceof SpacePluginDownloadTask)) {
        return;
      }
      SpacePluginDownloadTask pluginTask = (SpacePluginDownloadTask) game;
      // The download is stopped before the status is changed to paused.
      SpacePluginDownloadManager.stopPackageDownload(pluginTask.getPackageName(), pluginTask, true);
      SpacePluginDownloadManager.pauseStatus(pluginTask);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {

    }
  }
