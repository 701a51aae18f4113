/*
 * Holds a process-wide list of accelerated games behind static synchronized accessors, and offers
 * two GameSource implementations that read it. CachedGameSource returns the static list unchanged.
 * AssetGameSource parses a bundled asset file, keeps that result per instance, and on each call
 * places those asset games ahead of the current cached list. Calls to setCachedGames or clearCache
 * change what later getGames calls return.
 */
package app.accel;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.AccelGameList;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存加速游戏列表数据
 */
public class AccelGameCache {

    private AccelGameCache() {

    }

    public interface GameSource {
        List<AccelGame> getGames(Context context);
    }

    public static class CachedGameSource implements GameSource {
        @Override
        public List<AccelGame> getGames(Context _context) {
            return AccelGameCache.getCachedGames();
        }
    }

    public static class AssetGameSource implements GameSource {

        private static final String GAME_FILE_NAME = "chatAcc.json";

        @Nullable
        private List<AccelGame> games;

        @Override
        @Nullable
        public synchronized List<AccelGame> getGames(Context context) {
            // Reloads when the previous load gave null or an empty list, so a failed or missing
            // asset is tried again on the next call.
            if (this.games == null || this.games.isEmpty()) {
                this.games = loadFromAssets(context);
            }
            // The cached list is read afresh on every call, while the asset list is reused once
            // loaded.
            return mergeGames(AccelGameCache.getCachedGames(), this.games);
        }

        @Nullable
        public static List<AccelGame> loadFromAssets(Context context) {
            List<AccelGame> games;
            if (context == null) {
                return null;
            }
            try {
                byte[] bytes = FileUtils.readAssetBytes(context, GAME_FILE_NAME);
                if (bytes == null) {
                    return null;
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                games = AccelGameList.Parser.parse(stream, 2);
            } catch (IOException e) {
                // Read and parse failures are logged and become null, the same result as a null
                // context or a missing asset.
                DalvolinLog.error("", "", e);
                games = null;
            }
            return games;
        }

        /**
         * Walks the asset list backwards and inserts each game at index 0, so the original asset
         * order is kept in front of the cached games. For example, assets [A,B,C] and cache [X]
         * give [A,B,C,X]. When either list is null or empty, the other list is returned as the
         * same object, not a copy.
         */
        public List<AccelGame> mergeGames(List<AccelGame> cacheGame, List<AccelGame> assertGame) {
            if (cacheGame == null || cacheGame.isEmpty()) {
                return assertGame;
            } else if (assertGame == null || assertGame.isEmpty()) {
                return cacheGame;
            } else {
                List<AccelGame> result = new ArrayList<>(cacheGame);
                int length = assertGame.size();
                for (int i = length - 1; i >= 0; i--) {
                    AccelGame game = assertGame.get(i);
                    // Sets ordinal to i - length, so three asset games get -3, -2 and -1, all
                    // below zero. These are the same objects held in games, so each call
                    // overwrites them with the same values.
                    game.ordinal = i - length;    // 修改ordinal的值，以便在插入缓存游戏列表时，排列在前
                    result.add(0, game);
                }
                return result;
            }
        }
    }

    /**
     * Stays null until setCachedGames stores a list; clearCache leaves it null if it was null.
     */
    @Nullable
    private static List<AccelGame> cachedGames;

    /**
     * Replaces the list with a new empty one, so lists already handed out are left untouched;
     * cachedGames itself stays non-null.
     */
    public static synchronized void clearCache() {
        List<AccelGame> games = cachedGames;
        if (games != null) {
            cachedGames = new ArrayList<>();
        }
    }

    @Nullable
    public static synchronized List<AccelGame> getCachedGames() {
        return cachedGames;
    }

    public static synchronized void setCachedGames(@Nullable List<AccelGame> games) {
        cachedGames = games;
    }

}
