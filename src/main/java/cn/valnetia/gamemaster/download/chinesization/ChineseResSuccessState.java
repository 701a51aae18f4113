/*
 * Finishing a localization download records a statistics event and a timestamp, sets the status to
 * CHINESIZATION_DONE and shows a finish notification. It then releases the active downloader
 * without saving and starts the next queued game.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.manager.DownloadNotificationManager;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;

/**
 * 汉化完成
 */
public class ChineseResSuccessState implements GameActionListener {

    /**
     * Skipped when the game has no tool config or sinicization config; otherwise stores the
     * current time as the package's recover time.
     */
    private void recordRecoverTime(@NonNull DisplayGame game) {
        if (game.getToolConfig() == null || game.getToolConfig().getGameSinicizationCfg() == null) {
            return;
        }
        ChineseResDownloadStore.markRecoverTime(game.getPackageName(), System.currentTimeMillis());
    }

    private void recordUpdateTime(@NonNull DisplayGame gameStatistic) {
        if (gameStatistic.getToolConfig() == null || gameStatistic.getToolConfig().getGameSinicizationCfg() == null) {
            return;
        }
        // Stores both the config's last-update time and the current time, so the finished version
        // and the moment of completion are both kept.
        ChineseResDownloadStore.markChineseFinished(gameStatistic.getPackageName(), gameStatistic.getToolConfig().getGameSinicizationCfg().getLastUpdateTime(), System.currentTimeMillis());
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        SensorsStatistic.trackEventWithProperty("app_localize_process", "progress", "localize_succeeded");
        if (game.isRecovering()) {
            recordRecoverTime(game);
        } else {
            recordUpdateTime(game);
        }
        game.setGameChineseResStatus(GameInfo.RecoverState.CHINESIZATION_DONE);
        DownloadNotificationManager.getInstance().showFinishNotice(game, DownloadNotificationManager.TYPE_HANHUA);
        //删除下载数据
        ChineseResManager.removeActive(game.getPackageName(), game, false);
        ChineseResManager.startNextQueued(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }

}
