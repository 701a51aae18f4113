/*
 * Describes one game as the app list shows it: package, labels, icon, flags copied from the game
 * list, server locations and acceleration timing. Timing runs on the boot clock: setAccel(true)
 * stores elapsedRealtime in accelStartElapsed, getAccelDuration recomputes whole seconds from it
 * while running, and setAccel(false) freezes the duration and zeroes the start. restoreAccelTimes
 * rebuilds that start from the wall-clock lastAccelTime. Server locations collect in a map keyed
 * by display name plus an ordered name list whose head is the default. Items sort by lastIndex,
 * and several checks ask GameManager or GameIconInfoManager.
 */
package cn.valnetia.gamemaster.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ad.GameAdInfo;
import cn.valnetia.gamemaster.app.GameManager;
import cn.valnetia.gamemaster.tools.DalvolinVpnClient;
import cn.valnetia.gamemaster.ui.accel.AccelLocationCache;
import cn.valnetia.gamemaster.ui.accpretreat.PretreatmentMode;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.dalvolin.common.data.GameServerLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用列表子项数据
 */
public class GameIconInfo implements Comparable<GameIconInfo>, AccelGameInfo {

    private boolean foreignGameAccelVideo;
    private boolean foreign;

    private final String appLabel;

    @Nullable
    private Drawable iconDrawable;
    @NonNull
    private final String packageName;
    @Nullable
    private String iconUrl;
    @Nullable
    private String gameUid;

    @Nullable
    private String gameName;

    /**
     * Set to true by setAccPretreatmentMode; only setOnAccStartPrepare clears it again.
     */
    private boolean onAccStartPrepare = false;
    /**
     * Drives the timing fields; only setAccel changes it, and only a real change of state touches
     * the start and duration.
     */
    private boolean accelerating;
    private PretreatmentMode pretreatmentMode;
    /**
     * Current server; setGameServerLocation, applyLocaleNames and a default addGameServerLocation
     * all overwrite it, and setAccel sends its name to the VPN client.
     */
    @Nullable
    private GameServerLocation gameServerLocation;
    /**
     * Keyed by AccelLocationCache display name; stays null until the first non-null location is
     * added.
     */
    private Map<String, GameServerLocation> gameServerLocationMap;
    /**
     * Display names in the order shown, the default first; null until the first location is added.
     */
    private List<String> gameServerNameList;
    private boolean virtualGame;
    private boolean freeTimeLimit;
    private boolean vipLimit;
    private boolean startedFlag;
    private boolean accountRegister;
    private boolean fullProxy;
    /**
     * Bit field; bit 14 (mask 0x4000) is read by hasFlagBit14.
     */
    private int flag;
    private boolean highPriority;
    @Nullable
    private List<GameAdInfo> adList;
    @Nullable
    private GameAdInfo               adItem;
    private boolean               tampGameForDownload;
    private boolean               hotGame;
    /**
     * Default 90; setTipsLimit is the only writer.
     */
    private int                   preferredMode = 90;
    @Nullable
    private String                accountRegisterUrl;
    @Nullable
    private String                accountRegisterUrlValue;
    @Nullable
    private String                serverNameDisplay;
    private boolean               linkAccel;
    /** 游戏大类 */
    @NonNull
    private final RegionType      gameKind;
    private boolean               spaceAccel;
    @Nullable
    private String                gameNameValue;
    @Nullable
    private String                appLabelCn;
    @Nullable
    private String                appLabelEn;

    /** 最后一次加速开始时间点的时间戳，单位：毫秒 */
    private long lastAccelTime;
    /** 最后一次加速的总时长，单位：秒 */
    private long accelDuration;
    /** 最后一次加速开始时间点的SystemClock.elapsedRealtime()值，0表示不在加速状态 */
    private long accelStartElapsed;
    /**
     * Set only by markAccelStarted; nothing here clears it.
     */
    private boolean accelStartMarked;
    /** 游戏代理功能授权标志位 */
    private boolean proxyAllowed;

    @Nullable
    private String tips;

    /** 排序序号 */
    private int lastIndex = -1;
    /** 是否允许加速 */
    private int allowAccel = 1;

    public boolean isAccelStartMarked() {
        return this.accelStartMarked;
    }

    public boolean isOnAccStartPrepare() {
        return this.onAccStartPrepare;
    }

    public boolean isProxyAllowed() {
        return this.proxyAllowed;
    }

    public boolean isTampGameForDownload() {
        return this.tampGameForDownload;
    }

    public boolean isStartedFlag() {
        return this.startedFlag;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    public void setAccelDuration(long duration) {
        this.accelDuration = duration;
    }


    public void setAccountRegister(boolean accountRegister) {
        this.accountRegister = accountRegister;
    }

    public void setAdList(@Nullable List<GameAdInfo> adList) {
        this.adList = adList;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setForeign(boolean foreign) {
        this.foreign = foreign;
    }

    public void setForeignGameAccelVideo(boolean isForeignGameAccelVideo) {
        this.foreignGameAccelVideo = isForeignGameAccelVideo;
    }

    public void setFreeTimeLimit(boolean freeTimeLimit) {
        this.freeTimeLimit = freeTimeLimit;
    }

    public void setFullProxy(boolean fullProxy) {
        this.fullProxy = fullProxy;
    }

    public void setGameServerLocation(@Nullable GameServerLocation location) {
        this.gameServerLocation = location;
    }

    public void setServerName(@Nullable String serverName) {
        this.serverNameDisplay = serverName;
    }

    public void setGameUid(@Nullable String gameUid) {
        this.gameUid = gameUid;
    }

    public void setHotGame(boolean hot) {
        this.hotGame = hot;
    }

    public void setIconUrl(@Nullable String url) {
        this.iconUrl = url;
    }

    public void setIconDrawable(@Nullable Drawable icon) {
        this.iconDrawable = icon;
    }

    public void setAllowAccel(int allow) {
        this.allowAccel = allow;
    }

    /**
     * Taken off the game list: the list (hot games included) no longer holds this game's id.
     */
    public boolean isDelisted() {
        // The manager is asked for this game's uid with its second argument true; any null answer
        // counts as delisted.
        return GameIconInfoManager.getInstance().findByGameUid(getGameUid(), true) == null;
    }

    /**
     * The list marks the game as not to be accelerated.
     */
    public boolean isUnavailable() {
        // Only 0 means unavailable; the default 1 and any other value allow acceleration.
        return allowAccel == 0;
    }

    public void setLinkAccel(boolean link) {
        this.linkAccel = link;
    }

    public void setGameNameValue(String gameName) {
        this.gameNameValue = gameName;
    }

    private static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * 设置游戏显示名称
     */
    private void setAppLabelFallback(@Nullable String name) {
        // Stores the chosen name; getGameName still falls back to appLabel if this is null or
        // empty.
        gameName = name;
    }

    /**
     * 返回 i1 - i2
     *
     * @param i1 第一个值
     * @param i2 第二个值
     * @return 对比的结果
     */
    public static int subtract(int i1, int i2) {
        // compareTo uses this to order items by lastIndex.
        return i1 - i2;
    }

    /**
     * 构造函数
     */
    public GameIconInfo(@NonNull String packageName,
            @NonNull String appLabel, @NonNull RegionType gameKind) {
        this.packageName = packageName;
        this.appLabel = appLabel;
        this.gameKind = gameKind;
    }

    @Nullable
    public PretreatmentMode getAccPretreatMode() {
        return pretreatmentMode;
    }

    public void setAccountRegisterUrlValue(@Nullable String accountRegisterUrlValue) {
        this.accountRegisterUrlValue = accountRegisterUrlValue;
    }

    /**
     * While accelerating, the duration is recomputed from the boot-clock start so it grows live;
     * otherwise the frozen value from the last stop is returned.
     */
    public long getAccelDuration() {
        if (!accelerating) {
            return accelDuration;
        }
        refreshAccelDuration();
        return accelDuration;
    }

    public void setAccountRegisterUrl(@Nullable String url) {
        accountRegisterUrl = url;
    }

    /**
     * 设置app在不同语言下的名称
     */
    public void applyLocaleNames(Context context,
            @Nullable GameServerLocation location, @Nullable String nameCn, @Nullable String nameEn) {
        // The location is overwritten even with null.
        gameServerLocation = location;
        appLabelCn = nameCn;
        appLabelEn = nameEn;
        String val = null;
        // An empty localized name falls back to appLabel: in a Chinese locale with nameCn null or
        // "", the label becomes appLabel.
        if (UiUtils.isChineseLocale(context)) {
            val = TextUtils.isEmpty(nameCn) ? appLabel : nameCn;
        } else {
            val = TextUtils.isEmpty(nameEn) ? appLabel : nameEn;
        }
        setAppLabelFallback(val);
    }

    public void setSpaceAccel(boolean spaceAccel) {
        this.spaceAccel = spaceAccel;
    }

    public void setProxyAllowed(boolean allowed) {
        this.proxyAllowed = allowed;
    }

    @Override
    @NonNull
    public String getAppLabel() {
        return appLabel;
    }

    @Nullable
    @Override
    public String getAppLabelCn() {
        return appLabelCn;
    }

    @Nullable
    @Override
    public String getAppLabelEn() {
        return appLabelEn;
    }

    /**
     * 获取应用flag（一个整型，每一位表示一个属性）
     */
    public int getFlag() {
        return flag;
    }

    @NonNull
    @Override
    public RegionType getGameKind() {
        return gameKind;
    }

    @Override
    public String getGameName() {
        // Null or empty gameName is replaced by appLabel and kept, so later calls skip the check.
        if (TextUtils.isEmpty(gameName)) {
            gameName = appLabel;
        }
        return gameName;
    }

    @Nullable
    @Override
    public GameServerLocation getGameServerLocation() {
        return gameServerLocation;
    }

    @Override
    public Map<String, GameServerLocation> getGameServerLocationMap() {
        return gameServerLocationMap;
    }

    /**
     * 获取游戏的服务器节点列表
     */
    @Override
    public List<String> getGameServerNameList() {
        return gameServerNameList;
    }

    @Override
    public void addGameServerLocation(@Nullable GameServerLocation location, boolean asDefault) {
        // A null location clears the current server but leaves the map and the name list as they
        // were.
        if (location == null) {
            gameServerLocation = null;
            return;
        }
        if (gameServerLocationMap == null) {
            gameServerLocationMap = new HashMap<>();
        }
        // Locations with the same display name share a key, so the later one replaces the earlier
        // in the map.
        String key = AccelLocationCache.getLocationDisplayName(location);
        gameServerLocationMap.put(key, location);
        if (gameServerNameList == null) {
            gameServerNameList = new ArrayList<>();
        }
        // Removing first keeps each name once; adding an existing name as default moves it to the
        // front, e.g. [A, B] plus B as default gives [B, A].
        gameServerNameList.remove(key);
        if (asDefault) {
            // 默认节点放在列表首位
            gameServerNameList.add(0, key);
            gameServerLocation = location;
        } else {
            // A non-default location goes to the end and leaves the current server unchanged.
            gameServerNameList.add(key);
        }
    }

    @Nullable
    @Override
    public String getGameUid() {
        return gameUid;
    }

    @Nullable
    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }


    @Override
    @Nullable
    public String getServerEnName() {
        // Read once into a local so the null check and the call use the same object.
        GameServerLocation serverInfo = gameServerLocation;
        if(serverInfo == null) {
            return null;
        }
        return serverInfo.getEnglishName();
    }

    @Override
    public String getServerName() {
        GameServerLocation serverInfo = gameServerLocation;
        if(serverInfo == null) {
            return null;
        }
        return serverInfo.getName();
    }

    @Nullable
    @Override
    public String getTips() {
        return tips;
    }

    public long getAccelStartElapsed() {
        return accelStartElapsed;
    }

    public void setTampGameForDownload(boolean isTamp) {
        this.tampGameForDownload = isTamp;
    }

    @Nullable
    public List<GameAdInfo> getAdList() {
        return adList;
    }

    public void setTips(@Nullable String info) {
        tips = info;
    }

    @Override
    public int isAllowAccel() {
        return allowAccel;
    }

    @Override
    public boolean isForeign() {
        return foreign;
    }

    @Override
    public boolean isForeignGameAccelVideo() {
        return foreignGameAccelVideo;
    }

    @Override
    public boolean isFreeTimeLimit() {
        return freeTimeLimit;
    }

    @Override
    public boolean isFullProxy() {
        return fullProxy;
    }


    @Override
    public boolean isSpaceAccel() {
        return spaceAccel;
    }

    @Override
    public boolean isVipLimit() {
        return vipLimit;
    }

    @Override
    public boolean isVirtualGame() {
        return virtualGame;
    }

    /**
     * Whether the game is also installed on the phone itself, outside the space.
     */
    public boolean isHostInstalled() {
        // True when GameManager knows the package, independent of this item's own state.
        return GameManager.getInstance().getGameByPackage(packageName) != null;
    }

    /**
     * 标记加速开始
     */
    void markAccelStarted() {
        accelStartMarked = true;
    }

    public void setLastIndex(int index) {
        lastIndex = index;
    }

    public void setAdItem(@Nullable GameAdInfo item) {
        adItem = item;
    }

    public void setStartedFlag(boolean start) {
        this.startedFlag = start;
    }

    /**
     * 获取服务器节点的个数
     */
    public int getGameServerCount() {
        // Returns 1 before any location has been added, not 0.
        return gameServerLocationMap == null ? 1 : gameServerLocationMap.size();
    }

    public void setTipsLimit(int limit) {
        // Writes preferredMode, which getPreferredMode returns.
        preferredMode = limit;
    }

    @Nullable
    public String getServerNameDisplay() {
        return serverNameDisplay;
    }

    public void setVipLimit(boolean limit) {
        vipLimit = limit;
    }

    @Nullable
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setVirtualGame(boolean is) {
        virtualGame = is;
    }

    public long getLastAccelTime() {
        return lastAccelTime;
    }

    /**
     * 以{@link #accelStartElapsed}为基准，更新{@link #accelDuration}
     */
    void refreshAccelDuration() {
        if (accelStartElapsed > 0) {
            // Whole seconds, truncated: start 100,000 ms and now 165,500 ms give 65.
            accelDuration = (elapsedRealtime() - accelStartElapsed) / 1000;
            return;
        }
        // A zero start means no acceleration is running, so the duration is reset to 0.
        accelDuration = 0;
    }

    @Nullable
    public String getServerNameDisplayValue() {
        // Returns the value set by setGameNameValue, not serverNameDisplay.
        return gameNameValue;
    }

    /**
     * 还原加速开始时间点
     */
    public void restoreAccelTimes() {
        // Maps the wall-clock start lastAccelTime onto the boot clock: started 60,000 ms ago with
        // elapsedRealtime 500,000 gives accelStartElapsed 440,000 and a duration of 60 seconds.
        accelDuration = System.currentTimeMillis() - lastAccelTime;
        // accelDuration still holds milliseconds here, so the subtraction stays in one unit; the
        // next line turns it into seconds.
        accelStartElapsed = elapsedRealtime() - accelDuration;
        accelDuration /= 1000;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    @Nullable
    public GameAdInfo getAdItem() {
        return adItem;
    }

    @Nullable
    public String getAccountRegisterUrl() {
        return accountRegisterUrl;
    }

    @Nullable
    public String getAccountRegisterUrlValue() {
        return accountRegisterUrlValue;
    }

    /** The portal marks a hot game with bit 14 of its flag. */
    public boolean isHotFlag() {
        return hasFlagBit14();
    }

    public boolean hasFlagBit14() {
        // Mask 0x4000 is 1 << 14: flag 16384, or any value with that bit set such as 16385, gives
        // true.
        return (flag & 0x4000) != 0;
    }



    @Override
    public void setAccPretreatmentMode(PretreatmentMode pretreatmentMode, Activity activity) {
        // The prepare flag is set before the mode is stored and prepare runs with this item; a
        // null mode throws on the prepare call.
        setOnAccStartPrepare(true);
        this.pretreatmentMode = pretreatmentMode;
        pretreatmentMode.prepare(activity,this);
    }

    @Override
    public void setAccel(boolean accel, boolean callVpn) {
        // Repeating setAccel(true) keeps the original start, so the duration is not reset by
        // duplicate calls.
        if (accelerating != accel) {
            accelerating = accel;
            if (accel) {
                accelDuration = 0;
                // elapsedRealtime ignores wall-clock changes, so a user changing the time does not
                // skew the duration.
                accelStartElapsed = elapsedRealtime();
            } else {
                // The duration is computed before the start is zeroed; in the other order it would
                // always come out 0.
                refreshAccelDuration();
                accelStartElapsed = 0;
            }
        }
        // The VPN client is told even when the state did not change, with the current server's
        // name or null.
        if (callVpn) {
            DalvolinVpnClient.notifyGameAccel(packageName, gameServerLocation == null ? null : gameServerLocation.getName(), accel, "DalvolinGame");
        }
        // Every stop call revokes proxy permission, whether or not acceleration was running.
        if (!accel) {
            setProxyAllowed(false);
        }
    }

    @Override
    public void setLastAccelTime(long time) {
        lastAccelTime = time;
    }

    @Override
    public void setOnAccStartPrepare(boolean flag) {
        onAccStartPrepare = flag;
    }

    public int getPreferredMode() {
        return preferredMode;
    }

    @Override
    public int compareTo(@NonNull GameIconInfo o) {
        // Ascending lastIndex; the default -1 sorts before any index from 0 up.
        return subtract(lastIndex, o.getLastIndex());
    }

    @NonNull
    @Override
    public String toString() {
        return "GameIconInfo{" +
                "gameUid='" + gameUid + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isAccel=" + accelerating +
                ", gameServerLocation=" + gameServerLocation +
                ", gameServerLocationMap='" + gameServerLocationMap + '\'' +
                ", vipLimit=" + vipLimit +
                ", isForeign=" + foreign +
                ", fullProxy=" + fullProxy +
                ", flag=" + flag +
                ", hotGame=" + hotGame +
                ", accountRegister=" + accountRegister +
                ", accountRegisterUrl='" + accountRegisterUrl + '\'' +
                ", isLinkAccel='" + linkAccel + '\'' +
                ", tampGameForDownload='" + tampGameForDownload + '\'' +
                '}';
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    public boolean isAccelRunning() {
        return accelerating;
    }

    public boolean isAccountRegister() {
        return accountRegister;
    }

    public boolean isHotGame() {
        return hotGame;
    }

    public boolean isLinkAccel() {
        return linkAccel;
    }
}
