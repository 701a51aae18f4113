/*
 * Handles a game action only when the game is a DisplayGame: it logs the package name and current
 * resource status, then calls ChineseResManager.setStatusDownload and removeQueued for that
 * package. Completion needs no handling here.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;

import com.dalvolin.common.Logger;

public class ChineseResCancelWaitingDownloadState extends GameStatusReporter {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        // Any GameInfo that is not a DisplayGame returns here, with no logging and no manager
        // calls.
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame displayGame = (DisplayGame) game;
        String packageName = displayGame.getPackageName();
        Logger.debug("DalvolinDownload",
                String.format("[%s] - ChineseResCancelWaitingDownloadState packageName=%s, resStatus=%s",
                        "DalvolinCN", packageName, displayGame.getGameChineseResStatus()));

        // The status is set before the package is dequeued, and the same DisplayGame is passed to
        // both calls.
        ChineseResManager.setStatusDownload(displayGame);
        ChineseResManager.removeQueued(packageName, displayGame);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {

    }
}
