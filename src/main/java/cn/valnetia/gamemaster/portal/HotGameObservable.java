/*
 * Process-wide publisher that passes a freshly downloaded hot-game list to each registered
 * HotGameObserver. getInstance creates the single instance lazily with double-checked locking, and
 * notifyHotGamesDownloaded walks the list returned by cloneAllObservers, doing nothing when that
 * list is null.
 */
package cn.valnetia.gamemaster.portal;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.portal.data.HotGame;

import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;

import java.util.List;

public class HotGameObservable extends ObserverSupport<HotGameObservable.HotGameObserver> {

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * half-built instance.
     */
    private static volatile HotGameObservable instance;

    public static HotGameObservable getInstance() {
        if (instance == null) {
            synchronized (HotGameObservable.class) {
                if (instance == null) {
                    instance = new HotGameObservable();
                }
            }
        }
        return instance;
    }

    public void notifyHotGamesDownloaded(@NonNull List<HotGame> hotGames) {
        DalvolinLog.debug("DalvolinGame", "PortalHotGameDownloadObservable onHotGameDownload");
        List<HotGameObserver> list = this.cloneAllObservers();
        if (list != null) {
            for (HotGameObserver o : list) {
                o.onHotGamesDownloaded(hotGames);
            }
        }
    }

    public interface HotGameObserver {

        /**
         * 热门游戏信息已经从服务器下载完成
         */
        void onHotGamesDownloaded(@NonNull List<HotGame> hotGames);
    }
}
