/*
 * Keeps the status of every game shown in the space list, stored in a package-keyed map that init
 * receives from its caller and changes in place. init resets every entry to DOWNLOAD, reads the
 * four compliance switches, and scans the app cache for finished and partial downloads. It then
 * applies importable games and installed sandbox games. The scan records package-to-file paths in
 * two static maps, which rebuildDisplayGame later reads to compare installed, downloaded and
 * portal versions, so these steps must keep this order. All state is static and shared between
 * calls.
 */
package cn.valnetia.gamemaster.space;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloader;
import cn.valnetia.gamemaster.download.spacegame.SpaceGameDownloaderManager;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.AppCacheDir;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceGameStatusManager {

    @NonNull
    private static LinkedHashMap<String, DisplayGame> displayGames = new LinkedHashMap<>();

    @NonNull
    private static final Map<String, String> downloadFilePaths = new HashMap<>(8);
    @NonNull
    private static final Map<String, String> downloadTempFilePaths = new HashMap<>(8);

    // 境外游戏下载配置
    public static boolean overseaDownloadEnabled = false;
    // 国内游戏下载配置
    public static boolean domesticDownloadEnabled = false;
    // 境外游戏应用内更新配置
    public static boolean overseaUpdateEnabled = false;
    // 国内游戏应用内更新配置
    public static boolean domesticUpdateEnabled = false;

    /**
     * Builds a DisplayGame that describes the sandbox install, with status INSTALLED and the
     * installed version code and name, for rebuildDisplayGame to compare with the portal entry.
     */
    private static DisplayGame createDisplayGame(@NonNull SpaceGameInfo spaceGameInfo, @NonNull String packageName, @NonNull String appLabel) {
        SpaceGameInfo.SpaceGameStatus status = SpaceGameInfo.SpaceGameStatus.INSTALLED;
        // With no install info the version stays -1, so any portal version of 0 or more counts as
        // newer.
        int versionCode = -1;
        String versionName = null;
        if (spaceGameInfo.getInstalledSpaceInfo() != null) {
            versionCode = spaceGameInfo.getInstalledSpaceInfo().versionCode;
            versionName = spaceGameInfo.getInstalledSpaceInfo().versionName;
        }
        DownloadAccelGame downloadAccelGame = new DownloadAccelGame("", versionCode, versionName, 0L, "", "", false, versionCode, 0L, "", "", "", "", "", "");
        DisplayGame displayGame = new DisplayGame(appLabel, null,
            null, packageName, null, -1,
            downloadAccelGame, null, null, null);
        displayGame.setSpaceGameStatus(status);
        return displayGame;
    }

    public static void refreshImportableGames() {
        List<SpaceGameInfo> importableGames = SpaceGameHelper.getImportableGames();
        SpaceDialogHelper.logInfoIf(String.format("begin refresh importable games:%s", importableGames), false);
        if (importableGames.isEmpty()) {
            return;
        }
        for (SpaceGameInfo importableGame : importableGames) {
            if (importableGame == null) {
                continue;
            }
            // Both the SpaceGameInfo and its DisplayGame get IMPORTABLE or DOWNLOAD. The info's
            // status is set even when its empty package name causes it to be skipped below.
            importableGame.setSpaceGameStatus(importableGame.isImportable() ? SpaceGameInfo.SpaceGameStatus.IMPORTABLE : SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
            String packageName = importableGame.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            DisplayGame displayGame = getOrCreateDisplayGame(importableGame, packageName);
            displayGame.setSpaceGameStatus(importableGame.isImportable() ? SpaceGameInfo.SpaceGameStatus.IMPORTABLE : SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
        }
        SpaceDialogHelper.logInfoIf(String.format("end refresh importable games:%s", importableGames), false);
    }

    public static void refreshInstalledGames() {
        List<SpaceGameInfo> installedGames = SpaceGameHelper.getInstalledGames();
        SpaceDialogHelper.logInfoIf(String.format("begin refresh space installed games info:%s", installedGames), false);
        if (installedGames.isEmpty()) {
            return;
        }
        for (SpaceGameInfo installedGame : installedGames) {
            if (installedGame == null) {
                continue;
            }
            String packageName = installedGame.getPackageName();
            String appLabel = installedGame.getAppLabel();
            // Both the label and the package are required, because createDisplayGame takes the
            // label as the game name.
            if (TextUtils.isEmpty(appLabel) || TextUtils.isEmpty(packageName)) {
                continue;
            }
            DisplayGame displayGame = getOrCreateDisplayGame(installedGame, packageName);
            DisplayGame installedDisplayGame = createDisplayGame(installedGame, packageName, appLabel);
            // rebuildDisplayGame decides the final status from versions and from the paths
            // recorded by scanDownloadDirs, so this step must run after the scan.
            rebuildDisplayGame(displayGame, installedDisplayGame);
        }
        SpaceDialogHelper.logInfoIf(String.format("end refresh space installed games info:%s", installedGames), false);
    }

    /**
     * The portal version of a game, or 0 when it has no download info.
     */
    private static int getGameVersionCode(@NonNull DisplayGame game) {
        DownloadAccelGame downloadInfo = game.getDownloadAccelGame();
        if (downloadInfo != null) {
            return downloadInfo.getVersionCode();
        }
        return 0;
    }

    /**
     * Reads the version from the name of the recorded file's parent directory, taking the number
     * after its last underscore. Example: .../com.example.game_update_120/game.apk gives 120. A
     * missing path, no parent or a tail that is not a number gives 0.
     */
    private static int getDownloadFileVersionCode(String packageName) {
        String downloadFilePath = downloadFilePaths.get(packageName);
        if (downloadFilePath == null) {
            return 0;
        }
        File file = new File(downloadFilePath);
        File dirFile = file.getParentFile();
        if (dirFile == null) {
            return 0;
        }
        String dirName = dirFile.getName();
        int lastIndex = dirName.lastIndexOf("_");
        int downloadApkVersionCode = 0;
        try {
            downloadApkVersionCode = Integer.parseInt(dirName.substring(lastIndex + 1));
        } catch (NumberFormatException e) {
            SpaceDialogHelper.logException("getDownloadFileVersionCode error", e);
        }
        return downloadApkVersionCode;
    }

    /**
     * The finished-package path recorded by the last scan, or null when none was recorded for the
     * package.
     */
    public static String getDownloadFilePath(String packageName) {
        return downloadFilePaths.get(packageName);
    }

    @NonNull
    private static DisplayGame getOrCreateDisplayGame(SpaceGameInfo item, String packageName) {
        DisplayGame displayGame = displayGames.get(packageName);
        if (displayGame == null) {
            // 创建将item转成DisplayGame
            displayGame = SpaceGameHelper.getOrCreateDisplayGame(item);
        }
        return displayGame;
    }

    @Nullable
    private static DisplayGame getDisplayGame(String packageName) {
        return displayGames.get(packageName);
    }

    public static void init(@NonNull LinkedHashMap<String, DisplayGame> displayGames) {
        // Every later step reads this map, and scanDownloadDirs clears the path maps, so calling
        // init again derives all statuses, switches and paths anew.
        SpaceGameStatusManager.displayGames = displayGames;

        // Resetting first means a game that none of the later steps touches ends as DOWNLOAD.
        resetGameStatuses();
        initDownloadSwitches();
        scanDownloadDirs();
        refreshImportableGames();
        refreshInstalledGames();
    }

    private static void resetGameStatuses() {
        for (Map.Entry<String, DisplayGame> entry : displayGames.entrySet()) {
            DisplayGame displayGame = entry.getValue();
            if (displayGame == null) {
                continue;
            }
            displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
        }
    }

    private static void initDownloadSwitches() {
        // The switch values are copied once per init; later changes in ComplianceStrategyManager
        // are not seen until init runs again.
        overseaDownloadEnabled = ComplianceStrategyManager.isOverseaDownloadSwitchOn();
        overseaUpdateEnabled = ComplianceStrategyManager.isOverseaUpdateSwitchOn();
        domesticDownloadEnabled = ComplianceStrategyManager.isDomesticDownloadSwitchOn();
        domesticUpdateEnabled = ComplianceStrategyManager.isDomesticUpdateSwitchOn();
        SpaceDialogHelper.logDebug(String.format("initDownloadSwitch overseaDownload=%s, overseaUpdate=%s, domesticDownload=%s, domesticUpdate=%s", overseaDownloadEnabled, overseaUpdateEnabled, domesticDownloadEnabled, domesticUpdateEnabled));
    }

    /**
     * Sets one game's status from one file in its download directory. canChangeGameStatus guards
     * only the downloading and pause branches; the finished-package branch does not check it.
     */
    private static void initGameStatusWithAction(@NonNull DisplayGame displayGame, String packageName, String action, String fileName, String downloadFilePath, int apkVersionCode, boolean isEnableDownload) {
        SpaceGameInfo.SpaceGameStatus gameStatus = displayGame.getSpaceGameStatus();
        SpaceGameDownloader downloader = SpaceGameDownloaderManager.getActiveDownloader(packageName);
        final boolean canChangeGameStatus = (SpaceGameInfo.SpaceGameStatus.UPDATE_VERIFYING != gameStatus && SpaceGameInfo.SpaceGameStatus.DOWNLOAD_VERIFYING != gameStatus);
        SpaceDialogHelper.logDebug(String.format("initGameStatusWithAction packageName:%s, gameStatus:%s, action:%s, fileName:%s, notVerifying:%s, isEnableDownload:%s, downloader:%s",
            packageName, gameStatus, action, fileName, canChangeGameStatus, isEnableDownload, (downloader == null ? "null" : "NonNull")));
        // An active downloader takes precedence: action "update" gives UPDATING, and any other
        // action gives DOWNLOADING.
        if (downloader != null && canChangeGameStatus && isEnableDownload) {
            if ("update".equals(action)) {
                displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATING);
            } else {
                displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOADING);
            }
        } else {
            // A .tmp file marks a paused download. If downloads are disabled or the game is
            // verifying, it matches no branch below and the status stays as it was.
            if (fileName.endsWith(".tmp") && canChangeGameStatus && isEnableDownload) {
                if ("update".equals(action)) {
                    displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE);
                } else {
                    displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE);
                }
                downloadTempFilePaths.put(packageName, downloadFilePath);
            } else if (fileName.endsWith(".apk") || fileName.endsWith(".apks") || fileName.endsWith(".xapk")) {
                // Example: a directory version of 100 against portal version 120, with downloads
                // enabled, resets the game to DOWNLOAD and leaves its path unrecorded.
                if (apkVersionCode < getGameVersionCode(displayGame) && isEnableDownload) {
                    // 处理游戏包版本更新后没删除旧的下载目录
                    displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
                } else {
                    // The status is read again here. With downloads disabled the older-version
                    // check is skipped, so the package is still recorded.
                    gameStatus = displayGame.getSpaceGameStatus();
                    if (SpaceGameInfo.SpaceGameStatus.INSTALLED == gameStatus) {
                        // 已安装
                        return;
                    }
                    if (SpaceGameInfo.SpaceGameStatus.UNZIPING != gameStatus) {
                        // 非解压中
                        displayGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALL);
                    }

                    // Recording the path lets rebuildDisplayGame compare this package's version
                    // later; INSTALLED games return before this line.
                    downloadFilePaths.put(packageName, downloadFilePath);
                }
            }
        }
        SpaceDialogHelper.logDebug(String.format("initGameStatusWithAction end packageName:%s, gameStatus:%s", packageName, displayGame.getGameStatus()));
    }

    public static boolean hasValidDownloadUrl(@NonNull DisplayGame displayGame) {
        DownloadAccelGame downloadInfo = displayGame.getDownloadAccelGame();
        // Requires download info whose URL passes UiUtils.isValidUrl.
        return downloadInfo != null && UiUtils.isValidUrl(downloadInfo.getDownloadUrl());
    }

    public static boolean isDownloadable(@NonNull DisplayGame displayGame) {
        // Serves as the isEnableDownload flag during the scan and as the gate in
        // rebuildDisplayGame, so a missing URL switches off both.
        if (!hasValidDownloadUrl(displayGame)) {
            return false;
        }
        return isUpdateOrDownloadEnabled(displayGame);
    }

    public static boolean isUpdateOrDownloadEnabled(@NonNull DisplayGame displayGame) {
        boolean isForeignGame = displayGame.isForeign();
        SpaceDialogHelper.logDebug(String.format("isEnableUpdateOrDownload game=%s, isForeignGame=%s", displayGame.getGameName(), isForeignGame));
        // Chooses the switch pair by whether GameIconInfoManager knows the package, then chooses
        // by region: foreign games use the oversea switch, others the domestic one.
        if (GameIconInfoManager.getInstance().findByPackage(displayGame.getPackageName()) != null) {
            // 已安装入玩家空间功能才使用更新配置
            return isForeignGame ? overseaUpdateEnabled : domesticUpdateEnabled;
        }
        return isForeignGame ? overseaDownloadEnabled : domesticDownloadEnabled;
    }

    @NonNull
    private static DownloadDirInfo parseDownloadDirInfo(@NonNull String dirName) {
        int apkVersionCode = 0;
        int lastIndex = 0;
        String packageName = "";
        String downloadType = "download";
        try {
            // On failure the defaults stay. A version that is not a number leaves an empty
            // package, type download and version 0. With fewer than two underscores, substring(0,
            // -1) throws and the package stays empty, though the version may already be parsed.
            lastIndex = dirName.lastIndexOf("_");
            if (lastIndex > 0) {
                apkVersionCode = Integer.parseInt(dirName.substring(lastIndex + 1));
            }
            final String base = dirName.substring(0, lastIndex);
            lastIndex = base.lastIndexOf("_");
            if (lastIndex > 0) {
                downloadType = base.substring(lastIndex + 1);
            }
            packageName = base.substring(0, lastIndex);
        } catch (NumberFormatException e) {
            SpaceDialogHelper.logException("process download dir info version code error!", e);
        } catch (IndexOutOfBoundsException e) {
            SpaceDialogHelper.logException("process download dir info error!", e);
        }
        return new DownloadDirInfo(packageName, downloadType, apkVersionCode);
    }

    /**
     * Sets the final status for an installed sandbox game. installedGame always comes from
     * createDisplayGame, so gameStatus here is INSTALLED. Three versions are compared: the portal
     * version, the installed version (-1 when unknown) and the version of the recorded download
     * package.
     */
    private static void rebuildDisplayGame(@NonNull DisplayGame displayGameItem, @NonNull DisplayGame installedGame) {
        String packageName = installedGame.getPackageName();
        SpaceGameInfo.SpaceGameStatus gameStatus = installedGame.getSpaceGameStatus();
        SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame, packageName:%s, gameStatus:%s", packageName, gameStatus));
        if (TextUtils.isEmpty(packageName)) {
            SpaceDialogHelper.logWarning("rebuildDisplayGame packageName isEmpty");
            return;
        }
        // With downloads off or no valid URL, versions are ignored and the game shows as
        // installed.
        if (!isDownloadable(displayGameItem)) {
            SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame download disable, packageName:%s, gameStatus:%s", packageName, gameStatus));
            displayGameItem.setSpaceGameStatus(gameStatus);
            return;
        }
        int gameVersion = getGameVersionCode(displayGameItem);
        int installedGameVersion = -1;
        DownloadAccelGame downloadInfo = installedGame.getDownloadAccelGame();
        if (downloadInfo != null) {
            installedGameVersion = downloadInfo.getVersionCode();
        }
        SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame portalGame:%s, portalVersion:%s, installedGame:%s, installedGameVersion:%s",
            displayGameItem.getPackageName(), gameVersion, packageName, installedGameVersion));
        if (!TextUtils.isEmpty(downloadFilePaths.get(packageName))) {
            int downloadApkVersion = getDownloadFileVersionCode(packageName);
            SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame downloadFilePath = %s, downloadApkVersion:%s", downloadFilePaths.get(packageName), downloadApkVersion));
            // Example: installed 120, download 110, portal 120 keeps INSTALLED; installed 100,
            // download 110, portal 120 offers UPDATE; installed 100, download 120, portal 120
            // shows INSTALL for the downloaded package.
            if (installedGameVersion >= downloadApkVersion && installedGameVersion >= gameVersion) {
                SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame set installed game status = %s", gameStatus));
                displayGameItem.setSpaceGameStatus(gameStatus);
            } else {
                if (installedGameVersion < gameVersion && downloadApkVersion < gameVersion) {
                    //检查游戏是否可更新
                    setUpdateStatus(displayGameItem, installedGame, SpaceGameInfo.SpaceGameStatus.UPDATE);
                } else {
                    SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame set portal game status = %s", displayGameItem.getGameName()));
                    if (SpaceGameInfo.SpaceGameStatus.UNZIPING != displayGameItem.getSpaceGameStatus()) {
                        displayGameItem.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.INSTALL);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(downloadTempFilePaths.get(packageName))) {
            SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame downloadTempFilePath = %s", downloadTempFilePaths.get(packageName)));
            // A partial download ends as UPDATING or WAITING_UPDATE when a downloader exists for
            // it, and as UPDATE_PAUSE otherwise.
            setUpdateStatus(displayGameItem, installedGame, SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE);
        } else {
            // 没有下载信息时，按是否有更新设置状态
            if (gameVersion > installedGameVersion) {
                // Example: portal 130 over installed 120 gives UPDATE; with no install info the
                // installed version is -1, so any portal version of 0 or more offers an update.
                setUpdateStatus(displayGameItem, installedGame, SpaceGameInfo.SpaceGameStatus.UPDATE);
            } else {
                displayGameItem.setSpaceGameStatus(gameStatus);
            }
        }
        SpaceDialogHelper.logDebug(String.format("rebuildDisplayGame end game:%s, gameStatus:%s", packageName, displayGameItem.getGameStatus()));
    }

    private static void scanDownloadDirs() {
        String path = AppCacheDir.getDir().getPath();
        // Both path maps are cleared first to drop entries from an earlier init, since only this
        // scan refills them.
        downloadFilePaths.clear();
        downloadTempFilePaths.clear();

        SpaceGameDownloaderManager.bindGames(displayGames);
        SpaceGameDownloaderManager.restoreWaitingStatus(displayGames);
        File dirDownloadFile = new File(path);
        File[] subfiles = dirDownloadFile.listFiles();
        if (subfiles == null || subfiles.length == 0) {
            return;
        }

        // Only one level is scanned: each subdirectory of the cache directory is a download
        // directory whose name encodes package, type and version, and loose files at the top level
        // are ignored.
        for (File dirFile : subfiles) {
            if (!dirFile.isDirectory()) {
                continue;
            }
            File[] files = dirFile.listFiles();
            if (files == null) {
                continue;
            }
            // Each matching file is applied in turn, so a directory holding both a .tmp and a
            // finished package is processed twice. File.listFiles promises no order, so either
            // file may set the final status.
            for (File file : files) {
                String absolutePath = file.getAbsolutePath();
                String fileName = file.getName();
                if (!(fileName.endsWith(".apk") || fileName.endsWith(".apks") || fileName.endsWith(".xapk") || fileName.endsWith(".tmp"))) {
                    continue;
                }
                DownloadDirInfo downloadDirInfo = parseDownloadDirInfo(dirFile.getName());
                String packageName = downloadDirInfo.packageName;
                int apkVersionCode = downloadDirInfo.apkVersionCode;
                DisplayGame displayGameItem = getDisplayGame(packageName);
                if (displayGameItem == null) {
                    continue;
                }
                boolean isEnableUpdateOrDownload = isDownloadable(displayGameItem);
                initGameStatusWithAction(displayGameItem, packageName, downloadDirInfo.downloadType, fileName, absolutePath, apkVersionCode, isEnableUpdateOrDownload);
            }
        }
    }

    /**
     * Replaces the requested status with what a downloader reports: an active one gives UPDATING,
     * a queued one gives WAITING_UPDATE, and with neither, paramsStatus is kept.
     */
    private static void setUpdateStatus(@NonNull DisplayGame displayGame, @NonNull DisplayGame installedGame, SpaceGameInfo.SpaceGameStatus paramsStatus) {
        String packageName = installedGame.getPackageName();
        SpaceGameInfo.SpaceGameStatus resultStatus = paramsStatus;

        SpaceGameDownloader downloader = SpaceGameDownloaderManager.getActiveDownloader(packageName);
        if (downloader != null) {
            resultStatus = SpaceGameInfo.SpaceGameStatus.UPDATING;
        } else {
            downloader = SpaceGameDownloaderManager.getWaitingDownloader(packageName);
            if (downloader != null) {
                resultStatus = SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE;
            }
        }
        displayGame.setSpaceGameStatus(resultStatus);
        SpaceDialogHelper.logDebug(String.format("setGameStatusForUpdate paramsStatus = %s resultStatus = %s", paramsStatus, resultStatus));
    }

    /**
     * 下载目录信息
     */
    public static class DownloadDirInfo {
        /**
         * 包名
         */
        @NonNull
        public final String packageName;
        /**
         * 下载类型 download 或 update
         */
        @NonNull
        public final String downloadType;
        /**
         * 版本号
         */
        public final int apkVersionCode;

        DownloadDirInfo(@NonNull String packageName, @NonNull String downloadType, int apkVersionCode) {
            this.packageName = packageName;
            this.downloadType = downloadType;
            this.apkVersionCode = apkVersionCode;
        }

        @NonNull
        @Override
        public String toString() {
            return "DirInfo{" +
                "packageName='" + packageName + '\'' +
                ", apkVersionCode=" + apkVersionCode +
                '}';
        }
    }
}
