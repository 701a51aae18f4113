/*
 * Starts a space game download through SpaceGameDownloaderManager and then records the package
 * name with SpaceGameDownloadRecorder. The recorder is only appended to if the name is not already
 * in its list. Non-DisplayGame inputs are ignored.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;

import java.util.List;

/**
 * 发起下载状态（执行{@link SpaceGameDownloaderManager#downloadGame(Context, DisplayGame)}）
 */
public class SpaceGameStartDownloadState implements GameActionListener {

    @Override
    public void onGameDone(@NonNull GameInfo game) {
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame downloadGame = (DisplayGame) game;
        // The download is started before the record is checked, so a package that is already
        // recorded still downloads.
        SpaceGameDownloaderManager.downloadGame(context, downloadGame);
        String packageName = downloadGame.getPackageName();
        List<String> infoList = SpaceGameDownloadRecorder.loadPackageNames();
        SpaceDialogHelper.logDebug(String.format("[%s] - SpaceGameStartDownloadState packageName=%s, packageNameList=%s",
                "APK", packageName, infoList));
        // The list is scanned for an exact match so that repeated starts of the same package
        // append at most one line.
        for (String value : infoList) {
            if (value.equals(packageName)) {
                return;
            }
        }
        SpaceGameDownloadRecorder.appendLine(packageName);
    }
}
