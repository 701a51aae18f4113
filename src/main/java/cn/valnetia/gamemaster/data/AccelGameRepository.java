/*
 * Holds one process-wide list of accelerable games from the VPN client, plus a catalog built over
 * that list that answers lookups by package and server name. getInstance creates the single
 * instance on first call, with a GameFilter deciding what the catalog rejects; peekInstance
 * returns it without creating it, so it may give null. The catalog is seeded with the list fetched
 * with false, and reload fetches with true and pushes the new list into the catalog. Iteration,
 * size and isEmpty all read a local copy of the list and treat null as empty.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameCatalog;

import java.util.Iterator;
import java.util.List;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

public class AccelGameRepository implements Iterable<AccelGame> {

    private static AccelGameRepository instance;

    /**
     * The context is used only on the first call to build the filter; later calls ignore it and
     * return the same instance.
     */
    public static @NonNull AccelGameRepository getInstance(final Context context) {
        if (instance == null) {
            instance = new AccelGameRepository(new GameFilter(context));
        }
        return instance;
    }

    public static AccelGameRepository peekInstance() {
        return instance;
    }

    /**
     * This initializer runs before the constructor body, so the catalog is created with this list,
     * which may be null.
     */
    @Nullable
    private List<AccelGame> games = DalvolinVpnClient.getAccelGameList(false);
    @NonNull
    private final GameCatalog dataSource;

    AccelGameRepository(@NonNull GameCatalog.Listener filter) {
        dataSource = new GameCatalog(filter, games);
    }

    public boolean isEmpty() {
        // The field is read once into a local, so the null check and the use see the same list
        // even if reload replaces the field between them.
        List<AccelGame> games = this.games;
        return games == null || games.isEmpty();
    }

    public void reload() {
        // The field is replaced before the catalog is updated, so iteration and size may show the
        // new list slightly before findGame does.
        games = DalvolinVpnClient.getAccelGameList(true);
        dataSource.update(games);
    }

    /**
     * 根据包名和服务器名称，查找游戏
     *
     * @param pkg        包名
     * @param serverName 服务器名称
     * @return 返回 AccelGame 实例。如果没有找到，返回null
     */
    @Nullable
    public AccelGame findGame(String pkg, String serverName) {
        return dataSource.findGame(pkg, serverName);
    }

    @NonNull
    @Override
    public Iterator<AccelGame> iterator() {
        List<AccelGame> games = this.games;
        return (games == null) ? new EmptyGameIterator() : games.iterator();
    }

    public int size() {
        List<AccelGame> games = this.games;
        return (games == null) ? 0 : games.size();
    }

    /**
     * Used when no list has been loaded, so callers can iterate without a null check; hasNext is
     * always false.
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
}
