/*
 * Handles a failed localization download as a listener-group state. The action step resets the
 * game to the plain download status, releases its active downloader while keeping saved data, and
 * starts the next queued game. The done step maps the failure code to a title and message and
 * reports them, with a statistics event for unzip and copy failures.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.Logger;

import java.util.Map;

public class ChineseResFailureState extends DownloadListenerGroup {

    /**
     * Failure code supplied by whoever creates this state; it selects the message pair and, for
     * codes 7 and 9, the interrupted-reason event.
     */
    private final int failCode;

    ChineseResFailureState(@NonNull Map<String, DownloadCallback> downloaderMap, int failCode) {
        super(downloaderMap);
        this.failCode = failCode;
    }


    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        String logFormat = "[%s] - ChineseResFailureDownloadState packageName=%s, resStatus=%s";
        Object[] params = new Object[3];
        params[0] = "AccelCN";
        params[1] = packageName;
        params[2] = game.getGameChineseResStatus();
        Logger.debug("AccelDownload", String.format(logFormat, params));
        ChineseResManager.setStatusDownload(game);
        // needSave is true, so a running downloader is paused rather than stopped, and its
        // download directory and recorder line are kept.
        ChineseResManager.removeActive(packageName, game, false);
        ChineseResManager.startNextQueued(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        ChineseResManager.setStatusDownload(game);
        // Example: failCode 7 sends the unzip-exception title and message with code 7 and logs
        // unzip_failed; an unlisted code such as 3 falls through to default.
        switch (failCode) {
            case 2:
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.chinese_fail_verify_single, failCode);
                break;

            case 7:
                SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", "unzip_failed");
                notifyListeners(R.string.resource_download_unzip_exception, R.string.chinese_res_unzip_fail, failCode);
                break;

            case 9:
                SensorsStatistic.trackEventWithProperty("app_localize_interrupted", "interrupted_reason", "copy_failed");
                notifyListeners(R.string.resource_download_copy_exception, R.string.chinese_res_copy_fail, failCode);
                break;

            case 5:
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.chinese_fail_file_not_exist, failCode);
                break;

            default:
                // The default branch reports code 36 instead of the received failure code.
                notifyListeners(R.string.upgrade_fail_dialog_title_verify, R.string.chinese_fail_other_exception, 36);
        }
    }

}
