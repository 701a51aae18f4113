/*
 * Holds the accelerated-game list fetched from DalvolinVpnClient as a lazily created singleton,
 * and keeps a GameCatalog in step with it for key lookups. refreshGames fetches again without
 * forcing, hands the new list to the catalog, then updates GameManager, GameIconInfoManager and
 * SpaceGameHelper in that order, unless the static refreshBlocked flag is set. reloadGamesForced
 * fetches with the force argument and updates only the catalog. Counting, emptiness and iteration
 * all treat a null list as an empty one.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameCatalog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;

/**
 * SDK提供的加速游戏列表
 */
public class AccelGameList implements Iterable<AccelGame> {

    private static final String LOG_TAG = "AccelGameList";

    @Nullable
    private List<AccelGame> gameList;
    @NonNull
    private final GameCatalog catalog;

    /**
     * While true, refreshGames logs and returns at once, leaving the list, the catalog and the
     * managers it would update untouched; reloadGamesForced does not check this flag.
     */
    public static boolean refreshBlocked = false;

    /**
     * The list is waiting for a new download from the service; cleared when one is requested.
     */
    public static boolean needRefresh = false;

    /**
     * Fetches without forcing and gives the catalog the same list reference the field holds, so
     * both start from one fetch.
     */
    AccelGameList(@NonNull GameCatalog.Listener caller) {
        gameList = DalvolinVpnClient.getAccelGameList(false);
        catalog = new GameCatalog(caller, this.gameList);
    }

    /**
     * Stands in when the list is null; next returns null instead of throwing, so callers must
     * check hasNext first.
     */
    private static class EmptyGameIterator implements Iterator<AccelGame> {

        @Override
        public boolean hasNext() {
            return false;
        }

        @Override
        public AccelGame next() {
            return null;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private static volatile AccelGameList instance;

    /**
     * Double-checked locking on the volatile field creates one instance, wired to a GameFilter
     * built from the application context.
     */
    public static AccelGameList getInstance() {
        if (instance == null) {
            synchronized (AccelGameList.class) {
                if (instance == null) {
                    instance = new AccelGameList(new GameFilter(AppMain.getContext()));
                }
            }
        }
        return instance;
    }

    /**
     * 查找加速游戏记录
     *
     * @param key 制定查找游戏的key
     * @param keyCase 游戏key的类型
     * @return 找到的AccelGame对象，若未找到，则返回null
     */
    @Nullable
    public AccelGame findGame(String key, String keyCase) {
        return catalog.findGame(key, keyCase);
    }

    /**
     * The games accelerated by package (registered), which stand for their package whether it is
     * installed or not.
     */
    public Map<String, AccelGame> getGamesByKeyA() {
        return catalog.getRegisteredGames();
    }

    public Map<String, AccelGame> getGamesByKeyB() {
        return catalog.getSpaceGames();
    }

    /**
     * 重新获取一次加速游戏列表
     */
    public void refreshGames() {
        SdkLog.logDebug("[%s][%s] - onGetAccGamesResult", "DalvolinGame", LOG_TAG);

        if (refreshBlocked) {
            return;
        }

        // The field is replaced before the catalog update, and the managers are notified after it,
        // so they all read the new list.
        this.gameList = DalvolinVpnClient.getAccelGameList(false);
        this.catalog.update(this.gameList);

        Context context = AppMain.getContext();

        GameManager.getInstance().updateSupportGames(context);
        GameIconInfoManager.getInstance().refreshAll(context);
        GameIconInfoManager.getInstance().notifyObservers(context);
        SpaceGameHelper.initValidGames("accel games refresh");
    }

    public void reloadGamesForced() {
        this.gameList = DalvolinVpnClient.getAccelGameList(true);
        this.catalog.update(this.gameList);
    }

    public int getCount() {
        // A null list, for example one the client never returned, counts as 0 rather than failing.
        return null == this.gameList ? 0 : this.gameList.size();
    }

    public boolean isEmpty() {
        return null == this.gameList || this.gameList.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<AccelGame> iterator() {
        return gameList == null ? new EmptyGameIterator() : gameList.iterator();
    }
}
