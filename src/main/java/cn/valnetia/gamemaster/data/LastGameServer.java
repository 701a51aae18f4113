/*
 * Finds the package and server location of the most recently accelerated game at construction, by
 * scanning GameIconInfoManager's game list once. Each game with a non-zero last acceleration time
 * becomes a PackageTimeEntry. The entries are sorted by time, and the newest one supplies both
 * fields. If no game qualifies, both fields stay null; the setters can overwrite them later.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.data.GameServerLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 最后加速游戏的服务器地址
 */
public class LastGameServer {

    @Nullable
    private GameServerLocation serverLocation;
    @Nullable
    private String packageName;

    /**
     * Pairs a package and location with its last acceleration time. Ordering compares time only,
     * ascending, so sorting puts the newest entry last.
     */
    public static class PackageTimeEntry implements Comparable<PackageTimeEntry> {
        private final String packageName;
        private final long time;
        private final GameServerLocation location;

        public PackageTimeEntry(String packageName, long time, GameServerLocation location) {
            super();
            this.packageName = packageName;
            this.time = time;
            this.location = location;
        }

        static GameServerLocation locationOf(PackageTimeEntry entry) {
            return entry.location;
        }

        static String packageNameOf(PackageTimeEntry entry) {
            return entry.packageName;
        }

        @Override
        public int compareTo(@NonNull PackageTimeEntry another) {
            return Long.compare(this.time, another.time);
        }
    }

    public LastGameServer() {
        loadLatest();
    }

    /**
     * Called only from the constructor, so an existing instance does not see later changes to the
     * game list.
     */
    private void loadLatest() {
        List<GameIconInfo> serverList = GameIconInfoManager.getInstance().getGameList();
        if (!serverList.isEmpty()) {
            List<PackageTimeEntry> entryList = new ArrayList<>();
            for (GameIconInfo gameIconInfo : serverList) {
                // Null entries are skipped, and so are games whose time is 0, which are treated as
                // never accelerated.
                if (gameIconInfo != null && gameIconInfo.getLastAccelTime() != 0) {
                    entryList.add(new PackageTimeEntry(gameIconInfo.getPackageName(), gameIconInfo.getLastAccelTime(), gameIconInfo.getGameServerLocation()));
                }
            }
            if (!entryList.isEmpty()) {
                // Collections.sort is stable, so on a tie the entry that came later in the game
                // list stays later: times 5, 9, 9 pick the third game.
                Collections.sort(entryList);
                packageName = PackageTimeEntry.packageNameOf(entryList.get(entryList.size() - 1));
                serverLocation = PackageTimeEntry.locationOf(entryList.get(entryList.size() - 1));
            }
        }
    }

    // ------------------------------------------------------------------
    // 以下是 getter/setter

    @Nullable
    public GameServerLocation getServerLocation() {
        return serverLocation;
    }

    @Nullable
    public String getPackageName() {
        return this.packageName;
    }

    public void setServerLocation(@Nullable GameServerLocation serverLocation) {
        this.serverLocation = serverLocation;
    }

    public void setPackageName(@Nullable String packageName) {
        this.packageName = packageName;
    }

}
