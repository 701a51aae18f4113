/*
 * Keeps a static map from three-part keys split on "|" to DownloadCallback, because several space
 * plugins share one package name. Callbacks are added with putTask or replaceTask and read with
 * getTask. Later scans match on one key segment: the first segment picks callbacks to pause,
 * cancel or hand to a SpacePluginResDownloader, and the third picks entries to drop. The map is
 * created on the first put and set back to null when removeTasks empties it, so every reader
 * checks for null first.
 */
package cn.valnetia.gamemaster.download.spaceplugin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.DownloadCallback;
import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 由于空间插件是同一个packageName的，所以无法按照packageName这个key来存储下载回调。
 * 这个类按照格式：packageName|pluginName|pluginId来作为key存储下载回调信息。
 * 支持按照这个规则来获取指定的下载回调。
 */
public class DownloadTaskRegistry {

    /**
     * 使用`packageName|pluginName|pluginId`来作为key，以下载回调作为value的容器，用来存储下载回调信息
     */
    @Nullable
    private static Map<String, DownloadCallback> registry;

    /**
     * Registers callback after dropping every stored entry whose first and third segments equal
     * those of the new key, so each such pair keeps one callback even if the middle segment
     * changed. Example: with "p|a|7" stored, replaceTask("p|b|7", cb) removes "p|a|7" and then
     * adds "p|b|7".
     */
    public static void replaceTask(String registryKey, DownloadCallback callback) {
        if (null == registry) {
            registry = new HashMap<>();
        }

        // The pipe is escaped because split takes a regex, and trailing empty parts are dropped,
        // so "p|a|" yields only two parts.
        String[] split = registryKey.split("\\|");

        String pluginName = "";
        String gameCode = "";

        // A key that does not split into exactly three parts leaves both values as empty strings,
        // and those are what stored keys are compared against.
        if (split.length == 3) {
            pluginName = split[0];
            gameCode = split[2];
        }
        // 如果该任务已经绑定了一个回调，则将其删除
        for (Iterator<Map.Entry<String, DownloadCallback>> iterator = registry.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, DownloadCallback> item = iterator.next();
            String currentKey = item.getKey();
            String[] currentSplit = currentKey.split("\\|");
            if (currentSplit.length >= 3
                    && StringUtils2.isEqual(currentSplit[0], pluginName)
                    && StringUtils2.isEqual(currentSplit[2], gameCode)) {
                // Removing through the iterator lets the map change while it is being walked.
                iterator.remove();
            }
        }

        registry.put(registryKey, callback);
    }

    /**
     * Unlike replaceTask, this only adds or overwrites the exact key, so entries under other keys
     * for the same plugin stay.
     */
    public static void putTask(String registryKey, DownloadCallback callback) {
        if (null == registry) {
            registry = new HashMap<>();
        }

        registry.put(registryKey, callback);
    }

    static void cancelDownloads(@NonNull String packageName) {
        if (registry == null) {
            return;
        }

        for (Map.Entry<String, DownloadCallback> entry : registry.entrySet()) {
            String[] split = entry.getKey().split("\\|");
            if (packageName.equals(split[0])) {
                entry.getValue().cancelDownload();
            }
        }
    }

    public static void removeTasks(String gameCode) {
        if (registry == null) {
            return;
        }

        Iterator<Map.Entry<String, DownloadCallback>> iterator = registry.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadCallback> next = iterator.next();
            // registryKey格式为: packageName|pluginName|pluginId
            String registryKey = next.getKey();
            String[] itemSplit = registryKey.split("\\|");
            if (gameCode.equals(itemSplit[2])) {
                iterator.remove();
            }
        }

        // Resets to null once nothing is left, and the next put creates a new map.
        if (registry.isEmpty()) {
            registry = null;
        }
    }

    public static DownloadCallback getTask(String registryKey) {
        if (registry == null) {
            return null;
        }

        return registry.get(registryKey);
    }

    static void pauseDownloads(@NonNull String packageName) {
        if (registry == null) {
            return;
        }

        for (Map.Entry<String, DownloadCallback> entry : registry.entrySet()) {
            String registryKey = entry.getKey();
            String[] split = registryKey.split("\\|");
            String itemPackageName = split[0];
            if (packageName.equals(itemPackageName)) {
                entry.getValue().pauseDownload();
            }
        }
    }

    /**
     * Each callback whose first segment equals packageName is added to the downloader as an
     * observer under its full key, and onDownloadFailed is then called on it. The registry entries
     * themselves are kept.
     */
    public static void transferTasks(@NonNull String packageName, @NonNull SpacePluginResDownloader downloader) {
        if (registry == null) {
            return;
        }

        for (Map.Entry<String, DownloadCallback> entry : registry.entrySet()) {
            String registryKey = entry.getKey();
            String[] split = registryKey.split("\\|");
            String itemPackageName = split[0];
            if (packageName.equals(itemPackageName)) {
                DownloadCallback callback = entry.getValue();
                downloader.addObserver(registryKey, callback);
                callback.onDownloadFailed();
            }
        }
    }

    public static void removeTask(String registryKey) {
        if (registry != null && !registry.isEmpty()) {
            registry.remove(registryKey);
        }
    }
}
