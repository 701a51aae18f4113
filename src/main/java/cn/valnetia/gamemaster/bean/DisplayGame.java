/*
 * Models one game shown in the app's game lists. Server JSON is parsed into a list of these by
 * deserialize, while createGameForWebDownload builds one from web download parameters with a
 * DownloadAccelGame attached. Final fields hold the labels, package, icon, flags and the optional
 * download, search-word and tool configuration. Mutable fields track download, resource,
 * Chinese-resource and space-game status, plus retry Runnables that other code sets as those
 * actions progress. bitFlag packs region visibility, a free-time bit and the bit read by
 * isForeign, while displaySite selects the home list, the space list or both.
 */
package cn.valnetia.gamemaster.bean;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.download.DownloadHelper;
import cn.valnetia.gamemaster.download.GameActionListener;
import cn.valnetia.gamemaster.download.GameInfo;
import cn.valnetia.gamemaster.space.bean.SpaceGameInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalvolin.common.data.GameServerLocation;
import com.dalvolin.common.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 主界面显示的游戏
 *
 */
public class DisplayGame implements GameInfo {

    /**
     * 限时免费
     */
    public static final int FLAG_FREE_TIME_LIMIT = 0x1000;

    /**
     * 国内可见
     */
    public static final int FLAG_DOMESTIC_VISIBLE = 0x100;

    /**
     * 海外可见
     */
    public static final int FLAG_OVERSEA_VISIBLE = 0x200;

    /**
     * Required fallback label; getGameName uses it whenever the locale-specific label is empty.
     */
    @NonNull
    private final String appLabel;

    @Nullable
    private final String appLabelCn;

    @Nullable
    private final String appLabelEn;

    @NonNull
    private final String packageName;

    @SerializedName("icon")
    @Nullable
    private final String appIconUrl;

    /**
     * Bit set read through masks: 0x1 by isForeign, 0x100 and 0x200 by the region visibility
     * checks, 0x1000 by isFreeTimeLimit.
     */
    private final int bitFlag;

    @SerializedName("pkg")
    @Nullable
    private final DownloadAccelGame downloadAccelGame;

    @SerializedName("keyWords")
    @Nullable
    private final PinyinSearchWords pinyinSearchWords;

    @SerializedName("toolConfig")
    @Nullable
    private final ToolConfig toolConfig;

    /**
     * 0 means home list only, 1 space list only, 2 both; isSpaceGame and showInHomePageGames test
     * it. It is not final, so setDisplaySite can change it after parsing.
     */
    @SerializedName("displaySite")
    private int displaySite;


    //标记游戏加速及资源更新状态。
    private GameStatus gameStatus = GameStatus.DOWNLOAD;
    private UpdateState resStatus = UpdateState.NONEED;
    /**
     * Starts at NONE; isRecovering is true only in the four RECOVERING states of this field.
     */
    private RecoverState gameChineseResStatus = RecoverState.NONE;
    //标记空间游戏状态
    private SpaceGameInfo.SpaceGameStatus spaceGameStatus = SpaceGameInfo.SpaceGameStatus.DOWNLOAD;

    /**
     * Marked transient, so serializers that honour the modifier, Gson by default, skip this flag
     * and the retry Runnables below. Parsed games therefore start as non-portal with no retry
     * actions, and createGameForWebDownload sets the flag to true.
     */
    private transient boolean isPortalGame;

    // 重试下载APP Runnable
    @Nullable private transient Runnable retryDownloadRunnable;

    // 重试下载资源包Runnable
    @Nullable private transient Runnable retryResDownloadRunnable;
    /**
     * Held only for callers to fetch and run; nothing in this class invokes any of the retry
     * Runnables.
     */
    @Nullable private transient Runnable retryChineseResDownloadRunnable;

    @Nullable private String gameDescription;

    @Nullable private final String uniqueId;

    /**
     * Cache that every getGameName call overwrites; toString prints it, so it shows null until
     * getGameName or setGameName has run.
     */
    @Nullable private String gameName;

    @Nullable private GameServerLocation gameServerLocation;

    //标记空间游戏重置下载的重置动作
    @Nullable private transient Runnable spaceGameRetryDownloadRunnable;

    /**
     * Stores the arguments as given, with id becoming uniqueId. gameName, displaySite and the four
     * status fields keep their initial values: null, 0, DOWNLOAD, NONEED, NONE and DOWNLOAD.
     */
    public DisplayGame(
            @NonNull String appLabel,
            @Nullable String appLabelCn,
            @Nullable String appLabelEn,
            @NonNull String packageName,
            @Nullable String appIconUrl,
            int bitFlag,
            @Nullable DownloadAccelGame downloadAccelGame,
            @Nullable PinyinSearchWords pinyinSearchWords,
            @Nullable String id,
            @Nullable ToolConfig toolConfig) {
        this.appLabel = appLabel;
        this.appLabelCn = appLabelCn;
        this.appLabelEn = appLabelEn;
        this.packageName = packageName;
        this.appIconUrl = appIconUrl;
        this.bitFlag = bitFlag;
        this.downloadAccelGame = downloadAccelGame;
        this.pinyinSearchWords = pinyinSearchWords;
        this.uniqueId = id;
        this.toolConfig = toolConfig;
    }

    /**
     * 从网页创建 DisplayGame 对象
     *
     * @param name     游戏名称
     * @param pkgName  包名
     * @param url      下载地址（不可空）
     * @param iconUrl  图标地址
     * @param verCode  版本号
     * @param action   为 "update" 时表示更新，否则为下载
     * @param md5      md5
     * @param fileName 下载文件名（不可空）
     * @param bitFlag  标志位
     * @return 返回 DisplayGame 对象。如果失败，返回null
     */
    @Nullable
    public static DisplayGame createGameForWebDownload(String name, String pkgName, String url, String iconUrl,
                                                  int verCode, String action, String md5, String fileName, int bitFlag) {
        // Returns null when the name, package or file name is null or empty, or when the URL fails
        // UiUtils.isValidUrl. Requiring a file name means getDownloadApkFileName never needs its
        // package-based fallback for these games.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pkgName) || !UiUtils.isValidUrl(url) || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // Web downloads carry no version name or size, so these are an empty string and 0; md5 is
        // passed on as given and may be null.
        DownloadAccelGame downloadAccelGame = new DownloadAccelGame(url, verCode, "", 0L, md5, fileName);
        downloadAccelGame.setFromWeb(true);

        // Exact, case-sensitive match: "update" gives UPDATE, and anything else, including null,
        // gives DOWNLOAD.
        GameStatus gameStatus = "update".equals(action) ? GameStatus.UPDATE : GameStatus.DOWNLOAD;
        // The name fills all three labels, so getGameName returns it in any locale. There are no
        // search words, id or tool config, so uniqueId is null and every tool check returns false.
        DisplayGame game = new DisplayGame(name, name, name, pkgName, iconUrl, bitFlag, downloadAccelGame, null, null, null);
        game.setPortalGame(true);
        game.setGameStatus(gameStatus);

        return game;
    }

    @Nullable
    public static List<DisplayGame> deserialize(@NonNull String json) {
        // The anonymous TypeToken subclass keeps the generic List<DisplayGame> type that erasure
        // would otherwise drop, so Gson builds DisplayGame elements.
        Type type = (new TypeToken<List<DisplayGame>>() {
        }).getType();
        // Returns exactly what GsonUtils.parseJsonType yields; the method is marked nullable, so
        // callers check the result before use.
        return GsonUtils.parseJsonType(json, type);
    }

    /**
     * True when the game carries neither region bit, or carries the one asked for. Example:
     * bitFlag 0x1100 gives mask 0x100, so the domestic check passes (0x100 & 0x100 is nonzero) and
     * the oversea check fails (0x200 & 0x100 is 0). bitFlag 0x1000 gives mask 0, so both checks
     * pass.
     */
    private boolean isRegionVisible(int flag) {
        int mask = bitFlag & (FLAG_DOMESTIC_VISIBLE | FLAG_OVERSEA_VISIBLE);
        return mask == 0 /* 为0表示都可见 */ || (flag & mask) != 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getAppIconUrl() {
        return appIconUrl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public String getAppLabel() {
        return appLabel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getAppLabelCn() {
        return appLabelCn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public String getAppLabelEn() {
        return appLabelEn;
    }

    @Override
    public int getBitFlag() {
        return bitFlag;
    }

    /**
     * 获取显示位置
     *
     * @return 0：加速宝游戏；   1：空间游戏；    2：加速宝游戏+空间游戏
     */
    public int getDisplaySite() {
        return displaySite;
    }

    @Nullable
    public DownloadAccelGame getDownloadAccelGame() {
        return downloadAccelGame;
    }

    /**
     * Null without a download block. Otherwise it returns the stored file name, or, when that is
     * null or empty, a name DownloadHelper builds from the package name and download URL.
     */
    @Nullable
    public String getDownloadApkFileName() {
        if (downloadAccelGame == null) {
            return null;
        }
        String downloadApkFileName = downloadAccelGame.getFileName();
        if (TextUtils.isEmpty(downloadApkFileName)) {
            return DownloadHelper.buildFileNameWithExtension(packageName, downloadAccelGame.getDownloadUrl());
        }
        return downloadAccelGame.getFileName();
    }

    public GameInfo.RecoverState getGameChineseResStatus() {
        return gameChineseResStatus;
    }

    /**
     * 获取游戏介绍图文
     *
     * @return gameDescription 游戏介绍图文
     */
    public String getGameDescription() {
        return gameDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getGameName() {
        // Picks the Chinese label under a Chinese locale and the English one otherwise, each
        // falling back to appLabel when empty. The result is written to gameName on every call,
        // replacing any value set through setGameName.
        if (UiUtils.isChineseLocale(AppMain.getContext())) {
            gameName = TextUtils.isEmpty(appLabelCn) ? appLabel : appLabelCn;
        } else {
            gameName = TextUtils.isEmpty(appLabelEn) ? appLabel : appLabelEn;
        }
        if (TextUtils.isEmpty(gameName)) {
            gameName = appLabel;
        }

        return gameName;
    }

    @Nullable
    public GameServerLocation getGameServerLocation() {
        return gameServerLocation;
    }

    public GameInfo.GameStatus getGameStatus() {
        return gameStatus;
    }

    /**
     * Log text for the home page. Unlike toString, it prints the three labels and the portal flag,
     * but not gameName, the server location or the space-game status.
     */
    public String getHomePageLogMessage() {
        return "DisplayGame{appLabel='" + appLabel + "', appLabelCn='" + appLabelCn + "', appLabelEn='" + appLabelEn +
                "', packageName='" + packageName + "', displaySite='" + displaySite + "', gameStatus=" + gameStatus +
                ", resStatus=" + resStatus + ", downloadAccelGame=" + downloadAccelGame + ", isPortalGame=" + isPortalGame +
                ", bitFlag=" + bitFlag + ", uniqueId='" + uniqueId + "'}";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public PinyinSearchWords getPinyinSearchWords() {
        return pinyinSearchWords;
    }

    /**
     * 获取游戏资源更新状态
     */
    public GameInfo.UpdateState getResStatus() {
        return resStatus;
    }

    @Nullable
    public Runnable getRetryChineseResDownloadRunnable() {
        return retryChineseResDownloadRunnable;
    }

    @Nullable
    public Runnable getRetryDownloadRunnable() {
        return retryDownloadRunnable;
    }

    @Nullable
    public Runnable getRetryResDownloadRunnable() {
        return retryResDownloadRunnable;
    }

    @Nullable
    public Runnable getSpaceGameRetryDownloadRunnable() {
        return spaceGameRetryDownloadRunnable;
    }

    public SpaceGameInfo.SpaceGameStatus getSpaceGameStatus() {
        return spaceGameStatus;
    }

    @Nullable
    public ToolConfig getToolConfig() {
        return toolConfig;
    }

    @Override
    @Nullable
    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isDomesticVisible() {
        return isRegionVisible(FLAG_DOMESTIC_VISIBLE);
    }

    /**
     * Each tool check below is false when toolConfig is absent and otherwise delegates to it.
     */
    public boolean isFPSCrosshair() {
        return toolConfig != null && toolConfig.isFPSCrosshair();
    }

    /**
     * Tests only the lowest bit (0x1), independent of the region and free-time bits.
     */
    public boolean isForeign() {
        return (bitFlag & 1) != 0;
    }

    public boolean isFreeTimeLimit() {
        return (bitFlag & FLAG_FREE_TIME_LIMIT) != 0;
    }

    public boolean isGrabBag() {
        return toolConfig != null && toolConfig.isGrabBag();
    }

    public boolean isJccStrategy() {
        return toolConfig != null && toolConfig.isJccStrategy();
    }

    public boolean isMobaGuideLine() {
        return toolConfig != null && toolConfig.isMobaGuideLine();
    }

    public boolean isOverseaVisible() {
        return isRegionVisible(FLAG_OVERSEA_VISIBLE);
    }

    public boolean isPortalGame() {
        return isPortalGame;
    }

    /**
     * With the initial NONE state this returns false.
     */
    public boolean isRecovering() {
        return RecoverState.RECOVERING == gameChineseResStatus
                || RecoverState.RECOVERING_VERIFYING == gameChineseResStatus
                || RecoverState.RECOVERING_UNZIPPING == gameChineseResStatus
                || RecoverState.RECOVERING_COPY == gameChineseResStatus;
    }

    /**
     * Sites 1 and 2 count; a site of 2 also satisfies showInHomePageGames.
     */
    public boolean isSpaceGame() {
        return displaySite == 1 || displaySite == 2;
    }

    /**
     * Sets no field. Like setGameState, setResDownloadState and setSpaceGameState, it calls
     * onGameDone and then onGameAction on the listener. It passes the application context, so the
     * listener gets the app-wide context rather than the caller's.
     */
    public void setChineseResDownloadState(@NonNull GameActionListener gameActionListener, @NonNull Context context) {
        gameActionListener.onGameDone(this);
        gameActionListener.onGameAction(context.getApplicationContext(), this);
    }

    public void setDisplaySite(int displaySite) {
        this.displaySite = displaySite;
    }

    public void setGameChineseResStatus(GameInfo.RecoverState gameChineseResStatus) {
        this.gameChineseResStatus = gameChineseResStatus;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameState(@NonNull GameActionListener gameActionListener, @NonNull Context context) {
        gameActionListener.onGameDone(this);
        gameActionListener.onGameAction(context.getApplicationContext(), this);
    }

    public void setGameStatus(GameInfo.GameStatus gameStatus) {
        this.gameStatus = gameStatus;
    }

    public void setPortalGame(boolean portalGame) {
        isPortalGame = portalGame;
    }

    public void setResDownloadState(@NonNull GameActionListener gameActionListener, @NonNull Context context) {
        gameActionListener.onGameDone(this);
        gameActionListener.onGameAction(context.getApplicationContext(), this);

    }

    public void setResStatus(GameInfo.UpdateState resStatus) {
        this.resStatus = resStatus;
    }

    public void setRetryChineseResDownloadRunnable(@Nullable Runnable retryChineseResDownloadRunnable) {
        this.retryChineseResDownloadRunnable = retryChineseResDownloadRunnable;
    }

    public void setRetryDownloadRunnable(@Nullable Runnable retryDownloadRunnable) {
        this.retryDownloadRunnable = retryDownloadRunnable;
    }

    public void setRetryResDownloadRunnable(@Nullable Runnable retryResDownloadRunnable) {
        this.retryResDownloadRunnable = retryResDownloadRunnable;
    }

    public void setSpaceGameRetryDownloadRunnable(@Nullable Runnable spaceGameRetryDownloadRunnable) {
        this.spaceGameRetryDownloadRunnable = spaceGameRetryDownloadRunnable;
    }

    public void setSpaceGameState(@NonNull GameActionListener gameActionListener, @NonNull Context context) {
        gameActionListener.onGameDone(this);
        gameActionListener.onGameAction(context.getApplicationContext(), this);
    }

    public void setSpaceGameStatus(SpaceGameInfo.SpaceGameStatus spaceGameStatus) {
        this.spaceGameStatus = spaceGameStatus;
    }

    /**
     * Sites 0 and 2 count, so a game with site 2 appears on both the home and space lists.
     */
    public boolean showInHomePageGames() {
        return displaySite == 0 || displaySite == 2;
    }

    @NonNull
    @Override
    public String toString() {
        return "DisplayGame{" +
                "uniqueId='" + uniqueId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", bitFlag=" + bitFlag +
                ", gameName='" + gameName + '\'' +
                ", gameServerLocation=" + gameServerLocation +
                ", downloadAccelGame=" + downloadAccelGame +
                ", displaySite=" + displaySite +
                ", gameStatus=" + gameStatus +
                ", resStatus=" + resStatus +
                ", gameChineseResStatus=" + gameChineseResStatus +
                ", spaceGameStatus=" + spaceGameStatus +
                '}';
    }
}
