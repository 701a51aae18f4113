/*
 * Handles an action on an idle space game. It removes the game's downloader, marks it paused, and
 * starts the next waiting download. Other GameInfo types, and onGameDone, do nothing.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

public class SpaceGameIdleState implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame gameInfo = (DisplayGame) game;

        SpaceGameDownloaderManager.removeDownloader(game.getPackageName(), true);
        SpaceGameDownloaderManager.pauseStatus(gameInfo);
        SpaceGameDownloaderManager.startNextWaiting(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
        // Do nothing
    }
}
