/*
 * Keeps a static map from "|"-separated keys to DownloadCallback, so callbacks can be registered
 * before being handed to a Downloader. cancelDownloads and attachTasks match field 0 of a key
 * against a package name. replaceTask and removeTasksBySuffix match field 2 as a version or
 * suffix. DownloaderManager calls attachTasks when a download is queued or started.
 */
package cn.valnetia.gamemaster.download.apk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.DownloadCallback;

import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadTaskRegistry {

    /**
     * Created on demand by replaceTask or putTask and reset to null by clearTasks or by a
     * removeTasksBySuffix call that empties it, so every reader checks for null first.
     */
    @Nullable
    private static Map<String, DownloadCallback> tasks;

    /**
     * Evicts entries that share field 0 and field 2 with the new key, whatever their field 1, then
     * stores the new entry. Putting "a|x|5" removes "a|y|5" but keeps "a|y|6".
     */
    public static void replaceTask(@NonNull String key,
                                   DownloadCallback downloadCallback) {
        if (tasks == null) {
            tasks = new HashMap<>();
        }
        String downloadType = "";
        String downloadVersion = "";
        // split takes a regex, so the pipe is escaped. A key that does not have exactly three
        // fields leaves both compare values empty.
        String[] keyCells = key.split("\\|");
        if (keyCells.length == 3) {
            downloadType = keyCells[0];
            downloadVersion = keyCells[2];
        }
        Iterator<Map.Entry<String, DownloadCallback>> itor = tasks.entrySet().iterator();
        while (itor.hasNext()) {
            String iKey = itor.next().getKey();
            String[] listenerArray = iKey.split("\\|");
            // Existing keys with fewer than three fields are never evicted here.
            if (listenerArray.length < 3) {
                continue;
            }

            boolean sameDownloadType = StringUtils2.isEqual(listenerArray[0], downloadType);
            boolean sameDownloadVersion = StringUtils2.isEqual(listenerArray[2], downloadVersion);
            if (sameDownloadType && sameDownloadVersion) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the scan.
                itor.remove();
            }
        }
        tasks.put(key, downloadCallback);
    }

    /**
     * Adds without evicting anything; the HashMap overwrites an equal key.
     */
    public static void putTask(String key, DownloadCallback downloadCallback) {
        if (tasks == null) {
            tasks = new HashMap<>();
        }
        tasks.put(key, downloadCallback);
    }

    public static void cancelDownloads(@NonNull String packageName) {
        if (tasks != null) {
            for (Map.Entry<String, DownloadCallback> entry : tasks.entrySet()) {
                String[] keyArray = entry.getKey().split("\\|");
                // A key without a pipe yields itself as field 0, so a bare package-name key
                // matches too. Matched entries stay registered after being cancelled.
                String targetPackage = keyArray[0];
                if (packageName.equals(targetPackage)) {
                    DownloadCallback downloader = entry.getValue();
                    downloader.cancelDownload();
                }
            }
        }
    }

    /**
     * Keys with fewer than three fields are skipped. The map is set back to null once it is
     * empty.
     */
    public static void removeTasksBySuffix(String suffix) {
        if (tasks != null) {
            Iterator<Map.Entry<String, DownloadCallback>> itor = tasks.entrySet().iterator();
            while (itor.hasNext()) {
                String[] keyCells = itor.next().getKey().split("\\|");
                if (keyCells.length < 3) {
                    continue;
                }
                String downloadVersion = keyCells[2];
                // Exact match on field 2, so suffix "5" removes "a|x|5" but not "a|x|15".
                if (suffix.equals(downloadVersion)) {
                    itor.remove();
                }
            }

            if (tasks.isEmpty()) {
                tasks = null;
            }
        }
    }

    /**
     * Unlike removeTasksBySuffix, this leaves an emptied map in place instead of null.
     */
    public static void removeTask(String key) {
        if (tasks != null && !tasks.isEmpty()) {
            tasks.remove(key);
        }
    }

    static void clearTasks() {
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
    }

    public static DownloadCallback getTask(String key) {
        return tasks == null ? null : tasks.get(key);
    }

    /**
     * Each entry whose field 0 equals packageName is added to the downloader under its full key,
     * and its onDownloadFailed is then called at once. The entries stay in the registry.
     */
    public static void attachTasks(@NonNull String packageName, @NonNull Downloader downloader) {
        if (tasks == null) {
            return;
        }
        for (Map.Entry<String, DownloadCallback> entry : tasks.entrySet()) {
            String key = entry.getKey();
            String[] keyArray = key.split("\\|");
            String downloaderKey = keyArray[0];
            if (packageName.equals(downloaderKey)) {
                DownloadCallback listener = entry.getValue();
                downloader.addListener(key, listener);
                listener.onDownloadFailed();
            }
        }
    }
}
