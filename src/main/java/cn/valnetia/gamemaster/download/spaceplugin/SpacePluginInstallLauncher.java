/*
 * Starts installing a downloaded plugin from an activity, but only when the activity and task are
 * non-null and the task's status is INSTALL.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.app.Activity;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.GameInfo;

public class SpacePluginInstallLauncher {
    public static void startInstall(@Nullable Activity activity, @Nullable SpacePluginDownloadTask task) {
        if (activity != null && task != null && task.getDownloadStatus().equals(GameInfo.GameDownloadState.INSTALL)) {
            // The activity constructor leaves apkFile null, so the install file path is looked up
            // through SpacePluginManager.
            task.runStates(new SpacePluginInstallState(activity), activity.getApplicationContext());
        }
    }
}
