package cn.valnetia.gamemaster.download.apk;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.GameStatusReporter;
import cn.valnetia.gamemaster.tools.InstallHelper;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.view.EventDispatcher;

import com.dalvolin.common.ObserverSupport;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Ready to install" state of a downloaded APK (apk, xapk or apks). Built with the file when the
 * download completes, and with an Activity when the user taps install; either way the package
 * installer is started for the game's file.
 */
public class ApkDownloadHost extends GameStatusReporter {

    /**
     * Packages installed from a page; AppInstallHandler opens the install guide for them once the
     * system reports them installed.
     */
    private static final List<String> pendingPackages = new ArrayList<>();

    /** The ready file of each package, kept from the download until the install. */
    private static final Map<String, File> apkFiles = new HashMap<>();

    @NonNull
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Nullable
    private File apkFile;

    public ApkDownloadHost(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public ApkDownloadHost(@Nullable File apkFile) {
        this.apkFile = apkFile;
    }

    @NonNull
    public static List<String> getPendingPackages() {
        return pendingPackages;
    }

    @Override
    public void onGameAction(@NonNull Context context, @NonNull GameInfo gameInfo) {
        if (!(gameInfo instanceof DisplayGame)) {
            return;
        }
        DisplayGame game = (DisplayGame) gameInfo;
        String packageName = game.getPackageName();
        game.setGameStatus(GameInfo.GameStatus.INSTALL);
        EventDispatcher.postMessage(game.getUniqueId(), game.getGameStatus().ordinal());
        ApkDownloadRegistry.getInstance().notifyDataChanged();
        File file;
        if (apkFile != null) {
            // A finished download frees its slot, so the next waiting download can start.
            synchronized (apkFiles) {
                apkFiles.put(packageName, apkFile);
            }
            file = apkFile;
            DownloaderManager.removePrimary(packageName);
            DownloaderManager.startNextQueued(context);
            DownloadHelper.checkApkAccelStop();
        } else {
            synchronized (apkFiles) {
                file = apkFiles.get(packageName);
            }
            // Once the system's installer has had the file, or after a restart, the download scan knows where it lies.
            if (file == null) {
                String path = DisplayGameListManager.getInstance().getInstallApkFilePath(context, game);
                file = path == null ? null : new File(path);
            }
        }
        Activity activity = activityRef.get();
        boolean fromPage = apkFile == null;
        if (UiUtils.isActivityGone(activity)) {
            activity = ActivityBase.getCurrentActivity();
        }
        if (file == null || !file.exists() || UiUtils.isActivityGone(activity)) {
            return;
        }
        if (fromPage && !pendingPackages.contains(packageName)) {
            pendingPackages.add(packageName);
        }
        final File installFile = file;
        InstallHelper.installOutsidePackage(activity, installFile, result -> onInstallResult(game, installFile, result));
    }

    /**
     * The game stays INSTALL, so after a failure the user can tap install again; the file is kept
     * until the install succeeds.
     */
    private static void onInstallResult(@NonNull DisplayGame game, @NonNull File file, int result) {
        if (result == InstallHelper.RESULT_INSTALLING) {
            return;
        }
        if (result == InstallHelper.RESULT_SUCCESS) {
            synchronized (apkFiles) {
                apkFiles.remove(game.getPackageName());
            }
            ApkDownloadRegistry.getInstance().notifyInstalled();
        }
        ApkDownloadRegistry.getInstance().notifyDataChanged();
    }

    @Override
    public void onGameDone(@NonNull GameInfo gameInfo) {
    }

    /**
     * Hears about install state changes of downloaded APKs; each observer overrides the events it
     * needs.
     */
    public interface ApkDownloadListener {
        /** An APK was installed. */
        default void onInstalled() {
        }

        /** The install state of a game changed: lists redraw. */
        default void onDataChanged() {
        }

        /** The install state of a game changed: buttons refresh. */
        default void onRefresh() {
        }
    }

    public static class ApkDownloadRegistry extends ObserverSupport<ApkDownloadListener> {

        private static volatile ApkDownloadRegistry instance;

        @NonNull
        public static ApkDownloadRegistry getInstance() {
            if (instance == null) {
                synchronized (ApkDownloadRegistry.class) {
                    if (instance == null) {
                        instance = new ApkDownloadRegistry();
                    }
                }
            }
            return instance;
        }

        void notifyInstalled() {
            List<ApkDownloadListener> observers = cloneAllObservers();
            if (observers != null) {
                for (ApkDownloadListener observer : observers) {
                    observer.onInstalled();
                }
            }
        }

        void notifyDataChanged() {
            List<ApkDownloadListener> observers = cloneAllObservers();
            if (observers != null) {
                for (ApkDownloadListener observer : observers) {
                    observer.onDataChanged();
                    observer.onRefresh();
                }
            }
        }
    }
}
