/*
 * Handles a retry after a failed localization download. The action step marks the game paused,
 * takes its downloader out of the active map, and posts a RetryTask on the main thread after 200
 * ms. The task is also stored on the game so releaseDownloader can cancel it. The done step
 * reports the exception title and message with the failure code.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;

import java.util.Map;

/**
 * 重试状态
 */
public class ChineseResRetryState extends DownloadListenerGroup {

    static final long RETRY_TIMEOUT_MS = 30 * 1000L;

    //30秒以内，重试
    static long retryStartTime = System.currentTimeMillis();

    private final int failCode;

    protected ChineseResRetryState(@NonNull Map<String, DownloadCallback> downloaderMap, int failCode) {
        super(downloaderMap);
        this.failCode = failCode;
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {

        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }

        DisplayGame game = (DisplayGame) gameInfo;
        ChineseResManager.setStatusPaused(game);
        // The downloader is only removed from the map; releaseDownloader isn't called, so nothing
        // is paused or deleted and the slot is free for the restart.
        ChineseResManager.takeActiveDownloader(game.getPackageName());
        RetryTask task = new RetryTask(context, game, retryStartTime);
        MainThreadHandler.getInstance().postDelayed(task, 200L);
        game.setRetryChineseResDownloadRunnable(task);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        ChineseResManager.setStatusPaused(game);
        notifyListeners(R.string.upgrade_fail_dialog_title_exception, R.string.upgrade_fail_dialog_content_exception_single, failCode);
    }

    private static class RetryTask implements Runnable {

        private final DisplayGame game;
        private final long startTime;
        private final Context context;

        RetryTask(Context context, @NonNull DisplayGame game, long startTime) {
            this.game = game;
            this.startTime = startTime;
            this.context = context;
        }

        @Override
        public void run() {
            // Example: with startTime 0, a run at 10 000 ms passes (10 000 ≤ 30 000) and restarts
            // the download. At 45 000 ms the game stays paused and the next queued game starts
            // instead.
            if (System.currentTimeMillis() <= startTime + RETRY_TIMEOUT_MS) {
                game.setChineseResDownloadState(new ChineseResStartState(), context);
                game.setRetryChineseResDownloadRunnable(null);
            } else {
                game.setRetryChineseResDownloadRunnable(null);
                ChineseResManager.startNextQueued(context);
            }
        }
    }

}
