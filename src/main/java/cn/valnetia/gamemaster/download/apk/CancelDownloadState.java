/*
 * Handles cancelling a primary APK download of a DisplayGame; any other GameInfo is ignored. It
 * reports a "failed(cancel)" result, removes the package's primary downloader and marks the game
 * idle. If a downloader was active, only its paused state is cleared; otherwise registered tasks
 * are cancelled and the cache directory is deleted. It then drops any posted retry runnable and
 * the saved record, starts the next queued download and checks whether acceleration should stop.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.MainThread2;

import java.io.File;

/**
 * 取消下载的状态
 */
public class CancelDownloadState extends GameStatusReporter {

	@Override
	public void onGameDone(@NonNull GameInfo displayFrom) {

	}

	@Override
	public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
		if (!(gameInfo instanceof DisplayGame)) {
			return;
		}
		DisplayGame game = (DisplayGame)gameInfo;

		reportUpdateResult("failed(cancel)", context, game);

		String packageName = game.getPackageName();
		//取消该游戏的下载
		Downloader downloader = DownloaderManager.removePrimary( packageName );
		DownloaderManager.setIdleStatus( game );
		// The registry cancel and the cache deletion run only when removePrimary found no
		// downloader for this package.
		if ( downloader != null ) {
			DownloaderManager.setPausedState(downloader, false);
		} else {
			//取消该包的下载任务
			DownloadTaskRegistry.cancelDownloads( packageName );
			//删除下载缓存
			String reason = (game.getGameStatus() == GameInfo.GameStatus.UPDATE) ? "update" : "download";
			DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
			if (downloadAccelGame != null) {
				// The directory name is the package, the reason and the version code: package
				// "pkg" in UPDATE status with version code 12 gives "pkg_update_12" under the app
				// cache dir, while any other status uses "download"; without a DownloadAccelGame
				// nothing is deleted.
				File cacheDir = new File(AppCacheDir.getDir(), packageName + "_" + reason +
						"_" + downloadAccelGame.getVersionCode());
				if (cacheDir.exists()) {
					UiUtils.deleteRecursively(cacheDir);
				}
			}
		}
		//remove saved download task
		Runnable retryDownloadRunnable = game.getRetryDownloadRunnable();
		if (retryDownloadRunnable != null) {
			// Removes the pending network retry, if any, before the record is dropped: from the
			// handler DownloadFailedState posts it on.
			MainThread2.getHandler().removeCallbacks(retryDownloadRunnable);
		}
		// With the record removed, a later StartDownloadState appends this package again instead
		// of finding it already listed.
		DownloadRecorder.remove(game.getPackageName());

		//让排队中的下一个下载开始
		DownloaderManager.startNextQueued( context );
		// 检测是否需要关闭加速
		DownloadHelper.checkApkAccelStop();
	}
}
