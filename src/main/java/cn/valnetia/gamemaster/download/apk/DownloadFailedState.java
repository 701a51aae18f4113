/*
 * Handles a failed APK download by reporting the failure code, pausing the game, notifying
 * callbacks with the exception dialog strings and dropping its primary downloader. It then posts a
 * RetryDownloadRunnable on the main-thread handler and stores it on the game, so
 * CancelDownloadState can remove it. The runnable polls the network every 2 s. On Wi-Fi it
 * restarts the download through StartDownloadState; on mobile it shows a one-time toast and keeps
 * polling; with no network it keeps polling. After 30 s it gives up, records failure statistics
 * and setting flags, then resumes the queue.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.download.DownloadCallback;
import cn.valnetia.gamemaster.download.DownloadListenerGroup;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.net.NetUtils;
import com.dalvolin.common.thread.MainThread2;

import java.util.HashMap;
import java.util.Map;

public class DownloadFailedState extends DownloadListenerGroup {

	//30s内重试
	static final long WAIT_TIMEOUT_MS = 30 * 1000L;
	//延迟2s重试
	static final long RETRY_INTERVAL_MS = 2 * 1000L;

	private final int failReason;
	/**
	 * Both accessor pairs read and write this one static flag, so the retry and plain toast state
	 * are the same value and are shared by every game.
	 */
	private static boolean toastShown = false;

	static boolean isToastShown() {
		return toastShown;
	}

	static void setToastShown(boolean value) {
		toastShown = value;
	}

	static boolean isRetryToastShown() {
		return toastShown;
	}

	static void setRetryToastShown(boolean value) {
		toastShown = value;
	}

	DownloadFailedState(
			@NonNull Map<String, DownloadCallback> callbackMap,
			int failReason ) {
		super( callbackMap );
		this.failReason = failReason;
	}

	@Override
	public void onGameAction(@NonNull Context context, @NonNull GameInfo displayFrom) {
		if ( !( displayFrom instanceof DisplayGame ) ) {
			return;
		}

		DisplayGame game = (DisplayGame)displayFrom;

		// With failReason 3, the reported result is "failed(3)".
		reportUpdateResult("failed(" + this.failReason + ")", context, game);

		DownloaderManager.pauseGame( game );

		//通知下载失败
		notifyListeners(
				R.string.upgrade_fail_dialog_title_exception,
				R.string.upgrade_fail_dialog_content_exception_single,
				failReason);

		DownloaderManager.removePrimary( game.getPackageName() );

		//发起一次检测网络重试
		long startTime = System.currentTimeMillis();
		RetryDownloadRunnable retryDownloadRunnable = new RetryDownloadRunnable(context, game, startTime, failReason);
		// The first network check runs after 200 ms; each later one is reposted by run() every
		// RETRY_INTERVAL_MS.
		MainThread2.getHandler().postDelayed(retryDownloadRunnable, 200);
		// 保存代下载任务
		game.setRetryDownloadRunnable(retryDownloadRunnable);
	}

	@Override
	public void onGameDone(@NonNull GameInfo putGame) {

	}

	static class RetryDownloadRunnable implements Runnable {

		/**
		 * This field is not final because the first mobile detection resets it, which restarts the
		 * 30 s window.
		 */
		private long startTime;
		private final Context context;
		private final DisplayGame game;
		private final int failReason;

		RetryDownloadRunnable(Context context, @NonNull DisplayGame game, long startTime, int failReason) {
			this.game = game;
			this.startTime = startTime;
			this.context = context;
			this.failReason = failReason;
		}

		private void notifyFailure(@NonNull Context context, GameInfo.GameStatus status) {
			// Only the UPDATE_PAUSE and DOWNLOAD_PAUSE statuses send an event, and only the
			// download event carries the label and failure code.
			if (GameInfo.GameStatus.UPDATE_PAUSE.equals(status)) {
				UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_UPDATE_FAILED, game.getAppLabel());
			}else if (GameInfo.GameStatus.DOWNLOAD_PAUSE.equals(status)) {
				Map<String, String> map = new HashMap<>();
				map.put("game_name", game.getAppLabel());
				map.put("failed_reason", String.valueOf(this.failReason));
				UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_FAILED, map);
			}
		}

		private void notifyPause(Context context, GameInfo.GameStatus status) {
			notifyFailure(context, status);
			AppSettings appSettings = AppSettings.getInstance();
			// The notification flag is set only when the list has no activity or its loading view
			// is hidden; the failed flag below is always set.
			if (!AllGameListPresenter.getInstance().hasActivity() ||
					!AllGameListPresenter.getInstance().isLoadingVisible()) {
				appSettings.setHasDownloadFailedNotification(true);
			}
			appSettings.setHasGameDownloadFailed(true);
		}

		@Override
		public void run() {
			NetworkInfo networkInfo = NetUtils.getActiveNetworkInfo(this.context);
			long currentTime = System.currentTimeMillis();
			// With startTime 1000, a check at 31000 is not finished because the test is strictly
			// greater, while a check at 31001 is.
			boolean finish = (currentTime > startTime + WAIT_TIMEOUT_MS);
			if (finish) {
				setToastShown(false);
				game.setRetryDownloadRunnable(null);
				notifyPause(this.context, game.getGameStatus());
				// A connected non-Wi-Fi network restores the queued downloads; Wi-Fi or no network
				// starts the next queued one instead.
				if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
					DownloaderManager.restoreQueuedDownloads();
				}else {
					DownloaderManager.startNextQueued( context );
				}
			}else {

				if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (!isToastShown()) {
						ToastUtil.showStringResToast(R.string.toast_download_wifi_to_mobile);
						setToastShown(true);
						// The window restarts only when the toast is first shown, because the flag
						// then stays true and later mobile polls skip this block.
						startTime = System.currentTimeMillis();
					}
					MainThread2.getHandler().postDelayed(this, RETRY_INTERVAL_MS);

				}else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// Clearing the flag lets a later switch to mobile show the toast and restart
					// the window again.
					setToastShown(false);

					//重试时记录统计事件
					UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.GAME_EDITGAME_DOWNLOAD_PAUSE_NET_SUCCEED);
					// The runnable is not reposted, so polling ends here, and clearing the stored
					// reference leaves nothing for a cancel to remove.
					game.setGameState(new StartDownloadState(), context);
					game.setRetryDownloadRunnable(null);

				}else {
					// No network or any other type keeps polling until the 30 s timeout.
					MainThread2.getHandler().postDelayed(this, RETRY_INTERVAL_MS);
				}

			}
		}
	}
}
