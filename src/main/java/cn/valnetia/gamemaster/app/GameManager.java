/*
 * Keeps one process-wide registry of supported games and answers lookups against it.
 * updateSupportGames rebuilds the registry in a fixed order: it clears it, adds each installed app
 * that AccelGameList matches, and sends the count of those. It then adds proxy entries, the
 * getGamesByKeyA and getGamesByKeyB entries, and a one-time report of installed competitor apps.
 * Install and uninstall callbacks add or drop single entries and update GameIconInfoManager to
 * match. All state is the one GameList owned by INSTANCE, used by every caller without locking.
 * Space games are told apart from the others only by a ".spaceaccel" package suffix.
 */
package cn.valnetia.gamemaster.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccelGameList;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.data.GameIconInfoManager;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.data.InstalledAppList.InstalledInfo;
import cn.valnetia.gamemaster.data.InstalledAppList.VirtualGameInfo;
import cn.valnetia.gamemaster.space.SpaceDialogHelper;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.RegionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;
import app.riot.RiotSignUpHelper;

/**
 * 和游戏信息及管理有关的
 */
public class GameManager {

    /**
     * Three indexes over the same AppInfo objects: by id, by package name and by key. byPackage is
     * the primary index, because addGame and removeByPackage find the previous entry through it
     * and drop that entry's id and key. If two packages share an id or a key, the later one
     * overwrites it in that index, so byId can hold fewer entries than byPackage. snapshotGames
     * and getRandomGame read byId, while size and iterator read byPackage.
     */
    public class GameList implements Iterable<AppInfo> {

        private final SparseArray<AppInfo> byId;
        private final HashMap<String, AppInfo> byPackage, byKey;

        public GameList() {
            byId = new SparseArray<>(16);
            byPackage = new HashMap<>(16);
            byKey = new HashMap<>(16);
        }

        @NonNull
        List<AppInfo> snapshotGames() {
            int size = byId.size();
            List<AppInfo> games = new ArrayList<>();
            try {
                for (int index = 0; index < size; ++index) {
                    if (byId.valueAt(index) != null) {
                        games.add(byId.valueAt(index));
                    }
                }
            } catch (Exception e) {
                SdkLog.logInfo("[%s][%s] - games clone error", LOG_TAG, CLASS_TAG);
            }
            return games;
        }

        /**
         * Scans every entry and matches on getGamePackageName rather than on the map key, so
         * several entries can match one package. Entries whose AccelGame isSpecial are skipped,
         * and nothing matching gives an empty list.
         */
        List<AppInfo> findGamesByPackage(@NonNull String pkg) {
            List<AppInfo> result = new ArrayList<>(1);
            for (Map.Entry<String, AppInfo> entry : byPackage.entrySet()) {
                AppInfo appInfo = entry.getValue();
                if (pkg.equals(appInfo.getGamePackageName())) {
                    AccelGame accelGame = appInfo.getAccelGame();
                    if (!accelGame.isSpecial()) {
                        result.add(appInfo);
                    }
                }
            }
            return result;
        }

        @Nullable
        AppInfo getByKey(String key) {
            return byKey.get(key);
        }

        void clear() {
            byPackage.clear();
            byId.clear();
            byKey.clear();
        }

        @Nullable
        AppInfo getByPackage(@NonNull String pkg) {
            return byPackage.get(pkg);
        }

        @Nullable
        AppInfo getById(int id) {
            return byId.get(id);
        }

        /**
         * Get a random game
         *
         * @return a game (could be null)
         */
        @Nullable
        AppInfo getRandomGame() {
            int size = byId.size();
            if (size == 0) {
                return null;
            }
            // Math.random() is in [0, 1), so index falls in [0, size - 1]. For example, size 5 and
            // a random value of 0.93 give index 4.
            int index = (int) (Math.random() * size);
            return byId.valueAt(index);
        }

        void addGame(AppInfo appInfo) {
            // put returns the entry previously stored for this package. Its id and key are removed
            // before the new ones are stored, so a replaced entry cannot still be reached through
            // its old id or key.
            AppInfo oldInfo = byPackage.put(appInfo.getPackageName(), appInfo);
            if (oldInfo != null) {
                byId.remove(oldInfo.getId());
                byKey.remove(oldInfo.getKey());
            }
            byId.put(appInfo.getId(), appInfo);
            byKey.put(appInfo.getKey(), appInfo);
        }

        void removeByPackage(String pkg) {
            // An unknown package leaves all three indexes unchanged.
            AppInfo appInfo = byPackage.remove(pkg);
            if (appInfo != null) {
                byId.remove(appInfo.getId());
                byKey.remove(appInfo.getKey());
            }
        }

        int size() {
            return byPackage.size();
        }

        @NonNull
        @Override
        public Iterator<AppInfo> iterator() {
            // Iterates byPackage in HashMap order, not id order. The HashMap iterator is
            // fail-fast, so adding or removing games during iteration throws
            // ConcurrentModificationException.
            return byPackage.values().iterator();
        }

    }

    private static final String LOG_TAG = "DalvolinGame";
    private static final String CLASS_TAG = "GameManager";
    /**
     * Created eagerly when the class loads. Its games list is the only state that the registry
     * methods share.
     */
    private static final GameManager INSTANCE = new GameManager();

    private final GameList games = new GameList();

    private GameManager() {}

    /** 添加已安装游戏，如果已存在则不重复添加 */
    public static void addInstalledGames(Context context, String[] packageNames) {
        // Skips empty packages and packages already registered. A package the PackageManager
        // cannot find is logged and skipped. Each remaining package goes through
        // handleAppInstalled with supported true and fromInstalledCallBack false, so the icon step
        // is skipped for packages that GameIconInfoManager has recorded as removed.
        if (context == null || packageNames == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (GameManager.getInstance().getGameByPackage(packageName) != null) {
                continue;
            }
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                SdkLog.logInfo("[%s][%s] - createChatAccGameInfo error, package name [%s] not found",
                        LOG_TAG, CLASS_TAG, packageName);
            }
            if (applicationInfo != null) {
                InstalledInfo installedInfo = new InstalledInfo(applicationInfo,
                        applicationInfo.loadLabel(packageManager).toString(),
                        InstalledAppList.hasSdkPermission(packageManager, packageName));
                GameManager.getInstance().handleAppInstalled(context, installedInfo, true, false);
            }
        }
    }

    /**
     * Returns null when AccelGameList finds no match for the package and label, and every caller
     * skips null.
     */
    private AppInfo createGameInfo(@NonNull InstalledInfo installedInfo) {
        AccelGame accelGame = AccelGameList.getInstance().findGame(installedInfo.getPackageName(), installedInfo.getLabel());
        if (accelGame == null) {
            return null;
        }
        return new AppInfo(installedInfo, accelGame);
    }

    public static GameManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportedGame(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        // Linear scan, so the result is true only for an exact match with an entry of
        // Constants.CHAT_PACKAGES.
        for (String gamePkg : Constants.CHAT_PACKAGES) {
            if (gamePkg.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    private void reportCompetitiveProducts(@NonNull Context context,
                                           @NonNull ArrayList<String> competitiveAppNames,
                                           @NonNull ArrayList<String> competitiveProductPkgNames) {
        // The two lists are parallel, with index i holding one app's label and its package. Empty
        // lists, or lists of different lengths, send nothing.
        if (competitiveAppNames.isEmpty()) {
            return;
        }
        if (competitiveAppNames.size() != competitiveProductPkgNames.size()) {
            return;
        }
        String countStr = String.valueOf(competitiveAppNames.size());
        // Sends one event to each analytics service per app, each carrying the total count. For
        // example, two matched apps send two events to each service, both with
        // competitive_app_count "2".
        for (int i = 0; i < competitiveAppNames.size(); i++) {
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            // 独立竞品app数量
            stringStringHashMap.put(
                    "competitive_app_count",
                    countStr
            );
            // 安装用户已安装的竞品app名字
            stringStringHashMap.put(
                    "install_apps",
                    competitiveAppNames.get(i)
            );
            // 安装用户已安装的竞品app包名
            stringStringHashMap.put(
                    "competitive_product_package_name",
                    competitiveProductPkgNames.get(i)
            );
            SensorsStatistic.trackEventWithMapWhenReady(
                    "app_competitive_products_count",
                    stringStringHashMap
            );
            UmengStatistic.sendEventWithMap(
                    context,
                    "installed_competitive_products_count",
                    stringStringHashMap
            );
        }
    }

    /**
     * Adds a virtual entry for every non-null game in getGamesByKeyA, using the map key as the
     * package and the uid from DalvolinVpnClient. addGame replaces any entry already registered
     * for that package, including one built from an installed app.
     */
    public void addAccelGames() {
        AccelGameList accelGameList = AccelGameList.getInstance();
        Map<String, AccelGame> map = accelGameList.getGamesByKeyA();
        for (Map.Entry<String, AccelGame> entry : map.entrySet()) {
            String pkg = entry.getKey();
            AccelGame accelGame = entry.getValue();
            if (accelGame == null) {
                continue;
            }
            final int uid = DalvolinVpnClient.getSupportGameUidByPackageName(pkg);
            games.addGame(new AppInfo(new VirtualGameInfo(pkg, accelGame.appLabel, uid, null), accelGame));
        }
    }

    public void addSpaceGames() {
        AccelGameList accelGameList = AccelGameList.getInstance();
        Map<String, AccelGame> map = accelGameList.getGamesByKeyB();
        SpaceDialogHelper.logInfoIf(String.format("game manager add space games map:%s", map), false);
        for (Map.Entry<String, AccelGame> entry : map.entrySet()) {
            // Null keys are skipped here as well as null games, and each added package is logged
            // with its uid.
            if (entry.getKey() == null) {
                continue;
            }
            String pkg = entry.getKey();
            AccelGame accelGame = entry.getValue();
            if (accelGame == null) {
                continue;
            }
            final int uid = DalvolinVpnClient.getSupportGameUidByPackageName(pkg);
            SpaceDialogHelper.logDebug(String.format("game manager add space game:[%s:%s]", pkg, uid));
            games.addGame(new AppInfo(new VirtualGameInfo(pkg, accelGame.appLabel, uid, null), accelGame));
        }
    }

    void addInstalledGameInfos(@NonNull Context context, GameList gameList) {
        // VirtualGameInfo is passed as an InstalledInfo to createGameInfo, so only proxy entries
        // that AccelGameList matches are added to the given list.
        List<VirtualGameInfo> gameInfoList = RiotSignUpHelper.getInstance(context).getProxyList();
        for (VirtualGameInfo gameInfo : gameInfoList) {
            AppInfo gameAppInfo = createGameInfo(gameInfo);
            if (gameAppInfo != null) {
                gameList.addGame(gameAppInfo);
            }
        }
    }

    @NonNull
    public List<AppInfo> excludeSpaceGames(@NonNull List<AppInfo> gameAppInfos) {
        // Returns a new list that keeps input order and drops null entries and packages ending in
        // ".spaceaccel". An exception during iteration is logged, and the entries kept so far are
        // returned.
        final List<AppInfo> games = new ArrayList<>();
        try {
            for (AppInfo appInfo : gameAppInfos) {
                if (appInfo == null) {
                    continue;
                }

                String pkg = appInfo.getPackageName();
                // 空间加速游戏包名以spaceaccel后缀来区分
                if (pkg != null && pkg.endsWith(".spaceaccel")) {
                    continue;
                }
                games.add(appInfo);
            }
        } catch (Exception e) {
            SdkLog.logInfo("[%s][%s] - excludeSpace error", LOG_TAG, CLASS_TAG);
        }
        return games;
    }

    /**
     * 根据包名获取游戏列表
     *
     * @param pkg 应用包名
     * @return List<AppInfo>
     */
    public List<AppInfo> getGamesByPackage(String pkg) {
        // Returns null for a null or empty package; otherwise returns a list that may be empty.
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        return games.findGamesByPackage(pkg);
    }

    @Nullable
    public AppInfo getGameByPackage(@NonNull String pkg) {
        return this.games.getByPackage(pkg);
    }

    @Nullable
    public AppInfo getGameById(int id) {
        return this.games.getById(id);
    }

    @Nullable
    public AppInfo getRandomGame() {
        return this.games.getRandomGame();
    }

    public int getServerLocationCount(@NonNull String pkg) {
        AppInfo appInfo = getGameByPackage(pkg);
        if (appInfo != null) {
            List<GameServerLocation> list = appInfo.getServerLocations();
            if (list != null) {
                return list.size();
            }
        }
        // Returns 0 both when the package is not registered and when its server location list is
        // null.
        return 0;
    }

    @NonNull
    public List<AppInfo> getSpaceGames() {
        // 先获取所有支持的游戏列表
        final List<AppInfo> allGames = games.snapshotGames();
        final List<AppInfo> spaceGames = new ArrayList<>();
        try {
            for (AppInfo appInfo : allGames) {
                if (appInfo == null) {
                    continue;
                }

                String pkg = appInfo.getPackageName();
                // 空间加速游戏包名以spaceaccel后缀来区分
                if (pkg != null && pkg.endsWith(".spaceaccel")) {
                    spaceGames.add(appInfo);
                }
            }
        } catch (Exception e) {
            SdkLog.logInfo("[%s][%s] - getSpaceGames error", LOG_TAG, CLASS_TAG);
        }
        return spaceGames;
    }

    public int getGameCount() {
        // Counts byPackage entries, which can exceed the number of entries reachable by id.
        return this.games.size();
    }

    @NonNull
    public List<AppInfo> getNonSpaceGames() {
        final List<AppInfo> allGames = games.snapshotGames();
        return excludeSpaceGames(allGames);
    }

    /**
     * 检查并更新支持游戏表
     */
    public void updateSupportGames(Context context) {
        // If either source is empty, the method returns before clear(), so the current registry
        // stays as it was.
        if (AccelGameList.getInstance().isEmpty()) {
            SdkLog.logError("[%s][%s] - updateSupportGames error, accelGameList empty", LOG_TAG, CLASS_TAG);
            return;
        }
        List<InstalledInfo> installedAppList = InstalledAppList.getInstalledAppsWithCache(context, false);
        if (installedAppList == null || installedAppList.isEmpty()) {
            SdkLog.logError("[%s][%s] - updateSupportGames error, installedAppList empty", LOG_TAG, CLASS_TAG);
            return;
        }
        games.clear();
        for (InstalledInfo installedInfo : installedAppList) {
            AppInfo gameInfo = createGameInfo(installedInfo);
            if (gameInfo != null) {
                games.addGame(gameInfo);
            }
        }
        // Sent before the proxy, accelerated and space entries are added, so the count covers only
        // installed apps that matched.
        int gameCount = games.size();
        UmengStatistic.sendEvent(context, UmengStatistic.StatisticEvent.PROCESS_START_INSTALLED_GAME_COUNT, String.valueOf(gameCount));
        addInstalledGameInfos(context, games);
        addAccelGames();
        addSpaceGames();
        if (!AppSettings.getInstance().isCompetitiveReported()) {
            // The flag is set before reporting, so the report is attempted once per stored flag,
            // even when reportInstalledCompetitive returns without sending anything.
            AppSettings.getInstance().setCompetitiveReported();
            // 上报安装的竞品加速器
            reportInstalledCompetitive(context, installedAppList);
        }
        SdkLog.logDebug("[%s][%s] - updateSupportGames size:%s",
                LOG_TAG, CLASS_TAG, games.size());
    }

    public void onAppInstalled(@NonNull Context context, @NonNull InstalledInfo installedInfo) {
        // supported comes from CHAT_PACKAGES, and fromInstalledCallBack is true, so the icon step
        // always runs for a matched app.
        handleAppInstalled(context, installedInfo, isSupportedGame(installedInfo.getPackageName()), true);
    }

    public void handleAppInstalled(@NonNull Context context, @NonNull InstalledInfo installedInfo, boolean supported, boolean fromInstalledCallBack) {
        SdkLog.logDebug("[%s][%s] - onAppInstalled game=%s, isInstallAction=%s",
                "DalvolinInstall", CLASS_TAG, installedInfo, fromInstalledCallBack);
        AccelGameList accelGameList = AccelGameList.getInstance();
        // The reload is forced before matching so that a package installed just now can be found.
        // Apps with no match return here and are not added to InstalledAppList.
        accelGameList.reloadGamesForced();
        AccelGame accelGame = accelGameList.findGame(installedInfo.getPackageName(), installedInfo.getLabel());
        if (accelGame == null) {
            return;
        }
        InstalledAppList.addInstalledApp(installedInfo);
        AppInfo gameAppInfo = games.getByPackage(installedInfo.getPackageName());
        // An entry already registered for the package is kept rather than replaced.
        if (gameAppInfo == null) {
            gameAppInfo = new AppInfo(installedInfo, accelGame);
            games.addGame(gameAppInfo);
        }
        // Only the path with supported true and fromInstalledCallBack false, as used by
        // addInstalledGames, stops early when the package is recorded as removed.
        if (supported && !fromInstalledCallBack) {
            if (GameIconInfoManager.getInstance().isRecordRemoved(installedInfo.getPackageName())) {
                return;
            }
        }
        GameIconInfoManager.getInstance().removeIfNotAccel(gameAppInfo.getPackageName());
        GameIconInfoManager.getInstance().addGameFromApp(context, gameAppInfo);
    }

    public void onAppUninstalled(@NonNull Context context, @NonNull String pkg) {
        // Removes the package from both the registry and the icon manager. An unknown package
        // leaves the registry unchanged.
        games.removeByPackage(pkg);
        GameIconInfoManager.getInstance().removeGameByPackage(context, pkg);
    }

    /**
     * 上报安装的竞品加速器
     */
    public void reportInstalledCompetitive(Context context, @Nullable List<InstalledInfo> installedAppList) {
        // Nothing is reported when RegionUtils.isOverseas() is true or the list is null.
        if (RegionUtils.isOverseas()) {
            return;
        }
        if (installedAppList == null) {
            return;
        }
        HashMap<String, String> hashMap = StatisticEvents.getAcceleratorPackageNames();
        ArrayList<String> competitiveProductNames = new ArrayList<>(16);
        ArrayList<String> competitiveProductPkgNames = new ArrayList<>(16);
        for (InstalledInfo installedInfo : installedAppList) {
            String packageName = installedInfo.getPackageName();
            String label = installedInfo.getLabel();
            // Matches package names against the keys of getAcceleratorPackageNames. It stores the
            // label and the package at the same index, which reportCompetitiveProducts requires.
            if (hashMap.containsKey(packageName)) {
                competitiveProductNames.add(label);
                competitiveProductPkgNames.add(packageName);
            }
        }
        reportCompetitiveProducts(context, competitiveProductNames, competitiveProductPkgNames);
    }
}
