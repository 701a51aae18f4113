/*
 * Keeps a static map from pipe-separated keys to DownloadCallback objects, so download listeners
 * outlive individual downloader instances. Keys are split on |: the first segment is matched as
 * the package name, and the third segment as the version or game id.
 * ChineseResManager.bindCallbacks goes through attach to hand matching callbacks to a new
 * downloader. When no downloader exists, pause and cancel reach the callbacks by package. The map
 * is created lazily by register or put, and unregister sets it back to null once it is empty.
 */
package cn.valnetia.gamemaster.download.chinesization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.download.DownloadCallback;

import com.dalvolin.common.utils.StringUtils2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 下载监听器注册表 服务
 */
public class ChineseResDownloadRegistry {

    /**
     * key 是以 | 分隔的复合 key，第一段为包名，用来注册和获取监听器。
     */
    @Nullable
    private static Map<String, DownloadCallback> downloaders;

    // 注册监听器, 同时移除包名和第三段相同的旧监听器
    public static void register(String dirKey, DownloadCallback downloadCallback) {

        if (downloaders == null) {
            downloaders = new HashMap<>();
        }

        String packageName = "";
        String version = "";

        // A key that doesn't split into exactly three segments leaves both values empty. In that
        // case only stored keys whose first and third segments compare equal to empty are pruned.
        // Example: registering com.a|d2|v5 removes com.a|d1|v5 but keeps com.a|d1|v4.
        String[] list = dirKey.split("\\|");
        if (list.length == 3) {
            packageName = list[0];
            version = list[2];
        }

        for (Iterator<Map.Entry<String, DownloadCallback>> it = downloaders.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, DownloadCallback> me = it.next();
            String key = me.getKey();
            String[] keyList = key.split("\\|");
            // Stored keys with fewer than three segments can't be compared, so they are kept.
            if (keyList.length < 3) {
                continue;
            }
            if (StringUtils2.isEqual(keyList[0], packageName) && StringUtils2.isEqual(keyList[2], version)) {
                it.remove();
            }
        }

        // The put runs after the loop, so the new entry survives even when it matches its own
        // pruning rule.
        downloaders.put(dirKey, downloadCallback);
    }

    // 注册监听器, 这个方法会覆盖已有的进度监听器
    public static void put(String dirKey, DownloadCallback downloadCallback) {

        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        downloaders.put(dirKey, downloadCallback);
    }

    // 取消该包名的下载
    static void cancelAll(@NonNull String packageName) {
        if (downloaders != null) {
            for (Map.Entry<String, DownloadCallback> item : downloaders.entrySet()) {
                String key = item.getKey();
                String[] keyList = key.split("\\|");
                // split always returns at least one element, so reading index 0 works for keys
                // without any |.
                String pkgName = keyList[0];
                if (packageName.equals(pkgName)) {
                    DownloadCallback downloadCallback = item.getValue();
                    downloadCallback.cancelDownload();
                }
            }
        }
    }

    // 注销监听器
    public static void unregister(String gameId) {

        if (downloaders != null) {
            for (Iterator<Map.Entry<String, DownloadCallback>> it = downloaders.entrySet().iterator()
                    ; it.hasNext(); ) {
                Map.Entry<String, DownloadCallback> me = it.next();
                String key = me.getKey();
                String[] keyList = key.split("\\|");
                if (keyList.length < 3) {
                    continue;
                }
                String valueGameId = keyList[2];
                // Only the third segment is matched, so every package's entries with that value
                // are dropped.
                if (gameId.equals(valueGameId)) {
                    it.remove();
                }
            }

            if (downloaders.isEmpty()) {
                // Resetting to null lets get and the pause and cancel paths return early, and the
                // next register or put rebuilds the map.
                downloaders = null;
            }
        }

    }

    // 取得监听器
    public static DownloadCallback get(String dirKey) {
        if (downloaders == null) {
            return null;
        }
        return downloaders.get(dirKey);
    }

    // 暂停该包名的下载
    static void pauseAll(@NonNull String packageName) {
        if (downloaders != null) {
            for (Map.Entry<String, DownloadCallback> item : downloaders.entrySet()) {
                String key = item.getKey();
                String[] keyList = key.split("\\|");
                String pkgName = keyList[0];
                if (packageName.equals(pkgName)) {
                    DownloadCallback downloadCallback = item.getValue();
                    downloadCallback.pauseDownload();
                }
            }
        }
    }

    // 把该包名的监听器交给下载器
    public static void attach(@NonNull String packageName, @NonNull ChineseResDownloader downloader) {
        if (downloaders == null) {
            return;
        }
        for (Map.Entry<String, DownloadCallback> item : downloaders.entrySet()) {
            String key = item.getKey();
            String[] keyList = key.split("\\|");
            String pkgName = keyList[0];
            if (packageName.equals(pkgName)) {
                DownloadCallback downloadCallback = item.getValue();
                // The full key is passed on, not just the package name, and then onDownloadFailed
                // is invoked on the same callback.
                downloader.addListener(key, downloadCallback);
                downloadCallback.onDownloadFailed();
            }
        }
    }
    
    /**
     * 移除监听器
     */
    public static void remove(String gameId) {
        if (downloaders != null && !downloaders.isEmpty()) {
            // Removes only an entry whose whole key equals the argument; unlike unregister, no
            // segment is matched.
            downloaders.remove(gameId);
        }
    }

}
