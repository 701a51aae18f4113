package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.thread.MainThread2;

import java.util.Map;

/**
 * 资源重试状态
 */
public class ResourceRetryState extends DownloadListenerGroup {

    /**
     * 重试时间范围 单位：毫秒
     */
    final static long RETRY_WINDOW_MS = 30 * 1000;
    /**
     * 类加载时的时间
     */
    static long loadTime = System.currentTimeMillis();

    private final int failureCode;

    ResourceRetryState(@NonNull Map<String, DownloadCallback> callbackMap, int failureCode) {
        super(callbackMap);
        this.failureCode = failureCode;
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;

        DisplayGame game = (DisplayGame) gameInfo;

        // 标记暂停并移出活动队列，延迟后重试下载
        ResourceDownloaderManager.markUpdatePaused(game);
        // Frees the active slot without stopping the task. The runnable is kept on the game so
        // removeDownloader can cancel the pending retry.
        ResourceDownloaderManager.takeActiveDownloader(game.getPackageName());
        long now = System.currentTimeMillis();
        long startTime = now;
        // A failure soon after a retry belongs to the same run of retries, so the window keeps
        // counting from that run's first failure.
        Runnable previous = game.getRetryResDownloadRunnable();
        if (previous instanceof RetryDownloadRunnable
                && now - ((RetryDownloadRunnable) previous).retryTime <= RETRY_WINDOW_MS) {
            startTime = ((RetryDownloadRunnable) previous).startTime;
        }
        RetryDownloadRunnable runnable = new RetryDownloadRunnable(context, game, startTime);
        // Retries 200 ms later.
        MainThread2.getHandler().postDelayed(runnable, 200L);
        // 保存重新下载的任务，可以取消
        game.setRetryResDownloadRunnable(runnable);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;

        DisplayGame game = (DisplayGame) gameInfo;
        // 重试无效，切换为暂停下载
        ResourceDownloaderManager.markUpdatePaused(game);
        notifyListeners(R.string.upgrade_fail_dialog_title_exception,
                R.string.upgrade_fail_dialog_content_exception_single, failureCode);
    }

    /**
     * 重新下载任务
     */
    private static class RetryDownloadRunnable implements Runnable {
        private final DisplayGame game;
        private final long startTime;
        private final Context context;
        /**
         * When this runnable started its retry, 0 until then.
         */
        private long retryTime;

        RetryDownloadRunnable(Context context, @NonNull DisplayGame game, long startTime) {
            this.game = game;
            this.startTime = startTime;
            this.context = context;
        }

        @Override
        public void run() {
            // startTime is taken at the first failure of this run of retries, so the 30000 ms
            // window counts from that failure. Once it has passed, the retry gives up and the next
            // queued task starts.
            if (System.currentTimeMillis() <= (startTime + RETRY_WINDOW_MS)) {
                // Kept on the game, so a failure of this retry continues the same window.
                retryTime = System.currentTimeMillis();
                // 未超过重试时间范围，直接开始下载
                game.setResDownloadState(new ResourceStartState(), context);
            } else {
                game.setRetryResDownloadRunnable(null);
                // 超出重试时间范围，启动下一个等待任务
                ResourceDownloaderManager.startNextQueued(context);
            }
        }
    }

}
