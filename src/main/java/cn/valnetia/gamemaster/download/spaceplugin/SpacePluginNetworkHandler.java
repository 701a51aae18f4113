/*
 * Handles a network failure during a space plugin download. It moves the running state to paused,
 * notifies listeners with the exception dialog texts in the chosen mode, and drops the downloader
 * from the manager. It then posts a NetworkWatchTask on the main thread, which polls the active
 * network every two seconds and shows one toast when mobile data is found. It restarts the
 * download through SpacePluginStartDownloadState when Wi-Fi returns, or gives up once the timeout
 * passes.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.MainThread2;

import java.util.Map;

public class SpacePluginNetworkHandler extends DownloadListenerGroup {

    // 等待重新连接到WIFI的超时时长，单位：毫秒
    static final long WIFI_TIMEOUT_MS = 30 * 1000L;
    // 重连的时间间隔，单位：毫秒
    static final long RETRY_INTERVAL_MS = 2 * 1000L;

    /**
     * 是否已经提示过切换到手机流量，在切换到WIFI或超时后重置
     */
    private static boolean mobileToastShown;

    /**
     * 发生网络异常弹窗的响应模式
     */
    private final int dialogMode;

    SpacePluginNetworkHandler(@NonNull Map<String, DownloadCallback> callbackMap, int mode) {
        super(callbackMap);
        dialogMode = mode;
    }

    static boolean isMobileToastShown() {
        return mobileToastShown;
    }

    static void setMobileToastShown(boolean value) {
        mobileToastShown = value;
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof SpacePluginDownloadTask)) {
            return;
        }
        SpacePluginDownloadTask task = (SpacePluginDownloadTask) game;
        // 如果任务处于下载中或者更新中，将下载状态重置为暂停状态
        SpacePluginDownloadManager.pauseStatus(task);
        notifyListeners(R.string.upgrade_fail_dialog_title_exception,
                R.string.upgrade_fail_dialog_content_exception_single, dialogMode);
        SpacePluginDownloadManager.removeDownloader(task.getPackageName());

        // The watch counts from now, and it gives up once the current time passes this value plus
        // WIFI_TIMEOUT_MS.
        long deadMS = System.currentTimeMillis();
        NetworkWatchTask cancelTask = new NetworkWatchTask(context, task, deadMS, dialogMode);
        // 在主线程，启动Runnable
        MainThread2.getInstance().postDelayed(cancelTask, 200);
        // 设置此回调以便在停止下载时，移除此Runnable
        task.setCancelRunnable(cancelTask);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
    }

    static class NetworkWatchTask implements Runnable {

        private final SpacePluginDownloadTask task;
        private final Context context;
        private long deadline;
        private final int dialogMode;

        NetworkWatchTask(Context context, @NonNull SpacePluginDownloadTask task, long deadline, int dialogMode) {
            this.task = task;
            this.deadline = deadline;
            this.context = context;
            this.dialogMode = dialogMode;
        }

        @Override
        public void run() {
            NetworkInfo networkInfo = NetUtils.getActiveNetworkInfo(context);
            long currentTime = System.currentTimeMillis();
            // 超过 30S 还没有连接 WiFi，则停止等待
            if (currentTime > deadline + WIFI_TIMEOUT_MS) {
                // Timing out clears the shared toast flag and the task's cancel runnable and posts
                // nothing more, so the task stays paused.
                mobileToastShown = false;
                task.setCancelRunnable(null);
            } else {
                // 如果是手机流量，则进行提示，而且更新target时间
                if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Only the first mobile poll shows the toast and pushes the deadline forward.
                    // Example: with the deadline at 0, a first run at 200 ms on mobile data toasts
                    // and moves the deadline to 200, so polling every 2 s goes on until a run
                    // after 30200 ms gives up.
                    if (!isMobileToastShown()) {
                        ToastUtil.showStringResToast(R.string.toast_download_wifi_to_mobile);
                        setMobileToastShown(true);
                        deadline = System.currentTimeMillis();
                    }
                    MainThread2.getInstance().postDelayed(this, RETRY_INTERVAL_MS);
                } else if (null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // 如果已经连接上WIFI，则直接回到下载函数，重新开始下载
                    mobileToastShown = false;
                    UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_PAUSE_NET_SUCCEED);
                    // Re-entering the start state creates a new downloader and puts the task back
                    // into a running state.
                    task.runStates(new SpacePluginStartDownloadState(), context);
                    task.setCancelRunnable(null);
                } else {
                    // With no active network, or a type other than mobile or Wi-Fi, polling
                    // continues without moving the deadline.
                    MainThread2.getInstance().postDelayed(this, RETRY_INTERVAL_MS);
                }
            }
        }
    }
}
