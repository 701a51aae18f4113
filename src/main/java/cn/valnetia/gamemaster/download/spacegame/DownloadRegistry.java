/*
 * Keeps download callbacks in one static HashMap, created on first put, whose keys are read as
 * "|"-separated segments: the first is the package and the third the version. putReplacingTask
 * drops every entry that shares both package and version with the new key before inserting it.
 * cancelByPackage and dispatchByPackage act on every entry whose first segment matches.
 * removeByTail drops entries by their third segment and sets the map back to null once it is
 * empty, so the other methods treat it as absent until the next put recreates it.
 */
package cn.valnetia.gamemaster.download.spacegame;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.DownloadCallback;

import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 在内存中保存下载回调，键以 "|" 分隔，第一段为包名
 */
public class DownloadRegistry {
    @Nullable
    private static Map<String, DownloadCallback> replaceTask = null;

    public static void putReplacingTask(@NonNull String key, DownloadCallback task) {
        if (replaceTask == null) {
            replaceTask = new HashMap<>();
        }

        // Only a key with exactly three segments sets these. For example, "com.x|7|2.0" gives
        // package "com.x" and version "2.0"; the middle segment is ignored.
        String packageName = "";
        String versionName = "";
        String pkey = key;

        String[] keyStrings = pkey.split("\\|");
        if (keyStrings.length == 3) {
            packageName = keyStrings[0];
            versionName = keyStrings[2];
        }

        // Entries are removed through the iterator, because removing them from the map while
        // looping over it would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, DownloadCallback>> iterator = replaceTask.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry= iterator.next();
            String keyString = entry.getKey();
            // Stored keys with fewer than three segments are never removed here.
            if (keyString.split("\\|").length >= 3 && StringUtils2.isEqual(keyString.split("\\|")[0], packageName) && StringUtils2.isEqual(keyString.split("\\|")[2], versionName)) {
                iterator.remove();
            }
        }
        replaceTask.put(key, task);
    }

    public static void putTask(String key, DownloadCallback task) {
        if (replaceTask == null) {
            replaceTask = new HashMap<>();
        }
        replaceTask.put(key, task);
    }

    public static void cancelByPackage(@NonNull String packageName) {
        if (replaceTask == null) {
            return;
        }
        for (Map.Entry<String, DownloadCallback> entry : replaceTask.entrySet()) {
            // split always returns at least one element, so a key without "|" is compared as a
            // whole.
            String keyPackage = entry.getKey().split("\\|")[0];
            if (packageName.equals(keyPackage)) {
                entry.getValue().cancelDownload();
            }
        }
    }

    public static void removeByTail(String tail) {
        if (replaceTask == null) {
            return;
        }
        Iterator<Map.Entry<String, DownloadCallback>> iterator = replaceTask.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = iterator.next();
            // Keys with fewer than three segments give null, which tail.equals never matches, so
            // they stay.
            String keyTail = entry.getKey().split("\\|").length >= 3 ? entry.getKey().split("\\|")[2] : null;
            if (tail.equals(keyTail)) {
                iterator.remove();
            }
        }
        // Setting the map to null when it is empty lets the put methods rebuild it, and lets
        // getTask and the loops return early.
        if (replaceTask.isEmpty()) {
            replaceTask = null;
        }
    }

    /**
     * Returns null both when the map is absent and when the key is not registered.
     */
    public static DownloadCallback getTask(String key) {
        if (replaceTask == null) {
            return null;
        }
        return replaceTask.get(key);
    }

    public static void dispatchByPackage(@NonNull String packageName, @NonNull SpaceGameDownloader downloader) {
        if (replaceTask == null) {
            return;
        }

        for (Map.Entry<String, DownloadCallback> entry : replaceTask.entrySet()) {
            String key = entry.getKey();
            String keyPackage = key.split("\\|")[0];
            if (packageName.equals(keyPackage)) {
                DownloadCallback callback = entry.getValue();
                // The callback is registered under its full key before onDownloadFailed runs, and
                // it also stays in this registry.
                downloader.addListener(key, callback);
                callback.onDownloadFailed();
            }
        }
    }

    /**
     * 移除任务
     */
    public static void removeTask(String key) {
        if (replaceTask != null && !replaceTask.isEmpty()) {
            replaceTask.remove(key);
        }
    }
}
