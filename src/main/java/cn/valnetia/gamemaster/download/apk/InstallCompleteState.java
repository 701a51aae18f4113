/*
 * Moves a finished xapk download of a DisplayGame into the install state. It removes the primary
 * downloader, posts the new status ordinal keyed by the game's unique id, refreshes the home list
 * with a reason string naming the package, and checks whether acceleration should stop.
 */
package cn.valnetia.gamemaster.download.apk;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.tabmain.MainPresenter;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

/**
 * xapk下载完成，进入安装状态。
 */
public class InstallCompleteState implements GameActionListener {
	@Override
	public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {

		if ( !( gameInfo instanceof DisplayGame ) ) {
			return;
		}

		DisplayGame game = (DisplayGame)gameInfo;
		// The status must be set first because the posted message reads it back through
		// getGameStatus.
		game.setGameStatus( GameInfo.GameStatus.INSTALL );
		DownloaderManager.removePrimary( game.getPackageName() );
		EventDispatcher.postMessage( game.getUniqueId(), game.getGameStatus().ordinal() );
		MainPresenter.getInstance().refreshHomeList( String.format( "xapk:%s download success", game.getPackageName() ) );

		DownloadHelper.checkApkAccelStop();
	}

	@Override
	public void onGameDone(@NonNull GameInfo putGame) {

	}
}
