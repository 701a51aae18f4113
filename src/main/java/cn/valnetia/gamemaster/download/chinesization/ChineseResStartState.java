/*
 * Starting a localization download hands the game to ChineseResManager.downloadGame, which makes
 * it active or queues it. For a game that isn't recovering, it also records a start event and adds
 * the package name to ChineseResDownloadRecorder's list.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

import com.dalvolin.common.Logger;

import java.util.List;

public class ChineseResStartState implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        ChineseResManager.downloadGame(context, game);
        // Recovering games skip both the statistics event and the recorder line.
        if (!game.isRecovering()) {
            SensorsStatistic.trackEventWithProperty("app_localize_process", "progress", "start_download");
            Object[] params = new Object[3];
            params[0] = "AccelCN";
            params[1] = game.getPackageName();
            // The recorded list is read before adding so that each package name appears once;
            // releaseDownloader removes the name again when a download is released without saving.
            List<String> packageNames = ChineseResDownloadRecorder.readLines();
            params[2] = packageNames;
            String logFormat = "[%s] - ChineseResStartDownloadGameState packageName=%s, packageNameList=%s";
            Logger.debug("AccelDownload", String.format(logFormat, params));
            String currentPkg = game.getPackageName();
            boolean isDone = false;
            for (String pkg : packageNames) {
                if (pkg.equals(currentPkg)) {
                    isDone = true;
                    break;
                }
            }
            if (!isDone) {
                ChineseResDownloadRecorder.addLine(currentPkg);
            }
        }
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }

}
