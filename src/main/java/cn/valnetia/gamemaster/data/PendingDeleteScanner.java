/*
 * Finds files and folders that can be deleted to free space, on a background AsyncTask.
 * doInBackground walks the parent of the app cache directory, skipping the cache directory itself,
 * for .apk and .xapk files. It then scans the cache directory, treating folders named like
 * downloads specially, and finally marks entries whose exact version is installed. On success the
 * task's result list becomes the singleton's list; on cancel the list is cleared. startScan always
 * cancels any running task first.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.utils.ApkHelper;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PendingDeleteScanner {

    /**
     * parseXapk extracts into a folder with this name beside the archive. scanDirectory deletes
     * any such folder it meets instead of scanning it.
     */
    private static final String XAPK_TEMP_DIR_NAME = "xapk_unzip_temp_dir";
    private static final String XAPK_SUFFIX = ".xapk";
    private static final String APK_SUFFIX = ".apk";

    private static final PendingDeleteScanner INSTANCE = new PendingDeleteScanner();
    /**
     * Replaced wholesale by setList with the finished task's own list object.
     */
    private List<PendingDeleteDataInfo> appList = new ArrayList<>();
    /**
     * The most recently started task, so cancelScan can stop it.
     */
    private ScanTask scanTask;

    private PendingDeleteScanner() {
    }

    public static class ScanTask extends AsyncTask<Void, String, Void> {

        private final ScanListener listener;
        @NonNull
        private final WeakReference<Context> contextRef;
        /**
         * Filled on the background thread, then handed to the singleton in onPostExecute.
         */
        private final List<PendingDeleteDataInfo> results = new ArrayList<>();

        /**
         * Called from AsyncTask's main-thread callbacks. update receives the path currently being
         * visited and the number of entries found so far.
         */
        public interface ScanListener {
            void finish();

            void cancel();

            void update(@NonNull String path, int appNum);
        }

        public ScanTask(@NonNull Context context, ScanListener listener) {
            // Holds the application context weakly. parseApk and checkInstalled stop producing
            // results once it has been cleared.
            contextRef = new WeakReference<>(context.getApplicationContext());
            this.listener = listener;
        }

        /**
         * Recursive walk. The ignorePath match compares absolute paths at the start of every call,
         * so a child equal to ignorePath is skipped when recursion reaches it. Progress is
         * published once for each child entry before it is handled.
         */
        private void scanDirectory(File file, String ignorePath) {
            if (isCancelled()) {
                return;
            }
            if (file == null || !file.exists()) {
                return;
            }
            if (ignorePath != null && !ignorePath.isEmpty() && file.getAbsolutePath().equals(ignorePath)) {
                return;
            }

            // Matches at any depth, so leftover extraction folders anywhere in the tree are
            // removed.
            if (file.isDirectory() && file.getName().equals(XAPK_TEMP_DIR_NAME)) {
                FileUtils.deleteFileTree(file);
                return;
            }

            if (file.isFile()) {
                scanFile(file);
                return;
            }

            // listFiles returns null for unreadable directories, and the method simply stops
            // there.
            final File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                publishProgress(f.getAbsolutePath());
                if (f.isFile()) {
                    scanFile(f);
                } else if (f.isDirectory()) {
                    scanDirectory(f, ignorePath);
                }
            }
        }

        private void scanFile(File file) {
            if (isCancelled()) {
                return;
            }
            if (file == null || !file.exists() || !file.isFile()) {
                return;
            }

            PendingDeleteDataInfo dataInfo = null;
            final String fileName = file.getName();
            // Suffix checks are case-sensitive, so ".APK" files are ignored, as is every other
            // file type.
            if (fileName.endsWith(APK_SUFFIX)) {
                dataInfo = parseApk(file);
            } else if (fileName.endsWith(XAPK_SUFFIX)) {
                dataInfo = parseXapk(file);
            }

            if (dataInfo != null) {
                results.add(dataInfo);
            }
        }

        /**
         * Uses the first .apk in listFiles order. Name parsing relies on isDownloadDir's pattern.
         * For "com.example.game_download_42" the last part gives 42, and cutting at the
         * second-to-last underscore gives "com.example.game", so underscores inside the package
         * name are kept.
         */
        private void parseDownloadDir(@NonNull File dir) {
            PendingDeleteDataInfo apkDataInfo = null;
            for (File file : dir.listFiles()) {
                if (file.isFile() && file.getName().endsWith(APK_SUFFIX)) {
                    apkDataInfo = parseApk(file);
                    break;
                }
            }

            final String[] parts = dir.getName().split("_");
            final String dirName = dir.getName();
            final String packageName = dirName.substring(0, dirName.lastIndexOf('_', dirName.lastIndexOf('_') - 1));
            final int versionCode = UiUtils.parseIntOrDefault(parts[parts.length - 1], 0);

            PendingDeleteDataInfo downloadDataInfo = buildDownloadEntry(dir, packageName, versionCode);
            // With a valid name, null means the game is still downloading or waiting.
            if (downloadDataInfo == null && !TextUtils.isEmpty(packageName) && versionCode > 0) {
                return;
            }
            // If both exist, the apk's metadata is combined with the download entry's icon URL and
            // notify flag. Type becomes APK, and size covers the whole folder.
            if (apkDataInfo != null) {
                if (downloadDataInfo != null) {
                    downloadDataInfo = new PendingDeleteDataInfo(
                            apkDataInfo.getAppName(),
                            apkDataInfo.getPackageName(),
                            dir.getAbsolutePath(),
                            apkDataInfo.getVersionName(),
                            apkDataInfo.getVersionCode(),
                            FileUtils.getFileSize(dir),
                            PendingDeleteDataInfo.DeleteType.APK,
                            apkDataInfo.getIconDrawable(),
                            downloadDataInfo.getIconUrl(),
                            downloadDataInfo.isNeedNotifyDownloadGameList()
                    );
                } else {
                    // Reached when buildDownloadEntry returned null because of an unusable name,
                    // for example "pkg_update_0" with a version code of 0.
                    downloadDataInfo = new PendingDeleteDataInfo(
                            apkDataInfo.getAppName(),
                            apkDataInfo.getPackageName(),
                            dir.getAbsolutePath(),
                            apkDataInfo.getVersionName(),
                            apkDataInfo.getVersionCode(),
                            FileUtils.getFileSize(dir),
                            PendingDeleteDataInfo.DeleteType.APK,
                            apkDataInfo.getIconDrawable(),
                            null,
                            false
                    );
                }
            }

            // A folder with neither an apk nor a download entry adds nothing.
            if (downloadDataInfo != null) {
                results.add(downloadDataInfo);
            }
        }

        /**
         * Only examines the direct children of the cache directory. Folders matching the download
         * pattern go to parseDownloadDir, and everything else gets a generic walk with no ignore
         * path.
         */
        private void scanDownloadDirs(File path) {
            if (isCancelled()) {
                return;
            }
            if (!path.exists() || !path.isDirectory()) {
                return;
            }
            final File[] files = path.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                publishProgress(f.getAbsolutePath());
                if (isDownloadDir(f)) {
                    parseDownloadDir(f);
                } else {
                    scanDirectory(f, null);
                }
            }
        }

        @Nullable
        private PendingDeleteDataInfo buildDownloadEntry(@NonNull File dir, String packageName, int versionCode) {
            if (TextUtils.isEmpty(packageName) || versionCode <= 0) {
                return null;
            }
            final DisplayGame game = DisplayGameListManager.getInstance().getGameByPackage(packageName);
            if (game == null) {
                return new PendingDeleteDataInfo(
                        null,
                        packageName,
                        dir.getAbsolutePath(),
                        null,
                        versionCode,
                        FileUtils.getFileSize(dir),
                        PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE,
                        null,
                        null,
                        false
                );
            }
            final DownloadAccelGame downloadGame = game.getDownloadAccelGame();
            if (downloadGame == null || downloadGame.getVersionCode() != versionCode) {
                return new PendingDeleteDataInfo(
                        game.getAppLabel(),
                        packageName,
                        dir.getAbsolutePath(),
                        null,
                        versionCode,
                        FileUtils.getFileSize(dir),
                        PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE,
                        null,
                        game.getAppIconUrl(),
                        false
                );
            }
            final GameInfo.GameStatus status = game.getGameStatus();
            if (status == GameInfo.GameStatus.UPDATING
                    || status == GameInfo.GameStatus.DOWNLOADING
                    || status == GameInfo.GameStatus.WAITTINGUPDATE
                    || status == GameInfo.GameStatus.WAITTINGDOWNLOAD) {
                return null;
            }
            if (status == GameInfo.GameStatus.ADDED
                    || status == GameInfo.GameStatus.INSTALL
                    || status == GameInfo.GameStatus.INSTALLED) {
                return new PendingDeleteDataInfo(
                        game.getAppLabel(),
                        packageName,
                        dir.getAbsolutePath(),
                        downloadGame.getVersionName(),
                        versionCode,
                        FileUtils.getFileSize(dir),
                        PendingDeleteDataInfo.DeleteType.OTHER,
                        null,
                        game.getAppIconUrl(),
                        true
                );
            }
            return new PendingDeleteDataInfo(
                    game.getAppLabel(),
                    packageName,
                    dir.getAbsolutePath(),
                    downloadGame.getVersionName(),
                    versionCode,
                    FileUtils.getFileSize(dir),
                    PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE,
                    null,
                    game.getAppIconUrl(),
                    true
            );
        }

        // Download directories are named <package>_(download|update)_<versionCode>
        static boolean isDownloadDir(@NonNull File dir) {
            if (!dir.exists() || !dir.isDirectory() ) {
                return false;
            }
            // The version part must be at least one digit. The greedy \S+ means a name containing
            // extra "_download_" segments still matches, using the last one.
            return dir.getName().matches("(\\S+)_(download|update)_(\\d+)");
        }

        @Nullable
        private PendingDeleteDataInfo parseApk(@NonNull File file) {
            if (isCancelled()) {
                return null;
            }
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }
            final ApkInfo info = ApkHelper.parseApkInfo(context, file);
            if (info != null) {
                return new PendingDeleteDataInfo(
                        info.appName,
                        info.packageName,
                        file.getAbsolutePath(),
                        info.versionName,
                        info.versionCode,
                        file.length(),
                        PendingDeleteDataInfo.DeleteType.APK,
                        info.icon,
                        null,
                        false
                );
            }
            return null;
        }

        /**
         * Extracts an apk from the archive into a fresh temp folder and parses it. The resulting
         * entry keeps the archive's path and length. The finally block deletes the temp folder on
         * every path, including the early returns and an IOException, which yields null.
         */
        private PendingDeleteDataInfo parseXapk(@NonNull File xapkFile) {
            if (isCancelled()) {
                return null;
            }
            final File tempDir = new File(xapkFile.getParent(), XAPK_TEMP_DIR_NAME);
            // Removes any stale extraction from an earlier run, so mkdir starts from an empty
            // folder.
            if (tempDir.exists()) {
                FileUtils.deleteFileTree(tempDir);
            }
            if (!tempDir.mkdir()) {
                return null;
            }
            final String outPath = tempDir.getPath() + File.separator;

            try {
                String fileName = ApkArchiver.unzipBySuffix(xapkFile.getPath(), outPath, APK_SUFFIX);
                if (TextUtils.isEmpty(fileName)) {
                    return null;
                }
                File file = new File(outPath + fileName);
                if (!file.exists()) {
                    return null;
                }
                if (!file.isFile()) {
                    return null;
                }
                final PendingDeleteDataInfo apkDataInfo = parseApk(file);
                if (apkDataInfo == null) {
                    return null;
                }
                return new PendingDeleteDataInfo(
                        apkDataInfo.getAppName(),
                        apkDataInfo.getPackageName(),
                        xapkFile.getAbsolutePath(),
                        apkDataInfo.getVersionName(),
                        apkDataInfo.getVersionCode(),
                        xapkFile.length(),
                        PendingDeleteDataInfo.DeleteType.XAPK,
                        apkDataInfo.getIconDrawable(),
                        null,
                        false
                );
            } catch (IOException ignored) {

            } finally {
                FileUtils.deleteFileTree(tempDir);
            }
            return null;
        }

        /**
         * Runs after both scan passes so it sees every result. Incomplete downloads are skipped.
         * An entry is marked only when the installed versionCode equals the entry's exactly, and
         * packages that are not installed are left unmarked.
         */
        private void checkInstalled() {
            final Context context = contextRef.get();
            if (context == null || isCancelled() || results.isEmpty()) {
                return;
            }
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return;
            }
            for (PendingDeleteDataInfo info : results) {
                if (info.getType() == PendingDeleteDataInfo.DeleteType.DOWNLOAD_INCOMPLETE) {
                    continue;
                }
                try {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(info.getPackageName(), 0);
                    if (packageInfo.versionCode == info.getVersionCode()) {
                        info.setInstalled(true);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // ignored
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The first pass starts from the parent of the cache directory and skips the cache
            // directory. The second pass covers the cache directory, recognising download folders
            // there, so no folder is scanned twice.
            final File downloadDir = PendingDeleteScanner.getDownloadDir();
            final File xapkDir = AppCacheDir.getDir();
            scanDirectory(downloadDir, xapkDir.getAbsolutePath());
            scanDownloadDirs(xapkDir);
            checkInstalled();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (listener != null) {
                // Reports the result count at the moment the progress update is delivered.
                listener.update(values[0], results.size());
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Publishes this task's own list object, without copying it.
            PendingDeleteScanner.getInstance().setList(results);
            if (listener != null) {
                listener.finish();
            }
        }

        /**
         * Runs instead of onPostExecute when the task is cancelled. It clears the shared list
         * rather than keeping the previous results.
         */
        @Override
        protected void onCancelled(Void result) {
            PendingDeleteScanner.getInstance().clearList();
            if (listener != null) {
                listener.cancel();
            }
        }
    }

    public void clearList() {
        appList.clear();
    }

    /** The cache root that holds the download cache folder (AppCacheDir.getDir()). */
    public static File getDownloadDir() {
        return AppCacheDir.getDir().getParentFile();
    }

    public static PendingDeleteScanner getInstance() {
        return INSTANCE;
    }

    public List<PendingDeleteDataInfo> getList() {
        return appList;
    }

    /**
     * Stores the reference as given.
     */
    public void setList(List<PendingDeleteDataInfo> list) {
        appList = list;
    }

    /**
     * Cancelling first means an earlier task's cancel callback clears the list instead of
     * publishing stale results. The task runs on the executor ThreadHelper provides under the name
     * "detection".
     */
    public void startScan(Context context, ScanTask.ScanListener listener) {
        cancelScan();
        scanTask = new ScanTask(context, listener);
        scanTask.executeOnExecutor(ThreadHelper.getExecutor("detection"), new Void[0]);
    }

    public void cancelScan() {
        if (scanTask != null) {
            // Passing true interrupts the worker. The scan methods also poll isCancelled, so
            // recursion stops early.
            scanTask.cancel(true);
        }
    }
}
