/*
 * Installs a downloaded plugin package into the sandbox and reports the outcome. onGameAction
 * first sets INSTALL and removes the downloader. It then picks an install file: the explicit
 * apkFile if it exists, otherwise the path from SpacePluginManager. It sets IN_INSTALL and hands
 * the file to SpaceSandboxHelper. The asynchronous result sets INSTALL on failure or INSTALLED on
 * success, and on success deletes the file. Each status change made through setStatusAndNotify
 * also sends a tracking event where relevant and notifies the shared singleton notifier.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpacePluginManager;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.FileUtils;
import com.pelrevik.sandbox.entity.pm.InstallResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 插件安装状态，安装包可为.xapk、.apks或.apk
 */
public class SpacePluginInstallState extends GameStatusReporter {

  /**
   * Static, so each activity-based constructor replaces the reference for all instances. The weak
   * reference does not keep the activity alive.
   */
  @NonNull
  private static WeakReference<Activity> activityRef = new WeakReference<>(null);

  /**
   * Null when built from an activity. install then falls back to the manager's path.
   */
  @Nullable
  private File apkFile;

  public SpacePluginInstallState(@Nullable File apkFile) {
    this.apkFile = apkFile;
  }

  public SpacePluginInstallState(@NonNull Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  private void install(@NonNull Context context, @NonNull SpacePluginDownloadTask pluginTask) {
    SpaceDialogHelper.logDebug(String.format("SpacePluginInstallState install spacePlugin %s", pluginTask.getPackageName()));
    if (this.apkFile != null && this.apkFile.exists()) {
      installFile(this.apkFile, pluginTask);
    } else {
      String filePath = SpacePluginManager.getInstance().getInstallFilePath(pluginTask);
      // With no path, the method returns with the status left at INSTALL from prepareInstall, and
      // no observer is notified.
      if (filePath == null) {
        return;
      }
      installFile(new File(filePath), pluginTask);
    }
  }

  private void installFile(@NonNull File installFile, @NonNull SpacePluginDownloadTask pluginTask) {
    // Observers are told about IN_INSTALL before the sandbox install begins. The final status
    // arrives later in onInstallResult.
    setStatusAndNotify(pluginTask, GameInfo.GameDownloadState.IN_INSTALL);
    SpaceSandboxHelper.installGameFile(installFile, (result) ->
        onInstallResult(pluginTask, installFile, result));
  }

  private static void onInstallResult(SpacePluginDownloadTask pluginTask, File file, InstallResult result) {
    SpaceDialogHelper.logDebug(String.format("plugin install apk = %s, result = %s", pluginTask.getPackageName(), result));
    // A null result is treated as a failure. Returning to INSTALL lets the install be started
    // again. The file is deleted only after success.
    if (result == null || !result.success) {
      reportInstallResult(pluginTask, file.getName(), false, "sdk_install_fail");
      setStatusAndNotify(pluginTask, GameInfo.GameDownloadState.INSTALL);
    } else {
      reportInstallResult(pluginTask, file.getName(), true, "");
      setStatusAndNotify(pluginTask, GameInfo.GameDownloadState.INSTALLED);
      FileUtils.deleteFileTree(file);
    }
  }

  private static void reportInstallResult(@NonNull SpacePluginDownloadTask pluginTask,
      String file, boolean success, String failReason) {
    // The checks go from most to least specific, because "a.apks" and "a.xapk" both contain
    // ".apk". For example, "game.xapk" gives "xapk". A name with none of the three suffixes gives
    // an empty format.
    String format = "";
    if (!TextUtils.isEmpty(file)) {
      if (file.contains(".apks")) {
        format = "apks";
      } else if (file.contains(".xapk")) {
        format = "xapk";
      } else if (file.contains(".apk")) {
        format = "apk";
      }
    }

    SensorsStatistic.trackEventWithParams("app_plugins_download_install_result",
        "plugins_name", pluginTask.getPluginName(), "format", format,
        "is_succeed", success ? "true" : "false",
        "failed_reason", failReason);
  }

  private static void setStatusAndNotify(@NonNull SpacePluginDownloadTask pluginTask,
      GameInfo.GameDownloadState state) {
    pluginTask.setDownloadStatus(state);
    SpacePluginInstallNotifier.getInstance().notifyObservers(pluginTask);
  }

  /**
   * The status is changed here without notifying observers; the first notification comes from
   * installFile.
   */
  private void prepareInstall(@NonNull SpacePluginDownloadTask pluginTask) {
    pluginTask.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
    SpacePluginDownloadManager.removeDownloader(pluginTask.getPackageName());
  }

  @Override
  public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
    if (!(game instanceof SpacePluginDownloadTask)) {
      return;
    }
    SpacePluginDownloadTask pluginTask = (SpacePluginDownloadTask) game;
    prepareInstall(pluginTask);
    install(context, pluginTask);
  }

  @Override
  public void onGameDone(@NonNull GameInfo game) {

  }


  /**
   * A lazy singleton that broadcasts install status changes to registered InstallObserver
   * instances. The volatile field and the second check inside the lock ensure that only one
   * instance is created.
   */
  public static class SpacePluginInstallNotifier extends ObserverSupport<InstallObserver> {
    private volatile static SpacePluginInstallNotifier instance = null;

    @NonNull
    public static SpacePluginInstallNotifier getInstance() {
      if (instance == null) {
        synchronized (SpacePluginManager.class) {
          if (instance == null) {
            instance = new SpacePluginInstallNotifier();
          }
        }
      }
      return instance;
    }

    /**
     * Iterates over a cloned observer list, so observers may register or unregister during the
     * callback. Observers learn only that something changed, not which task.
     */
    public void notifyObservers(SpacePluginDownloadTask task) {
      List<InstallObserver> observerList = cloneAllObservers();
      if (observerList != null) {
        for (InstallObserver observer : observerList) {
          observer.onFinished();
        }
      }
    }

  }

  /**
   * onFinished is called for every change made by setStatusAndNotify, including the switch to
   * IN_INSTALL at the start, not only when the install completes.
   */
  public interface InstallObserver {

    void onFinished();
  }


}
