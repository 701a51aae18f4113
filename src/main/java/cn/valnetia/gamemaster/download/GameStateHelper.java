/*
 * Routes a tapped game to its next step based on its displayed status, and attaches a local APK
 * file to a game. Both paths pass setGameState an ApkDownloadHost and a context: handleGameStatus
 * builds the host from the activity, and applyApkFile builds it from the given file.
 */
package cn.valnetia.gamemaster.download;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.apk.ApkDownloadHost;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;

import java.io.File;

/**
 * 【工具函数】便于获取游戏状态信息
 */
public class GameStateHelper {
    /**
     * 游戏条目点击事件处理
     *
     * @param activity          Activity
     * @param game              DisplayGame
     * @param ignoreInstallable 解压中时是否交由AllGameListPresenter处理
     */
    public static void handleGameStatus(@Nullable Activity activity, @Nullable DisplayGame game, boolean ignoreInstallable) {
        // A null activity or game leaves nothing to act on, so the tap is dropped without any
        // feedback.
        if (activity == null || game == null) {
            return;
        }
        GameInfo.GameStatus gameStatus = game.getGameStatus();
        //处于程序包可安装状态
        if (gameStatus.equals(GameInfo.GameStatus.INSTALL)) {
            game.setGameState(new ApkDownloadHost(activity), activity.getApplicationContext());
            return;
        }

        // Statuses other than INSTALL and UNZIPING fall through this check and do nothing.
        if (gameStatus.equals(GameInfo.GameStatus.UNZIPING)) {
            if (ignoreInstallable) {
                AllGameListPresenter.getInstance().openMainActivity(activity);
            } else {
                DownloadHelper.navigateDownloadActivity(activity);
            }
            return;
        }
    }

    /**
     * 设置本地Apk文件
     *
     * @param context      Context
     * @param targetGame   DisplayGame
     * @param apkFile      File
     */
    public static void applyApkFile(@Nullable Context context, @NonNull final DisplayGame targetGame, File apkFile) {
        // With no context the file is not applied and the game's state stays as it was.
        if (context == null) return;
        targetGame.setGameState(new ApkDownloadHost(apkFile), context);
    }
}
