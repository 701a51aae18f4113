/*
 * Keeps the app-wide list of home-screen game icons and a separate list of hot (recommended) game
 * icons, and keeps the icon order in step with a persisted GameRecordList. Installed non-space
 * apps from GameManager, plus the VPN's per-game acceleration state, are turned into GameIconInfo
 * objects. These go into gameList, each gets a record, and syncListWithRecords then reorders
 * gameList to match the record order. Hot games arrive through HotGameObservable, are posted to
 * the main thread, filtered against gameList, stored in hotGames, and announced to observers. Most
 * record operations assume loadRecords or refreshAll has already created recordList. A VPN-close
 * listener resets acceleration state.
 */
package cn.valnetia.gamemaster.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.GameReferenceInfo;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.event.PushManager;
import cn.valnetia.gamemaster.gametools.data.GameListRepository;
import cn.valnetia.gamemaster.portal.HotGameObservable;
import cn.valnetia.gamemaster.portal.data.HotGame;
import cn.valnetia.gamemaster.space.SpaceGameHelper;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;

import app.vpn.VpnCloseObserverManager;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.AccelGame;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.io.FileEntries;
import com.dalvolin.common.io.FileEntry;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Eager singleton that is also the observer hub for list changes; iterating it walks the live
 * gameList.
 */
public class GameIconInfoManager extends ObserverSupport<GameIconInfoManager.GameListObserver> implements Iterable<GameIconInfo> {

    /**
     * onListChanged comes from notifyObservers and onGameRemoved from notifyGameRemoved, each
     * after the display lists are refreshed; onRefreshed comes from notifyRefreshed after hot
     * games are rebuilt.
     */
    public interface GameListObserver {
        void onListChanged();

        void onGameRemoved(@NonNull GameIconInfo gameInfo);

        void onRefreshed();
    }

    /**
     * Name of the file in the app files directory that refreshAll loads records from when none are
     * loaded yet.
     */
    public static final String NEW_GAMES_KEY = "main-new-games";

    private static final String LOG_TAG = "DalvolinGame";
    private static final String MANAGER_NAME = "GameIconInfoManager";
    private static final GameIconInfoManager INSTANCE = new GameIconInfoManager();
    /**
     * Null until loadRecords runs; holds persisted order, last acceleration times and removal
     * flags, and drives syncListWithRecords.
     */
    private GameRecordList recordList;
    /**
     * Rebuilt wholesale by updateHotGames; an entry is dropped as soon as a game with the same
     * package enters gameList.
     */
    private final List<GameIconInfo> hotGames = new ArrayList<>(16);
    @NonNull
    private final List<GameIconInfo> gameList = new ArrayList<>(16);
    /**
     * Kept in a field so that exactly the same reference can later be passed to
     * unregisterObserver.
     */
    private final HotGameObservable.HotGameObserver hotGameObserver;
    private final AccelStateListener accelListener;

    private GameIconInfoManager() {
        hotGameObserver = this::onHotGamesChanged;
        accelListener = new AccelStateListener();
    }

    public static GameIconInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Only runs when the game is flagged for account registration; copies the register URLs from
     * the first tool game with the same package, and a null package never matches.
     */
    private void fillIconFromTools(String packageName, boolean isAccountRegister, @NonNull GameIconInfo currentGame) {
        if (isAccountRegister) {
            List<GameIconInfo> toolGames = GameListRepository.getGames();
            for (GameIconInfo gameInfo : toolGames) {
                if (packageName != null && packageName.equals(gameInfo.getPackageName())) {
                    // The tool game's URL becomes the value that the register page opens.
                    currentGame.setAccountRegisterUrl(gameInfo.getAccountRegisterUrlValue());
                    currentGame.setAccountRegisterUrlValue(gameInfo.getAccountRegisterUrl());
                    break;
                }
            }
        }
    }
    
    /**
     * False when no records are loaded or the package has no record; true only when a record
     * exists and carries hasRemove.
     */
    static boolean isMarkedRemoved(GameRecordList recordList, @NonNull String packageName) {
        if (recordList == null) {
            return false;
        }
        int index = recordList.indexOfPackage(packageName);
        return index >= 0 && recordList.get(index).hasRemove;
    }

    /**
     * 加速中的游戏个数是否为1
     */
    public static boolean isOneGameAccelerating() {
        // Counts gameList entries, not packages, so two running server entries of one package give
        // 2 and make this false.
        return getInstance().countAccelGames() == 1;
    }

    /**
     * Uses the first icon for the package; true only when such an icon exists and its started flag
     * is not set.
     */
    public static boolean isGameShownOnHome(@NonNull String packageName) {
        GameIconInfo gameInfo = getInstance().findByPackage(packageName);
        return gameInfo != null && !gameInfo.isStartedFlag();
    }

    private boolean isOwnPackage(@NonNull Context context, AppInfo appInfo) {
        return StringUtils2.isEqual(context.getPackageName(), appInfo.getPackageName());
    }

    /**
     * HotGameObservable may call this off the main thread, so the list is handed to postHotGames
     * with the application context.
     */
    private void onHotGamesChanged(List<HotGame> games) {
        postHotGames(AppMain.getContext(), games);
    }

    /**
     * 执行在主线程
     */
    private void refreshHotGames(Context context, List<HotGame> games) {
        // Hot games are rebuilt before observers are told, so onRefreshed sees the new list.
        updateHotGames(context, games);
        notifyRefreshed();
    }

    @Nullable
    private GameServerLocation addServerLocations(@NonNull AppInfo appInfo, @NonNull GameIconInfo gameInfo) {
        // Adds every location to gameInfo, flagging the ones whose name equals the cached server
        // name for the package; the last such match is returned, otherwise the first location.
        // Example: locations [A, B, C] with cached name "B" add A(false), B(true), C(false) and
        // return B; with no match the result is A. A null or empty list adds nothing and returns
        // null.
        List<GameServerLocation> serverLocations = appInfo.getServerLocations();
        GameServerLocation location = null;
        if (serverLocations != null && !serverLocations.isEmpty()) {
            location = serverLocations.get(0);
            String prevName = AccelLocationCache.findServerName(appInfo.getPackageName());
            for (GameServerLocation serverLocation : serverLocations) {
                if (TextUtils.equals(prevName, serverLocation.getName())) {
                    gameInfo.addGameServerLocation(serverLocation, true);
                    location = serverLocation;//优化默认服务器取值
                } else {
                    gameInfo.addGameServerLocation(serverLocation, false);
                }
            }
        }
        return location;
    }

    private void addInstalledGames(Context context) {
        // Acceleration state is fetched once for the whole loop; the first server location is only
        // a region hint, since addGameToHome picks its own location.
        List<AppInfo> games = GameManager.getInstance().getNonSpaceGames();
        List<GameAccState> accelGames = DalvolinVpnClient.getVpnAccelGameState(LOG_TAG);
        for (AppInfo appInfo : games) {
            List<GameServerLocation> serverLocations = appInfo.getServerLocations();
            if (serverLocations != null && !serverLocations.isEmpty()) {
                addGameToHome(context, appInfo, accelGames, serverLocations.get(0));
            } else {
                addGameToHome(context, appInfo, accelGames, null);
            }
        }
    }

    /**
     * The display-list reset and refresh and the observer callbacks run only when
     * cloneAllObservers yields a list; the removal mark is written either way and is saved only
     * when markRemoved reports a change. Requires recordList to be loaded.
     */
    private void notifyGameRemoved(@NonNull Context context, @NonNull GameIconInfo gameInfo) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - afterGameRemoved:%s", MANAGER_NAME, gameInfo.getPackageName()));
        List<GameListObserver> observers = cloneAllObservers();
        if (observers != null) {
            DisplayGameListManager manager = DisplayGameListManager.getInstance();
            manager.resetResStatus(gameInfo);
            manager.resetChineseResStatus(gameInfo);
            manager.refreshAllGameDataAndTabs(context);
            manager.refreshTabGameUi();

            for (GameListObserver observer : observers) {
                observer.onGameRemoved(gameInfo);
            }
        }

        if (recordList.markRemoved(gameInfo.getPackageName())) {
            recordList.save();
        }
    }

    /**
     * getGameStatus returns 0 when no icon has the package (or the first one reports no servers),
     * so only such packages are built and added through addGameFromApp.
     */
    private void addGamesIfNotAdded(@NonNull List<AppInfo> games) {
        for (AppInfo gameInfo : games) {
            int gameStatus = getGameStatus(gameInfo.getPackageName());
            if (gameStatus == 0) {
                addGameFromApp(AppMain.getContext(), gameInfo);
            }
        }
    }

    /**
     * 添加游戏到首页.
     *
     * @param accelGames 加速游戏列表
     */
    private void addGameToHome(Context context, AppInfo appInfo, List<GameAccState> accelGames, GameServerLocation location) {
        // Virtual games and apps that may not go on the home page are skipped before any icon or
        // record is made.
        if (appInfo.isVirtualGame() || !appInfo.canAddToHome()) {
            DalvolinLog.debug(LOG_TAG, String.format("not add to home page games, [%s]", appInfo));
            return;
        }

        // The region comes from the passed location when there is one, otherwise from the app's
        // foreign flag.
        GameIconInfo gameIconInfo = new GameIconInfo(appInfo.getPackageName(), appInfo.getAppLabel(), resolveRegion(appInfo, location));

        // The location is replaced by the one addServerLocations prefers (the cached server name,
        // else the first), and that one drives the locale names and the VPN-state lookup.
        location = addServerLocations(appInfo, gameIconInfo);

        fillGameInfo(context, gameIconInfo, appInfo, location);

        int stateIndex = -1;
        if (accelGames != null && !accelGames.isEmpty()) {
            // Looks up this package and chosen server name in the VPN state through GameAccState
            // equality; the icon is marked accelerating and proxy-allowed only when the entry is
            // found and reports isAccel.
            stateIndex = accelGames.indexOf(new GameAccState(gameIconInfo.getPackageName(), location == null ? null : location.getName(), false));
            if (stateIndex >= 0 && accelGames.get(stateIndex).isAccel()) {
                gameIconInfo.setAccel(true, false);
                gameIconInfo.setProxyAllowed(true);
            }
        }

        // A record with hasRemove counts as not recorded, so a re-added game does not get its old
        // acceleration time back.
        int index = recordList.indexOf(gameIconInfo.getPackageName(), gameIconInfo.getGameServerLocation());
        boolean isRecorded = index >= 0 && !recordList.get(index).hasRemove;

        // Precedence: a positive end time from the VPN wins, then the stored record time; an
        // unrecorded game keeps the icon's default. accelGames is non-null here because stateIndex
        // can only be 0 or more after the null check above.
        if (isRecorded && stateIndex >= 0 && accelGames.get(stateIndex).getAccelEndTime() > 0) {
            // 更新最后加速时间
            gameIconInfo.setLastAccelTime(accelGames.get(stateIndex).getAccelEndTime());
        } else if (isRecorded) {
            gameIconInfo.setLastAccelTime(recordList.get(index).lastAccelTime);
        }

        // Writes the record and appends the icon without reordering; loadRecords and refreshAll
        // call syncListWithRecords afterwards. Removing it from the hot list keeps one game from
        // showing in both lists.
        recordList.addOrUpdate(appInfo.getPackageName(), gameIconInfo.getGameServerLocation(), true, gameIconInfo.getLastIndex(), false);
        gameList.add(gameIconInfo);
        removeFromHotList(gameIconInfo);
    }

    /**
     * The location's flag wins over the app's: an app flagged foreign with an inland first server
     * resolves to INLAND.
     */
    public RegionType resolveRegion(@NonNull AppInfo appInfo, GameServerLocation location) {
        if (location == null) {
            return appInfo.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        } else {
            return location.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        }
    }

    /**
     * Same rule as resolveRegion, but the fallback is an explicit flag for callers without an
     * AppInfo, such as hot games.
     */
    RegionType resolveRegionByFlag(GameServerLocation location, boolean foreignFlag) {
        if (location == null) {
            return foreignFlag ? RegionType.FOREIGN : RegionType.INLAND;
        } else {
            return location.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        }
    }

    /**
     * Returns the live list, which updateHotGames and removeFromHotList change in place.
     */
    @NonNull
    public List<GameIconInfo> getHotGames() {
        return hotGames;
    }

    public int getGameCount() {
        return gameList.size();
    }

    /**
     * 游戏当前状态
     *
     * @param packageName 游戏包名
     */
    public int getGameStatus(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        for (GameIconInfo icon : gameList) {
            if (icon == null || !packageName.equals(icon.getPackageName())) {
                continue;
            }
            return icon.getGameServerCount();
        }
        return 0;
    }

    /**
     * Sets the time on the icon, then writes it to the record together with the running state and
     * the last index. The list is reordered only when the record changed and the game is still
     * running, and nothing is saved here; refreshAccelState saves afterwards.
     */
    public boolean updateLastAccelTime(GameIconInfo gameIcon, long lastAccelTime) {
        if (gameIcon == null || recordList == null) {
            return false;
        }

        gameIcon.setLastAccelTime(lastAccelTime);
        
        boolean updated = recordList.putRecord(gameIcon.getPackageName(),
                gameIcon.getGameServerLocation(), lastAccelTime, gameIcon.isAccelRunning(), gameIcon.getLastIndex());
        
        if (updated && gameIcon.isAccelRunning()) {
            syncListWithRecords(gameList, recordList);
        }
        return updated;
    }

    /**
     * 通过自身的packageName重新更新record
     */
    public void updateRecord(@NonNull String packageName) {
        // Does nothing before records are loaded; saves only when update reports a change, but
        // always reorders gameList.
        if (recordList == null) {
            return;
        }
        if (recordList.update(packageName)) {
            recordList.save();
        }
        syncListWithRecords(gameList, recordList);
    }

    public boolean isRecordRemoved(@NonNull String packageName) {
        return isMarkedRemoved(recordList, packageName);
    }

    /**
     * A game counts as present when its uid equals the hot game's uid, or when matchesHotGame
     * accepts it by package or label; null entries are skipped.
     */
    public boolean containsHotGame(@NonNull List<GameIconInfo> games, @NonNull HotGame hotGame) {
        for (GameIconInfo g : games) {
            if (g == null) {
                continue;
            }
            if (StringUtils2.isEqual(g.getGameUid(), hotGame.gameUid)) {
                return true;
            }
            if (matchesHotGame(g, hotGame)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips the work when records exist and no reload is asked for. restoreAccelState runs before
     * gameList is cleared, so on a first load it can only fill the server-name cache. The list is
     * then rebuilt from installed apps, records are sorted and saved, gameList is reordered to
     * match, and records are saved again. Push tags and the hot-game observer are updated last.
     */
    public void loadRecords(@NonNull Context context, @NonNull FileEntry fileEntry, boolean isReload) {
        if (recordList != null && !isReload) {
            return;
        }
        restoreAccelState();

        recordList = new GameRecordList(fileEntry);
        gameList.clear();
        addInstalledGames(context);
        recordList.sortAndSave();
        syncListWithRecords(gameList, recordList);
        recordList.save();
        PushManager.getInstance().updateTagsByGames(gameList);
        HotGameObservable.getInstance().registerObserver(hotGameObserver);
    }

    public boolean hasAccelGame() {
        for (GameIconInfo info : gameList) {
            if (info == null || !info.isAccelRunning()) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Hot games that match by package accept any name in packageNames, and a null list never
     * matches; the others match on an exact app label.
     */
    public boolean matchesHotGame(@NonNull GameIconInfo gameIconInfo, @NonNull HotGame hotGame) {
        if (hotGame.isMatchByPackage()) {
            List<String> packageNames = hotGame.packageNames;
            if (packageNames == null) {
                return false;
            }
            for (String packageName : packageNames) {
                if (StringUtils2.isEqual(gameIconInfo.getPackageName(), packageName)) {
                    return true;
                }
            }
            return false;
        }
        return StringUtils2.isEqual(gameIconInfo.getAppLabel(), hotGame.appLabel);
    }

    /**
     * The display lists are rebuilt before onListChanged, so observers read refreshed tabs.
     */
    public void notifyObservers(Context context) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - notifyObservers", MANAGER_NAME));
        List<GameListObserver> observers = cloneAllObservers();
        if (observers != null) {
            DisplayGameListManager manager = DisplayGameListManager.getInstance();
            manager.refreshAllGameDataAndTabs(context);
            manager.refreshTabGameUi();
            for (GameListObserver observer : observers) {
                observer.onListChanged();
            }
        }
    }

    /**
     * 在主线程上执行
     */
    @MainThread
    public void notifyRefreshed() {
        // Iterates the inherited observers collection itself, whereas notifyObservers iterates a
        // clone.
        if (observers != null) {
            for (GameListObserver observer : observers) {
                observer.onRefreshed();
            }
        }
    }

    /**
     * Runs when the VPN closes. Each running icon is switched off and stamped with one shared
     * current time. updateLastAccelTime then sees whatever isAccelRunning reports after the reset,
     * and records are saved once, only if any record changed.
     */
    public void refreshAccelState() {

        long currentTime = System.currentTimeMillis();
        boolean result = false;
        for (GameIconInfo gameIcon : gameList) {
            if (gameIcon == null || !gameIcon.isAccelRunning()) {
                continue;
            }
            gameIcon.setAccel(false, true);
            result = updateLastAccelTime(gameIcon, currentTime) || result;
        }
        if (result) {
            saveRecords();
        }
    }

    /**
     * The setting holds entries like "com.a:HK;com.b:JP", which gives two cache entries, com.a→HK
     * and com.b→JP. An entry without exactly one colon is skipped, and an empty setting yields a
     * single empty entry that is skipped too. A selection is saved only for packages that already
     * have an icon.
     */
    public void restoreAccelState() {
        String serverNameString = AppSettings.getInstance().getGameServerSelected();
        final String[] strings = serverNameString.split(";");
        for (String s : strings) {
            String[] pack_server = s.split(":");
            if (pack_server.length == 2) {
                AccelLocationCache.putServerName(pack_server[0], pack_server[1]);
                GameIconInfo info = findByPackage(pack_server[0]);
                if (info != null) {
                    GameServerSelection.saveSelectedServer(info.getGameUid(), pack_server[0], pack_server[1]);
                }
            }
        }
    }

    /**
     * Existing packages get a freshly built icon, which replaces their first entry only when
     * setOrdinal reports a changed index; otherwise the old object stays. New packages go through
     * addGameToHome. The list is reordered and records saved at the end.
     */
    public void refreshAll(@NonNull Context context) {
        // 如果记录表为空，先加载游戏记录表
        if (recordList == null) {
            loadRecords(context, FileEntries.wrap(AppDirectories.getFilesFile(GameIconInfoManager.NEW_GAMES_KEY)), true);
        }

        List<AppInfo> games = GameManager.getInstance().getNonSpaceGames();
        List<GameAccState> accelGames = DalvolinVpnClient.getVpnAccelGameState(LOG_TAG);
        for (AppInfo appInfo : games) {
            List<GameServerLocation> serverLocations = appInfo.getServerLocations();
            GameServerLocation location = null;
            if (serverLocations != null && !serverLocations.isEmpty()) {
                location = serverLocations.get(0);
            }

            // A null location matches the first icon for the package, whatever its server.
            int index = indexOfGame(appInfo.getPackageName(), null);
            if (index >= 0) {
                GameIconInfo gameIconInfo = new GameIconInfo(appInfo.getPackageName(), appInfo.getAppLabel(), resolveRegion(appInfo, location));
                location = addServerLocations(appInfo, gameIconInfo);
                fillGameInfo(context, gameIconInfo, appInfo, location);
                if (recordList.setOrdinal(gameIconInfo.getPackageName(), gameIconInfo.getLastIndex())) {
                    gameList.set(index, gameIconInfo);
                }
            } else {
                addGameToHome(context, appInfo, accelGames, location);
            }
        }

        syncListWithRecords(gameList, recordList);
        recordList.save();
    }

    /**
     * Only schedules the work; the caller's list is copied later by updateHotGames on the main
     * thread, so changes made to it before the post runs are still seen.
     */
    public void postHotGames(@NonNull Context context, @NonNull List<HotGame> games) {
        synchronized (this) {
            // 热门游戏在主线程上更新
            MainThreadHandler.getInstance().post(() -> refreshHotGames(context, games));
        }
    }

    public void registerAccelListener() {
        VpnCloseObserverManager.getInstance().registerObserver(accelListener);
    }

    /**
     * Marks and saves the removal, drops only the first icon with the package, and reorders;
     * unlike removeGameByPackage it calls no observers.
     */
    public void removeGame(@NonNull GameIconInfo gameInfo) {
        if (recordList != null && recordList.markRemoved(gameInfo.getPackageName())) {
            recordList.save();
        }
        removeFromList(gameInfo);
        syncListWithRecords(gameList, recordList);
    }

    /**
     * A pending-download game becomes a placeholder icon only when it has an active record or is
     * downloading or paused; addDisplayGame also skips packages that are already listed.
     */
    public void refreshDisplayGames() {
        List<DisplayGame> pendingDownloadGames = DisplayGameListManager.getInstance().getPendingDownloadGames();
        if (pendingDownloadGames.isEmpty()) return;
        for (DisplayGame game : pendingDownloadGames) {
            boolean isExists = this.recordList != null && this.recordList.containsActive(game.getPackageName());
            GameInfo.GameStatus gameStatus = game.getGameStatus();
            boolean isDownloading = GameInfo.GameStatus.DOWNLOAD == gameStatus
                    || GameInfo.GameStatus.DOWNLOAD_PAUSE == gameStatus;
            if (!isExists && !isDownloading) {
                continue;
            }
            addDisplayGame(game, true);
        }
    }

    /**
     * If the first matching icon has no server location, only it is removed. Otherwise each
     * matching icon goes, and i-- keeps the element that shifts into slot i from being skipped.
     * Example: [X(loc A), Y, X(no loc)] for X removes index 0, rechecks Y at 0, then removes X at
     * 1 and returns. Each removal refreshes display data and writes the record.
     */
    public void removeGameByPackage(@NonNull Context context, @NonNull String packageName) {
        for (int i = 0; i < gameList.size(); i++) {
            GameIconInfo gameInfo = gameList.get(i);
            if (gameInfo == null) {
                continue;
            }
            if (packageName.equals(gameInfo.getPackageName()) && gameInfo.getGameServerLocation() == null) {
                gameList.remove(i);
                notifyGameRemoved(context, gameInfo);
                return;
            } else if (packageName.equals(gameInfo.getPackageName())) {
                // 同一包名可能对应多个游戏图标
                gameList.remove(i);
                notifyGameRemoved(context, gameInfo);
                i--;
            }
        }
    }

    /**
     * The region comes from the first server location, or from the app's flag; a null result means
     * an icon for the package already exists, and nothing is added.
     */
    public void addGameFromApp(Context context, @NonNull AppInfo appInfo) {
        if (!appInfo.canAddToHome()) {
            return;
        }
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - addGameToList game:%s", MANAGER_NAME, appInfo.getPackageName()));

        List<GameServerLocation> serverLocations = appInfo.getServerLocations();
        GameIconInfo gameIconInfo;
        if (serverLocations != null && !serverLocations.isEmpty()) {
            GameServerLocation location = serverLocations.get(0);
            gameIconInfo = createGameIconInfo(context, appInfo, resolveRegion(appInfo, location));
        } else {
            gameIconInfo = createGameIconInfo(context, appInfo, resolveRegion(appInfo, null));
        }
        if (gameIconInfo == null) {
            return;
        }
        addGameToList(context, gameIconInfo);
    }

    /**
     * Clears the hot flag on the given icon, filters a copy by package, and refills the same list
     * object, so references returned by getHotGames stay valid.
     */
    public void removeFromHotList(@NonNull GameIconInfo gameInfo) {
        gameInfo.setHotGame(false);
        List<GameIconInfo> iconInfos = new ArrayList<>(hotGames);
        Iterator<GameIconInfo> it = iconInfos.iterator();
        while (it.hasNext()) {
            GameIconInfo g = it.next();
            if (g == null) {
                continue;
            }
            if (StringUtils2.isEqual(g.getPackageName(), gameInfo.getPackageName())) {
                it.remove();
            }
        }
        hotGames.clear();
        hotGames.addAll(iconInfos);
    }

    // 将一个游戏图标从游戏列表中移除
    public void removeFromList(@NonNull final GameIconInfo gameInfo) {
        // The download-placeholder flag is cleared on the given icon even when its package is
        // null; only the first icon with the package is removed.
        gameInfo.setTampGameForDownload(false);
        if (gameInfo.getPackageName() == null) return;
        for (int i = 0; i < gameList.size(); i++) {
            GameIconInfo info = gameList.get(i);
            if (gameInfo.getPackageName().equals(info.getPackageName())) {
                gameList.remove(i);
                break;
            }
        }
    }

    /**
     * Only an icon carrying the hot flag is removed, and only the first one found for the package.
     */
    public void removeIfNotAccel(String packageName) {
        if (packageName == null) {
            return;
        }
        GameIconInfo gameIcon = findByPackageAndLocation(packageName, null);
        if (gameIcon != null && gameIcon.isHotFlag()) {
            // 带`热门`标志的游戏从游戏列表中移除
            removeFromList(gameIcon);
        }
    }

    /**
     * Local games are looked up by package, and the package is returned once the app is known,
     * even if it was already listed. Otherwise the accel game list is searched, the installed apps
     * GameManager returns for its label are added where missing, and the first app's package is
     * returned. Null means nothing was found.
     */
    public String addGameByPackage(@NonNull String packageName, boolean isLocalGame) {
        if (isLocalGame) {
            AppInfo appInfo = GameManager.getInstance().getGameByPackage(packageName);
            if (appInfo != null) {
                List<AppInfo> games = new ArrayList<>(1);
                games.add(appInfo);
                addGamesIfNotAdded(games);
                return packageName;
            } else {
                return null;
            }
        } else {
            AccelGame accelGame = AccelGameList.getInstance().findGame("a", packageName);
            if (accelGame == null) {
                return null;
            }
            List<AppInfo> apps = GameManager.getInstance().getGamesByPackage(accelGame.appLabel);
            if (apps != null && !apps.isEmpty()) {
                String result = apps.get(0).getPackageName();
                addGamesIfNotAdded(apps);
                return result;
            }
        }
        return null;
    }

    /**
     * Requires records to be loaded.
     */
    public void saveRecords() {
        recordList.save();
    }

    @Nullable
    public GameIconInfo createGameIconInfo(@NonNull Context context, @NonNull AppInfo appInfo, @NonNull RegionType region) {
        String packageName = appInfo.getPackageName();
        GameIconInfo madeGameIconInfo = findByPackageAndLocation(packageName, null);
        if (madeGameIconInfo != null) {
            DalvolinLog.warn(LOG_TAG, String.format("[%s] - createGameIconInfo return null, find game:%s", MANAGER_NAME, packageName));
            return null;
        }

        GameIconInfo gameIconInfo = new GameIconInfo(packageName, appInfo.getAppLabel(), region);
        GameServerLocation location = addServerLocations(appInfo, gameIconInfo);

        gameIconInfo.setIconUrl(appInfo.getIconUrl());
        gameIconInfo.markAccelStarted();
        gameIconInfo.applyLocaleNames(context, location, appInfo.getAppLabelCn(), appInfo.getAppLabelEn());
        gameIconInfo.setAllowAccel(appInfo.isAllowAccel());
        gameIconInfo.setTips(appInfo.getTips());
        gameIconInfo.setIconDrawable(appInfo.getIconDrawable(context));
        gameIconInfo.setVirtualGame(appInfo.isVirtualGame());
        gameIconInfo.setFreeTimeLimit(appInfo.getFreeTimeLimit());
        gameIconInfo.setVipLimit(appInfo.getVipLimit());
        gameIconInfo.setForeignGameAccelVideo(appInfo.getForeignGameAccelVideo());
        gameIconInfo.setForeign(appInfo.isForeign());
        gameIconInfo.setStartedFlag(appInfo.getStartedFlag());
        gameIconInfo.setTipsLimit(appInfo.getTipsLimit());
        gameIconInfo.setFlag(appInfo.getFlag());
        gameIconInfo.setAccountRegister(appInfo.isAccountRegister());
        fillIconFromTools(packageName, appInfo.isAccountRegister(), gameIconInfo);
        String gameUid = appInfo.getGameUid();
        gameIconInfo.setGameUid(gameUid);

        CombineDataManager combineDataManager = CombineDataManager.getInstance();
        List<GameReferenceInfo> list = new ArrayList<>(combineDataManager.getReferenceList());
        for (GameReferenceInfo referenceInfo : list) {
            if (StringUtils2.isEqual(gameUid, referenceInfo.getUid())) {
                combineDataManager.applyReference(gameIconInfo, referenceInfo);
                break;
            }
        }

        return gameIconInfo;
    }

    /**
     * Used for icons rebuilt from installed apps; unlike createGameIconInfo it sets the last index
     * and full-proxy value but does not mark acceleration started, fill tool register URLs or
     * apply reference data.
     */
    public void fillGameInfo(@NonNull Context context, @NonNull GameIconInfo gameIconInfo, AppInfo appInfo, GameServerLocation location) {
        gameIconInfo.setLastIndex(appInfo.getLastIndex());
        gameIconInfo.setIconUrl(appInfo.getIconUrl());
        gameIconInfo.setIconDrawable(appInfo.getIconDrawable(context));
        gameIconInfo.applyLocaleNames(context, location, appInfo.getAppLabelCn(), appInfo.getAppLabelEn());
        gameIconInfo.setAllowAccel(appInfo.isAllowAccel());
        gameIconInfo.setTips(appInfo.getTips());
        gameIconInfo.setVirtualGame(appInfo.isVirtualGame());
        gameIconInfo.setFreeTimeLimit(appInfo.getFreeTimeLimit());
        gameIconInfo.setVipLimit(appInfo.getVipLimit());
        gameIconInfo.setForeignGameAccelVideo(appInfo.getForeignGameAccelVideo());
        gameIconInfo.setForeign(appInfo.isForeign());
        gameIconInfo.setStartedFlag(appInfo.getStartedFlag());
        gameIconInfo.setTipsLimit(appInfo.getTipsLimit());
        gameIconInfo.setAccountRegister(appInfo.isAccountRegister());
        gameIconInfo.setFullProxy(appInfo.getFullProxy());
        gameIconInfo.setFlag(appInfo.getFlag());
        gameIconInfo.setGameUid(appInfo.getGameUid());
    }

    public boolean isEmpty() {
        return gameList.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<GameIconInfo> iterator() {
        // The iterator is on the live ArrayList, so changing gameList during iteration fails fast
        // with ConcurrentModificationException.
        return gameList.iterator();
    }

    @Nullable
    public GameIconInfo createFromHotGame(@NonNull Context context, @NonNull HotGame hotGame, @NonNull RegionType region) {
        List<String> packageList = hotGame.packageNames;
        if (packageList == null || packageList.isEmpty()) {
            return null;
        }
        String packageName = packageList.get(0);
        GameIconInfo result = new GameIconInfo(packageName, hotGame.appLabel, region);
        GameServerLocation location = null;
        List<GameServerLocation> serverLocations = hotGame.serverLocations;
        if (serverLocations != null && !serverLocations.isEmpty()) {
            location = hotGame.serverLocations.get(0);
        }

        result.setIconUrl(hotGame.appIconUrl);
        result.applyLocaleNames(context, location, hotGame.appLabelCn, hotGame.appLabelEn);
        result.setAllowAccel(hotGame.isAccel);
        result.setTips(hotGame.tips);
        result.setVirtualGame(false);
        result.setFreeTimeLimit(hotGame.getFreeTimeLimit());
        result.setVipLimit(hotGame.getVipLimit());
        result.setForeignGameAccelVideo(hotGame.getForeignGameAccelVideo());
        result.setForeign(hotGame.isForeign());
        result.setStartedFlag(hotGame.getStartedFlag());
        result.setTipsLimit(hotGame.getTipsLimit());
        result.setFlag(hotGame.flags);
        result.setAccountRegister(hotGame.isAccountRegister());
        fillIconFromTools(packageName, hotGame.isAccountRegister(), result);
        String gameUid = hotGame.gameUid;
        result.setGameUid(gameUid);
        result.setHotGame(true);

        CombineDataManager combineDataManager = CombineDataManager.getInstance();
        List<GameReferenceInfo> list = new ArrayList<>(combineDataManager.getReferenceList());
        for (GameReferenceInfo referenceInfo : list) {
            if (StringUtils2.isEqual(gameUid, referenceInfo.getUid())) {
                combineDataManager.applyReference(result, referenceInfo);
                break;
            }
        }

        return result;
    }

    /**
     * Rebuilds the order from non-removed records, each taking the first remaining icon with its
     * package. The result is written to the field, not the parameter, and only once every icon is
     * matched; otherwise the order stays. Example: icons [A, B, C] and records [C, B, A] give [C,
     * B, A]. With icons [A, B, D] and no record for D only two match, so nothing changes.
     */
    void syncListWithRecords(@NonNull List<GameIconInfo> gameList, @Nullable GameRecordList recordList) {
        if (recordList == null) {
            return;
        }
        int sizeOfRecordList = recordList.size();
        int sizeOfGameList = gameList.size();
        List<GameIconInfo> undertakeList = new ArrayList<>(gameList);
        List<GameIconInfo> sortedGameList = new ArrayList<>(sizeOfGameList);
        for (int i = 0; i < sizeOfRecordList; i++) {
            GameRecordList.Record record = recordList.get(i);
            if (record.hasRemove) {
                continue;
            }
            for (int j = 0; j < undertakeList.size(); j++) {
                GameIconInfo gameIcon = undertakeList.get(j);
                if (gameIcon.getPackageName().equals(record.packageName)) {
                    sortedGameList.add(gameIcon);
                    undertakeList.remove(j);
                    if (sortedGameList.size() == sizeOfGameList) {
                        this.gameList.clear();
                        this.gameList.addAll(sortedGameList);
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a placeholder for a game being downloaded, with last index -100 and the temporary
     * download flag. The record is written and saved with the given active state when records
     * exist; the icon is added, removed from the hot list, and the order is synced in either case.
     */
    public void addDisplayGame(@NonNull DisplayGame pendingDownloadGame, boolean isActive) {
        GameIconInfo gameExists = findByPackage(pendingDownloadGame.getPackageName());
        if (gameExists != null) {
            return;
        }
        if (!pendingDownloadGame.showInHomePageGames()) {
            return;
        }
        RegionType region = pendingDownloadGame.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        GameIconInfo gameIconInfo = new GameIconInfo(pendingDownloadGame.getPackageName(), pendingDownloadGame.getAppLabel(), region);
        gameIconInfo.setGameUid(pendingDownloadGame.getUniqueId());
        gameIconInfo.setLastIndex(-100);
        gameIconInfo.setIconUrl(pendingDownloadGame.getAppIconUrl());
        gameIconInfo.setTampGameForDownload(true);
        gameIconInfo.setForeign(pendingDownloadGame.isForeign());
        gameIconInfo.applyLocaleNames(AppMain.getContext(), pendingDownloadGame.getGameServerLocation(), pendingDownloadGame.getAppLabelCn(), pendingDownloadGame.getAppLabelEn());
        gameIconInfo.setFlag(pendingDownloadGame.getBitFlag());

        if (recordList != null) {
            recordList.addOrUpdate(gameIconInfo.getPackageName(), gameIconInfo.getGameServerLocation(), false, gameIconInfo.getLastIndex(), isActive);
            recordList.save();
        }
        gameList.add(gameIconInfo);
        removeFromHotList(gameIconInfo);
        syncListWithRecords(gameList, recordList);
    }

    /**
     * Refuses when the accel game list is empty. If the package is already listed, the new icon's
     * server location is merged into the first existing entry and nothing else changes. Otherwise
     * its index comes from the accel game entry, then the record is saved, the icon added, the hot
     * list cleaned, the order synced and observers notified.
     */
    public void addGameToList(@NonNull Context context, @NonNull GameIconInfo gameIconInfo) {
        AccelGameList accelGameList = AccelGameList.getInstance();
        if (accelGameList.isEmpty()) {
            DalvolinLog.error(LOG_TAG, String.format("[%s] - add Game error, accel game list empty", MANAGER_NAME));
            return;
        }
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo == null) {
                continue;
            }
            if (TextUtils.equals(gameInfo.getPackageName(), gameIconInfo.getPackageName())) {
                gameInfo.addGameServerLocation(gameIconInfo.getGameServerLocation(), false);
                return;
            }
        }
        AccelGame accelGame = accelGameList.findGame(gameIconInfo.getPackageName(), gameIconInfo.getAppLabel());
        if (accelGame != null) {
            gameIconInfo.setLastIndex(accelGame.getIndex());
        }

        if (recordList != null) {
            recordList.addOrUpdate(gameIconInfo.getPackageName(), gameIconInfo.getGameServerLocation(), true, gameIconInfo.getLastIndex(), false);
            recordList.save();
        }
        gameList.add(gameIconInfo);
        removeFromHotList(gameIconInfo);
        syncListWithRecords(gameList, recordList);
        notifyObservers(context);
    }

    public void unregisterHotObserver() {
        HotGameObservable.getInstance().unregisterObserver(hotGameObserver);
    }

    public void unregisterAccelListener() {
        VpnCloseObserverManager.getInstance().unregisterObserver(accelListener);
    }

    /**
     * Filters a copy so the caller's list is untouched. Invalid hot games and ones already in
     * gameList are dropped, then hotGames is cleared and refilled; the region uses the first
     * server location's flag, or the hot game's own flag.
     */
    public void updateHotGames(@NonNull Context context, @NonNull List<HotGame> hotGames) {
        List<HotGame> games = new ArrayList<>(hotGames);

        for (Iterator<HotGame> it = games.iterator(); it.hasNext(); ) {
            HotGame g = it.next();
            if (!g.isValid()) {
                it.remove();
                continue;
            }
            if (containsHotGame(gameList, g)) {
                // 如果已经在游戏图标列表中， 不显示到热门游戏列表中
                it.remove();
                continue;
            }
        }
        // 保存到热门游戏列表
        this.hotGames.clear();
        for (HotGame g : games) {
            List<GameServerLocation> serverLocations = g.getServerLocations();
            GameIconInfo gii;
            if (serverLocations != null && !serverLocations.isEmpty()) {
                gii = createFromHotGame(context, g, resolveRegionByFlag(serverLocations.get(0), g.isForeign()));
            } else {
                gii = createFromHotGame(context, g, resolveRegionByFlag(null, g.isForeign()));
            }
            if (gii == null) {
                continue;
            }
            gii.setHotGame(true);
            this.hotGames.add(gii);
        }
    }

    @Nullable
    public GameIconInfo findByPackage(@NonNull String packageName) {
        // Iterates a copy so concurrent list changes cannot break the loop; entries must have a
        // non-null package name since equals is called on it.
        ArrayList<GameIconInfo> list = new ArrayList<>(gameList);
        for (GameIconInfo info : list) {
            if (info == null) {
                continue;
            }
            if (info.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    @Nullable
    public GameIconInfo findByPackageAndLocation(@NonNull String packageName, @Nullable GameServerLocation serverLocation) {
        if (serverLocation == null) {
            return findByPackage(packageName);
        } else {
            ArrayList<GameIconInfo> list = new ArrayList<>(gameList);
            for (GameIconInfo info : list) {
                if (info == null) {
                    continue;
                }
                String infoPackageName = info.getPackageName();
                GameServerLocation infoServerLocation = info.getGameServerLocation();
                if (infoPackageName.equals(packageName) && CommonUtils.isEqual(serverLocation, infoServerLocation)) {
                    return info;
                }
            }
            return null;
        }
    }

    /**
     * 查找条件是App显示名,忽略大小写比较
     */
    @Nullable
    public GameIconInfo findByAppLabel(@Nullable String appLabel) {
        if (appLabel == null) {
            return null;
        }
        // Both sides are lower-cased with the default locale before the comparison; icons with
        // empty labels never match.
        appLabel = appLabel.toLowerCase();
        for (GameIconInfo info : gameList) {
            if (info == null) {
                continue;
            }
            String s = info.getAppLabel();
            if (StringUtils2.isEmpty(s)) {
                continue;
            }
            s = s.toLowerCase();
            if (StringUtils2.isEqual(appLabel, s)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 通过游戏Id, 获取游戏图标
     */
    @Nullable
    public GameIconInfo findByGameUid(@Nullable String gameUid, boolean findInHots) {
        if (gameUid == null) {
            return null;
        }
        // When findInHots is set and a uid is in both lists, the hot entry is returned.
        if (findInHots) {
            // 通过gameUid在热门游戏列表中查找游戏图标
            for (GameIconInfo gameInfo : hotGames) {
                if (gameInfo == null) {
                    continue;
                }
                if (StringUtils2.isEqual(gameUid, gameInfo.getGameUid())) {
                    return gameInfo;
                }
            }
        }

        // 如果没找到，就通过gameUid在游戏图标列表中查找游戏图标
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo == null) {
                continue;
            }
            if (StringUtils2.isEqual(gameUid, gameInfo.getGameUid())) {
                return gameInfo;
            }
        }

        // 如果还没找到，就返回null，表示列表中没有相应的游戏图标
        return null;
    }

    @Nullable
    public GameIconInfo findHotGameByUid(@Nullable String gameUid) {
        if (gameUid == null) {
            return null;
        }

        // 在热门游戏缓存中查找，如果找到了就返回
        for (GameIconInfo gameInfo : hotGames) {
            if (gameInfo == null) {
                continue;
            }
            if (StringUtils2.isEqual(gameUid, gameInfo.getGameUid())) {
                return gameInfo;
            }
        }

        return null;
    }

    public int indexOfGame(@NonNull String packageName, @Nullable GameServerLocation serverLocation) {
        if (gameList.isEmpty()) {
            return -1;
        }
        // -1 when the list is empty or no icon matches.
        return gameList.indexOf(findByPackageAndLocation(packageName, serverLocation));
    }


    @NonNull
    public GameIconInfo getGameAt(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..getGameCount()-1.
        return gameList.get(index);
    }

    /**
     * 查找第一个正在加速的游戏
     */
    @Nullable
    public GameIconInfo findAccelGame() {
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo == null || !gameInfo.isAccelRunning()) {
                continue;
            }
            return gameInfo;
        }
        return null;
    }

    @NonNull
    public List<GameIconInfo> getAccelGames() {
        // Fresh list, so callers may change it without touching gameList.
        List<GameIconInfo> resultList = new ArrayList<>();
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo == null || !gameInfo.isAccelRunning()) {
                continue;
            }
            resultList.add(gameInfo);
        }
        return resultList;
    }

    /**
     * How many entries (servers) of the game the list holds.
     */
    public int getServerCount(@NonNull String packageName) {
        // Counts list entries for the package, unlike getGameStatus, which reads the count stored
        // in the first entry.
        int result = 0;
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo != null && packageName.equals(gameInfo.getPackageName())) {
                ++result;
            }
        }
        return result;
    }

    public int countAccelGames() {
        int result = 0;
        for (GameIconInfo gameInfo : gameList) {
            if (gameInfo == null || !gameInfo.isAccelRunning()) {
                continue;
            }
            ++result;
        }
        return result;
    }

    /**
     * 获取正在加速且高优先级的游戏
     */
    @NonNull
    public List<GameIconInfo> getAccelGamesWithFlag() {
        List<GameIconInfo> resultList = new ArrayList<>();
        // Iterates a copy; only icons that are both accelerating and high priority are kept.
        for (GameIconInfo gameInfo : new ArrayList<>(gameList)) {
            if (gameInfo == null || !gameInfo.isAccelRunning() || !gameInfo.isHighPriority()){
                continue;
            }
            resultList.add(gameInfo);
        }
        return resultList;
    }

    @NonNull
    public List<GameIconInfo> getGameList() {
        // Live list; callers that change it bypass record updates and observer notifications.
        return gameList;
    }

    /**
     * On any VPN close reason, resets acceleration on the icons and records first, then stops
     * space-game acceleration.
     */
    private class AccelStateListener implements VpnCloseObserverManager.VpnCloseObserver {
        @Override
        public void onVpnClosed(int reason) {
            refreshAccelState();
            SpaceGameHelper.stopAccelerating();
        }
    }
}
