/*
 * Starts or queues a DisplayGame's resource download through
 * ResourceDownloaderManager.downloadGame, then adds the package to the DownloadRecorder list
 * unless it is already there.
 */
package cn.valnetia.gamemaster.download.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;

import com.dalvolin.common.DalvolinLog;

import java.util.List;

/**
 * 资源开始下载状态
 */
public class ResourceStartState implements GameActionListener {
    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) return;
        DisplayGame game = (DisplayGame) gameInfo;

        // 下载任务
        ResourceDownloaderManager.downloadGame(context, game);

        // 博饼下载记录，未记录的包名才添加
        String packageName = game.getPackageName();
        // The list is read fresh on each call, and the loop returns on an exact match, so this
        // method never adds a package twice. The line is added whether the game became active or
        // was only queued.
        List<String> packageNameList = DownloadRecorder.readLines();
        DalvolinLog.debug("DalvolinDownload", String.format("ResourceStartDownloadGameState packageName=%s, packageNameList=%s", packageName, packageNameList));
        for (String downloadingPackage : packageNameList) {
            if (downloadingPackage.equals(packageName)) {
                return;
            }
        }
        DownloadRecorder.addLine(packageName);
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
    }
}
