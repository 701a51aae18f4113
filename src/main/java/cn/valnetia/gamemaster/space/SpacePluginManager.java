/*
 * Keeps a single shared list of space plugin download tasks and works out each task's download
 * state from three sources: live downloaders in SpacePluginDownloadManager, files under the cache
 * directory, and packages installed in the sandbox. refreshAll runs these in a fixed order.
 * syncStatusFromDownloader sets a base state, scanDownloadDir rebuilds the maps of finished and
 * temporary file paths and refines the state for each file, and refreshPluginStatus then overrides
 * the states of installed packages. updatePlugins replaces the list and runs refreshAll, and
 * getInstallFilePath also runs refreshAll before reading a finished file path. The initialized
 * flag is set only through setReady and read by isReady.
 */
package cn.valnetia.gamemaster.space;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadManager;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginDownloadTask;
import cn.valnetia.gamemaster.download.spaceplugin.SpacePluginResDownloader;
import cn.valnetia.gamemaster.space.bean.SpacePlugins;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpacePluginManager {

    private static final String TAG = "Dalvolin";

    private static final SpacePluginManager INSTANCE = new SpacePluginManager();

    /**
     * Not final: replacePlugins refills this list in place, while refreshPluginStatus assigns a
     * new list to the field.
     */
    private List<SpacePluginDownloadTask> plugins = new ArrayList<>();

    /**
     * 注意这里的String Key实际上是PackageName
     */
    @NonNull
    private final Map<String, String> downloadFilePaths = new HashMap<>(8);
    /**
     * Maps package name to the path of a ".tmp" file from an unfinished download; like
     * downloadFilePaths, which maps package name to a finished apk, apks or xapk path, it is
     * cleared and refilled on each scanDownloadDir.
     */
    @NonNull
    private final Map<String, String> tempFilePaths = new HashMap<>(8);

    public boolean initialized;

    /**
     * 标注缺失的项为下载状态
     */
    private void markMissingForDownload(List<PackageInfo> installedPackages) {
        // For each installed package that has no finished download file and matches a plugin, the
        // plugin is reset to DOWNLOAD; later steps of refreshPluginStatus may overwrite this.
        for (PackageInfo info : installedPackages) {
            if (info == null) {
                continue;
            }

            final String packageName = info.packageName;
            String path = downloadFilePaths.get(packageName);
            if (path != null) {
                continue;
            }

            SpacePluginDownloadTask spacePlugin = findPlugin(packageName);
            if (spacePlugin == null) {
                continue;
            }

            spacePlugin.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD);
        }
    }

    /**
     * 获取下载文件的版本号
     */
    private int getDownloadVersionCode(String packageName) {
        // The version is read from the name of the file's parent directory, after its last
        // underscore; ".../com.example.game_update_120/base.apk" gives 120. No recorded path, no
        // parent directory or a non-numeric suffix gives 0.
        String path = this.downloadFilePaths.get(packageName);
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        file = file.getParentFile();
        if (file == null) {
            return 0;
        }
        String dirName = file.getName();
        try {
            dirName = dirName.substring(dirName.lastIndexOf("_") + 1);
            return Integer.parseInt(dirName);
        } catch (NumberFormatException e) {
            DalvolinLog.error("Dalvolin", "getDownloadFileVersionCode error", e);
            return 0;
        }
    }

    public static SpacePluginManager getInstance() {
        return INSTANCE;
    }

    private void replacePlugins(List<SpacePlugins.SpacePlugin> newPlugins) {
        // 装配插件
        List<SpacePluginDownloadTask> plugins = new ArrayList<>();
        // Every task is rebuilt from the server data, so states from before are lost until
        // refreshAll computes them again.
        for (SpacePlugins.SpacePlugin spacePlugin : newPlugins) {
            plugins.add(new SpacePluginDownloadTask(spacePlugin));
        }
        this.plugins.clear();
        this.plugins.addAll(plugins);
    }

    /**
     * 从下载管理器中拿到对应状态
     */
    private void syncStatusFromDownloader() {
        for (SpacePluginDownloadTask plugin : this.plugins) {// 插件列表
            // Skips only this entry on an UNZIPPING plugin; a live downloader sets this entry's
            // state.
            if (plugin.getDownloadStatus() == GameInfo.GameDownloadState.UNZIPPING) {// 正在解压,不修改状态
                continue;
            }
            // Without a live downloader the state resets to DOWNLOAD; in refreshAll,
            // scanDownloadDir and refreshPluginStatus run afterwards and raise it again from files
            // on disk and installed packages.
            SpacePluginResDownloader downloader = SpacePluginDownloadManager.getDownloader(plugin.getPackageName());
            if (downloader != null) {
                plugin.setDownloadStatus(downloader.getState());
                continue;
            } else {
                plugin.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD);
            }
        }
    }

    public void refreshPluginStatus() {
        List<PackageInfo> packageInfos = SpaceSandboxHelper.getInstalledPackages();
        // With a null or empty installed list, the method returns before markMissingForDownload,
        // so the states from the earlier steps stay as they are.
        if (packageInfos == null || packageInfos.isEmpty()) {
            return;
        }

        markMissingForDownload(packageInfos);
        // The loop changes the task objects, not the list; the copy holds the same tasks, so
        // putting it back at the end keeps every state change.
        List<SpacePluginDownloadTask> orgPlugins = new ArrayList<>(this.plugins);
        for (SpacePluginDownloadTask plugin : this.plugins) {
            String packageName = plugin.getPackageName();
            int serverVersionCode = plugin.getVersionCode();
            // Each plugin is matched to its installed package by exact name; plugins that are not
            // installed keep their earlier state.
            for (PackageInfo pkgInfo : packageInfos) {
                if (!StringUtils2.isEqual(packageName, pkgInfo.packageName)) {
                    continue;
                }
                if (GameInfo.GameDownloadState.UNZIPPING == plugin.getDownloadStatus()) {// 正在解压,不修改状态
                    continue;
                }

                // 版本号对比,区分安装更新
                if (pkgInfo.versionCode >= serverVersionCode) {
                    // Example with server version 120: an installed version of 120 or higher gives
                    // INSTALLED, and an installed 110 gives UPDATE.
                    plugin.setDownloadStatus(GameInfo.GameDownloadState.INSTALLED);
                } else {
                    plugin.setDownloadStatus(GameInfo.GameDownloadState.UPDATE);
                }

                // 有更新版本的下载文件时标记为待安装
                if (!TextUtils.isEmpty(this.downloadFilePaths.get(packageName))
                        && GameInfo.GameDownloadState.UNZIPPING != plugin.getDownloadStatus()
                        && (serverVersionCode < getDownloadVersionCode(plugin.getPackageName())
                        || pkgInfo.versionCode < serverVersionCode)) {// 版本落后
                    // INSTALL replaces the result above when a finished file exists and either
                    // that file is newer than the server version or the installed package is
                    // behind it; installed 110, server 120 and file 120 give INSTALL instead of
                    // UPDATE.
                    plugin.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
                    continue;
                }
                if (!TextUtils.isEmpty(this.tempFilePaths.get(plugin.getPackageName()))) {// 是否有临时文件
                    SpaceDialogHelper.logDebug(String.format("buildInstallSpacePlugin downloadTempFilePath = %s", this.tempFilePaths.get(plugin.getPackageName())));
                    // A leftover temp file means an update is in progress: UPDATING if a
                    // downloader is live, otherwise UPDATE_PAUSE; this also replaces INSTALLED
                    // from the version check.
                    plugin.setDownloadStatus(SpacePluginDownloadManager.getDownloader(packageName) == null ?
                            GameInfo.GameDownloadState.UPDATE_PAUSE : GameInfo.GameDownloadState.UPDATING);
                }
            }
        }
        this.plugins = orgPlugins;
    }

    /**
     * 查找插件列表中的某一项
     */
    public SpacePluginDownloadTask findPlugin(String packageName) {
        // A linear search in which null entries are skipped and the first task with an equal
        // package name wins; null when none matches.
        for (SpacePluginDownloadTask plugin : this.plugins) {
            if (plugin != null && StringUtils2.isEqual(packageName, plugin.getPackageName())) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * 获取Install文件路径
     */
    public String getInstallFilePath(@NonNull SpacePluginDownloadTask task) {
        SpaceDialogHelper.logDebug(String.format("getInstallSpacePluginFilePath:%s", task.getPackageName()));
        // refreshAll rescans the cache directory, so the path matches what is on disk now; null
        // when no finished file was found for the package.
        refreshAll();
        return this.downloadFilePaths.get(task.getPackageName());
    }

    @NonNull
    public List<SpacePluginDownloadTask> getDownloadablePlugins() {
        // Only the three download states and the three update states count; INSTALL, INSTALLED,
        // UNZIPPING and the verifying states are left out.
        List<SpacePluginDownloadTask> downloadingPlugins = new ArrayList<>();
        for (SpacePluginDownloadTask plugin : this.plugins) {
            if (plugin == null) {
                continue;
            }
            GameInfo.GameDownloadState state = plugin.getDownloadStatus();
            if (state == GameInfo.GameDownloadState.DOWNLOAD ||
                    state == GameInfo.GameDownloadState.DOWNLOADING ||
                    state == GameInfo.GameDownloadState.DOWNLOAD_PAUSE ||
                    state == GameInfo.GameDownloadState.UPDATE ||
                    state == GameInfo.GameDownloadState.UPDATING ||
                    state == GameInfo.GameDownloadState.UPDATE_PAUSE
            ) {
                downloadingPlugins.add(plugin);
            }
        }
        return downloadingPlugins;
    }

    /**
     * 返回完整插件列表
     */
    public List<SpacePluginDownloadTask> getPlugins() {
        // The live list itself, not a copy, so callers see later changes to it.
        return this.plugins;
    }

    /**
     * 比较版本号设置状态,更新/安装
     */
    void initStatusWithAction(@NonNull SpacePluginDownloadTask plugin, String packageName, String action, String downloadedFileName, String filePath, int apkVersionCode) {
        GameInfo.GameDownloadState localStatus = plugin.getDownloadStatus();   // 本地状态
        SpacePluginResDownloader downloader = SpacePluginDownloadManager.getDownloader(packageName); // 当前下载器,可能为null

        boolean localStatusVerify = GameInfo.GameDownloadState.UPDATE_VERIFYING != localStatus &&
                GameInfo.GameDownloadState.DOWNLOAD_VERIFYING != localStatus; // 是否不在校验中

        // 当前状态
        SpaceDialogHelper.logDebug(String.format("initSpacePluginStatusWithAction packageName:%s, gameStatus:%s, action:%s, fileName:%s, notVerifying:%s, addToPathList:%s, downloader:%s",
                packageName, localStatus, action, downloadedFileName, localStatusVerify, true, (downloader == null) ? "null" : "NonNull"));

        // The branches are checked in order: a live downloader, then a ".tmp" file, then a
        // finished package file. The first two are skipped while the plugin is verifying, so it
        // keeps that state. Any action other than "update", including the default "download", maps
        // to the download states.
        if (downloader != null && localStatusVerify) {
            if ("update".equals(action)) {
                plugin.setDownloadStatus(GameInfo.GameDownloadState.UPDATING);
            } else { // 原始状态,现在还在下载
                plugin.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOADING);
            }
            tempFilePaths.put(packageName, filePath);
        } else if (downloadedFileName.endsWith(TEMP_FILE_EXT) && localStatusVerify) { // 如果状态还处于正在“校验”状态,就不去处理
            // 原始状态,现在下载停止
            if ("update".equals(action)) { // 是否是更新项
                plugin.setDownloadStatus(GameInfo.GameDownloadState.UPDATE_PAUSE);
            } else {
                plugin.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD_PAUSE);
            }
            // Temp file paths are recorded here and in the live-downloader branch.
            tempFilePaths.put(packageName, filePath);
        } else if (downloadedFileName.endsWith(".apk") || downloadedFileName.endsWith(".apks") || downloadedFileName.endsWith(".xapk")) {
            // 低版本的直接改为DOWNLOAD
            if (apkVersionCode < plugin.getVersionCode()) {
                // Example: a file from a directory with version 110, against a server version of
                // 120, is treated as outdated, and its path is not recorded in downloadFilePaths.
                plugin.setDownloadStatus(GameInfo.GameDownloadState.DOWNLOAD);
            } else {
                GameInfo.GameDownloadState gameStatus = plugin.getDownloadStatus();
                // 已经INSTALLED就无需重复Install了
                if (GameInfo.GameDownloadState.INSTALLED == gameStatus) {
                    // Returning here also skips recording the path and the closing log line.
                    return;
                }

                // 已经UNZIPPING了就不用重复修改Status
                if (GameInfo.GameDownloadState.UNZIPPING != gameStatus) {
                    //原始状态,当前已经下载完毕
                    plugin.setDownloadStatus(GameInfo.GameDownloadState.INSTALL);
                }
                // 记录下载文件路径,安装时可以根据key拿到对应的下载Apk
                downloadFilePaths.put(packageName, filePath);
            }
        }
        SpaceDialogHelper.logDebug(String.format("initSpacePluginStatusWithAction end packageName:%s, gameStatus:%s", packageName, plugin.getDownloadStatus()));
    }

    /**
     * 判断是否加载完毕,是否可用
     */
    public boolean isReady() {
        return this.initialized;
    }

    @NonNull
    public DirInfo parseDirInfo(String dirName) {
        // Directory names have the form package_action_version; "com.example.game_update_120"
        // gives package "com.example.game", action "update" and version 120. A package name
        // containing underscores still parses, because only the last two underscores are used.
        int apkVersionCode = 0;
        String packageName = "";
        String action = "download";
        try {
            int lPos = dirName.lastIndexOf("_");
            if (lPos > 0) { // 版本号
                apkVersionCode = Integer.parseInt(dirName.substring(lPos + 1));
            }
            // With no underscore, lPos is -1 and substring throws IndexOutOfBoundsException, which
            // is caught below; a non-numeric version throws NumberFormatException before this
            // point. In both cases the result keeps package "", action "download" and a version
            // that is 0 or already parsed.
            dirName = dirName.substring(0, lPos);
            lPos = dirName.lastIndexOf("_");
            if (lPos > 0) { //  download / update
                action = dirName.substring(lPos + 1);
            }
            packageName = dirName.substring(0, lPos);
        } catch (NumberFormatException e) {
            DalvolinLog.error(TAG, "[SpacePluginManager] process download dir info version code error!", e);
        } catch (IndexOutOfBoundsException e) {
            DalvolinLog.error(TAG, "[SpacePluginManager] process download dir info error!", e);
        }

        return new DirInfo(packageName, action, apkVersionCode);
    }

    /**
     * 扫描下载目录(应该只要有下载项和版本号已经足够了)
     *
     * @param spacePluginDir 插件所在路径
     */
    public void scanDownloadDir(String spacePluginDir) {
        // The maps are cleared first so paths of deleted files do not carry over, and
        // restoreDownloaders runs before initStatusWithAction looks up any downloader.
        this.downloadFilePaths.clear();
        this.tempFilePaths.clear();
        SpacePluginDownloadManager.restoreDownloaders();
        File sandboxDir = new File(spacePluginDir);
        File[] subDirs = sandboxDir.listFiles();
        // A missing or empty directory returns right after the clearing, which leaves both maps
        // empty.
        if (subDirs == null || subDirs.length == 0) {
            return;
        }

        for (File subDir : subDirs) {
            if (!subDir.isDirectory()) {
                continue;
            }
            File[] fileList = subDir.listFiles();
            if (fileList == null) {
                continue;
            }
            for (File file : fileList) {
                String filePath = file.getAbsolutePath();
                String fileName = file.getName();
                // Only files with the extensions apk, apks, xapk or .tmp inside direct
                // subdirectories count; initStatusWithAction runs once for each such file, so a
                // directory holding several of them is handled several times.
                if ((fileName.endsWith(".apk") ||
                        fileName.endsWith(".apks") ||
                        fileName.endsWith(".xapk") ||
                        fileName.endsWith(TEMP_FILE_EXT))) {
                    DirInfo dirInfo = parseDirInfo(subDir.getName());
                    String packageName = dirInfo.packageName;
                    int apkVersionCode = dirInfo.versionCode;
                    SpacePluginDownloadTask plugin = findPlugin(packageName);
                    if (plugin != null) {
                        initStatusWithAction(plugin, packageName, dirInfo.action, fileName, filePath, apkVersionCode);
                    }
                }
            }
        }
    }

    /**
     * 刷新插件状态
     */
    public void refreshAll() {
        // The order matters: scanDownloadDir relies on the state set by syncStatusFromDownloader
        // for its verifying, INSTALLED and UNZIPPING checks, and refreshPluginStatus reads the
        // maps that scanDownloadDir fills.
        syncStatusFromDownloader();
        scanDownloadDir(AppCacheDir.getDir().getPath());
        refreshPluginStatus();
    }

    public void setReady(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * 刷新插件列表并更新状态
     */
    public void updatePlugins(List<SpacePlugins.SpacePlugin> spacePlugins) {
        // The list is replaced before refreshAll so that findPlugin, used during the scan, matches
        // the new plugins.
        replacePlugins(spacePlugins);
        refreshAll();
    }

    /**
     * 临时下载文件扩展名
     */
    private static final String TEMP_FILE_EXT = ".tmp";

    /**
     * The fixed result of parseDirInfo; its toString leaves out the action.
     */
    public static class DirInfo {
        public final int versionCode;
        @NonNull
        public final String packageName;
        @NonNull
        public final String action;

        DirInfo(@NonNull String packageName, @NonNull String action, int versionCode) {
            this.packageName = packageName;
            this.action = action;
            this.versionCode = versionCode;
        }

        @Override
        @NonNull
        public String toString() {
            return "DirInfo{" + "packageName='" + packageName + "'" + ", apkVersionCode=" + versionCode + "}";
        }
    }

}
