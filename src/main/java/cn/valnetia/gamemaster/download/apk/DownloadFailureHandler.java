/*
 * Handles a failed download for one game, using a failure code fixed at construction. onGameAction
 * records the result and reports the failure to Umeng. It then returns the game to its idle
 * status, drops it from DownloaderManager's primary slots, starts the oldest queued download and
 * calls DownloadHelper.checkApkAccelStop. onGameDone clears the game's notification and passes the
 * inherited notifyListeners a title, a message and a code chosen from the failure code. Both
 * methods ignore any GameInfo that is not a DisplayGame.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载的错误回调
 */
public class DownloadFailureHandler extends DownloadListenerGroup {

    /**
     * Failure code given by the creator. It picks the result text in onGameAction and the dialog
     * strings and code in onGameDone.
     */
    private final int failureReason;

    DownloadFailureHandler(@NonNull Map<String, DownloadCallback> listeners, int failureReason) {
        super(listeners);
        this.failureReason = failureReason;
    }

    /**
     * Sends an event only while the game is in a pause status. UPDATE_PAUSE sends the
     * update-failed event with the label alone, DOWNLOAD_PAUSE sends the name and code as a map,
     * and any other status sends nothing.
     */
    private static void reportFailure(@NonNull Context context, @NonNull GameInfo gameInfo, int code) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame displayGame = (DisplayGame) gameInfo;
        GameInfo.GameStatus gameStatus = displayGame.getGameStatus();
        if (GameInfo.GameStatus.UPDATE_PAUSE.equals(gameStatus)) {
            UmengStatistic.sendEvent(
                    context,
                    UmengStatistic.StatisticEvent.GAME_EDITGAME_UPDATE_FAILED,
                    displayGame.getAppLabel());
        } else if (GameInfo.GameStatus.DOWNLOAD_PAUSE.equals(gameStatus)) {
            Map<String, String> param = new HashMap<>();
            param.put("game_name", displayGame.getAppLabel());
            param.put("failed_reason", String.valueOf(code));
            UmengStatistic.sendEvent(
                    context,
                    UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_FAILED,
                    param);
        }
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame displayGame = (DisplayGame) gameInfo;
        // Code 9 is reported as "failed(web)". Any other code is embedded as it is, so 404 becomes
        // "failed(404)".
        if (failureReason == 9) {
            reportUpdateResult("failed(web)", context, displayGame);
        } else {
            reportUpdateResult("failed(" + failureReason + ")", context, displayGame);
        }
        // reportFailure reads the game status, so it must run before setIdleStatus turns a pause
        // status into DOWNLOAD or UPDATE. Run later, it would send no event.
        reportFailure(context, displayGame, failureReason);
        DownloaderManager.setIdleStatus(displayGame);
        // The failed entry leaves the primary map, and removePrimary notifies observers of the new
        // count, before the oldest queued downloader is handed its start state.
        DownloaderManager.removePrimary(displayGame.getPackageName());
        DownloaderManager.startNextQueued(context);
        DownloadHelper.checkApkAccelStop();
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame displayGame = (DisplayGame) gameInfo;
        DownloaderManager.setIdleStatus(displayGame);
        DownloadNotificationManager.getInstance().removeNotice(displayGame, DownloadNotificationManager.TYPE_APP);

        // Codes 8 and 13 share one message and both forward 13, while 301 and 401 forward
        // themselves. Every other code, say 500, gets the generic message with code 9.
        switch (failureReason) {
            case 8:
            case 13:
                notifyListeners(
                        R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_file_not_exist,
                        13);
                break;
            case 301:
                notifyListeners(
                        R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_verify_single,
                        failureReason);
                break;
            case 401:
                notifyListeners(
                        R.string.upgrade_fail_dialog_title_exception,
                        R.string.toast_download_success_unzip_failed,
                        failureReason);
                break;
            default:
                notifyListeners(
                        R.string.upgrade_fail_dialog_title_verify,
                        R.string.upgrade_fail_dialog_content_other_exception,
                        9);
                break;
        }
    }
}
