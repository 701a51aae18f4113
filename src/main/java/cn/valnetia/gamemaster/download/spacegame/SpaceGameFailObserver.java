/*
 * Reacts to a space-game download failure whose fail code is fixed at construction. Both handlers
 * ignore any game that is not a DisplayGame. onGameAction returns the game to idle status, takes
 * its active downloader from the manager, and starts the next waiting download. onGameDone also
 * resets it to idle, removes its backup notification, and notifies the group's listeners with a
 * title, a message and a code chosen from failCode.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;

import java.util.Map;

/**
 * 空间游戏下载失败的观察者
 */
public class SpaceGameFailObserver extends DownloadListenerGroup {
    /**
     * Read only in onGameDone to choose the title, message and reported code.
     */
    private final int failCode;

    SpaceGameFailObserver(@NonNull Map<String, DownloadCallback> downloaders, int failCode) {
        super(downloaders);
        this.failCode = failCode;
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame gameInfo = (DisplayGame) game;
        SpaceGameDownloaderManager.toIdleStatus(gameInfo);
        SpaceGameDownloaderManager.takeActiveDownloader(game.getPackageName());
        SpaceGameDownloaderManager.startNextWaiting(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame gameInfo = (DisplayGame) game;
        SpaceGameDownloaderManager.toIdleStatus(gameInfo);
        DownloadNotificationManager.getInstance().removeNotice(gameInfo, DownloadNotificationManager.TYPE_BACKUP);
        // 按失败码选择提示的标题和内容
        switch (failCode) {
            // CODE_FINISH_FILE falls through to the same branch and is reported as
            // CODE_FILE_MISSING, so both codes show the file-not-exist message.
            case SpaceGameDownloader.CODE_FINISH_FILE:
            case SpaceGameDownloader.CODE_FILE_MISSING:
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.upgrade_fail_dialog_file_not_exist, SpaceGameDownloader.CODE_FILE_MISSING);
                break;
            case SpaceGameDownloader.CODE_VERIFY_FAILED:
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.upgrade_fail_dialog_content_verify_single, failCode);
                break;
            case SpaceGameDownloader.CODE_UNZIP_FAILED:
                notifyListeners(R.string.upgrade_fail_dialog_title_exception, R.string.toast_download_success_unzip_failed, failCode);
                break;
            // Any code not listed above, such as one the downloader adds later, is collapsed to
            // CODE_ERROR with the generic exception message.
            default:
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.upgrade_fail_dialog_content_other_exception, SpaceGameDownloader.CODE_ERROR);
                break;
        }
    }

}
