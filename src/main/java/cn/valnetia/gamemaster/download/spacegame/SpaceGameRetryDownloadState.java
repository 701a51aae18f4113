/*
 * Handles a failed space game download by pausing it, telling listeners about the failure and then
 * polling the network until Wi-Fi returns or a time limit runs out. onGameAction does the pause,
 * the notification and the downloader hand-off. It then schedules a RetryDownloadRunnable on the
 * MainThread2 handler and stores it on the game. The runnable reposts itself every
 * RETRY_INTERVAL_MS. On Wi-Fi it switches the game to SpaceGameStartDownloadState. Once TIMEOUT_MS
 * has passed it either starts the next waiting download or pauses the queue. All runnables share
 * the static mobile-toast flag.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.MainThread2;

import java.util.Map;

/**
 * 重试下载状态
 */
public class SpaceGameRetryDownloadState extends DownloadListenerGroup {
    //轮询超时时间
    static final long TIMEOUT_MS = 30 * 1000L;
    //重试间隔
    static final long RETRY_INTERVAL_MS = 2 * 1000L;
    //移动网络提示是否已显示，避免多次提示
    private static boolean mobileToastShown = false;
    /**
     * The error code passed to listeners and to the runnable.
     */
    private final int failCode;

    /**
     * The flag is static, so one toast covers every retrying game until one of the runnables
     * resets it.
     */
    static boolean getMobileToastShown() {
        return mobileToastShown;
    }

    static void setMobileToastShown(boolean toastShown) {
        mobileToastShown = toastShown;
    }

    SpaceGameRetryDownloadState(
            @NonNull Map<String, DownloadCallback> notifierSet, int failCode) {
        super(notifierSet);
        this.failCode = failCode;
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame spaceGame = (DisplayGame) game;
        // The game is paused and listeners get the exception title and message with failCode. This
        // happens before polling begins, so the user sees the failure at once.
        SpaceGameDownloaderManager.pauseStatus(spaceGame);
        notifyListeners(R.string.upgrade_fail_dialog_title_exception,
                R.string.upgrade_fail_dialog_content_exception_single, failCode);
        SpaceGameDownloaderManager.takeActiveDownloader(spaceGame.getPackageName());
        long startTime = System.currentTimeMillis();
        RetryDownloadRunnable runnable = new RetryDownloadRunnable(context, spaceGame,
                startTime, failCode);
        //使用200ms延迟重新开始下载
        MainThread2.getHandler().postDelayed(runnable, 200);
        // The runnable is kept on the game, and the runnable clears it again when it stops
        // polling, either on Wi-Fi or at timeout.
        spaceGame.setSpaceGameRetryDownloadRunnable(runnable);
    }

    /**
     * Each run checks the active network once. It then either reposts itself, restarts the
     * download, or gives up, depending on the elapsed time and the network type.
     */
    static class RetryDownloadRunnable implements Runnable {
        private final DisplayGame game;
        /**
         * This is not final, because the first mobile-network toast moves the start of the 30 s
         * window.
         */
        private long startTime;
        private final Context context;
        private final int failCode;

        RetryDownloadRunnable(Context context, @NonNull DisplayGame game,
                              long startTime, int failCode) {
            this.game = game;
            this.startTime = startTime;
            this.context = context;
            this.failCode = failCode;
        }

        @Override
        public void run() {
            NetworkInfo networkInfo = NetUtils.getActiveNetworkInfo(context);
            // The window is inclusive. For example, with startTime = 1000 ms, a run at 31000 ms
            // still polls and a run at 31001 ms goes to the timeout branch.
            if (System.currentTimeMillis() <= startTime + TIMEOUT_MS) {
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (!getMobileToastShown()) {
                        ToastUtil.showStringResToast(R.string.toast_download_wifi_to_mobile);
                        setMobileToastShown(true);
                        // Resetting the start restarts the timeout. For example, if the toast
                        // shows 200 ms after the failure, the deadline becomes 30 s after that
                        // moment, not 30 s after the failure.
                        startTime = System.currentTimeMillis();
                    }
                    //使用2s延时重新启动本次轮询，防止频繁开启轮询
                    MainThread2.getHandler().postDelayed(this, RETRY_INTERVAL_MS);
                }
                //wifi网络切回，再次开启下载
                else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Clearing the flag lets a later switch back to mobile data show the toast
                    // again.
                    setMobileToastShown(false);
                    UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_PAUSE_NET_SUCCEED);
                    // Switching to the start-download state restarts the download for this game.
                    // The runnable does not repost, so polling ends here.
                    game.setSpaceGameState(new SpaceGameStartDownloadState(), context);
                    game.setSpaceGameRetryDownloadRunnable(null);
                } else {
                    //网络为null或其他类型，继续轮询
                    //使用2s延时重新启动本次轮询，防止频繁开启轮询
                    MainThread2.getHandler().postDelayed(this, RETRY_INTERVAL_MS);
                }
            } else {
                // At timeout the shared flag and the stored runnable are both cleared, whatever
                // the network, so nothing stays behind for this game.
                setMobileToastShown(false);
                game.setSpaceGameRetryDownloadRunnable(null);
                //仍非wifi网络则暂停等待，否则开始下一个
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // This game is not restarted here; the queue simply continues with the next
                    // waiting download.
                    SpaceGameDownloaderManager.startNextWaiting(context);
                } else {
                    SpaceGameDownloaderManager.pauseWaiting();
                }
            }
        }
    }
}
