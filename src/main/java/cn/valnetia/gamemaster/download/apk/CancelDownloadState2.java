/*
 * Cancels a secondary download of a DisplayGame. It reports "failed(cancel)", removes the
 * secondary downloader, marks the game idle, cancels the package's registered tasks and drops its
 * saved record. Unlike CancelDownloadState, it deletes no cache, removes no posted retry runnable
 * and starts no queued download.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;

public class CancelDownloadState2 extends GameStatusReporter {

	@Override
	public void onGameDone(@NonNull GameInfo displayFrom) {

	}

	@Override
	public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
		if ( !( gameInfo instanceof DisplayGame ) ) {
			return;
		}
		DisplayGame game = (DisplayGame)gameInfo;

		reportUpdateResult("failed(cancel)", context, game);

		String packageName = game.getPackageName();
		//取消该游戏的下载
		DownloaderManager.removeSecondary( packageName );
		DownloaderManager.setIdleStatus( game );
		//取消该包的下载任务
		DownloadTaskRegistry.cancelDownloads( packageName );

		DownloadRecorder.remove(game.getPackageName());
	}
}
