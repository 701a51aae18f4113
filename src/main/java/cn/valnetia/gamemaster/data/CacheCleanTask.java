/*
 * Deletes per-game cache directories under the app cache root on a background thread, but only
 * when the cache-clean setting is on. start checks the setting and queues one task on a shared
 * single-thread executor, so two runs never overlap. doInBackground lists the subdirectories whose
 * name prefix maps to a game that DisplayGameListManager reports as added or installed, and
 * deletes each directory tree.
 */
package cn.valnetia.gamemaster.data;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheCleanTask extends AsyncTask<Void, Void, Void> {

    public static class CacheDir {

        /**
         * Package name, taken from the directory name before the first underscore.
         */
        String key;

        String path;

        /* 缓存目录是否还有效（游戏是否被添加到了加速列表或者安装在了手机上） */
        boolean valid;

        CacheDir(String key, String path, boolean valid) {
            this.key = key;
            this.path = path;
            this.valid = valid;
        }

        /**
         * Removes only an existing directory; a missing path or a plain file is left alone.
         */
        void delete() {
            File file = new File(this.path);
            if (!file.exists() || !file.isDirectory()) {
                return;
            }
            FileUtils.deleteFileTree(file);
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CacheCleanTask() {
    }

    @Nullable
    private static List<CacheDir> listCacheDirs() {
        // Returns null when the root is not a directory or cannot be listed, and doInBackground
        // then deletes nothing.
        final File root = AppCacheDir.getDir();
        if (!root.isDirectory()) {
            return null;
        }
        final File[] cacheDirs = root.listFiles();
        if (cacheDirs == null) {
            return null;
        }
        List<CacheDir> result = new ArrayList<>();
        for (File cacheDir : cacheDirs) {
            if (!cacheDir.isDirectory()) {
                continue;
            }
            /* 目录名以packageName加"_"开头，这里要把packageName提取出来 */
            String fileName = cacheDir.getName();
            // Skips names with no underscore or with one at the start; for example
            // "com.game.demo_1" yields the package "com.game.demo".
            if (fileName.indexOf("_") <= 0 || fileName.indexOf("_") >= fileName.length()) {
                continue;
            }
            String packageName = fileName.substring(0, fileName.indexOf("_"));
            String path = cacheDir.getAbsolutePath();
            boolean isValid = DisplayGameListManager.getInstance().isAddedOrInstalled(packageName);
            // Only directories whose package passes isAddedOrInstalled are collected, so only
            // those are deleted in doInBackground.
            if (isValid) {
                result.add(new CacheDir(packageName, path, true));
            }
        }
        return result;
    }

    public static void start() {
        if (AppSettings.getInstance().isCacheCleanEnabled()) {
            // A new AsyncTask instance is built on each call because an AsyncTask can execute only
            // once.
            new CacheCleanTask().executeOnExecutor(EXECUTOR);

        }
    }

    @Override
    protected Void doInBackground(Void... unused) {
        List<CacheDir> cacheDirs = listCacheDirs();
        if (cacheDirs != null) {
            for (CacheDir item : cacheDirs) {
                item.delete();
            }
        }
        return null;
    }

}
