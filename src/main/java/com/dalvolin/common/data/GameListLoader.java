package com.dalvolin.common.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门游戏列表的下载：下载完成后持有按热度排列的游戏
 */
public abstract class GameListLoader {

    /** Told when the list is downloaded: the games, and whether they differ from the cached ones. */
    public interface Listener {
        void onGameList(@Nullable List<AccelGame> list, boolean hasNew);
    }

    /** The games by popularity; null until the download has finished. */
    @Nullable
    protected volatile List<AccelGame> games;

    /**
     * At most max games from the head of the loader's list; empty for no loader, or one that has not finished.
     */
    @NonNull
    public static List<AccelGame> getTopGameList(int max, @Nullable GameListLoader loader) {
        List<AccelGame> list = loader == null ? null : loader.games;
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(0, Math.min(max, list.size())));
    }
}
