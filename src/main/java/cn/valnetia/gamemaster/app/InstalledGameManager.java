/*
 * Keeps a process-wide, in-memory registry of installed apps that the acceleration game repository
 * recognises. Each installed app is matched by package name and label through
 * AccelGameRepository.findGame, and each match is wrapped in an AppInfo. updateSupportGames
 * rebuilds the whole registry, while addInstalledGame and removeGame apply single changes and
 * mirror them into GameIconInfoManager. The inner GameCollection keeps three indexes over the same
 * AppInfo objects (by id, by package and by game name), and each of its mutators updates all three
 * together.
 */
package cn.valnetia.gamemaster.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import cn.valnetia.gamemaster.data.AccelGameRepository;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InstalledGameManager {

    private static final InstalledGameManager INSTANCE =
            new InstalledGameManager();

    private final GameCollection games = new GameCollection();

    private InstalledGameManager() {
        // Empty
    }

    public static InstalledGameManager getInstance() {
        return INSTANCE;
    }

    @NonNull
    public AppInfo[] getGames() {
        // The result is built from the id index, so entries come out in ascending game id order,
        // one per id.
        return this.games.toArray();
    }

    @Nullable
    public AppInfo getGameByPackage(@NonNull String pkgName) {
        return this.games.getByPackage(pkgName);
    }

    @Nullable
    public AppInfo getGameById(int gameId) {
        return this.games.getById(gameId);
    }

    /**
     * Returns 0 both when the package is not tracked and when its AppInfo has no server list.
     */
    public int getServerCount(@NonNull String pkgName) {
        AppInfo appInfo = this.getGameByPackage(pkgName);
        if (appInfo != null) {
            List<GameServerLocation> serverList = appInfo.getServerLocations();
            if (serverList != null) {
                return serverList.size();
            }
        }
        return 0;
    }

    public int getGameCount() {
        // Counts packages, not ids, so it can exceed getGames().length when two packages map to
        // the same game id.
        return this.games == null ? 0 : this.games.size();
    }

    @Nullable
    public AppInfo getRandomGame() {
        return this.games.getRandom();
    }

    /**
     * 更新支持加速的已安装游戏信息
     * @param ctx Context对象
     */
    public void updateSupportGames(Context ctx) {
        // Clearing comes first, so every early return below leaves the registry empty rather than
        // stale; with no repository, getGameCount() is then 0.
        this.games.clear();
        AccelGameRepository gamesInfo = AccelGameRepository.peekInstance();
        if (gamesInfo == null || gamesInfo.isEmpty()) {
            Log.e("DalvolinGame", "updateSupportGames error, accelGameList empty");
            return;
        }
        List<InstalledAppList.InstalledInfo> installedAppList = InstalledAppList.getInstalledApps(ctx);
        if (installedAppList == null || installedAppList.isEmpty()) {
            Log.e("DalvolinGame", "updateSupportGames error, installedAppList empty");
            return;
        }
        for (InstalledAppList.InstalledInfo installedApp: installedAppList) {
            AccelGame accelGame = gamesInfo.findGame(installedApp.getPackageName(), installedApp.getLabel());
            if (accelGame == null) {
                continue;
            }
            AppInfo appInfo = new AppInfo(installedApp, accelGame);
            this.games.add(appInfo);
        }
        // The report runs at most once per stored flag. The flag is set even when
        // reportInstalledApps returns early because reporting is disabled, so later rebuilds send
        // nothing either way.
        if (!ConfigManager.getInstance().isInstalledAppsReported()) {
            this.reportInstalledApps(ctx, installedAppList, this.games);
            ConfigManager.getInstance().setInstalledAppsReported();
        }
    }

    /**
     * Sends one statistic event per installed app label and one per supported game name. Either
     * list may be null and is then skipped, and the supported games are walked through the package
     * index.
     */
    public void reportInstalledApps(Context ctx,
                                    @Nullable List<InstalledAppList.InstalledInfo> installedAppList,
                                    @Nullable GameCollection supportedGames) {
        if (UiUtils.isReportDisabled())
            return;
        if (installedAppList != null) {
            for (InstalledAppList.InstalledInfo installedApp : installedAppList) {
                Statistic.reportEvent(ctx, Statistic.Event.OTHERS_INSTALLED_APP, installedApp.getLabel());
            }
        }
        if (supportedGames != null) {
            for (AppInfo game : supportedGames) {
                Statistic.reportEvent(ctx, Statistic.Event.OTHERS_INSTALLED_APP_GAME, game.getGameName());
            }
        }
    }

    /**
     * 新安装游戏
     *
     * @param ctx
     * @param installedApp
     */
    public void addInstalledGame(@NonNull Context ctx, @NonNull InstalledAppList.InstalledInfo installedApp) {
        AccelGameRepository gamesInfo = AccelGameRepository.peekInstance();
        if (gamesInfo == null) {
            return;
        }
        // The lookup runs after reload(), so the new package is matched against the repository's
        // contents at that point. An unmatched app changes nothing, not even the icon list.
        gamesInfo.reload();
        AccelGame accelGame = gamesInfo.findGame(installedApp.getPackageName(), installedApp.getLabel());
        if (accelGame == null) {
            return;
        }
        // An entry already tracked for this package is kept, not replaced, and the home list is
        // updated in both cases.
        AppInfo appInfo = this.games.getByPackage(installedApp.getPackageName());
        if (appInfo == null) {
            appInfo = new AppInfo(installedApp, accelGame);
            this.games.add(appInfo);
        }
        GameIconInfoManager.getInstance().addGameFromApp(ctx, appInfo);
    }

    /**
     * Both removals run whether or not the package was tracked.
     */
    public void removeGame(@NonNull Context ctx, @NonNull String pkgName) {
        this.games.removeByPackage(pkgName);
        GameIconInfoManager.getInstance().removeGameByPackage(ctx, pkgName);
    }

    /**
     * The package map is the primary index, used by size() and iteration. toArray() and
     * getRandom() read the id index instead, which holds one entry per id: the one last added
     * under it.
     */
    public class GameCollection implements Iterable<AppInfo> {

        private final SparseArray<AppInfo> gamesById = new SparseArray<AppInfo>(16);
        private final HashMap<String, AppInfo> gamesByPackage = new HashMap<String, AppInfo>(16);
        private final HashMap<String, AppInfo> gamesByName = new HashMap<String, AppInfo>(16);

        @Override
        @NonNull
        public Iterator<AppInfo> iterator() {
            return gamesByPackage.values().iterator();
        }

        @NonNull
        AppInfo[] toArray() {
            int count = this.gamesById.size();
            AppInfo[] result = new AppInfo[count];
            for (int i = 0; i < count; ++i) {
                result[i] = this.gamesById.valueAt(i);
            }
            return result;
        }

        /**
         * When the removed entry was the one indexed under its id, another tracked package with
         * the same id, if any, takes that slot so getById still finds a game. The name entry is
         * always removed.
         */
        void removeByPackage(String pkgName) {
            AppInfo gameInfo = this.gamesByPackage.remove(pkgName);
            if (gameInfo != null) {
                int id = gameInfo.getId();
                if (this.gamesById.get(id) == gameInfo) {
                    this.gamesById.remove(id);
                    for (AppInfo other : this.gamesByPackage.values()) {
                        if (other.getId() == id) {
                            this.gamesById.put(id, other);
                            break;
                        }
                    }
                }
                this.gamesByName.remove(gameInfo.getGameName());
            }
        }

        @Nullable
        AppInfo getByPackage(@NonNull String pkgName) {
            return this.gamesByPackage.get(pkgName);
        }

        @Nullable
        AppInfo getById(int gameId) {
            return this.gamesById.get(gameId);
        }

        void add(AppInfo appInfo) {
            // Replacing a package's entry first drops the old entry's id and name keys, so an
            // AppInfo whose id or name changed leaves no stale keys behind.
            AppInfo old = this.gamesByPackage.put(appInfo.getPackageName(), appInfo);
            if (old != null) {
                this.gamesById.remove(old.getId());
                this.gamesByName.remove(old.getGameName());
            }
            this.gamesById.put(appInfo.getId(), appInfo);
            this.gamesByName.put(appInfo.getGameName(), appInfo);
        }

        int size() {
            return this.gamesByPackage.size();
        }

        void clear() {
            this.gamesByPackage.clear();
            this.gamesById.clear();
            this.gamesByName.clear();
        }

        @Nullable
        AppInfo getRandom() {
            int count = this.gamesById.size();
            if (count == 0) {
                return null;
            }
            // Math.random() is in [0, 1), so n lies in 0..count-1. With count 3 and a draw of
            // 0.99, n = (int) 2.97 = 2, and the pick is uniform over ids, not packages.
            int n = (int)((Math.random() * count));
            return this.gamesById.valueAt(n);
        }

    }

}
