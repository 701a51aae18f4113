/*
 * Starts a space plugin download: it reports a start event, hands the task to
 * SpacePluginDownloadManager, and records its package name in DownloadListStore once.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import java.util.List;


/**
 * "开始下载"状态
 */
public class SpacePluginStartDownloadState implements GameActionListener {

    private void reportStartStatistic(SpacePluginDownloadTask task) {
        // Stays null, and is sent as null, for any status other than DOWNLOAD, DOWNLOAD_PAUSE,
        // UPDATE or UPDATE_PAUSE.
        String action = null;
        switch (task.getDownloadStatus()) {
            case DOWNLOAD:
            case DOWNLOAD_PAUSE:
                action = "download";
                break;
            case UPDATE:
            case UPDATE_PAUSE:
                action = "update";
                break;
        }
        SensorsStatistic.trackEventWithParams("app_plugins_download_start",
                "plugins_name", task.getPluginName(),
                "action", action);
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof SpacePluginDownloadTask)) {
            return;
        }
        SpacePluginDownloadTask task = (SpacePluginDownloadTask) game;
        // Must run before startDownload, which moves the status to DOWNLOADING or UPDATING, after
        // which the action would be null.
        reportStartStatistic(task);
        SpacePluginDownloadManager.startDownload(context, task);

        String packageName = task.getPackageName();

        // 添加到 空间插件下载 List 集合中
        List<String> packageNameList = DownloadListStore.load();
        SpaceDialogHelper.logDebug(String.format("[%s] - SpacePluginStartDownloadState packageName=%s, packageNameList=%s", "APK", packageName, packageNameList));
        // The linear scan skips a package already in the stored list, so this path adds no
        // duplicates.
        for (String item : packageNameList) {
            if (item.equals(packageName)) {
                return;
            }
        }

        DownloadListStore.add(packageName);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
    }
}
