/*
 * Pausing a localization download marks the game paused and releases its active downloader with
 * needSave true, so its data and recorder entry are kept. It then promotes the next queued game
 * into the freed slot. The done step does nothing.
 */
package cn.valnetia.gamemaster.download.chinesization;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.Logger;

/**
 * 暂停下载
 */
public class ChineseResPauseState implements GameActionListener {

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        String logFormat = "[%s] - ChineseResPauseDownloadState packageName=%s, resStatus=%s";
        Object[] params = new Object[3];
        params[0] = "AccelCN";
        params[1] = packageName;
        params[2] = game.getGameChineseResStatus();
        Logger.debug("AccelDownload", String.format(logFormat, params));

        ChineseResManager.setStatusPaused(game);
        // If no downloader is active, the registry's callbacks for the package are paused instead.
        ChineseResManager.removeActive(packageName, game, true);
        ChineseResManager.startNextQueued(context);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {

    }

}
