/*
 * Keeps a process-wide cache of the sandbox ("space") games this device can run, and answers
 * lookups about them. setSpaceGames supplies the raw portal list. getValidGameInfos filters that
 * list by SDK level, memory and phone model into validPortalGames. It then rebuilds validGameInfos
 * by joining each portal game with its DisplayGame, with its AppInfo (turned into a GameIconInfo
 * carrying server locations) and with the VPN's current acceleration state. The queries by uid, by
 * package, and for accelerating, downloading, installed or importable games all scan a copy of
 * that cached list. They therefore find nothing until setSpaceGames has run and initValidGames or
 * a refreshing call has built the list.
 */
package cn.valnetia.gamemaster.space;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.app.AppInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.bean.DisplayGame;
import cn.valnetia.gamemaster.bean.DownloadAccelGame;
import cn.valnetia.gamemaster.data.DisplayGameListManager;
import cn.valnetia.gamemaster.data.GameAccState;
import cn.valnetia.gamemaster.data.GameIconInfo;
import cn.valnetia.gamemaster.data.InstalledAppList;
import cn.valnetia.gamemaster.data.RegionType;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.space.bean.SpaceGames;
import cn.valnetia.gamemaster.space.hook.SpaceHookTrans;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.MemoryUtils;
import com.dalvolin.common.data.AddSpaceAccelStrategy;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpaceGameHelper {
    /**
     * Compared in getImportableGames with each installed package, to find this app's own entry and
     * record selfVersion.
     */
    private static final String ownPackageName = AppMain.getContext().getPackageName();
    /**
     * Read once at class load. hasEnoughMemory compares it directly with each game's minimum, so
     * both must be in the same unit.
     */
    private static final long phoneMemory = MemoryUtils.getTotalMemory(AppMain.getContext(), 1048576L);
    @Nullable
    private static SpaceGames spaceGames = null;
    @NonNull
    private static final List<SpaceGames.SpaceGame> validPortalGames = new ArrayList<>();
    /**
     * The list getValidGameInfos returns and rebuilds in place under the class lock. Callers copy
     * it before iterating so a concurrent refresh cannot change it under them.
     */
    private static final List<SpaceGameInfo> validGameInfos = new ArrayList<>();
    /**
     * Set from the uid of this app's own installed entry during getImportableGames. It stays 0
     * until that entry has been seen.
     */
    private static int selfVersion = 0;
    /**
     * Placeholder DisplayGame objects for portal games that have no entry in
     * DisplayGameListManager.
     */
    private static final HashMap<String, DisplayGame> portalDisplayGames = new HashMap<>(4);

    public static boolean isNonEmpty(@Nullable List<String> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Only acts while the space page is shown. It switches off the first accelerating game in
     * cached order and stamps its last-accel time, then returns, so at most one game is stopped
     * per call.
     */
    public static void stopAccelerating() {
        if (!SpaceDialogHelper.isSpacePageDisplayed()) {
            return;
        }
        // A copy, because getValidGameInfos returns the shared list, which a refresh can clear and
        // refill.
        List<SpaceGameInfo> validGameList = new ArrayList<>(getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : validGameList) {
            if (spaceGameInfo != null && spaceGameInfo.isAccel()) {
                spaceGameInfo.setAccel(false, true);
                spaceGameInfo.setLastAccelTime(System.currentTimeMillis());
                return;
            }
        }
    }

    @Nullable
    private static GameServerLocation applyServerLocations(@NonNull AppInfo appInfo, @NonNull GameIconInfo iconInfo) {
        GameServerLocation firstServerLocation = null;

        List<GameServerLocation> serverLocationList = appInfo.getServerLocationList();
        if (serverLocationList != null && !serverLocationList.isEmpty()) {
            firstServerLocation = serverLocationList.get(0);
            String lastName = "";
            if (AccelLocationCache.getServerNameByPackage().containsKey(appInfo.getPackageName())) {
                lastName = AccelLocationCache.getServerNameByPackage().get(appInfo.getPackageName());
            }
            for (GameServerLocation location : serverLocationList) {
                // If several locations share the cached name, each is flagged and the last one
                // becomes the return value.
                if (TextUtils.equals(lastName, location.getName())) {
                    iconInfo.addGameServerLocation(location, true);
                    firstServerLocation = location;
                } else {
                    iconInfo.addGameServerLocation(location, false);
                }
            }
        }
        return firstServerLocation;
    }

    public static boolean hasEnoughMemory(int minimumInMB) {
        // Strict comparison: a game whose minimum equals the device's value is rejected.
        return phoneMemory > minimumInMB;
    }

    /**
     * 黑名单非空且目标手机型号不在黑名单上
     */
    public static boolean isPhoneNotBlacklisted(@Nullable List<String> blacklisted) {
        // A null or empty blacklist yields false. A game with neither a whitelist nor a blacklist
        // therefore fails isPhoneCompatible.
        if (blacklisted == null || blacklisted.isEmpty()) {
            return false;
        }
        return !blacklisted.contains(Build.MODEL);
    }

    /**
     * A non-empty whitelist takes priority, and the blacklist is then not consulted at all.
     */
    public static boolean isPhoneCompatible(@NonNull SpaceGames.SpaceGame game) {
        List<String> whiteList = game.getPhoneWhiteList();
        if (isNonEmpty(whiteList)) {
            return isPhoneWhitelisted(whiteList);
        } else {
            return isPhoneNotBlacklisted(game.getPhoneBlackList());
        }
    }

    /**
     * 目标手机型号是否在白名单上
     */
    public static boolean isPhoneWhitelisted(@NonNull List<String> list) {
        // Exact, case-sensitive match against Build.MODEL.
        return list.contains(Build.MODEL);
    }

    /**
     * Copies display and policy fields from appInfo onto gameIconInfo. chosen is the location
     * picked by applyServerLocations and drives applyLocaleNames along with both names. Server
     * locations themselves are not set here, which is why getValidGameInfos calls
     * applyServerLocations first.
     */
    public static void fillGameIconInfo(@NonNull Context context, @NonNull GameIconInfo gameIconInfo,
        AppInfo appInfo, GameServerLocation chosen) {
        gameIconInfo.setLastIndex(appInfo.getLastIndexValue());
        gameIconInfo.setIconUrl(appInfo.getIconUrl());
        gameIconInfo.setIconDrawable(appInfo.getIconDrawable(context));
        gameIconInfo.applyLocaleNames(context, chosen, appInfo.getNameCn(), appInfo.getNameEn());
        gameIconInfo.setAllowAccel(appInfo.isAllowAccel());
        gameIconInfo.setTips(appInfo.getTips());
        gameIconInfo.setVirtualGame(appInfo.isVirtualGame());
        gameIconInfo.setFreeTimeLimit(appInfo.getFreeTimeLimit());
        gameIconInfo.setVipLimit(appInfo.getVipLimit());
        gameIconInfo.setForeignGameAccelVideo(appInfo.getForeignGameAccelVideo());
        gameIconInfo.setForeign(appInfo.isForeign());
        gameIconInfo.setStartedFlag(appInfo.getStartedFlag());
        gameIconInfo.setTipsLimit(appInfo.getTipsLimit());
        gameIconInfo.setAdList(appInfo.getAdList());
        gameIconInfo.setFullProxy(appInfo.isFullProxy());
        gameIconInfo.setFlag(appInfo.getFlag());
        gameIconInfo.setGameUid(appInfo.getGameUid());
    }

    public static void setSpaceGames(@Nullable SpaceGames spaceGames) {
        SpaceGameHelper.spaceGames = spaceGames;
    }

    /**
     * When SpaceHookTrans has a translation entry for this game, adds a copy of a matching server
     * location under the translated game name, marked as a trans entry. It also selects that copy
     * if it was the server last chosen for the package. It reads the location map, so
     * applyServerLocations must already have filled it.
     */
    public static void applyTransEntryServer(@NonNull GameIconInfo gameIconInfo) {
        String gamePackage = gameIconInfo.getPackageName();
        // The hook tables are keyed by the package without the space suffix, while the
        // AccelLocationCache lookup below uses the full gamePackage.
        String clientPackageName = AddSpaceAccelStrategy.stripSpaceSuffix(gamePackage);
        if (!SpaceHookTrans.hasTransEntry(clientPackageName)) {
            return;
        }
        {
            String pkgNameInGetServerConfigRsp = clientPackageName;
            String translateGameNameCn = SpaceHookTrans.getTranslateGameNameCn(clientPackageName);
            String translateGameNameEn = SpaceHookTrans.getTranslateGameNameEn(clientPackageName);
            String transServerNameCn = SpaceHookTrans.getTransServerNameCn(clientPackageName);
            String transServerNameEn = SpaceHookTrans.getTransServerNameEn(clientPackageName);
            SpaceDialogHelper.logDebug(String.format("[%s] set trans entry server info:[%s][%s]-[%s][%s]",
                    pkgNameInGetServerConfigRsp, translateGameNameCn, translateGameNameEn, transServerNameCn, transServerNameEn));
            // At least one game name and one server name are needed; without both there is nothing
            // to build.
            if ((TextUtils.isEmpty(translateGameNameCn) && TextUtils.isEmpty(translateGameNameEn)) ||
                    (TextUtils.isEmpty(transServerNameCn) && TextUtils.isEmpty(transServerNameEn))) {
                return;
            }
            final Map<String, GameServerLocation> locationMap = gameIconInfo.getGameServerLocationMap();
            if (locationMap == null) {
                SpaceDialogHelper.logDebug("set trans entry server info:no server configs");
                return;
            }
            final boolean isChinese = UiUtils.isChineseLanguage(null);
            final String transServerName = isChinese ? transServerNameCn : transServerNameEn;
            // Looks up the server name in the UI language, falling back to the Chinese name when
            // the preferred one is empty. Example: English UI with transServerNameEn empty means
            // the lookup uses transServerNameCn.
            GameServerLocation location = locationMap.get(!TextUtils.isEmpty(transServerName) ? transServerName : transServerNameCn);
            if (location == null) {
                SpaceDialogHelper.logDebug("set trans entry server info:match none");
                return;
            }
            // A new object, so the trans-entry flags set below do not land on the location already
            // stored in the map.
            GameServerLocation entryLocation = new GameServerLocation(
                    location.getName(), location.getRegion(), location.getDetail(), location.getFlag(), location.getExtra());
            // Same fallback rule as the server name: the Chinese game name is used when the name
            // for the current language is empty.
            String entryLocationName = isChinese ? translateGameNameCn : translateGameNameEn;
            if (TextUtils.isEmpty(entryLocationName)) {
                entryLocationName = translateGameNameCn;
            }
            entryLocation.setTransEntry(true, translateGameNameCn, translateGameNameEn, entryLocationName);

            // Keyed by the translated name, so it sits beside the original server entry instead of
            // replacing it, unless the two names coincide.
            locationMap.put(entryLocationName, entryLocation);
            List<String> list = gameIconInfo.getGameServerNameList();
            if (list == null) {
                list = new ArrayList<>();
            }
            // Remove-then-add moves the name to the end without creating a duplicate.
            list.remove(entryLocationName);
            list.add(entryLocationName);

            String lastSelectedServerName = "";
            if (AccelLocationCache.getServerNameByPackage().containsKey(gamePackage)) {
                lastSelectedServerName = AccelLocationCache.getServerNameByPackage().get(gamePackage);
            }
            // Only pre-selects the entry when the user's last chosen server was this entry's name.
            if (StringUtils2.isEqual(lastSelectedServerName, entryLocationName)) {
                gameIconInfo.setGameServerLocation(entryLocation);
            }
        }
    }

    /**
     * Matches the device's API level as a decimal string. Example: ["29","30"] on an API 30 device
     * gives true. A null or empty list gives false, so games without an OS list never become
     * valid.
     */
    public static boolean isAcceleratingSdk(@Nullable List<String> osList) {
        if (osList == null || osList.isEmpty()) {
            return false;
        }
        return osList.contains(String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * True only when the uid maps to a cached game whose status is exactly INSTALLED. In-progress
     * states such as INSTALL or IN_INSTALL return false.
     */
    public static boolean isGameInstalled(@Nullable String uid) {
        if (StringUtils2.isEmpty(uid)) {
            return false;
        }
        SpaceGameInfo spaceGameInfo = getSpaceGameInfoByUid(uid);
        if (spaceGameInfo == null) {
            return false;
        }
        if (SpaceGameInfo.SpaceGameStatus.INSTALLED == spaceGameInfo.getSpaceGameStatus()) {
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    public static List<SpaceGameInfo> filterWithIconInfo(@Nullable List<SpaceGameInfo> spaceGameInfoList) {
        List<SpaceGameInfo> newSpaceGameList = new ArrayList<>();
        if (spaceGameInfoList != null && !spaceGameInfoList.isEmpty()) {
            List<SpaceGameInfo> list = new ArrayList<>(spaceGameInfoList);
            for (SpaceGameInfo spaceGameInfo : list) {
                if (spaceGameInfo == null) {
                    continue;
                }
                if (spaceGameInfo.getGameIconInfo() == null) {
                    continue;
                }
                newSpaceGameList.add(spaceGameInfo);
            }
        }

        return newSpaceGameList;
    }

    @Nullable
    public static SpaceGameInfo getAcceleratingGame() {
        if (!SpaceDialogHelper.isSpacePageDisplayed()) {
            return null;
        }
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<SpaceGameInfo>(SpaceGameHelper.getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : spaceGameInfoList) {
            if (spaceGameInfo == null) {
                continue;
            }
            if (spaceGameInfo.isAccel()) {
                return spaceGameInfo;
            }
        }

        return null;
    }

    @NonNull
    public static List<SpaceGameInfo> getAcceleratingGames() {
        List<SpaceGameInfo> acceleratingList = new ArrayList<>();
        if (!SpaceDialogHelper.isSpacePageDisplayed()) {
            return acceleratingList;
        }
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<SpaceGameInfo>(SpaceGameHelper.getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : spaceGameInfoList) {
            if (spaceGameInfo == null) {
                continue;
            }
            if (spaceGameInfo.isAccel()) {
                acceleratingList.add(spaceGameInfo);
            }
        }

        return acceleratingList;
    }

    /**
     * Games in any download, update, unzip or install phase; INSTALLED itself is excluded. Unlike
     * the accelerating queries, this is not gated on the space page being shown.
     */
    public static List<SpaceGameInfo> getDownloadingGames() {
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<>();
        List<SpaceGameInfo> source = new ArrayList<>(SpaceGameHelper.getValidGameInfos(false));

        for (SpaceGameInfo spaceGameInfo : source) {
            if (spaceGameInfo == null) {
                continue;
            }
            SpaceGameInfo.SpaceGameStatus spaceGameStatus = spaceGameInfo.getSpaceGameStatus();
            if (spaceGameStatus == null) {
                continue;
            }
            if (SpaceGameInfo.SpaceGameStatus.DOWNLOADING == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.DOWNLOAD_PAUSE == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.DOWNLOAD_VERIFYING == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.WAITING_DOWNLOAD == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.UPDATING == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.UPDATE_PAUSE == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.UPDATE_VERIFYING == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.WAITING_UPDATE == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.INSTALL == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.UNZIPING == spaceGameStatus
                    || SpaceGameInfo.SpaceGameStatus.IN_INSTALL == spaceGameStatus) {
                spaceGameInfoList.add(spaceGameInfo);
            }
        }

        return spaceGameInfoList;
    }

    /**
     * 该方法依据游戏 uid 判断
     */
    @Nullable
    public static GameIconInfo getGameIconInfo(@Nullable String spaceGamePkg) {
        // Returns null both when no cached game matches and when its GameIconInfo has not been
        // built yet.
        SpaceGameInfo spaceGameInfo = getSpaceGameInfoByUid(spaceGamePkg);
        return spaceGameInfo == null ? null : spaceGameInfo.getGameIconInfo();
    }

    /**
     * The chosen location's foreign flag overrides the app-level flag. The app's flag is used only
     * when no location is given.
     */
    public static RegionType isDownloadableRegion(@NonNull AppInfo appInfo, GameServerLocation location) {
        if (location == null) {
            return appInfo.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        } else {
            return location.isForeign() ? RegionType.FOREIGN : RegionType.INLAND;
        }
    }

    @NonNull
    public static List<SpaceGameInfo> getImportableGames() {
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<>();
        List<InstalledAppList.InstalledInfo> importAppList = InstalledAppList.getInstalledAppsWithCache(AppMain.getContext(), false);
        if (importAppList == null || importAppList.isEmpty()) {
            return spaceGameInfoList;
        }
        for (InstalledAppList.InstalledInfo importInfo : importAppList) {
            if (importInfo == null) {
                continue;
            }
            if (ownPackageName != null && ownPackageName.equals(importInfo.getPackageName())) {
                selfVersion = importInfo.getUid();
            }
            // Matches either the plain package or the suffixed variant of a cached game.
            SpaceGameInfo spaceGameInfo = getSpaceGameInfoByPackage(importInfo.getPackageName());
            if (spaceGameInfo == null || spaceGameInfo.getGameIconInfo() == null) {
                continue;
            }
            spaceGameInfo.setImportableInfo(importInfo);
            spaceGameInfoList.add(spaceGameInfo);
        }
        return spaceGameInfoList;
    }

    @NonNull
    public static List<SpaceGameInfo> getInstalledAndImportableGames() {
        List<SpaceGameInfo> ret = new ArrayList<>(getInstalledGames());
        SpaceDialogHelper.logInfoIf(String.format("space installed games:%s", ret), false);

        List<SpaceGameInfo> importableList = getImportableGames();

        SpaceDialogHelper.logInfoIf(String.format("importable games:%s", importableList), false);

        for (SpaceGameInfo spaceGameInfo : importableList) {
            if (!ret.contains(spaceGameInfo)) {
                ret.add(spaceGameInfo);
            }
        }
        return ret;
    }

    @NonNull
    public static List<SpaceGameInfo> getAllGames() {
        List<SpaceGameInfo> ret = new ArrayList<>(getInstalledAndImportableGames());
        SpaceDialogHelper.logInfoIf(String.format("space installed and importable games:%s", ret), false);

        List<SpaceGameInfo> downloadingList = getDownloadingGames();
        SpaceDialogHelper.logInfoIf(String.format("downloading games:%s", downloadingList), false);
        for (SpaceGameInfo spaceGameInfo : downloadingList) {
            if (!ret.contains(spaceGameInfo)) {
                ret.add(0, spaceGameInfo);
            }
        }

        return ret;
    }

    @NonNull
    public static DisplayGame getOrCreateDisplayGame(SpaceGameInfo spaceGameInfo) {
        SpaceGames.SpaceGame portalGame = spaceGameInfo.getSpaceGame();
        String serverGameId = portalGame.getGameId();
        DisplayGame displayGame = portalDisplayGames.get(serverGameId);
        if (displayGame == null) {
            DownloadAccelGame downloadInfo = new DownloadAccelGame("", 0, "", 0L, "", "");
            displayGame = new DisplayGame(portalGame.getGameName(), portalGame.getClientGameName(),
                    portalGame.getClientGameName(), spaceGameInfo.getPackageName(), "",
                    spaceGameInfo.getBitFlag(), downloadInfo
                    , null, serverGameId, null);
            displayGame.setDisplaySite(2);
            displayGame.setPortalGame(true);
            portalDisplayGames.put(spaceGameInfo.getGameUid(), displayGame);
        }
        return displayGame;
    }

    @Nullable
    public static SpaceGames.SpaceGame getSpaceGameByUid(@Nullable String spaceGameUid) {
        SpaceGameInfo spaceGameInfo = getSpaceGameInfoByUid(spaceGameUid);
        return spaceGameInfo == null ? null : spaceGameInfo.getSpaceGame();
    }

    @Nullable
    public static SpaceGames.SpaceGame getSpaceGameByPackage(@NonNull String spaceGamePackage) {
        SpaceGameInfo spaceGameInfo = getSpaceGameInfoByPackage(spaceGamePackage);
        return spaceGameInfo == null ? null : spaceGameInfo.getSpaceGame();
    }

    @Nullable
    public static SpaceGameInfo getSpaceGameInfoByUid(@Nullable String spaceGameUid) {
        if (spaceGameUid == null) {
            return null;
        }
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<SpaceGameInfo>(SpaceGameHelper.getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : spaceGameInfoList) {
            if (spaceGameInfo == null) {
                continue;
            }
            if (spaceGameInfo.getGameUid() != null && spaceGameInfo.getGameUid().equals(spaceGameUid)) {
                return spaceGameInfo;
            }
        }

        return null;
    }

    @Nullable
    public static SpaceGameInfo getSpaceGameInfoByPackage(@Nullable String spaceGamePackage) {
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<SpaceGameInfo>(SpaceGameHelper.getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : spaceGameInfoList) {
            if (spaceGameInfo == null) {
                continue;
            }
            // The first cached game matching either name is returned, so order in the cache
            // decides ties.
            if (spaceGameInfo.getPackageName() != null && spaceGameInfo.getPackageName().equals(spaceGamePackage)
                    || spaceGameInfo.getPackageNameSuffix() != null && spaceGameInfo.getPackageNameSuffix().equals(spaceGamePackage)) {
                return spaceGameInfo;
            }
        }

        return null;
    }

    @Nullable
    public static SpaceGames getSpaceGames() {
        return spaceGames;
    }

    /**
     * 已安装的游戏列表
     */
    @NonNull
    public static List<SpaceGameInfo> getInstalledGames() {
        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<>();
        List<PackageInfo> packageList = SpaceSandboxHelper.getInstalledPackages();
        if (packageList == null || packageList.isEmpty()) {
            return spaceGameInfoList;
        }
        for (PackageInfo packageInfo : packageList) {
            if (packageInfo == null) {
                continue;
            }
            SpaceGameInfo spaceGameInfo = getSpaceGameInfoByPackage(packageInfo.packageName);
            if (spaceGameInfo == null) {
                continue;
            }
            if (spaceGameInfo.getGameIconInfo() == null) {
                continue;
            }
            spaceGameInfo.setInstalledSpaceInfo(packageInfo);
            spaceGameInfoList.add(spaceGameInfo);
        }
        return spaceGameInfoList;
    }

    /**
     * Returns 0 for an empty package name or a package GameManager does not know; otherwise
     * returns the AppInfo's mode.
     */
    public static int getAccelMode(@Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        AppInfo appInfo = GameManager.getInstance().getGameByPackage(packageName);
        if (appInfo == null) {
            return 0;
        } else {
            return appInfo.getAccelMode();
        }
    }

    @NonNull
    public static synchronized List<SpaceGameInfo> getValidGameInfos(boolean refresh) {
        if (!refresh && !validGameInfos.isEmpty()) {
            return validGameInfos;
        }
        // With no portal configuration, the existing list is returned unchanged, possibly stale or
        // empty.
        if (spaceGames == null || spaceGames.getGameDeviceList() == null) {
            return validGameInfos;
        }
        // The filter runs only while validPortalGames is empty. A game must pass the SDK
        // whitelist, the memory minimum and the phone-model check.
        if (validPortalGames.isEmpty()) {
            List<SpaceGames.SpaceGame> spaceGameList = new ArrayList<>(spaceGames.getGameDeviceList());
            for (SpaceGames.SpaceGame spaceGame : spaceGameList) {
                if (spaceGame == null) {
                    continue;
                }
                if (!SpaceGameHelper.isAcceleratingSdk(spaceGame.getOsWhiteList())) {
                    continue;
                }
                if (!SpaceGameHelper.hasEnoughMemory(spaceGame.getMinimumMemory())) {
                    continue;
                }
                if (!SpaceGameHelper.isPhoneCompatible(spaceGame)) {
                    continue;
                }
                validPortalGames.add(spaceGame);
            }
        }
        SpaceDialogHelper.logInfoIf(String.format("get valid portal games:%s", validPortalGames), false);

        // Snapshot of DisplayGameListManager's space games, copied into a LinkedHashMap so
        // iteration keeps their order.
        final Set<Map.Entry<String, DisplayGame>> displayGameList = new LinkedHashMap<>(DisplayGameListManager.getInstance().getSpaceGames()).entrySet();
        final List<AppInfo> appInfoList = GameManager.getInstance().getSpaceGames();
        // The VPN's current acceleration states, used below to mark games that are already
        // accelerating.
        final List<GameAccState> gameAccStates = DalvolinVpnClient.getVpnAccelGameState("DalvolinGame");

        // Cleared only after all inputs are gathered. A fresh SpaceGameInfo is then made for every
        // portal game, so objects from before a refresh drop out of the cache.
        validGameInfos.clear();

        for (SpaceGames.SpaceGame portalGame : validPortalGames) {
            SpaceGameInfo spaceGameInfo = new SpaceGameInfo(portalGame);
            validGameInfos.add(spaceGameInfo);

            // The first DisplayGame whose unique id equals the portal game id is attached;
            // otherwise a placeholder is used.
            for (Map.Entry<String, DisplayGame> entry : displayGameList) {
                DisplayGame _displayGame = entry.getValue();
                if (_displayGame == null) {
                    continue;
                }
                if (!portalGame.getGameId().equals(_displayGame.getUniqueId())) {
                    continue;
                }
                spaceGameInfo.setDisplayGame(_displayGame);
                break;
            }
            if (spaceGameInfo.getDisplayGame() == null) {
                DisplayGame displayGame = getOrCreateDisplayGame(spaceGameInfo);
                spaceGameInfo.setDisplayGame(displayGame);
            }
            // The first AppInfo whose game uid equals the portal game id supplies the icon info.
            // With no match, the game keeps no GameIconInfo, and the installed and importable
            // queries skip it.
            for (AppInfo appInfo : appInfoList) {
                if (appInfo == null) {
                    continue;
                }
                if (!portalGame.getGameId().equals(appInfo.getGameUid())) {
                    continue;
                }
                final List<GameServerLocation> serverLocationList = appInfo.getServerLocationList();
                // The region is decided from the first location, even though applyServerLocations
                // may pick a different one.
                final GameServerLocation firstServerLocation = serverLocationList != null && !serverLocationList.isEmpty()
                        ? serverLocationList.get(0) : null;
                GameIconInfo gameIconInfo = new GameIconInfo(appInfo.getPackageName(), appInfo.getAppLabel(),
                        isDownloadableRegion(appInfo, firstServerLocation));
                gameIconInfo.setSpaceAccel(true);
                // Order matters: applyServerLocations fills the location map that
                // applyTransEntryServer reads, and fillGameIconInfo needs the chosen location to
                // set names.
                final GameServerLocation location = SpaceGameHelper.applyServerLocations(appInfo, gameIconInfo);
                SpaceGameHelper.fillGameIconInfo(AppMain.getContext(), gameIconInfo, appInfo, location);
                SpaceGameHelper.applyTransEntryServer(gameIconInfo);

                String serverName = null;
                // serverName stays null when there is no location. The GameAccState is only a
                // probe, and indexOf finds a match through GameAccState.equals.
                if (gameAccStates != null && !gameAccStates.isEmpty()) {
                    if (location != null) {
                        serverName = location.getName();
                    }
                    GameAccState gameAccState = new GameAccState(
                            gameIconInfo.getPackageName(), serverName, false);
                    int i = gameAccStates.indexOf(gameAccState);
                    // The game is marked accelerating and proxy-allowed only when the VPN reports
                    // that matching entry as accelerating.
                    if (i >= 0 && gameAccStates.get(i).isAccel()) {
                        gameIconInfo.setAccel(true, false);
                        gameIconInfo.setProxyAllowed(true);
                    }

                }

                spaceGameInfo.setGameIconInfo(gameIconInfo);
                break;
            }
        }
        SpaceDialogHelper.logInfoIf(String.format("get valid games info all:%s", validGameInfos), false);
        return validGameInfos;
    }

    public static int getSelfVersion() {
        return selfVersion;
    }

    /**
     * Runs the same filter as getValidGameInfos without building SpaceGameInfo objects. Returns
     * false when there is no portal configuration.
     */
    public static synchronized boolean hasValidPortalGames() {
        if (spaceGames == null || spaceGames.getGameDeviceList() == null) {
            return false;
        }
        if (validPortalGames.isEmpty()) {
            List<SpaceGames.SpaceGame> spaceGameList = new ArrayList<>(spaceGames.getGameDeviceList());
            for (SpaceGames.SpaceGame spaceGame : spaceGameList) {
                if (spaceGame == null) {
                    continue;
                }
                if (!SpaceGameHelper.isAcceleratingSdk(spaceGame.getOsWhiteList())) {
                    continue;
                }
                if (!SpaceGameHelper.hasEnoughMemory(spaceGame.getMinimumMemory())) {
                    continue;
                }
                if (!SpaceGameHelper.isPhoneCompatible(spaceGame)) {
                    continue;
                }
                validPortalGames.add(spaceGame);
            }
        }
        return !validPortalGames.isEmpty();
    }

    /**
     * Forces a rebuild of the cache. SpaceGameStatusManager is initialised only when at least one
     * valid game results, and tag is used only in the log line.
     */
    public static synchronized boolean initValidGames(String tag) {
        SpaceDialogHelper.logDebug(String.format("init valid space games from [%s], phone memory:%s", tag, phoneMemory));
        List<SpaceGameInfo> gameList = SpaceGameHelper.getValidGameInfos(true);
        if (!gameList.isEmpty()) {
            SpaceGameStatusManager.init(new LinkedHashMap<>(DisplayGameListManager.getInstance().getSpaceGames()));
        }
        return !gameList.isEmpty();
    }

    /**
     * Gives the same answer as getAcceleratingGame() != null, including false while the space page
     * is hidden.
     */
    public static boolean hasAcceleratingGame() {
        if (!SpaceDialogHelper.isSpacePageDisplayed()) {
            return false;
        }

        List<SpaceGameInfo> spaceGameInfoList = new ArrayList<SpaceGameInfo>(SpaceGameHelper.getValidGameInfos(false));
        for (SpaceGameInfo spaceGameInfo : spaceGameInfoList) {
            if (spaceGameInfo == null) {
                continue;
            }
            if (spaceGameInfo.isAccel()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the sandbox's package list directly with an exact name match. It does not go through
     * the cache, so it works before initValidGames has run.
     */
    public static boolean isInstalledInSpace(@NonNull String packageName) {
        List<PackageInfo> spacePackages = SpaceSandboxHelper.getInstalledPackages();
        SpaceDialogHelper.logDebug(String.format("is [%s] installed in space:%s", packageName, spacePackages));
        if (spacePackages == null || spacePackages.isEmpty()) {
            return false;
        }
        for (PackageInfo pkg : spacePackages) {
            if (pkg == null) {
                continue;
            }
            if (StringUtils2.isEqual(packageName, pkg.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the id matches a cached valid game by uid. It is false until the cache has been
     * built.
     */
    public static boolean isSpaceGame(@Nullable String gameId) {
        return getSpaceGameByUid(gameId) != null;
    }

}
