/*
 * Keeps the singleton list of portal games, keyed by package name, and keeps each game's download,
 * update, resource and Chinese-resource status in line with files on disk, installed packages,
 * running or queued downloaders and the regional compliance switches. A fetch through
 * DisplayGamesRequest replaces the list in updatePortalGames. refreshAllGameData then scans the
 * app cache directory, whose subdirectory names carry package, action and version code as read by
 * parseDirInfo. Those scans fill four package-keyed maps that the rebuild methods read when
 * refreshInstalledGames compares each installed package with its portal entry, so the scans must
 * run first. Changes reach observers through DataChangeNotifier, and the same data also yields a
 * JSON list of web games.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AndroidException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.riot.RiotSignUpHelper;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.bean.GameSinicizationCfg;
import cn.valnetia.gamemaster.bean.PinyinSearchWords;
import cn.valnetia.gamemaster.bean.ToolConfig;
import cn.valnetia.gamemaster.bean.WebGame;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameInfo.GameStatus;
import cn.valnetia.gamemaster.download.GameInfo.RecoverState;
import cn.valnetia.gamemaster.download.GameInfo.UpdateState;
import cn.valnetia.gamemaster.download.apk.DownloadRecord;
import cn.valnetia.gamemaster.download.apk.Downloader;
import cn.valnetia.gamemaster.download.apk.DownloaderManager;
import cn.valnetia.gamemaster.download.chinesization.ChineseResDownloader;
import cn.valnetia.gamemaster.download.chinesization.ChineseResManager;
import cn.valnetia.gamemaster.download.downloadstrategy.ComplianceStrategyManager;
import cn.valnetia.gamemaster.download.h5Game.H5GameRemoteConfig;
import cn.valnetia.gamemaster.download.resource.ResourceDownloadConfig;
import cn.valnetia.gamemaster.download.resource.ResourceDownloader;
import cn.valnetia.gamemaster.download.resource.ResourceDownloaderManager;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.ui.tabgame.AllGameListPresenter;
import cn.valnetia.gamemaster.ui.tabgame.H5GamePresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GoogleInstallerConfig;
import com.dalvolin.common.utils.AppContextProvider;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import dalvolin.logging.SdkLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reached only through getInstance, since the constructor is private.
 */
public class DisplayGameListManager extends ObserverSupport<GameIconInfoManager.GameListObserver> {
    private static final String TAG = "NimbusDisplayGame";
    private static final String APK_TAG = "APK";
    private static final String RES_TAG = "RES";
    /**
     * Caps how many games getGamesByRegion returns; DEFAULT_LIST_CAPACITY sizes that list with the
     * same value, so it never has to grow.
     */
    private static final int MAX_LIST_SIZE = 300;
    private static final int DEFAULT_LIST_CAPACITY = 300;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile DisplayGameListManager instance;
    /**
     * Static flag shared by every requestPortalData call. While it is true, new callers are only
     * queued and no second fetch starts. Each response branch sets it back to false.
     */
    private static boolean requesting;
    /**
     * The four compliance switches are copied from ComplianceStrategyManager by
     * refreshComplianceSwitches. isAllowedByCompliance reads the update or download switch of the
     * game's region.
     */
    public boolean overseaDownloadEnabled = false;
    public boolean domesticDownloadEnabled = false;
    public boolean overseaUpdateEnabled = false;
    public boolean domesticUpdateEnabled = false;
    /**
     * Games from the last fetched list that passed the region and H5 filters, in server order. A
     * later duplicate package replaces the earlier value but keeps the first insertion position.
     */
    @NonNull
    private final LinkedHashMap<String, DisplayGame> portalGames = new LinkedHashMap<>();
    /**
     * Copies of games flagged as space games, made before the H5 skip check in updatePortalGames,
     * so a game can be here while absent from portalGames.
     */
    @NonNull
    private final LinkedHashMap<String, DisplayGame> spaceGames = new LinkedHashMap<>();
    /**
     * Packages found installed by the previous refreshInstalledGames; refreshPendingStatuses uses
     * it to reset games that may have been uninstalled since.
     */
    @NonNull
    private final List<String> installedPackageNames = new ArrayList<>(8);
    /**
     * While non-empty, requestPortalData answers onDataNotModified at once without fetching;
     * filled by cacheGame and emptied by removeCachedGame.
     */
    private final HashMap<String, DisplayGame> cachedGames = new HashMap<>();
    /**
     * Package name to the absolute path of a finished .apk, .apks or .xapk found by the last APK
     * scan. An entry makes rebuildDisplayGame treat the game as downloaded, and
     * getInstallApkFilePath returns it.
     */
    @NonNull
    private final Map<String, String> downloadFilePaths = new HashMap<>(8);
    /**
     * Package name to the absolute path of a partial .tmp installer from the last APK scan;
     * rebuildDisplayGame reads it to show a paused update.
     */
    @NonNull
    private final Map<String, String> downloadTempPaths = new HashMap<>(8);
    /**
     * Package name to the bare directory name, not a full path, of a resource download.
     * rebuildDisplayGameRes joins it to the cache directory path before deleting it.
     */
    @NonNull
    private final Map<String, String> downloadResPaths = new HashMap<>(8);
    /**
     * Same as downloadResPaths but for Chinese-resource downloads, read by
     * rebuildDisplayChineseRes.
     */
    @NonNull
    private final Map<String, String> chineseDownloadDirs = new HashMap<>(8);
    /**
     * Outcome of the latest requestGameList call; requestPortalData never changes it.
     */
    private RequestState requestState = RequestState.NO_REQUEST;
    /**
     * Error code of the last service failure seen by requestGameList; -1 until one occurs.
     */
    private int lastErrorCode = -1;
    /**
     * Recomputed by each getGamesByRegion call; a domestic call always resets it to true.
     */
    private boolean allFreeTimeLimit = true;
    /**
     * Callbacks waiting on the requestPortalData fetch, in arrival order. The first gets the
     * success or not-modified result and the rest get onDataNotModified, while on failure each one
     * gets the error.
     */
    @Nullable
    private List<PortalCallback> pendingCallbacks;
    /**
     * Copy of the installer config that googleGame was last built from;
     * updateGoogleInstallerGameIfChanged compares it with the freshly loaded config.
     */
    private GoogleInstallerConfig googleConfig;
    /**
     * Extra game entry for the installer package, kept outside portalGames. getGameByPackage
     * returns it before it looks at the map.
     */
    DisplayGame googleGame;
    /**
     * Built by the first requestGameList call and reused afterwards, so its callbacks keep using
     * the Context given on that first call.
     */
    private DisplayGamesRequest.DisplayGamesCallback requestListener;

    private DisplayGameListManager() {
    }

    /**
     * Sets the portal entry's resource status from the installed copy, the recorded resource
     * directory and any resource downloader. Without a directory, an update applies only when the
     * portal's new version code equals the installed version code. For example, portal 120 and
     * installed 120 with a stored success code of 118 gives UPDATE_REAL, while installed 119
     * copies the installed copy's NONEED.
     */
    private void rebuildDisplayGameRes(@NonNull DisplayGame remotePortalGame, @NonNull DisplayGame installedGame) {
        final String packageName = installedGame.getPackageName();
        final UpdateState currInstalledResGameStatus = installedGame.getResStatus();
        // Zero when the portal game has no DownloadAccelGame.
        final long remotePortalResVersion = getGameNewVersionCode(remotePortalGame);
        final DownloadAccelGame downloadAccelGame = installedGame.getDownloadAccelGame();
        // -1 when the installed copy has no DownloadAccelGame.
        final int installedGameVersionCode = (downloadAccelGame != null)
                ? downloadAccelGame.getVersionCode() : -1;
        SdkLog.logDebug("[%s][%s] - rebuildDisplayGameRes portalGame:%s, portalResVersion:%s, portalResStatus:%s, installedGame:%s, installedGameVersion:%s, installedResStatus:%s", TAG, RES_TAG,
                remotePortalGame.getPackageName(), remotePortalResVersion, remotePortalGame.getResStatus(), packageName, installedGameVersionCode, currInstalledResGameStatus);

        if (TextUtils.isEmpty(downloadResPaths.get(packageName))) {
            if (!hasUpdatePackageUrl(remotePortalGame)) {
                remotePortalGame.setResStatus(currInstalledResGameStatus);
                return;
            } else if (remotePortalResVersion != installedGameVersionCode) {
                remotePortalGame.setResStatus(currInstalledResGameStatus);
                return;
            }
            // Version code of the last resource update that finished for this package; a match
            // with the installed version means this update is already applied.
            long success = ResourceDownloadConfig.getSuccessVerCode(packageName);
            SdkLog.logDebug("[%s][%s] - rebuildDisplayGameRes no download file packageName:%s, successVerCode:%s", TAG, RES_TAG, packageName, success);
            //之前已升级成功
            if (success == installedGameVersionCode) {
                remotePortalGame.setResStatus(UpdateState.UPDATE_DONE);
                return;
            }

            // UPDATE_REAL is only the fallback; setGameResStatusForUpdate replaces it with
            // UPDATING or WAITING_UPDATE when a resource downloader is running or queued.
            setGameResStatusForUpdate(remotePortalGame, installedGame, UpdateState.UPDATE_REAL);
        } else {
            DirInfo downloadDirInfo = parseDirInfo(downloadResPaths.get(packageName));
            SdkLog.logDebug("[%s][%s] - rebuildDisplayGameRes packageName:%s, downloadVerCode:%s", TAG, RES_TAG, packageName, downloadDirInfo.apkVersionCode);
            // 已下载的资源包版本若不是当前最新包，则删除下载目录并重新跑正常流程
            if (installedGameVersionCode != downloadDirInfo.apkVersionCode) {
                // The directory was built for another app version, so it is deleted and the update
                // hidden. The stale name stays in downloadResPaths until the next resource scan
                // clears the map.
                FileUtils.deleteFileTree(new File(String.format("%s/%s", AppCacheDir.getDir().getPath(), downloadResPaths.get(packageName))));
                remotePortalGame.setResStatus(UpdateState.NONEED);
            } else {
                //有下载目录 但不一定有下载的fs文件 还需要判断
                //有目录代表下载或更新的tmp
                setGameResStatusForUpdate(remotePortalGame, installedGame, UpdateState.UPDATE_PAUSE);
            }
        }
        SdkLog.logDebug("[%s][%s][%s] - rebuildDisplayGameRes end, resStatus:%s", TAG, RES_TAG, packageName, remotePortalGame.getResStatus());
    }

    /**
     * Rebuilds chineseDownloadDirs from the cache directory after ChineseResManager reattaches its
     * queued and active downloaders to the current portal games. For each subdirectory that holds
     * a file whose name ends in tmp, the directory name is recorded under the package parsed from
     * it. A game whose Chinese resource is not enabled in its tool config is reset to NONE, yet
     * its directory is still recorded.
     */
    private void refreshChineseDownloadResByDownloadInfo(String dir) {
        // Cleared first so a package whose directory has gone loses its entry.
        chineseDownloadDirs.clear();
        ChineseResManager.syncQueued(portalGames);
        ChineseResManager.syncActive(portalGames);
        // listFiles returns null when the path is not a readable directory; that is handled like
        // an empty one.
        File[] fileList = new File(dir).listFiles();
        if (fileList == null || fileList.length == 0) {
            return;
        }
        for (File pathFile : fileList) {
            if (pathFile.isDirectory()) {
                File[] dirs = pathFile.listFiles();
                if (dirs == null) continue;

                String dirName = pathFile.getName();
                DirInfo dirInfo = parseDirInfo(dirName);
                for (File file : dirs) {
                    String fileName = file.getName();
                    // The check is on the ending tmp without a dot, so both file.tmp and filetmp
                    // match.
                    if (fileName.endsWith("tmp")) {
                        String packageName = dirInfo.packageName;
                        // Directories of packages that are neither in the portal list nor the
                        // installer entry are ignored.
                        DisplayGame game = getGameByPackage(packageName);
                        if (game == null) continue;

                        if (!isChineseResEnabled(game)) {
                            game.setGameChineseResStatus(RecoverState.NONE);
                        }
                        chineseDownloadDirs.put(packageName, dirName);
                        SdkLog.logDebug("[%s][%s][%s] - refreshChineseDownloadResByDownloadInfo resStatus:%s, fileName:%s", TAG, "NimbusCN", packageName,
                                game.getGameChineseResStatus(), fileName);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds downloadFilePaths and downloadTempPaths from the installer files in the cache
     * directory and sets each matching game's status through initGameStatusWithAction. Games in
     * the old downloadFilePaths are first reset to DOWNLOAD or ADD. This must happen before the
     * maps are cleared, so that a game whose installer file was deleted does not stay at INSTALL.
     */
    private void refreshApkDownloadByDownloadInfo(String dir) {
        for (String packageName : downloadFilePaths.keySet()) {
            DisplayGame game = getGameByPackage(packageName);
            // A game being unzipped keeps its status through the reset.
            if (game == null || GameStatus.UNZIPING == game.getGameStatus()) continue;
            if (isDownloadAvailable(game)) {
                game.setGameStatus(GameStatus.DOWNLOAD);
            } else {
                game.setGameStatus(GameStatus.ADD);
            }
        }
        downloadFilePaths.clear();
        downloadTempPaths.clear();
        // Runs before the scan below, whose initGameStatusWithAction reads
        // DownloaderManager.getPrimaryDownloader.
        DownloaderManager.bindGames(portalGames);

        // 遍历下载目录，提取下载/更新的game
        File[] files = new File(dir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File directory : files) {
            if (directory.isDirectory()) {
                File[] fileList = directory.listFiles();
                // 这里获取directory下的file是单个包名下的所有文件
                if (fileList != null) {
                    for (File file : fileList) {
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        // Only installer and .tmp files count. Each matching file in a directory
                        // is handled in turn, so a later file can overwrite the status and
                        // recorded path set for an earlier one.
                        if (fileName.endsWith(".apk") || fileName.endsWith(".apks") || fileName.endsWith(".xapk")
                                || fileName.endsWith(".tmp")) {
                            // 仅包括：.apk/.apks/.xapk/.tmp文件，没有资源文件
                            DirInfo dirInfo = parseDirInfo(directory.getName());
                            final String packageName = dirInfo.packageName;
                            final int apkVersionCode = dirInfo.apkVersionCode;

                            DisplayGame dg = getGameByPackage(packageName);
                            if (dg == null) continue;
                            // The last argument true records file paths in the maps;
                            // collectWebGames passes false so that its scan leaves them alone.
                            initGameStatusWithAction(dg, packageName, dirInfo.action, fileName, filePath, apkVersionCode, isDownloadAvailable(dg), true);
                        }
                    }
                }
            }
        }
        if (overseaDownloadEnabled || domesticDownloadEnabled
                || overseaUpdateEnabled || domesticUpdateEnabled || H5GameRemoteConfig.isH5GameVisible()) {
            DownloaderManager.markSecondaryWaiting(portalGames);
        }
    }

    /**
     * Creates the singleton lazily with double-checked locking on the class. The second null check
     * stops two threads that both saw null from building two instances.
     */
    @NonNull
    public static DisplayGameListManager getInstance() {
        if (instance == null) {
            synchronized (DisplayGameListManager.class) {
                if (instance == null) {
                    instance = new DisplayGameListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds downloadResPaths the same way chineseDownloadDirs is rebuilt, after
     * ResourceDownloaderManager restores its queued and active downloaders for the current games.
     * A game with a leftover directory but no usable update package URL is forced to NONEED. Its
     * directory is still recorded, so rebuildDisplayGameRes takes the directory branch for it.
     */
    private void refreshDownloadResByDownloadInfo(String dir) {
        downloadResPaths.clear();
        ResourceDownloaderManager.restoreQueuedDownloaders(portalGames);
        ResourceDownloaderManager.restoreActiveDownloaders(portalGames);

        File[] files = new File(dir).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        //获取files文件夹下面所有文件
        for (File pathFile : files) {
            if (pathFile.isDirectory()) {
                //根据文件夹名获取下面的所有文件
                File[] dirs = pathFile.listFiles();
                if (dirs == null) continue;

                for (File file : dirs) {
                    String filePathName = file.getName();
                    if (filePathName.endsWith("tmp")) {
                        String dirName = pathFile.getName();
                        DirInfo dirInfo = parseDirInfo(dirName);
                        final String packageName = dirInfo.packageName;
                        DisplayGame game = getGameByPackage(packageName);

                        if (game != null) {
                            //没有有效的资源升级包地址时置为NONEED
                            if (!hasUpdatePackageUrl(game)) {
                                game.setResStatus(UpdateState.NONEED);
                            }
                            downloadResPaths.put(packageName, dirName);
                            SdkLog.logDebug("[%s][%s][%s] - refreshDownloadResByDownloadInfo resStatus:%s, fileName:%s", TAG, RES_TAG, packageName, game.getResStatus(), filePathName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole portal list with the fetched one. Each entry needs a package name and
     * must be visible in the current region. Every kept game starts with resource status NONEED
     * and Chinese-resource status NONE, which the later scans and refreshInstalledGames change
     * where needed.
     */
    private void updatePortalGames(@NonNull List<DisplayGame> list) {
        boolean isH5GameVisible = H5GameRemoteConfig.isH5GameVisible();
        // 后台拉取新游戏列表后，清空以前的下载游戏列表
        portalGames.clear();
        for (DisplayGame game : list) {
            if (game == null || game.getPackageName()==null || !isVisibleInCurrentRegion(game)) {
                continue;
            }
            addSpaceGameCopy(game);
            if (isH5GameVisible && isSkippedInPortal(game)) {
                continue;
            }
            // Sets a baseline status from downloader state and compliance before any disk scan.
            this.refreshGameStatusByInstall(game);
            game.setResStatus(UpdateState.NONEED);       // 游戏更新默认添加，在下载目录刷新资源更新状态
            game.setGameChineseResStatus(RecoverState.NONE);
            game.setPortalGame(true);
            portalGames.put(game.getPackageName(), game);
        }
    }

    /**
     * Resets a game to a baseline status: ADD when it cannot be downloaded here, the primary
     * downloader's status when one exists, and DOWNLOAD otherwise. UNZIPING is left alone so a
     * running unzip is not overwritten.
     */
    private void refreshGameStatusByInstall(@NonNull DisplayGame comingGame) {
        if (comingGame.getGameStatus() == GameStatus.UNZIPING) {
            return;
        }
        boolean downloadAvailable = isDownloadAvailable(comingGame);
        if  (!downloadAvailable) {
            comingGame.setGameStatus(GameStatus.ADD);
        } else {
            Downloader downloader = DownloaderManager.getPrimaryDownloader(comingGame.getPackageName());
            if (downloader != null) {
                comingGame.setGameStatus(downloader.getGameStatus());
            } else {
                comingGame.setGameStatus(GameStatus.DOWNLOAD);
            }
        }
    }

    /**
     * Builds a game from the record.info JSON inside a download directory. Returns null when the
     * path is not a directory, is empty or has no record.info, or when building from the parsed
     * record throws.
     */
    @Nullable
    private DisplayGame loadGameFromRecord(@NonNull File targetFile) {
        if (!targetFile.isDirectory()) {
            return null;
        }

        File[] replacementFiles = targetFile.listFiles();
        if (replacementFiles == null || replacementFiles.length == 0) {
            return null;
        }

        for (File removedFile : replacementFiles) {
            final String fileName = removedFile.getName();
            if ("record.info".equals(fileName)) {
                String recordInfo = readRecordFile(removedFile);
                // create downloadRecord form json
                DownloadRecord downloadRecord = GsonUtils.parseJson(recordInfo, DownloadRecord.class);
                try {
                    return createGameFromRecord(downloadRecord);
                } catch (Exception ex) {
                    SdkLog.logException(ex, "[%s] - create downloadRecord form json fail", TAG);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the package is not installed; getNeedUpdateApkList filters that out with its
     * greater-than-zero check. getLocalGameVersionCode returns -1 in the same case.
     */
    private int getInstalledVersionCode(@NonNull Context context, @NonNull String packageName) {
        int res = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            res = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logException(e, "[%s] - getVersionCode error", TAG);
        }
        return res;
    }

    /**
     * Only games flagged as space games get a copy. The copy is built from the source's labels,
     * icon, flags, download info, search words and tool config, and it starts with space status
     * DOWNLOAD. Entries are keyed by package, so a repeat replaces the earlier copy.
     */
    private void addSpaceGameCopy(@NonNull DisplayGame game) {
        if (!game.isSpaceGame()) {
            return;
        }
        DisplayGame spaceGame = new DisplayGame(game.getAppLabel(), game.getAppLabelCn(), game.getAppLabelEn(),
                game.getPackageName(), game.getAppIconUrl(), game.getBitFlag(),
                game.getDownloadAccelGame(), game.getPinyinSearchWords(), game.getUniqueId(),
                game.getToolConfig());
        spaceGame.setPortalGame(true);
        spaceGame.setDisplaySite(game.getDisplaySite());
        spaceGame.setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus.DOWNLOAD);
        spaceGames.put(spaceGame.getPackageName(), spaceGame);
    }

    /**
     * True only when the game has no usable APK or update URL, no enabled Chinese resource with a
     * valid URL, and none of the isMobaGuideLine, isFPSCrosshair, isGrabBag or isJccStrategy flags
     * set.
     */
    private boolean isSkippedInPortal(@NonNull DisplayGame game) {
        boolean missingDownloadUrl = isDownloadUrlMissing(game);
        boolean missingSinicizationUrl = isSinicizationUrlMissing(game);
        boolean skipGame = missingDownloadUrl && missingSinicizationUrl
                && !game.isMobaGuideLine() && !game.isFPSCrosshair() && !game.isGrabBag()
                && !game.isJccStrategy();
        return skipGame;
    }

    /**
     * The three directory scans run before refreshInstalledGames because its rebuild steps read
     * the maps they fill. Reversing the order would compare installed games against the previous
     * scan's paths.
     */
    private void refreshAllGameData(Context context) {
        refreshApkDownloadByDownloadInfo(AppCacheDir.getDir().getPath()); // 刷新下载目录的游戏下载/更新状态
        refreshDownloadResByDownloadInfo(AppCacheDir.getDir().getPath()); // 刷新资源下载/更新状态
        refreshChineseDownloadResByDownloadInfo(AppCacheDir.getDir().getPath());
        refreshInstalledGames(context);
    }

    /**
     * Handles the packages in the helper's proxy list that are in the portal list. One with no
     * match in AccelGameList, or with that list empty, is dropped from portalGames. Others become
     * ADDED when GameIconInfoManager knows them and INSTALLED otherwise, and are appended to
     * keepPackages.
     */
    private void collectInstalledGames(Context context, List<String> keepPackages) {
        List<InstalledAppList.VirtualGameInfo> mProxyInfoList = RiotSignUpHelper.getInstance(context).getProxyList();
        for (InstalledAppList.VirtualGameInfo proxyInfo : mProxyInfoList) {
            String pkg = proxyInfo.getPackageName();
            DisplayGame game = getGameByPackage(pkg);
            if (game == null) {
                continue;
            }

            if (!isGameRecordPresent(pkg, game.getAppLabel())) {
                portalGames.remove(pkg);
                continue;
            }

            if (GameIconInfoManager.getInstance().findByPackage(pkg) != null) {
                game.setGameStatus(GameStatus.ADDED);
            } else {
                game.setGameStatus(GameStatus.INSTALLED);
            }
            keepPackages.add(pkg);
        }
    }

    /**
     * An empty AccelGameList counts as no record, so every proxy game in the portal is dropped
     * while that list holds no games.
     */
    private boolean isGameRecordPresent(String targetPackage, String defaultName) {
        AccelGameList accelGameList = AccelGameList.getInstance();
        return accelGameList.getCount() > 0 && accelGameList.findGame(targetPackage, defaultName) != null;
    }

    /**
     * Scans each cache subdirectory for installer or .tmp files and builds a game from that
     * directory's record.info. Unless the package is a web-origin portal game, its status is set
     * by initGameStatusWithAction, with downloads treated as enabled and the path maps left
     * untouched. When installedGames is given, a new entry replaces the existing one for its
     * package only with a higher version code. For example, installed 100 and directory 120 gives
     * the directory entry.
     */
    private synchronized void collectWebGames(@Nullable Map<String, WebGame> installedGames) {
        File[] fileList = AppCacheDir.getDir().listFiles();
        if (fileList == null || fileList.length == 0) {
            return;
        }

        for (File file : fileList) {
            if (file.isDirectory()) {
                String userDirName = file.getName();   //父目录名
                final File[] packageFiles = file.listFiles();
                if (packageFiles != null && packageFiles.length != 0) {
                    for (File packageFile : packageFiles) {
                        String fileName = packageFile.getName();   //安装包，record文件名
                        if (fileName.endsWith(".apk") || fileName.endsWith(".apks") || fileName.endsWith(".xapk")
                                || fileName.endsWith(".tmp")) {
                            final DisplayGame matchedGame = loadGameFromRecord(file);
                            if (matchedGame == null) {
                                // A directory without a usable record is left at its first
                                // installer file, because every later file there would read the
                                // same record.info.
                                break;
                            }

                            DirInfo dirInfo = parseDirInfo(userDirName);
                            boolean isFromWeb = isFromWebDownload(matchedGame.getPackageName());
                            if (!isFromWeb) {
                                initGameStatusWithAction(matchedGame, dirInfo.packageName, dirInfo.action, fileName, packageFile.getAbsolutePath(), dirInfo.apkVersionCode, true, false);
                            }

                            if (installedGames != null) {
                                // The version comes from the directory name, not from the record,
                                // and the status is stored as its enum ordinal.
                                final WebGame tempGame = new WebGame(
                                        matchedGame.getUniqueId(),
                                        matchedGame.getPackageName(),
                                        matchedGame.getAppLabel(),
                                        matchedGame.getBitFlag(),
                                        dirInfo.apkVersionCode,
                                        matchedGame.getGameStatus().ordinal());
                                WebGame tempInstalled = installedGames.get(tempGame.packageName);
                                if (tempInstalled == null || tempInstalled.verCode < tempGame.verCode) {
                                    installedGames.put(tempGame.packageName, tempGame);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used when a fetch fails. With H5 games visible, it runs the record scan without building a
     * map and then a full disk and install refresh, so statuses still follow local files.
     */
    private void addWebGamesToPortalList(Context context) {
        if (H5GameRemoteConfig.isH5GameVisible()) {
            SdkLog.logDebug("[%s] - DisplayGameListManager addWebGamesToPortalList", TAG);
            collectWebGames(null);
            refreshAllGameData(context);
        }
    }

    /**
     * For each non-space game with a package name and label, builds an installed copy and, when
     * the package is in the portal list, reconciles in a fixed order: APK status, ADDED check,
     * resource status, then Chinese-resource status. refreshAddedStatus must follow
     * rebuildDisplayGame because it only acts on an ADDED status that the rebuild may just have
     * copied. Packages are recorded as installed even when they are not in the portal list.
     */
    private void refreshInstalledGames(Context context) {
        // Runs on the previous run's installed names, so a game uninstalled since then returns to
        // DOWNLOAD or ADD.
        refreshPendingStatuses();
        final List<AppInfo> mGameList = GameManager.getInstance().getNonSpaceGames();
        // With no games, the method returns before installedPackageNames is replaced, so the
        // previous set stays.
        if (mGameList.isEmpty()) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) return;

        List<String> addedPackages = new ArrayList<>();
        for (AppInfo appInfo : mGameList) {
            if (appInfo == null) continue;
            String pkgName = appInfo.getPackageName();
            String appLabel = appInfo.getAccelGame().appLabel;
            if (TextUtils.isEmpty(appLabel) || TextUtils.isEmpty(pkgName)) {
                continue;
            }

            addedPackages.add(pkgName);
            DisplayGame localGame = getGameByPackage(pkgName);
            if (localGame == null) {
                continue;
            }
            DisplayGame installedDG = buildInstalledDisplayGame(pm, pkgName, appLabel);
            if (installedDG == null) continue;
            this.rebuildDisplayGame(localGame, installedDG);
            this.refreshAddedStatus(pkgName, localGame);
            this.rebuildDisplayGameRes(localGame, installedDG);
            this.rebuildDisplayChineseRes(localGame, installedDG);
        }

        collectInstalledGames(context, addedPackages);
        installedPackageNames.clear();
        installedPackageNames.addAll(addedPackages);
    }

    /**
     * Checks whether a candidate begins with the key, not the reverse: key wz matches candidate
     * wzry, but key wzry does not match wz. An empty key or a null or empty list gives false.
     * Candidates are compared as stored, while searchGames has lowercased the key.
     */
    private boolean startsWithAnyOf(String searchKey, List<String> candidates) {
        if (TextUtils.isEmpty(searchKey) || candidates == null || candidates.isEmpty()) {
            return false;
        }
        for (String candidate : candidates) {
            if (candidate.startsWith(searchKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips packages that have a recorded finished installer, because the APK scan that just ran
     * has set their status.
     */
    private void refreshPendingStatuses() {
        for (final String pkg : installedPackageNames) {
            if (pkg == null || downloadFilePaths.get(pkg) != null) {
                continue;
            }

            DisplayGame localGame = getGameByPackage(pkg);
            if (localGame == null) {
                continue;
            }

            localGame.setGameStatus(this.isDownloadAvailable(localGame) ? GameStatus.DOWNLOAD : GameStatus.ADD);
        }
    }

    /**
     * Clears bits 8 and 9 (mask 0x300) and keeps the rest; for example, 0x3FF becomes 0x0FF and
     * 0x105 becomes 0x005.
     */
    private static int stripFlags(int bitFlag) {
        return bitFlag & ~0x300;
    }

    /**
     * True only for a package already in portalGames whose DownloadAccelGame reports it came from
     * the web; unknown packages give false.
     */
    private boolean isFromWebDownload(String pkgName) {
        DisplayGame game = portalGames.get(pkgName);
        return (game != null && game.getDownloadAccelGame() != null && game.getDownloadAccelGame().isFromWeb());
    }

    /**
     * Reloads the installer config and rebuilds googleGame when there is none yet or when the
     * stored config differs from the new one. With a googleGame but no stored config, it returns
     * false without rebuilding.
     */
    private boolean updateGoogleInstallerGameIfChanged() {
        GoogleInstallerManager gim = GoogleInstallerManager.getInstance();
        gim.loadConfig();
        GoogleInstallerConfig newConfig = gim.getConfig();
        if (googleGame != null && (googleConfig == null || googleConfig.equals(newConfig))) {
            return false;
        }
        return createGoogleInstallerGame();
    }

    /**
     * A web-origin portal game is returned as the portal object itself rather than rebuilt. Any
     * other record becomes a new game with bits 0x300 cleared from the recorded flags. A null
     * record gives null.
     */
    @Nullable
    private DisplayGame createGameFromRecord(DownloadRecord record) {
        if (record == null) return null;
        if (isFromWebDownload(record.packageName)) {
            return portalGames.get(record.packageName);
        }
        return DisplayGame.createGameForWebDownload(record.appLabel, record.packageName, record.downloadUrl,
                record.appIconUrl, record.versionCode, record.type, record.md5, record.fileName,
                stripFlags(record.bitFlag));
    }

    /**
     * Counts as missing when there is no DownloadAccelGame, or when there is neither a valid
     * download URL nor a valid update URL with isHasUpdatePackage set.
     */
    private boolean isDownloadUrlMissing(@NonNull DisplayGame game) {
        DownloadAccelGame ag = game.getDownloadAccelGame();
        return (ag == null || (!UiUtils.isValidUrl(ag.getDownloadUrl()) &&
                (!ag.isHasUpdatePackage() || !UiUtils.isValidUrl(ag.getNewUrl()))));
    }

    /**
     * Builds googleGame from the installer config when the manager reports it available. The
     * config's download URL goes in as the first DownloadAccelGame argument and, with the package
     * name, into buildFileNameWithExtension. The old entry's status carries over, so a running
     * download is not reset to DOWNLOAD. Returns true only when a game is built.
     */
    private boolean createGoogleInstallerGame() {
        GoogleInstallerManager gim = GoogleInstallerManager.getInstance();
        if (gim.isAvailable()) {
            GoogleInstallerConfig newConfig = gim.getConfig();
            if (newConfig == null) {
                return false;
            } else {
                String pkg = newConfig.getPackageName();
                String name = newConfig.getDownloadUrl();
                DownloadAccelGame downloadAccelGame = new DownloadAccelGame(name,
                        newConfig.getVersionCode(), newConfig.getVersionName(), 0L,
                        newConfig.getMd5(), DownloadHelper.buildFileNameWithExtension(newConfig.getPackageName(),
                        name));
                GameStatus status = GameStatus.DOWNLOAD;
                if (googleGame != null) {
                    status = googleGame.getGameStatus();
                }

                googleGame = new DisplayGame(newConfig.getAppLabel(), newConfig.getAppLabelCn(),
                        newConfig.getAppLabelEn(), newConfig.getPackageName(), newConfig.getIconUrl(),
                        1, downloadAccelGame, null, null, null);
                googleGame.setGameStatus(status);
                googleConfig = GoogleInstallerConfig.copyOf(newConfig);

                return true;
            }
        }
        return false;
    }

    /**
     * The exact negation of isChineseResEnabled: true when any of tool config, sinicization
     * config, enabled flag or valid package URL is missing.
     */
    private boolean isSinicizationUrlMissing(@NonNull DisplayGame game) {
        ToolConfig toolConfig = game.getToolConfig();
        return toolConfig == null || toolConfig.getGameSinicizationCfg() == null
                || !toolConfig.getGameSinicizationCfg().isEnabled()
                || !UiUtils.isValidUrl(toolConfig.getGameSinicizationCfg().getPkgUrl());
    }

    /**
     * Lists installed non-space games, skipping space accel packages, as WebGame entries keyed by
     * package. The version code is 0 when the package lookup fails. The status code is 15 when the
     * package's GameIconInfo reports acceleration running and 2 otherwise.
     */
    @NonNull
    private static Map<String, WebGame> getInstalledWebGames(@Nullable Context context) {
        Map<String, WebGame> installedGamesMap = new HashMap<>();

        if (context == null) return installedGamesMap;
        final List<AppInfo> mGameList = GameManager.getInstance().getNonSpaceGames();
        if (mGameList.isEmpty()) {
            return installedGamesMap;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) return installedGamesMap;

        for (AppInfo appInfo : mGameList) {
            if (appInfo == null) continue;
            String pkgName = appInfo.getPackageName();
            if (SpaceDialogHelper.isSpaceAccelPackage(pkgName)) {
                continue;
            }
            AccelGame md = appInfo.getAccelGame();

            int verCode = 0;
            try {
                PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                verCode = pi.versionCode;
            } catch (Exception e) {
            }
            GameIconInfo iconInfo = GameIconInfoManager.getInstance().findByPackage(pkgName);
            int accelStatus = (iconInfo == null || !iconInfo.isAccelRunning())
                    ? 2 : 15;
            installedGamesMap.put(pkgName, new WebGame(md.gameUid,
                    pkgName, md.appLabel, md.flags, verCode, accelStatus));
        }

        return installedGamesMap;
    }

    /**
     * After a compliance switch flips, resets each portal game and the installer entry to its
     * baseline under the portal lock. It then reruns the disk and install reconcile and refreshes
     * the lists, so games that gained or lost download permission drop stale statuses before
     * file-based ones are reapplied.
     */
    private void refreshAfterSwitchChange(Context appContext) {
        synchronized (portalGames) {
            for (Map.Entry<String, DisplayGame> entry : portalGames.entrySet()) {
                DisplayGame game = entry.getValue();
                this.refreshGameStatusByInstall(game);
            }
        }
        if (googleGame != null) {
            this.refreshGameStatusByInstall(googleGame);
        }
        refreshAllGameDataAndTabs(appContext);
        AllGameListPresenter.getInstance().refreshAllLists();
    }

    private long getGameNewVersionCode(DisplayGame game) {
        DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
        long newVersionCode = 0;
        if (downloadAccelGame != null) {
            newVersionCode = downloadAccelGame.getNewVersionCode();
        }
        return newVersionCode;
    }

    /**
     * Lines are joined without line breaks. A missing file gives an empty string, a read error
     * returns what was read before it, and the reader is closed either way.
     */
    @NonNull
    private static String readRecordFile(File file) {
        StringBuilder result = new StringBuilder();
        if (file == null || !file.exists()) {
            return result.toString();
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            String tempStr;
            while ((tempStr = bufferedReader.readLine()) != null) {
                result.append(tempStr);
            }
        } catch (IOException e) {
            SdkLog.logException(e, "[%s] - readRecord error", TAG);
        } finally {
            CommonUtils.closeQuietly(bufferedReader);
        }
        return result.toString();
    }

    /**
     * Reads the version from the recorded installer's parent directory name after its last
     * underscore; for example, .../com.example.game_update_57/x.apk gives 57. A name without an
     * underscore is parsed whole. A missing path, a missing parent or a non-numeric tail gives 0.
     */
    private int getDownloadFileVersionCode(String packageName) {
        String inDownloadFilePath = downloadFilePaths.get(packageName);
        if (inDownloadFilePath == null) {
            return 0;
        }
        File downloadFilePathFile = new File(inDownloadFilePath);
        File parentFile = downloadFilePathFile.getParentFile();
        if (parentFile == null) {
            return 0;
        }

        String downloadFilePathParentName = parentFile.getName();
        int res = 0;
        try {
            res = Integer.parseInt(downloadFilePathParentName.substring(downloadFilePathParentName.lastIndexOf("_") + 1));
        } catch (NumberFormatException e) {
            SdkLog.logException(e, "[%s] - getDownloadFileVersionCode error", TAG);
        }
        return res;
    }

    /**
     * Works like rebuildDisplayGameRes but for the Chinese resource. Without a recorded directory,
     * an enabled resource becomes DOWNLOAD or a downloader-driven state, and a disabled one copies
     * the installed copy's NONE. The resource version from the tool config is only logged; the
     * directory version is checked against the installed app version.
     */
    private void rebuildDisplayChineseRes(@NonNull DisplayGame remotePortalGame, @NonNull DisplayGame installedGame) {
        final String packageName = installedGame.getPackageName();
        final RecoverState currInstalledGameStatus = installedGame.getGameChineseResStatus();
        final long remotePortalResVersion = getSinicizationPkgVersion(remotePortalGame);
        final DownloadAccelGame downloadAccelGame = installedGame.getDownloadAccelGame();
        final int installedGameVersionCode = (downloadAccelGame != null)
                ? downloadAccelGame.getVersionCode() : -1;
        SdkLog.logDebug("[%s][%s] - rebuildDisplayChineseRes portalGame:%s, portalResVersion:%s, portalResStatus:%s, installedGame:%s, installedGameVersion:%s, installedGameChineseResStatus:%s", TAG, "NimbusCN",
                remotePortalGame.getPackageName(), remotePortalResVersion, remotePortalGame.getGameChineseResStatus(), packageName, installedGameVersionCode, currInstalledGameStatus);

        if (TextUtils.isEmpty(chineseDownloadDirs.get(packageName))) {
            if (!isChineseResEnabled(remotePortalGame)) {
                remotePortalGame.setGameChineseResStatus(currInstalledGameStatus);
                return;
            }
            setChineseResStatusForDownload(remotePortalGame, installedGame, RecoverState.DOWNLOAD);
        } else {
            DirInfo downloadDirInfo = parseDirInfo(chineseDownloadDirs.get(packageName));
            SdkLog.logDebug("[%s][%s] - rebuildDisplayChineseRes packageName:%s, downloadVerCode:%s", TAG, "NimbusCN", packageName, downloadDirInfo.apkVersionCode);
            // 已下载的汉化包版本若不是当前最新包，则删除下载目录并重新跑正常流程
            if (installedGameVersionCode != downloadDirInfo.apkVersionCode) {
                // The directory was built for another app version, so it is deleted and the status
                // hidden; the next scan drops the stale name.
                FileUtils.deleteFileTree(new File(String.format("%s/%s", AppCacheDir.getDir().getPath(), chineseDownloadDirs.get(packageName))));
                remotePortalGame.setGameChineseResStatus(RecoverState.NONE);
            } else {
                //有下载目录 但不一定有下载的fs文件 还需要判断
                //有目录代表下载或更新的tmp
                setChineseResStatusForDownload(remotePortalGame, installedGame, RecoverState.DOWNLOAD_PAUSE);
            }
        }
        SdkLog.logDebug("[%s][%s][%s] - rebuildDisplayChineseRes end, resStatus:%s", TAG, "NimbusCN", packageName, remotePortalGame.getGameChineseResStatus());
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public RequestState getRequestState() {
        return requestState;
    }

    /**
     * Turns ADDED back into INSTALLED when the icon manager's status for the package is non-zero
     * and below the server location count. For example, status 1 with 3 locations gives INSTALLED,
     * while 0 or 3 keeps ADDED.
     */
    void refreshAddedStatus(String pkg, DisplayGame localGame) {
        if (GameStatus.ADDED == localGame.getGameStatus()) {
            int status = GameIconInfoManager.getInstance().getGameStatus(pkg);
            if (status != 0 && status < GameManager.getInstance().getServerLocationCount(pkg)) {
                localGame.setGameStatus(GameStatus.INSTALLED);
                SdkLog.logDebug("[%s][%s][%s] - refreshAddedStatus:INSTALLED", TAG, APK_TAG,
                        pkg);
            }
        }
    }

    public DisplayGame getGoogleInstallerGame() {
        return googleGame;
    }

    /**
     * Runs a full refresh first so the path matches the files now on disk; null when no finished
     * installer is recorded for the package.
     */
    public String getInstallApkFilePath(@NonNull Context context, @NonNull DisplayGame displayGame) {
        SdkLog.logDebug("[%s][%s] - getInstallApkFilePath", TAG, displayGame.getPackageName());
        refreshAllGameData(context);
        return downloadFilePaths.get(displayGame.getPackageName());
    }

    /**
     * Returns -1 when there is no package manager or the package is not installed.
     */
    public long getLocalGameVersionCode(Context context, String pkg) {
        long versionCode = -1;
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return versionCode;
        }
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            versionCode = pi.versionCode;
        } catch (AndroidException e) {
            SdkLog.logException(e, "[%s] - getLocalGameVersionCode error", TAG);
        }
        return versionCode;
    }

    /**
     * The refresh always runs on the application context before CacheCleanTask starts.
     */
    public void refreshAllGameDataAndTabs(@NonNull Context appContext) {
        refreshAllGameData(appContext.getApplicationContext());
        CacheCleanTask.start();
    }

    /**
     * Merges three sources, each later one taking precedence: installed games, then download
     * records that win only with a higher version code, then every secondary downloader, which
     * overwrites without comparison. Each package appears once in the serialized result.
     */
    @NonNull
    public String getWebGamesJson(Context appContext) {
        Map<String, WebGame> installedGamesMap = getInstalledWebGames(appContext);
        collectWebGames(installedGamesMap);
        final List<Downloader> downloaderList = DownloaderManager.getSecondaryDownloaders();
        for (Downloader downloader : downloaderList) {
            DisplayGame game = downloader.getDisplayGame();
            DownloadAccelGame ag = game.getDownloadAccelGame();
            WebGame webGame = new WebGame(game.getUniqueId(),
                    game.getPackageName(), game.getAppLabel(), game.getBitFlag(),
                    (ag != null) ? ag.getVersionCode() : 0,
                    game.getGameStatus().ordinal());
            installedGamesMap.put(game.getPackageName(), webGame);
        }
        List<WebGame> intalledGamesList = new ArrayList<>();
        for (Map.Entry<String, WebGame> entry : installedGamesMap.entrySet()) {
            intalledGamesList.add(entry.getValue());
        }
        Gson gson = new Gson();
        String json = gson.toJson(intalledGamesList, new TypeToken<Set<WebGame>>() {
        }.getType());
        return json;
    }

    /**
     * Collects games in an update status plus games at INSTALL whose installed version is above 0
     * but below the portal version, such as installed 100 with portal 120. Because INSTALL is not
     * an update status, no game is added twice. A ConcurrentModificationException is logged, and
     * the games gathered so far are returned.
     */
    @NonNull
    public List<DisplayGame> getNeedUpdateApkList(@NonNull Context appContext) {
        List<DisplayGame> list = new ArrayList<>();
        synchronized (portalGames) {
            try {
                for (DisplayGame game : portalGames.values()) {
                    GameStatus status = game.getGameStatus();
                    if (isUpdateStatus(status)) {
                        list.add(game);
                    }

                    // 安装时，需要比较下当前安装版本号和服务器最新版本
                    if (status == GameStatus.INSTALL) {
                        int installedVersion = getInstalledVersionCode(appContext, game.getPackageName());
                        if (installedVersion > 0 && getAccelVersionCode(game) > installedVersion) {
                            list.add(game);
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                SdkLog.logException(e, "[%s] - getNeedUpdateApkList error", TAG);
            }
        }
        return list;
    }

    public synchronized void removeCachedGame(String pkg) {
        cachedGames.remove(pkg);
    }

    /**
     * The installer package is answered from googleGame before the map is read, so it resolves
     * although it is not in portalGames. Unknown packages give null.
     */
    @Nullable
    public DisplayGame getGameByPackage(String pkgName) {
        if (isGoogleInstallerPackage(pkgName)) {
            return googleGame;
        }
        synchronized (portalGames) {
            return portalGames.get(pkgName);
        }
    }

    /**
     * Hot update (resource package) of a pushed game: starts or resumes it when one is available.
     * Returns false when the game has no pending resource update, true when one is started or
     * already running.
     */
    public boolean updateHotGame(@NonNull String packageName) {
        DisplayGame game = getGameByPackage(packageName);
        UpdateState resStatus = game == null ? null : game.getResStatus();
        // A missing game, NONEED or UPDATE_DONE gives false. Only UPDATE_REAL and UPDATE_PAUSE
        // start a download; any other state, such as UPDATING or WAITING_UPDATE, returns true
        // without starting anything.
        if (resStatus == null || resStatus == UpdateState.NONEED || resStatus == UpdateState.UPDATE_DONE) {
            return false;
        }
        if (resStatus == UpdateState.UPDATE_REAL || resStatus == UpdateState.UPDATE_PAUSE) {
            ResourceDownloaderManager.downloadGame(AppContextProvider.getContext(), game);
        }
        return true;
    }

    public void resetChineseResStatus(@NonNull GameIconInfo gameIcon) {
        DisplayGame displayGame = getGameByPackage(gameIcon.getPackageName());
        if (displayGame == null) return;
        displayGame.setGameChineseResStatus(RecoverState.NONE);
    }

    /**
     * Returns the first match in list order.
     */
    @Nullable
    public DisplayGame findGameByUniqueId(@Nullable String uniqueId) {
        synchronized (portalGames) {
            for (DisplayGame game : portalGames.values()) {
                if (StringUtils2.isEqual(uniqueId, game.getUniqueId())) {
                    return game;
                }
            }
            return null;
        }
    }

    /**
     * Downloader state overrides the suggested status. An active downloader gives RECOVERING while
     * the game is recovering and DOWNLOADING otherwise, and a queued one gives WAIT_DOWNLOAD.
     * paramsStatus is used only when there is neither.
     */
    void setChineseResStatusForDownload(@NonNull DisplayGame displayGame, @NonNull DisplayGame installedGame, RecoverState paramsStatus) {
        RecoverState resultStatus;
        String packageName = installedGame.getPackageName();
        if (ChineseResManager.getActiveDownloader(packageName) != null) {
            if (displayGame.isRecovering()) {
                resultStatus = RecoverState.RECOVERING;
            } else {
                resultStatus = RecoverState.DOWNLOADING;
            }
        } else if (ChineseResManager.getQueuedDownloader(packageName) != null) {
            resultStatus = RecoverState.WAIT_DOWNLOAD;
        } else {
            resultStatus = paramsStatus;
        }
        displayGame.setGameChineseResStatus(resultStatus);
        SdkLog.logDebug("[%s][%s][%s] - setChineseResStatusForDownload paramsStatus = %s resultStatus = %s", TAG, "NimbusCN", packageName, paramsStatus, resultStatus);
    }

    /**
     * Merges concurrent callers into one fetch: each callback is queued, and only a caller that
     * arrives while no request runs starts DisplayGamesRequest.fetch. A null context or a
     * non-empty cachedGames answers onDataNotModified at once, without queueing.
     */
    public void requestPortalData(@Nullable Context context, @NonNull PortalCallback callback) {
        SdkLog.logDebug("[%s] - getPortalDataFromNet start", TAG);
        if (context == null || !cachedGames.isEmpty()) {
            callback.onDataNotModified();
            return;
        }
        if (pendingCallbacks == null) {
            pendingCallbacks = new ArrayList<>(2);
        }
        pendingCallbacks.add(callback);
        if (requesting) {
            return;
        }
        requesting = true;
        final Context mContext = context;

        DisplayGamesRequest.fetch(context, true, new DisplayGamesRequest.DisplayGamesCallback() {
            @Override
            public void onOffline() {
                SdkLog.logInfo("[%s] - getPortalDataFromNet onNetworkError", TAG);
                if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
                    for (PortalCallback mCallback : pendingCallbacks) {
                        if (mCallback != null) {
                            mCallback.onNetworkError();
                        }
                    }
                    pendingCallbacks.clear();
                }
                // After every waiting callback has heard the error, the record and disk state is
                // still applied when H5 games are visible.
                addWebGamesToPortalList(mContext);
                DataChangeNotifier.getInstance().notifyAllObservers();
                requesting = false;
            }

            @Override
            public void onLoaded(@NonNull List<DisplayGame> list) {
                SdkLog.logDebug("[%s] - getPortalDataFromNet onDisplayGameListDownload list size=%s", TAG, list.size());
                if (pendingCallbacks == null || pendingCallbacks.isEmpty()) {
                    SdkLog.logAssert("[%s] - getPortalDataFromNet onDisplayGameListDownload callBackList is empty", TAG);
                    requesting = false;
                    return;
                }
                // Only the first queued callback receives onDownloadSuccess; doAfterSuccess gives
                // the rest onDataNotModified.
                PortalCallback callBack = pendingCallbacks.get(0);
                synchronized (DisplayGamesRequest.class) {
                    updatePortalGames(list);
                    refreshAllGameDataAndTabs(mContext);
                }
                if (callBack != null) {
                    callBack.onDownloadSuccess();
                }
                DataChangeNotifier.getInstance().notifyAllObservers();
                doAfterSuccess();
            }

            @Override
            public void onStart() {
                SdkLog.logDebug("[%s] - getPortalDataFromNet onDataNotModified", TAG);
                if (pendingCallbacks == null || pendingCallbacks.isEmpty()) {
                    requesting = false;
                    return;
                }
                PortalCallback callback = pendingCallbacks.get(0);
                refreshAllGameDataAndTabs(mContext);
                if (callback != null) {
                    callback.onDataNotModified();
                }
                DataChangeNotifier.getInstance().notifyAllObservers();
                doAfterSuccess();
            }

            @Override
            public void onFailed(int errorCode) {
                SdkLog.logInfo("[%s] - getPortalDataFromNet onServiceError", TAG);
                if (pendingCallbacks != null && !pendingCallbacks.isEmpty()) {
                    for (PortalCallback mCallback : pendingCallbacks) {
                        if (mCallback != null) {
                            mCallback.onServiceError(errorCode);
                        }
                    }
                    pendingCallbacks.clear();
                }
                addWebGamesToPortalList(mContext);
                DataChangeNotifier.getInstance().notifyAllObservers();
                requesting = false;
            }

            // Starts at index 1 because index 0 was already answered. It then clears the queue and
            // the flag so the next call fetches again.
            private void doAfterSuccess() {
                SdkLog.logDebug("[%s] - getPortalDataFromNet doAfterSuccess", TAG);
                for (int i = 1; i < pendingCallbacks.size(); i++) {
                    pendingCallbacks.get(i).onDataNotModified();
                }
                requesting = false;
                pendingCallbacks.clear();
            }
        });
    }

    public void resetResStatus(@NonNull GameIconInfo gameIcon) {
        DisplayGame displayGame = getGameByPackage(gameIcon.getPackageName());
        if (displayGame == null) return;
        displayGame.setResStatus(UpdateState.NONEED);
    }

    /**
     * Returns the live map, not a copy, so callers see later changes and their own changes affect
     * it.
     */
    @NonNull
    public LinkedHashMap<String, DisplayGame> getSpaceGames() {
        return spaceGames;
    }

    /**
     * Uses the same override as setGameStatusForUpdate but with ResourceDownloaderManager: a
     * running downloader gives UPDATING, a queued one WAITING_UPDATE.
     */
    void setGameResStatusForUpdate(@NonNull DisplayGame displayGame, @NonNull DisplayGame installedGame, UpdateState paramsStatus) {
        UpdateState resultStatus;
        String packageName = installedGame.getPackageName();
        if (ResourceDownloaderManager.getDownloader(packageName) != null) {
            resultStatus = UpdateState.UPDATING;
        } else if (ResourceDownloaderManager.getQueuedDownloader(packageName) != null) {
            resultStatus = UpdateState.WAITING_UPDATE;
        } else {
            resultStatus = paramsStatus;
        }
        displayGame.setResStatus(resultStatus);
        SdkLog.logDebug("[%s][%s][%s] - setGameResStatusForUpdate paramsStatus = %s resultStatus = %s", TAG, RES_TAG, packageName, paramsStatus, resultStatus);
    }

    /**
     * Matches a case-insensitive substring on the main, Chinese and English labels, or a prefix on
     * the pinyin word lists. Results keep portal order.
     */
    @NonNull
    public List<DisplayGame> searchGames(String key) {
        List<DisplayGame> result = new ArrayList<>(8);

        final String searchKey = key.toLowerCase();
        synchronized (portalGames) {
            for (DisplayGame game : portalGames.values()) {
                String appLabelCn = game.getAppLabelCn();
                String appLabelEn = game.getAppLabelEn();
                if (game.getAppLabel().toLowerCase().contains(searchKey)
                        || (!TextUtils.isEmpty(appLabelCn) && appLabelCn.toLowerCase().contains(searchKey))
                        || (!TextUtils.isEmpty(appLabelEn) && appLabelEn.toLowerCase().contains(searchKey))
                        || matchesPinyinSearch(game, searchKey)) {
                    result.add(game);
                }
            }
        }
        return result;
    }

    /**
     * A primary downloader for the package gives UPDATING and a secondary one gives
     * WAITTINGUPDATE; paramsStatus applies only when there is neither. The lookup uses the
     * installed copy's package name.
     */
    void setGameStatusForUpdate(@NonNull DisplayGame displayGame, @NonNull DisplayGame installedGame, GameStatus paramsStatus) {
        GameStatus resultStatus;
        String packageName = installedGame.getPackageName();
        if (DownloaderManager.getPrimaryDownloader(packageName) != null) {
            resultStatus = GameStatus.UPDATING;
        } else if (DownloaderManager.getSecondaryDownloader(packageName) != null) {
            resultStatus = GameStatus.WAITTINGUPDATE;
        } else {
            resultStatus = paramsStatus;
        }
        displayGame.setGameStatus(resultStatus);
        SdkLog.logDebug("[%s][%s][%s] - setGameStatusForUpdate paramsStatus = %s resultStatus = %s", TAG, APK_TAG, packageName, paramsStatus, resultStatus);
    }

    boolean isVisibleInCurrentRegion(@NonNull DisplayGame portalGame) {
        boolean visible;
        boolean isOverseas = RegionUtils.isOverseas();
        if (isOverseas) {
            visible = portalGame.isOverseaVisible();
        } else {
            visible = portalGame.isDomesticVisible();
        }

        return visible;
    }

    public boolean isDownloadSwitchOn() {
        return overseaDownloadEnabled || domesticDownloadEnabled;
    }

    /**
     * Reloads the four switches. Only if one changed does it rebuild the installer entry when its
     * config changed and refresh every status, so unchanged switches cost no refresh. A null
     * context leaves the switches untouched.
     */
    public void refreshComplianceSwitches(Context ctx) {
        if (ctx == null) return;
        boolean preOverseaDownloadSwhich = overseaDownloadEnabled;
        boolean preOverseaUpdateSwhich = overseaUpdateEnabled;
        boolean preDomesticDownloadSwhich = domesticDownloadEnabled;
        boolean preDomesticUpdateSwhich = domesticUpdateEnabled;

        overseaDownloadEnabled = ComplianceStrategyManager.isOverseaDownloadSwitchOn();
        overseaUpdateEnabled = ComplianceStrategyManager.isOverseaUpdateSwitchOn();
        domesticDownloadEnabled = ComplianceStrategyManager.isDomesticDownloadSwitchOn();
        domesticUpdateEnabled = ComplianceStrategyManager.isDomesticUpdateSwitchOn();
        SdkLog.logDebug("[%s] - download switcher format=[old:new]:overseaAppDownload=[%s:%s], overseaAppUpdate=[%s:%s], domesticAppDownload=[%s:%s], domesticAppUpdate=[%s:%s]", TAG, preOverseaDownloadSwhich, overseaDownloadEnabled, preOverseaUpdateSwhich, overseaUpdateEnabled, preDomesticDownloadSwhich, domesticDownloadEnabled, preDomesticUpdateSwhich, domesticUpdateEnabled);

        if (preOverseaDownloadSwhich != overseaDownloadEnabled
                || preOverseaUpdateSwhich != overseaUpdateEnabled
                || preDomesticDownloadSwhich != domesticDownloadEnabled
                || preDomesticUpdateSwhich != domesticUpdateEnabled) {
            updateGoogleInstallerGameIfChanged();
            refreshAfterSwitchChange(ctx);
        }
    }

    /**
     * Overseas always returns false; otherwise it is true when any package recorded by
     * DownloadRecorder is at INSTALL.
     */
    public boolean hasInstallingGame() {
        if (RegionUtils.isOverseas()) {
            return false;
        }
        boolean isInstalling = false;
        for (String pkg : DownloadRecorder.getAll()) {
            DisplayGame displayGame = getGameByPackage(pkg);
            if (displayGame != null && GameStatus.INSTALL.equals(displayGame.getGameStatus())) {
                isInstalling = true;
                break;
            }
        }
        return isInstalling;
    }

    /**
     * Derives a status from one file in a download directory. A running primary downloader wins,
     * giving UPDATING or DOWNLOADING by the directory's action; next a .tmp file gives a paused
     * state; then a finished installer gives INSTALL unless the portal offers a newer version. For
     * example, a file from directory version 110 with portal 120 gives DOWNLOAD, and its path is
     * not recorded.
     */
    void initGameStatusWithAction(@NonNull DisplayGame displayGame, String packageName, String action, String fileName, String filePath, int apkVersionCode, boolean isEnableDownload, boolean isAddList) {
        GameStatus gameStatus = displayGame.getGameStatus();
        Downloader downloader = DownloaderManager.getPrimaryDownloader(packageName);
        // False while either verifying state is set, which keeps verification from being
        // overwritten by a downloading or paused status.
        boolean isUnFinish = (
                (GameStatus.UPDATE_VERIFYING != gameStatus)
                && (GameStatus.DOWNLOAD_VERIFYING != gameStatus));
        SdkLog.logDebug("[%s][%s][%s] - initGameStatusWithAction gameStatus:%s, action:%s, fileName:%s, notVerifying:%s, isEnableDownload:%s, addToPathList:%s, downloader:%s",
                TAG, APK_TAG, packageName, gameStatus, action, fileName, isUnFinish, isEnableDownload, isAddList, downloader == null ? "null" : "NonNull");

        if (downloader != null && isUnFinish && isEnableDownload) {
            if ("update".equals(action)) {
                displayGame.setGameStatus(GameStatus.UPDATING);
            } else {
                displayGame.setGameStatus(GameStatus.DOWNLOADING);
            }
        } else if (fileName.endsWith(".tmp") && isUnFinish && isEnableDownload) {
            if ("update".equals(action)) {
                displayGame.setGameStatus(GameStatus.UPDATE_PAUSE);
            } else {
                displayGame.setGameStatus(GameStatus.DOWNLOAD_PAUSE);
            }
            if (isAddList) {
                downloadTempPaths.put(packageName, filePath);
            }
        } else if (fileName.endsWith(".apk") ||
                fileName.endsWith(".apks") || fileName.endsWith(".xapk")) {
            int accelVersionCode = getAccelVersionCode(displayGame);
            if (apkVersionCode < accelVersionCode && isEnableDownload) {
                displayGame.setGameStatus(GameStatus.DOWNLOAD);
            } else {
                GameStatus currentGameStatus = displayGame.getGameStatus();
                // Installed or added games keep their status, and the installer path is not
                // recorded.
                if (GameStatus.INSTALLED == currentGameStatus || GameStatus.ADDED == currentGameStatus) return;
                // While unzipping, INSTALL is not set, but the path is still recorded.
                if (GameStatus.UNZIPING != currentGameStatus) {
                    displayGame.setGameStatus(GameStatus.INSTALL);
                }
                if (isAddList) {
                    downloadFilePaths.put(packageName, filePath);
                }
            }
        }
        SdkLog.logDebug("[%s][%s][%s] - initGameStatusWithAction end, gameStatus:%s", TAG, APK_TAG, packageName, displayGame.getGameStatus());
    }

    public boolean isAllFreeTimeLimit() {
        return allFreeTimeLimit;
    }

    /**
     * False whenever either side lacks a game, a tool config or a sinicization config; otherwise
     * compares the two resource versions.
     */
    public boolean isSameSinicizationVersion(@NonNull DisplayGame portalGame, @Nullable ChineseResDownloader crd) {
        if (crd == null || crd.getDisplayGame() == null) return false;

        ToolConfig gameToolsConfig = crd.getDisplayGame().getToolConfig();
        if (gameToolsConfig == null || gameToolsConfig.getGameSinicizationCfg() == null) {
            return false;
        }
        if (portalGame.getToolConfig() == null) {
            return false;
        }
        ToolConfig portalToolsConfig = portalGame.getToolConfig();
        if (portalToolsConfig.getGameSinicizationCfg() == null) {
            return false;
        }

        return (gameToolsConfig.getGameSinicizationCfg().getPkgVersion() == portalToolsConfig.getGameSinicizationCfg().getPkgVersion());
    }

    /**
     * Looks only at the download switch of the game's region, unlike isAllowedByCompliance, which
     * uses the update switch for games GameIconInfoManager already knows.
     */
    public boolean isDownloadEnabledFor(@Nullable DisplayGame displayGame) {
        if (displayGame == null) return false;
        return displayGame.isForeign() ? overseaDownloadEnabled : domesticDownloadEnabled;
    }

    public boolean hasDownloadUrl(@NonNull DisplayGame displayGame) {
        DownloadAccelGame downloadAccelGame = displayGame.getDownloadAccelGame();
        return (downloadAccelGame != null) && UiUtils.isValidUrl(downloadAccelGame.getDownloadUrl());
    }

    /**
     * The installer entry and web-origin games are always downloadable; others need a valid
     * download URL and a pass from isAllowedByCompliance.
     */
    public boolean isDownloadAvailable(@NonNull DisplayGame displayGame) {
        boolean res;
        if (isGoogleInstallerGame(displayGame)) {
            res = true;
        } else {
            DownloadAccelGame ag = displayGame.getDownloadAccelGame();
            if (ag != null && ag.isFromWeb()) {
                res = true;
            } else {
                res = hasDownloadUrl(displayGame) && isAllowedByCompliance(displayGame);
            }
        }
        return res;
    }

    /**
     * True when a portal game with this id has a valid download URL and is neither ADDED nor
     * INSTALLED; compliance switches are not consulted.
     */
    public boolean hasDownloadableGameByUniqueId(@NonNull String uniqueId) {
        boolean ret = false;
        synchronized (portalGames) {
            for (DisplayGame dg : portalGames.values()) {
                if (TextUtils.equals(uniqueId, dg.getUniqueId())) {
                    if (hasDownloadUrl(dg) && !isAddedOrInstalled(dg.getPackageName())) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * When H5GameRemoteConfig.isDownloadAllowed reports true for this package and the app channel,
     * the game is refused whatever the switches say. Otherwise a game GameIconInfoManager knows
     * follows its region's update switch and any other game the download switch. For example, a
     * foreign game with an icon entry follows overseaUpdateEnabled.
     */
    public boolean isAllowedByCompliance(@NonNull DisplayGame game) {
        if (H5GameRemoteConfig.isDownloadAllowed(game.getPackageName(),
                DeviceUtils.getChannel(AppContextProvider.getAppContext()))) {
            return false;
        }

        boolean result = true;
        if (game.isForeign()) {
            if (GameIconInfoManager.getInstance().findByPackage(game.getPackageName()) != null) {
                result = overseaUpdateEnabled;
            } else {
                result = overseaDownloadEnabled;
            }
        } else {
            if (GameIconInfoManager.getInstance().findByPackage(game.getPackageName()) != null) {
                result = domesticUpdateEnabled;
            } else {
                result = domesticDownloadEnabled;
            }
        }

        return result;
    }

    /**
     * Empty or unknown packages give false.
     */
    boolean isAddedOrInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        DisplayGame dg = getGameByPackage(pkgName);
        if (dg != null) {
            GameStatus gs = dg.getGameStatus();
            if (GameStatus.ADDED.equals(gs) || GameStatus.INSTALLED.equals(gs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by package name only.
     */
    public boolean isGoogleInstallerGame(@NonNull DisplayGame game) {
        if (googleGame == null) {
            return false;
        }
        return game.getPackageName().equals(googleGame.getPackageName());
    }

    public boolean isGoogleInstallerPackage(@Nullable String pkg) {
        return (googleGame != null) && (pkg != null) && pkg.equals(googleGame.getPackageName());
    }

    /**
     * Covers running and waiting downloads and updates; isGoogleGameInstalling also counts the
     * paused, INSTALL and UNZIPING states.
     */
    public boolean isGoogleGameDownloading() {
        return (googleGame != null)
                && (GameStatus.DOWNLOADING.equals(googleGame.getGameStatus())
                || GameStatus.WAITTINGDOWNLOAD.equals(googleGame.getGameStatus())
                || GameStatus.UPDATING.equals(googleGame.getGameStatus())
                || GameStatus.WAITTINGUPDATE.equals(googleGame.getGameStatus()));
    }

    public boolean isGoogleGameInstalling() {
        return (googleGame != null) && (GameStatus.DOWNLOADING.equals(googleGame.getGameStatus())
                || GameStatus.DOWNLOAD_PAUSE.equals(googleGame.getGameStatus())
                || GameStatus.WAITTINGDOWNLOAD.equals(googleGame.getGameStatus())
                || GameStatus.UPDATING.equals(googleGame.getGameStatus())
                || GameStatus.UPDATE_PAUSE.equals(googleGame.getGameStatus())
                || GameStatus.WAITTINGUPDATE.equals(googleGame.getGameStatus())
                || GameStatus.INSTALL.equals(googleGame.getGameStatus())
                || GameStatus.UNZIPING.equals(googleGame.getGameStatus()));
    }

    public boolean isInstallingStatus(GameStatus status) {
        return GameStatus.INSTALL == status || GameStatus.UNZIPING == status;
    }

    /**
     * False for unknown packages.
     */
    public boolean isUpdatingOrInstallStatus(@NonNull String packageName) {
        boolean isUpdatingOrInstall = false;
        DisplayGame game = getGameByPackage(packageName);
        if (game != null) {
            GameStatus status = game.getGameStatus();
            isUpdatingOrInstall = isUpdateStatus(status) || isInstallingStatus(status);
        }
        return isUpdatingOrInstall;

    }

    /**
     * Marks the state REQUESTING and fetches with the shared listener, building it on the first
     * call. Its callbacks record the outcome in requestState and lastErrorCode and switch the
     * all-games list presenter between its states.
     */
    public void requestGameList(@NonNull final Context context) {
        SdkLog.logDebug("[%s] - start request game list", TAG);

        requestState = RequestState.REQUESTING;
        if (requestListener != null) {
            DisplayGamesRequest.fetch(context, false, requestListener);
            return;
        }

        requestListener = new DisplayGamesRequest.DisplayGamesCallback() {
            @Override
            public void onOffline() {
                SdkLog.logInfo("[%s] - asyncCreateInstance onNetworkError", TAG);
                requestState = RequestState.NETWORK_ERROR;
                addWebGamesToPortalList(context);
                AllGameListPresenter.getInstance().showNetworkError();
                DataChangeNotifier.getInstance().notifyAllObservers();
            }

            @Override
            public void onLoaded(@NonNull List<DisplayGame> list) {
                SdkLog.logDebug("[%s] - asyncCreateInstance onDisplayGameListDownload list size=%s", TAG, list.size());
                requestState = RequestState.SUCCESS;
                updatePortalGames(list);
                refreshAllGameDataAndTabs(context);
                SpaceGameHelper.initValidGames("display game refresh");
                AllGameListPresenter.getInstance().showSuccessState();
                DataChangeNotifier.getInstance().notifyAllObservers();

                // Runs last, so a flipped switch triggers another full refresh over the newly
                // loaded list.
                refreshComplianceSwitches(context);
            }

            @Override
            public void onStart() {
                // A not-modified reply counts as success but, unlike onLoaded, starts no refresh
                // or notification.
                requestState = RequestState.SUCCESS;
                SdkLog.logDebug("[%s] - asyncCreateInstance onDataNotModified", TAG);
            }

            @Override
            public void onFailed(int errorCode) {
                SdkLog.logInfo("[%s] - asyncCreateInstance onServiceError", TAG);
                requestState = RequestState.SERVICE_ERROR;
                lastErrorCode = errorCode;
                addWebGamesToPortalList(context);
                AllGameListPresenter.getInstance().showServerError(errorCode);
                DataChangeNotifier.getInstance().notifyAllObservers();
            }
        };
        DisplayGamesRequest.fetch(context, false, requestListener);
    }

    /**
     * Reads the map without the portalGames lock and ignores googleGame, unlike getGameByPackage.
     */
    boolean containsPortalGame(@NonNull String pkgName) {
        return portalGames.containsKey(pkgName);
    }

    /**
     * Builds a minimal game for an installed package. Version code and name come from
     * PackageManager, or -1 and null when the lookup fails. Other download fields are blank, and
     * the status is INSTALLED, or ADDED when GameIconInfoManager knows the package. Resource and
     * Chinese-resource statuses start hidden for the rebuild steps to decide. Returns null only
     * when pm is null.
     */
    DisplayGame buildInstalledDisplayGame(PackageManager pm, @NonNull String pkgName, @NonNull String appLabel) {
        if (pm == null) {
            return null;
        }
        int packageVersion = -1;
        String versionName = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            packageVersion = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            SdkLog.logInfo("[%s][%s][%s] - buildDisplayGame error, package name not found", TAG, APK_TAG, pkgName);
        }
        DownloadAccelGame downloadAccelGame = new DownloadAccelGame("", packageVersion,
                versionName, 0L, "", "",
                false, packageVersion, 0L,
                "", "", "", "", "", "");
        DisplayGame installedDG = new DisplayGame(appLabel, null, null, pkgName, null, -1,
                downloadAccelGame, null, null, null);
        installedDG.setPortalGame(true);
        installedDG.setGameStatus(GameStatus.INSTALLED);
        installedDG.setResStatus(UpdateState.NONEED);                // 默认不显示更新按钮
        installedDG.setGameChineseResStatus(RecoverState.NONE);   //默认不显示汉化按钮

        if (GameIconInfoManager.getInstance().findByPackage(pkgName) != null) {
            // 已添加到首页的游戏显示为“已添加”
            SdkLog.logDebug("[%s][%s][%s] - installed game set status ADDED", TAG, APK_TAG, installedDG.getPackageName());
            installedDG.setGameStatus(GameStatus.ADDED);
        }
        return installedDG;
    }

    public boolean isPortalGamesEmpty() {
        synchronized (portalGames) {
            return portalGames.isEmpty();
        }
    }

    /**
     * Compares the resource target versions; any missing downloader, game or download info gives
     * false.
     */
    public boolean isSameNewVersion(@NonNull DisplayGame displayGame, @Nullable ResourceDownloader rd) {
        if (rd == null) {
            return false;
        }
        if (rd.getDisplayGame() == null) {
            return false;
        }
        if (rd.getDisplayGame().getDownloadAccelGame() == null) {
            return false;
        }
        if (displayGame.getDownloadAccelGame() == null) {
            return false;
        }
        return (displayGame.getDownloadAccelGame().getNewVersionCode() == rd.getDisplayGame().getDownloadAccelGame().getNewVersionCode());
    }

    public boolean isChineseResEnabled(@NonNull DisplayGame displayGame) {
        ToolConfig gameTools = displayGame.getToolConfig();
        if (gameTools == null) {
            return false;
        }

        GameSinicizationCfg gameSinicizationCfg = gameTools.getGameSinicizationCfg();
        return gameSinicizationCfg != null && gameSinicizationCfg.isEnabled()
                && UiUtils.isValidUrl(gameSinicizationCfg.getPkgUrl());
    }

    /**
     * Needs isHasUpdatePackage set as well as a valid new URL; a valid URL alone is not enough.
     */
    public boolean hasUpdatePackageUrl(@NonNull DisplayGame displayGame) {
        final DownloadAccelGame downloadAccelGame = displayGame.getDownloadAccelGame();
        return (downloadAccelGame != null) && downloadAccelGame.isHasUpdatePackage()
                && UiUtils.isValidUrl(downloadAccelGame.getNewUrl());
    }

    /**
     * Clears the portal list, installed names, finished-installer paths and waiting callbacks. The
     * temp, resource and Chinese maps, space games, cached games and installer entry are kept; the
     * next scans rebuild the three maps.
     */
    public void clearAll() {
        synchronized (portalGames) {
            portalGames.clear();
        }
        installedPackageNames.clear();
        downloadFilePaths.clear();

        if (pendingCallbacks != null) {
            pendingCallbacks.clear();
            pendingCallbacks = null;
        }
    }

    /**
     * INSTALL and UNZIPING are not update states; isInstallingStatus covers those.
     */
    public boolean isUpdateStatus(GameStatus gameStatus) {
        return GameStatus.UPDATING == gameStatus || GameStatus.UPDATE_PAUSE == gameStatus
                || GameStatus.WAITTINGUPDATE == gameStatus || GameStatus.UPDATE == gameStatus;
    }

    /**
     * Tries hot search words, then full pinyin, then short pinyin, and stops at the first prefix
     * match; a game without search words never matches here.
     */
    boolean matchesPinyinSearch(DisplayGame displayGame, String searchKey) {
        PinyinSearchWords pinyinSearchWords = displayGame.getPinyinSearchWords();
        if (pinyinSearchWords == null) return false;
        if (startsWithAnyOf(searchKey, pinyinSearchWords.getHotSearch())) {
            return true;
        }
        if (startsWithAnyOf(searchKey, pinyinSearchWords.getFullPinyin())) {
            return true;
        }
        if (startsWithAnyOf(searchKey, pinyinSearchWords.getShortPinyin())) {
            return true;
        }
        return false;
    }

    //parse packageName _action _apkVersionCode
    @NonNull
    public DirInfo parseDirInfo(String fileDi) {
        // Splits from the right, so underscores inside the package survive: com.my_game_update_120
        // gives package com.my_game, action update and version 120. For com.x_120 the version 120
        // is kept, but the package substring throws, which leaves an empty package and action
        // download. A non-numeric tail, or a name with no underscore, gives an empty package,
        // download and 0.
        String packageName = "";
        String action = "download";
        int apkVersionCode = 0;
        try {
            int index = fileDi.lastIndexOf("_");
            if (index > 0) {
                apkVersionCode = Integer.parseInt(fileDi.substring(index + 1));
            }
            String fileNamePrefixRemovedVersionCode = fileDi.substring(0, index);
            index = fileNamePrefixRemovedVersionCode.lastIndexOf("_");
            if (index > 0) {
                action = fileNamePrefixRemovedVersionCode.substring(index + 1);
            }
            packageName = fileNamePrefixRemovedVersionCode.substring(0, index);
        } catch (NumberFormatException e) {
            SdkLog.logException(e, "[%s] - process download dir info version code error!", TAG);
        } catch (IndexOutOfBoundsException e) {
            SdkLog.logException(e, "[%s] - process download dir info error!", TAG);
        }
        return new DirInfo(packageName, action, apkVersionCode);
    }

    /**
     * Returns up to MAX_LIST_SIZE portal games whose isForeign matches the requested region, in
     * list order, or an empty list while H5 games are visible. allFreeTimeLimit turns false when a
     * visited overseas game is not free-time-limited. A domestic call never checks that flag, so
     * it sets allFreeTimeLimit to true.
     */
    public List<DisplayGame> getGamesByRegion(boolean isOversea) {
        if (H5GameRemoteConfig.isH5GameVisible()) {
            return new ArrayList<>();
        }
        List<DisplayGame> list = new ArrayList<>(DEFAULT_LIST_CAPACITY);
        synchronized (portalGames) {
            boolean isAllFreeTimeLimitGame = true;
            int totalSize = 0;
            for (DisplayGame dg : portalGames.values()) {
                if (dg.isForeign() != isOversea) {
                    continue;
                }
                if (isOversea) {
                    if (!dg.isFreeTimeLimit()) {
                        isAllFreeTimeLimitGame = false;
                    }
                }

                // The cap is checked after the free-time test, so the first game past the cap is
                // still inspected before the loop stops.
                if (totalSize >= MAX_LIST_SIZE) {
                    break;
                } else {
                    list.add(dg);
                    totalSize++;
                }

            }
            allFreeTimeLimit = isAllFreeTimeLimitGame;
        }
        return list;
    }

    /**
     * Returns 0 when there is no tool config or sinicization config.
     */
    public long getSinicizationPkgVersion(@NonNull DisplayGame game) {
        ToolConfig gameTools = game.getToolConfig();
        if (gameTools == null) {
            return 0;
        }

        GameSinicizationCfg gameSinicizationCfg = gameTools.getGameSinicizationCfg();
        if (gameSinicizationCfg == null) {
            return 0;
        }

        return gameSinicizationCfg.getPkgVersion();
    }

    /**
     * 刷新tab按钮状态
     */
    void refreshTabGameUi() {
        H5GamePresenter.getInstance().refreshNavBar();
    }

    public synchronized void cacheGame(@NonNull DisplayGame gameInfo) {
        cachedGames.put(gameInfo.getPackageName(), gameInfo);
    }

    /**
     * Returns 0 when the game has no DownloadAccelGame.
     */
    int getAccelVersionCode(DisplayGame game) {
        DownloadAccelGame downloadAccelGame = game.getDownloadAccelGame();
        return (downloadAccelGame != null) ? downloadAccelGame.getVersionCode() : 0;
    }

    /**
     * Turns the packages recorded by DownloadRecorder into games, falling back to googleGame for
     * the installer package while it is installing. Records with no game, games at ADDED, and
     * games at ADD that cannot be downloaded are removed from the recorder as they are met. An
     * empty portal list stops the walk and leaves later records in place.
     */
    @NonNull
    public List<DisplayGame> getPendingDownloadGames() {
        List<DisplayGame> pendingGames = new ArrayList<>();
        List<String> pendingPackages = DownloadRecorder.getAll();
        synchronized (portalGames) {
            for (String pkg : pendingPackages) {
                if (isPortalGamesEmpty()) {
                    return pendingGames;
                }
                DisplayGame localGame = portalGames.get(pkg);
                if (localGame == null
                        && isGoogleInstallerPackage(pkg) && isGoogleGameInstalling()) {
                    localGame = googleGame;
                }
                if (localGame != null) {
                    GameStatus status = localGame.getGameStatus();
                    if (!isDownloadAvailable(localGame) && GameStatus.ADD == status
                            || GameStatus.ADDED == status) {
                        DownloadRecorder.remove(pkg);
                        continue;
                    }
                    pendingGames.add(localGame);
                } else {
                    DownloadRecorder.remove(pkg);
                }
            }
        }
        return pendingGames;
    }

    /**
     * Sets the portal entry's APK status from the installed version, the recorded installer or
     * temp file, and the portal version. With installed 100 and portal 120, a finished installer
     * from version 120 gives INSTALL, while one from 110 gives UPDATE, or UPDATING or
     * WAITTINGUPDATE when a downloader is running or queued. Installed 120 with an installer from
     * 120 or older copies the installed status.
     */
    void rebuildDisplayGame(@NonNull DisplayGame displayGame, @NonNull DisplayGame installedGame) {
        final String packageName = installedGame.getPackageName();
        final GameStatus currInstalledResGameStatus = installedGame.getGameStatus();
        if (TextUtils.isEmpty(packageName)) {
            SdkLog.logAssert("[%s][%s][%s] - rebuildDisplayGame packageName isEmpty", TAG, APK_TAG, packageName);
            return;
        }
        if (!isDownloadAvailable(displayGame)) {
            SdkLog.logAssert("[%s][%s][%s] - rebuildDisplayGame download disable, gameStatus:%s", TAG, APK_TAG, packageName, currInstalledResGameStatus);
            displayGame.setGameStatus(currInstalledResGameStatus);
            return;
        }
        // 安装的游戏版本高于或者等于当前下载私服时的版本，直接刷新状态即可
        final int portalVersionCode = getAccelVersionCode(displayGame);
        final DownloadAccelGame downloadAccelGame = installedGame.getDownloadAccelGame();
        final int installedGameVersionCode = (downloadAccelGame != null) ? downloadAccelGame.getVersionCode() : -1;
        SdkLog.logDebug("[%s][%s] - rebuildDisplayGame portalGame:%s, portalVersion:%s, installedGame:%s, installedGameVersion:%s", TAG, APK_TAG,
                displayGame.getPackageName(), portalVersionCode, packageName, installedGameVersionCode);
        if (!TextUtils.isEmpty(downloadFilePaths.get(packageName))) {
            final int downloadApkVersion = getDownloadFileVersionCode(packageName);
            SdkLog.logDebug("[%s][%s] - rebuildDisplayGame downloadFilePath = %s, downloadApkVersion:%s", TAG, APK_TAG, downloadFilePaths.get(packageName), downloadApkVersion);
            // 1.先判断安装的版本是否是最新的，如果是，直接覆盖逻辑代码
            if (installedGameVersionCode >= downloadApkVersion && installedGameVersionCode >= portalVersionCode) {
                SdkLog.logDebug("[%s][%s] - rebuildDisplayGame set installed game status = %s", TAG, APK_TAG, currInstalledResGameStatus);
                displayGame.setGameStatus(currInstalledResGameStatus);
            } else {
                // 2. 如果安装的版本不是最新的，判断私服的版本下载文件是否是最新的
                if (installedGameVersionCode < portalVersionCode && downloadApkVersion < portalVersionCode) {
                    //本地+私服+下载目录，版本不是最新的
                    setGameStatusForUpdate(displayGame, installedGame, GameStatus.UPDATE);
                } else {
                    //私服下载目录是最新的，但是未安装的状态
                    SdkLog.logDebug("[%s][%s] - rebuildDisplayGame set portal game status = %s", TAG, APK_TAG, displayGame.getGameStatus());
                    if (GameStatus.UNZIPING != displayGame.getGameStatus()) {
                        displayGame.setGameStatus(GameStatus.INSTALL);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(downloadTempPaths.get(packageName))) {
            // A partial download of an installed game is shown as a paused update whatever version
            // it targets.
            SdkLog.logDebug("[%s][%s] - rebuildDisplayGame downloadTempFilePath = %s", TAG, APK_TAG, downloadTempPaths.get(packageName));
            setGameStatusForUpdate(displayGame, installedGame, GameStatus.UPDATE_PAUSE);
        } else {
            if (portalVersionCode > installedGameVersionCode) {
                // 私服接口有版本更新，但是未下载
                setGameStatusForUpdate(displayGame, installedGame, GameStatus.UPDATE);
            } else {
                // 私服接口无任何变化，设置会上一次的状态
                displayGame.setGameStatus(currInstalledResGameStatus);
            }
        }
        SdkLog.logDebug("[%s][%s][%s] - rebuildDisplayGame end, gameStatus:%s", TAG, APK_TAG, packageName, displayGame.getGameStatus());
    }

    /**
     * NO_REQUEST holds until the first requestGameList; SUCCESS covers both a new list and a
     * not-modified reply.
     */
    public enum RequestState {NO_REQUEST, REQUESTING, SUCCESS, NETWORK_ERROR, SERVICE_ERROR}

    /**
     * Each method is an empty default, so a caller overrides only the outcomes it handles.
     */
    public static class PortalCallback {
        protected void onDownloadSuccess() {
        }

        protected void onNetworkError() {
        }

        protected void onServiceError(int errorCode) {
        }

        protected void onDataNotModified() {
        }
    }

    /**
     * Parsed form of a download directory name; when the name cannot be split, parseDirInfo gives
     * an empty package name.
     */
    public static class DirInfo {
        @NonNull
        public final String packageName;
        @NonNull
        public final String action;
        public final int apkVersionCode;

        public DirInfo(@NonNull String packageName, @NonNull String action, int apkVersionCode) {
            this.packageName = packageName;
            this.action = action;
            this.apkVersionCode = apkVersionCode;
        }

        @Override
        @NonNull
        public String toString() {
            return "DirInfo{" +
                    "packageName='" + packageName + '\'' +
                    ", action='" + action + '\'' +
                    ", apkVersionCode=" + apkVersionCode +
                    '}';
        }
    }
}
