/*
 * Installs a downloaded space game into the sandbox and publishes its progress. onGameAction
 * resets the game to INSTALL and takes its active downloader. It then installs the file given at
 * construction, or, when that file is absent or missing on disk, the path from
 * SpaceGameStatusManager. runInstall marks the game IN_INSTALL and hands the file to
 * SpaceSandboxHelper. Its callback sets INSTALLED and deletes the file on success, or goes back to
 * INSTALL on failure, and reports an event either way. These changes go through setStatus, which
 * notifies the InstallStateObservers singleton.
 */
package cn.valnetia.gamemaster.download.spacegame;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameStatusManager;
import cn.valnetia.gamemaster.space.SpaceSandboxHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.statistic.EventReporter;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.utils.FileUtils;
import com.pelrevik.sandbox.entity.pm.InstallResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SpaceGameInstallState extends GameStatusReporter {

    /**
     * 由以 Activity 为参数的构造函数设置
     */
    @NonNull
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Stays null when built from an Activity, in which case startInstall falls back to the stored
     * download path.
     */
    @Nullable
    private File apkFile;

    public SpaceGameInstallState(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public SpaceGameInstallState(@Nullable File apkFile) {
        this.apkFile = apkFile;
    }

    private void startInstall(@NonNull Context context, DisplayGame game) {
        SpaceDialogHelper.logDebug(String.format("SpaceGameInstallState install spaceGame %s", game.getPackageName()));
        // startNextWaiting runs only in this branch, right after the install is handed off, and
        // not in the fallback-path branch.
        if (apkFile != null && apkFile.exists()) {
            runInstall(apkFile, game);
            SpaceGameDownloaderManager.startNextWaiting(context);
        } else {
            String path = SpaceGameStatusManager.getDownloadFilePath(game.getPackageName());
            // With no known path it returns without reporting, so the game keeps the INSTALL
            // status set by resetInstallState.
            if (path == null) {
                return;
            }
            runInstall(new File(path), game);
        }
    }

    private void runInstall(File file, @NonNull DisplayGame game) {
        setStatus(game, SpaceGameInfo.SpaceGameStatus.IN_INSTALL);
        // The result arrives later through the callback, which captures this game and file.
        SpaceSandboxHelper.installGameFile(file,installResult -> onInstallResult(game, file, installResult));
    }

    private static void onInstallResult(DisplayGame game, File file, InstallResult installResult) {
        SpaceDialogHelper.logDebug(String.format("installApk spaceGame = %s, result = %s", game.getPackageName(), installResult == null ? "null" : installResult.success));
        // A null result counts as a failure.
        if (installResult != null && installResult.success) {
            setStatus(game, SpaceGameInfo.SpaceGameStatus.INSTALLED);
            EventReporter.reportDownloadEvent("app_download_install_result", game, null, true, "");
            // The file is deleted only after a successful install. On failure it stays on disk,
            // and the status returns to INSTALL.
            FileUtils.deleteFileTree(file);
        } else {
            setStatus(game, SpaceGameInfo.SpaceGameStatus.INSTALL);
            EventReporter.reportDownloadEvent("app_download_install_result", game, null, false, "sdk_install_fail");
        }
    }

    private static void setStatus(@NonNull DisplayGame game, SpaceGameInfo.SpaceGameStatus status) {
        game.setSpaceGameStatus(status);
        InstallStateObservers.getInstance().notifyObservers(game);
    }

    /**
     * Sets the status directly, so observers are not notified of this reset, unlike with
     * setStatus.
     */
    private void resetInstallState(@NonNull DisplayGame game) {
        game.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALL);
        SpaceGameDownloaderManager.takeActiveDownloader(game.getPackageName());
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo game) {
        if (!(game instanceof DisplayGame)) {
            return;
        }
        DisplayGame gameInfo = (DisplayGame) game;
        resetInstallState(gameInfo);
        startInstall(context, gameInfo);
    }

    @Override
    public void onGameDone(@NonNull GameInfo game) {
        // Do nothing
    }

    public static class InstallStateObservers extends ObserverSupport<InstallStateObserver> {

        /**
         * volatile together with the second null check inside the lock creates the singleton only
         * once. Note that the lock object is SpaceGameStatusManager.class.
         */
        private static volatile InstallStateObservers instance = null;

        @NonNull
        public static InstallStateObservers getInstance() {
            if (instance == null) {
                synchronized (SpaceGameStatusManager.class) {
                    if (instance == null) {
                        instance = new InstallStateObservers();
                    }
                }
            }
            return instance;
        }

        public void notifyObservers(DisplayGame game) {
            List<InstallStateObserver> clone = cloneAllObservers();
            // A null result from cloneAllObservers skips notification entirely.
            if (clone != null) {
                for (InstallStateObserver observer : clone) {
                    observer.onGameUpdated(game);
                }
            }
        }
    }

    /**
     * Called with the game after each status change made through setStatus.
     */
    public interface InstallStateObserver {
        void onGameUpdated(DisplayGame game);
    }



}
