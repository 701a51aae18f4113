/*
 * Starts downloading a DisplayGame through DownloaderManager, then records its package name in
 * DownloadRecorder unless it is already listed; any other GameInfo is ignored.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DownloadRecorder;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.DalvolinLog;

import java.util.List;

/**
 * 开始下载
 */
public class StartDownloadState implements GameActionListener {

	@Override
	public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
		if ( !( gameInfo instanceof DisplayGame ) ) {
			return;
		}

		DisplayGame game = (DisplayGame)gameInfo;
		// The download starts before the record check, so a package that is already recorded still
		// gets a new download.
		DownloaderManager.downloadGame( context, game );

		//记录下载中的游戏包名
		String packageName = game.getPackageName();
		List<String> xList = DownloadRecorder.getAll();
		DalvolinLog.debug("DalvolinDownload", String.format("[%s] - StartDownloadGameState packageName=%s, packageNameList=%s", "APK", packageName, xList));
		//遍历下载记录，包名已存在则不重复添加
		boolean packageNameExist = false;

		// A linear scan with equals; restarting the same game, such as a Wi-Fi retry from
		// DownloadFailedState, leaves one entry, not duplicates.
		for (String xName : xList) {
			if (xName.equals(packageName)) {
				packageNameExist = true;
				break;
			}
		}

		//如果是新包名,则添加一条记录
		if (!packageNameExist) {
			DownloadRecorder.append(packageName);
		}
	}

	@Override
	public void onGameDone(@NonNull GameInfo displayFrom) {

	}
}
