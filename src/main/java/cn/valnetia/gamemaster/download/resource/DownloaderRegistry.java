/*
 * Keeps one process-wide map from task keys to download callbacks, so the manager and the state
 * classes can pause, cancel or hand over callbacks for a game by its package name. Keys are split
 * on '|' and compared by their first part (the package) and their third part. register drops older
 * entries that share both parts before it adds, while addDownloader adds without pruning. The map
 * is created lazily on the first add and set back to null by removeByLastPart once it empties, so
 * every reader checks for null first.
 */
package cn.valnetia.gamemaster.download.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.DownloadCallback;

import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 博饼下载器注册类，可以更改回调实例
 */
public class DownloaderRegistry {

    /**
     * Null until the first register or addDownloader, and null again after removeByLastPart
     * removes the last entry.
     */
    @Nullable
    private static Map<String, DownloadCallback> downloaderMap;


    /**
     * 任务注册
     *
     * @param key      任务的key，由'|'分隔的三段组成，首段为包名
     * @param callback 回调
     */
    public static void register(String key, DownloadCallback callback) {
        if (null == downloaderMap) {
            downloaderMap = new HashMap<>();
        }

        // 首段与末段都相同的下载任务进行清理
        String packageName = "";
        String timestamp = "";
        // For a key like "pkg|x|t1", packageName becomes "pkg" and timestamp becomes "t1". A key
        // without exactly three parts leaves both at their initial values.
        String[] keyArr = key.split("\\|");
        if (keyArr.length == 3) {
            packageName = keyArr[0];
            timestamp = keyArr[2];
        }

        // Removing through the iterator rather than the map is what lets entries be dropped during
        // the walk without a ConcurrentModificationException. Example: registering "pkg|b|t1"
        // removes an existing "pkg|a|t1" but keeps "pkg|a|t2" and "other|a|t1".
        Iterator<Map.Entry<String, DownloadCallback>> entryIterator = downloaderMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = entryIterator.next();
            String[] tempKeyArr = entry.getKey().split("\\|");

            // Stored keys with fewer than three parts are never pruned here.
            if (tempKeyArr.length < 3) {
                continue;
            }

            if (StringUtils2.isEqual(tempKeyArr[0], packageName) &&
                    StringUtils2.isEqual(tempKeyArr[2], timestamp)) {
                entryIterator.remove();
            }
        }
        // 添加下载任务
        downloaderMap.put(key, callback);
    }

    /**
     * 添加下载任务，用于监听下载
     *
     * @param key      任务的key
     * @param callback 回调
     */
    public static void addDownloader(String key, DownloadCallback callback) {
        // Unlike register, no older entry is pruned, so several keys for one package can coexist.
        if (null == downloaderMap) {
            downloaderMap = new HashMap<>();
        }
        // 添加下载任务
        downloaderMap.put(key, callback);
    }

    /**
     * 取消下载任务
     *
     * @param packageName 包名：相同包名的下载任务一次取消
     */
    static void cancelByPackage(@NonNull String packageName) {
        if (null == downloaderMap) {
            return;
        }
        Iterator<Map.Entry<String, DownloadCallback>> entryIterator = downloaderMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = entryIterator.next();

            // Matches on the first '|' part only, so every key for the package is cancelled; the
            // entries themselves stay in the map.
            if (packageName.equals(entry.getKey().split("\\|")[0])) {
                DownloadCallback callback = entry.getValue();
                callback.cancelDownload();
            }
        }
    }

    /**
     * 移除key第三段与给定值相同的下载任务
     */
    public static void removeByLastPart(String newTimestamp) {

        if (null == downloaderMap) {
            return;
        }

        Iterator<Map.Entry<String, DownloadCallback>> iterator = downloaderMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = iterator.next();
            String key = entry.getKey();

            // Only the third part is compared and the package part is ignored, so entries of
            // different packages that share that value are all removed.
            String[] keyArr = key.split("\\|");
            if (keyArr.length < 3) {
                continue;
            }
            String downloadTimestamp = keyArr[2];
            if (newTimestamp.equals(downloadTimestamp)) {
                iterator.remove();
            }
        }

        // Resetting to null keeps the lazy-creation rule: the next register or addDownloader
        // builds a fresh map.
        if (downloaderMap.isEmpty()) {
            downloaderMap = null;
        }
    }

    /**
     * 下载任务实例
     *
     * @param key 下载唯一标识
     * @return 下载任务实例
     */
    public static DownloadCallback getDownloader(String key) {
        // Returns null both when no map exists yet and when the key is absent.
        return null == downloaderMap ? null : downloaderMap.get(key);
    }

    /**
     * 暂停包名对应的所有下载任务
     *
     * @param packageName 包名
     */
    static void pauseByPackage(@NonNull String packageName) {
        if (null == downloaderMap) {
            return;
        }
        Iterator<Map.Entry<String, DownloadCallback>> entryIterator = downloaderMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = entryIterator.next();
            // Uses the same first-part match as cancelByPackage; callbacks are paused but stay
            // registered.
            if (packageName.equals(entry.getKey().split("\\|")[0])) {
                DownloadCallback callback = entry.getValue();
                callback.pauseDownload();
            }
        }
    }

    /**
     * 将包名对应的所有回调注册到新的下载任务
     *
     * @param packageName  包名
     * @param newDownloder 新的下载任务
     */
    public static void resumeByPackage(@NonNull String packageName, @NonNull ResourceDownloader newDownloder) {
        if (null == downloaderMap) {
            return;
        }
        Iterator<Map.Entry<String, DownloadCallback>> entryIterator = downloaderMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, DownloadCallback> entry = entryIterator.next();
            String key = entry.getKey();
            // Each matching callback is attached to the new downloader under its original key and
            // then receives onDownloadFailed. The entry also stays in this map.
            if (packageName.equals(key.split("\\|")[0])) {
                DownloadCallback callback = entry.getValue();
                newDownloder.registerCallback(key, callback);
                callback.onDownloadFailed();
            }
        }
    }

    /**
     * 移除下载实例
     * @param key 任务唯一标识
     */
    public static void removeDownloader(String key) {
        // The null check is needed because removeByLastPart may have reset the map.
        if (downloaderMap != null && !downloaderMap.isEmpty()) {
            downloaderMap.remove(key);
        }
    }
}
