/*
 * Handles a failed plugin download. When run through runStates, onGameDone resets the task to
 * idle, removes its backup notification and reports a failure title, message and code chosen from
 * failCode. onGameAction then resets the task again and removes its downloader. Non-plugin
 * GameInfo values are ignored by both methods.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;

import java.util.Map;

/**
 * 插件下载过程中有异常
 */
public class SpacePluginErrorState extends DownloadListenerGroup {

    /**
     * The downloader result code that decides which failure message is shown.
     */
    private final int failCode;

    protected SpacePluginErrorState(@NonNull Map<String, DownloadCallback> callbackSet,
                                    int failCode) {
        super(callbackSet);
        this.failCode = failCode;
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
        if (!(game instanceof SpacePluginDownloadTask)) {
            return;
        }
        SpacePluginDownloadTask task = (SpacePluginDownloadTask) game;
        SpacePluginDownloadManager.resetToIdle(task);
        DownloadNotificationManager.getInstance().removeNotice(task, DownloadNotificationManager.TYPE_BACKUP);
        // MD5 mismatch gives the verify title with failCode. Exception and other-cause errors give
        // the exception title with the unzip-failed text. Clean-dir and file-missing errors both
        // report STATUS_FILE_MISSING. Any other code reports ERROR_EXCEPTION.
        switch (failCode) {
            case SpacePluginResDownloader.EVENT_MD5_MISMATCH: {
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_verify_single, failCode);
                break;
            }
            case SpacePluginResDownloader.ERROR_EXCEPTION:
            case SpacePluginResDownloader.ERROR_OTHER_CAUSE: {
                notifyListeners(R.string.upgrade_fail_dialog_title_exception,
                        R.string.toast_download_success_unzip_failed, failCode);
                break;
            }
            case SpacePluginResDownloader.ERROR_CLEAN_DIR:
            // ERROR_CLEAN_DIR is folded into the file-missing message, so listeners receive
            // STATUS_FILE_MISSING instead of the original code.
            case SpacePluginResDownloader.STATUS_FILE_MISSING: {
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_file_not_exist, SpacePluginResDownloader.STATUS_FILE_MISSING);
                break;
            }
            default: {
                notifyListeners(R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_other_exception, SpacePluginResDownloader.ERROR_EXCEPTION);
                break;
            }
        }
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof SpacePluginDownloadTask)) {
            return;
        }
        SpacePluginDownloadTask pluginTask = (SpacePluginDownloadTask) game;
        // Idle is set again here, so this method leaves the task idle even when onGameDone is not
        // called first.
        SpacePluginDownloadManager.resetToIdle(pluginTask);
        SpacePluginDownloadManager.removeDownloader(pluginTask.getPackageName());
    }
}
