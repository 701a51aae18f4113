/*
 * Holds one running game's settings, filled in three ways: setters from the launch and server
 * data, initGameSetting from the unpacked package's JSON, and initConfig from the service page's
 * config. Getters such as those for the tab bar and orientation turn missing values into defaults.
 * Only the launch and server values travel in a Parcel. Listeners hear of changes only when
 * triggerUpdatedEvent is called; the setters never call it.
 */
package com.vallavan.lib.leto.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnefen.game.base.util.FileUtil;
import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.model.GameInfoBean;
import com.vallavan.lib.leto.websocket.WebSocketAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one running mini game: who runs it (app id, user), how it was started (scene, client
 * key, source app, list style), what the server says about it (name, icon, package, sharing, ad and
 * coin flags), and the runtime config its service page sends (launch info, tab bar).
 */
public class AppConfig implements Parcelable {

    /** When the loading view goes: at the page's first frame, or when the page has loaded. */
    public enum LoadingDismissPolicy {
        /**
         * The default policy: loadingDismissPolicy starts here, and nothing in this class changes
         * it.
         */
        FIRST_FRAME,
        PAGE_FINISH
    }

    private String appId;
    private String userId;
    /**
     * Kept in the order added, with no removal; a listener added twice is told twice. Not
     * parcelled.
     */
    private final List<AppConfigListener> listeners = new ArrayList<>();
    /**
     * Starts as an empty object, and initConfig only replaces it with a non-null one, so
     * getLaunchInfo never returns null.
     */
    private JSONObject launchInfo = new JSONObject();
    /**
     * Null until initConfig sees a tabBar object; each tab bar getter treats null as no tab bar.
     */
    private JSONObject tabBar;
    private LoadingDismissPolicy loadingDismissPolicy = LoadingDismissPolicy.FIRST_FRAME;
    private String appPath;
    private String srcAppId;
    private String srcAppPath;
    private String clientKey;
    private String mgcVersion;
    private String orientation;
    private String gameName;
    private String iconUrl;
    private String packageName;
    private String apkUrl;
    private String splashUrl;
    private String shareUrl;
    private String shareMessage;
    private String shareTitle;
    private int shareType;
    private int scene;
    private int classify;
    private int packageType;
    private int compact;
    /**
     * Server flags count as on at 1; isMoreEnabled and isHighCoin test for exactly 1, and the
     * others are returned raw.
     */
    private int isCPS;
    private int isKpAd;
    private int isMore;
    private int isCollect;
    private int highrewardcoin;
    private int game_reward_type;
    /**
     * Neither the package files nor the runtime config set these; only setters and the Parcel fill
     * them.
     */
    private boolean adEnabled;
    private boolean standaloneGame;
    private boolean guessYouLikeEnabled;

    /**
     * Only appId and userId are set here; every other value stays null, 0 or false until a setter,
     * the package files or initConfig fills it.
     */
    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    /**
     * miniGame and rootPath come from initGameSetting; neither they nor webSocketAdapter are
     * parcelled, so a copy read from a Parcel has false, "" and null.
     */
    private boolean miniGame;
    private String rootPath = "";
    private WebSocketAdapter webSocketAdapter;

    /**
     * Reads the settings the unpacked package carries: a single-page game has "game.json"
     * (deviceOrientation, version), a program of pages "app.json" (its home page, entryPagePath,
     * or the first of its pages).
     */
    public void initGameSetting(Context context, String appPath) {
        // The package is read from the source folder that StorageUtil gives for appId.
        File source = new File(getMiniAppSourcePath(context));
        File game = new File(source, "game.json");
        // Decided before the read, so miniGame stays set even when the JSON cannot be read or
        // parsed.
        miniGame = game.isFile();
        try {
            // Any read or parse failure silently skips the rest: orientation, mgcVersion and
            // rootPath keep their earlier values.
            JSONObject settings = new JSONObject(FileUtil.readContent(miniGame ? game : new File(source, "app.json")));
            // The current value is the fallback, so a file without the key leaves whatever a
            // setter stored.
            orientation = settings.optString("deviceOrientation", orientation);
            mgcVersion = settings.optString("version", mgcVersion);
            JSONArray pages = settings.optJSONArray("pages");
            // entryPagePath wins; otherwise the first of pages; otherwise "". E.g. pages
            // ["pages/index", "pages/list"] with no entryPagePath gives "pages/index".
            rootPath = settings.optString("entryPagePath", pages == null ? "" : pages.optString(0));
        } catch (Exception ignored) {
        }
    }

    /** A single-page game (its script in the service page) rather than a program of pages. */
    public boolean isMiniGame() {
        return miniGame;
    }

    /** The program's home page, a path in its folder. */
    public String getRootPath() {
        return rootPath;
    }

    /** "portrait" unless the game asks for "landscape". */
    public String getRequestedOrientation() {
        // Any non-empty value is returned as stored, not checked against the two names; null or ""
        // gives "portrait".
        return orientation == null || orientation.isEmpty() ? "portrait" : orientation;
    }

    /** The server lets the game offer "more games" (is_more 1). */
    public boolean isMoreEnabled() {
        // Only exactly 1 counts; the unset default 0, or any other value, gives false.
        return isMore == 1;
    }

    public void setWXWebSocketAdapter(WebSocketAdapter webSocketAdapter) {
        this.webSocketAdapter = webSocketAdapter;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /** Takes the runtime config the game's service page sends: its launch info and tab bar. */
    public void initConfig(String params) {
        // Text that is not a JSON object changes nothing.
        try {
            JSONObject config = new JSONObject(params);
            // Launch info is kept when the new config has none, but tabBar below is replaced, and
            // cleared when the config lacks one.
            JSONObject info = config.optJSONObject("appLaunchInfo");
            if (info != null) {
                launchInfo = info;
            }
            tabBar = config.optJSONObject("tabBar");
        } catch (Exception ignored) {
        }
    }

    public JSONObject getLaunchInfo() {
        return launchInfo;
    }

    public LoadingDismissPolicy getLoadingDismissPolicy() {
        return loadingDismissPolicy;
    }

    public String getMiniAppSourcePath(Context context) {
        // The trailing separator lets callers append a file name directly.
        return StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath() + File.separator;
    }

    /**
     * Same layout as the source path, in the temp folder StorageUtil gives for this appId.
     */
    public String getMiniAppTempPath(Context context) {
        return StorageUtil.getMiniAppTempDir(context, appId).getAbsolutePath() + File.separator;
    }

    public boolean isTopTabBar() {
        // Exact, case-sensitive "top"; any other position, or none, means the bar is not at the
        // top.
        return tabBar != null && "top".equals(tabBar.optString("position"));
    }

    public String getTabBarBorderColor() {
        // Only an explicit "white", or no tab bar, gives "#FFFFFF"; a tab bar with any other
        // borderStyle, or none, gives "#E5E5E5", since optString returns "" for a missing key.
        return tabBar == null || "white".equals(tabBar.optString("borderStyle")) ? "#FFFFFF" : "#E5E5E5";
    }

    public String getTabBarBackgroundColor() {
        // The fallback covers both a missing tab bar and a tab bar without backgroundColor.
        return tabBar == null ? "#FFFFFF" : tabBar.optString("backgroundColor", "#FFFFFF");
    }

    /** The tab bar's items: each one's page (url) and text (name). */
    public List<GameInfoBean> getTabItemList() {
        List<GameInfoBean> items = new ArrayList<>();
        // No tab bar or no list yields an empty list, never null.
        JSONArray list = tabBar == null ? null : tabBar.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            GameInfoBean bean = new GameInfoBean();
            // A missing pagePath or text becomes "" rather than null.
            bean.url = item.optString("pagePath");
            bean.name = item.optString("text");
            items.add(bean);
        }
        return items;
    }

    public void addListener(AppConfigListener listener) {
        listeners.add(listener);
    }

    public void triggerUpdatedEvent() {
        for (AppConfigListener listener : listeners) {
            // Listeners run in the order they were added, on the caller's thread.
            listener.onConfigChanged();
        }
    }

    /** A game with high coin rewards pays the high amounts. */
    public boolean isHighCoin() {
        // Only 1 means high coin; the field's default is 0.
        return highrewardcoin == 1;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getSrcAppId() {
        return srcAppId;
    }

    public void setSrcAppId(String srcAppId) {
        this.srcAppId = srcAppId;
    }

    public void setSrcAppPath(String srcAppPath) {
        this.srcAppPath = srcAppPath;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getMgcGameVersion() {
        return mgcVersion;
    }

    public void setMgcVersion(String mgcVersion) {
        this.mgcVersion = mgcVersion;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public int getCompact() {
        return compact;
    }

    public void setCompact(int compact) {
        this.compact = compact;
    }

    public void setIsCPS(int isCPS) {
        this.isCPS = isCPS;
    }

    public int getIsKpAd() {
        return isKpAd;
    }

    public void setIsKpAd(int isKpAd) {
        this.isKpAd = isKpAd;
    }

    public void setIsMore(int isMore) {
        this.isMore = isMore;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setHighrewardcoin(int highrewardcoin) {
        this.highrewardcoin = highrewardcoin;
    }

    public void setGame_reward_type(int game_reward_type) {
        this.game_reward_type = game_reward_type;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public boolean isStandaloneGame() {
        return standaloneGame;
    }

    public void setStandaloneGame(boolean standaloneGame) {
        this.standaloneGame = standaloneGame;
    }

    public boolean isGuessYouLikeEnabled() {
        return guessYouLikeEnabled;
    }

    public void setGuessYouLikeEnabled(boolean guessYouLikeEnabled) {
        this.guessYouLikeEnabled = guessYouLikeEnabled;
    }

    /** Travels between screens with its own values; the runtime config and listeners stay behind. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: createFromParcel reads the same fields in the same
        // order, so a new field must go in the same place on both sides.
        dest.writeString(appId);
        dest.writeString(userId);
        dest.writeString(appPath);
        dest.writeString(srcAppId);
        dest.writeString(srcAppPath);
        dest.writeString(clientKey);
        dest.writeString(mgcVersion);
        dest.writeString(orientation);
        dest.writeString(gameName);
        dest.writeString(iconUrl);
        dest.writeString(packageName);
        dest.writeString(apkUrl);
        dest.writeString(splashUrl);
        dest.writeString(shareUrl);
        dest.writeString(shareMessage);
        dest.writeString(shareTitle);
        dest.writeInt(shareType);
        dest.writeInt(scene);
        dest.writeInt(classify);
        dest.writeInt(packageType);
        dest.writeInt(compact);
        dest.writeInt(isCPS);
        dest.writeInt(isKpAd);
        dest.writeInt(isMore);
        dest.writeInt(isCollect);
        dest.writeInt(highrewardcoin);
        dest.writeInt(game_reward_type);
        // Booleans go as 1 or 0 ints; the reader treats only 1 as true.
        dest.writeInt(adEnabled ? 1 : 0);
        dest.writeInt(standaloneGame ? 1 : 0);
        dest.writeInt(guessYouLikeEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel in) {
            // Built with nulls, then overwritten field by field; fields not read here keep their
            // initializers, e.g. launchInfo empty, loadingDismissPolicy FIRST_FRAME, rootPath "",
            // miniGame false.
            AppConfig config = new AppConfig(null, null);
            config.appId = in.readString();
            config.userId = in.readString();
            config.appPath = in.readString();
            config.srcAppId = in.readString();
            config.srcAppPath = in.readString();
            config.clientKey = in.readString();
            config.mgcVersion = in.readString();
            config.orientation = in.readString();
            config.gameName = in.readString();
            config.iconUrl = in.readString();
            config.packageName = in.readString();
            config.apkUrl = in.readString();
            config.splashUrl = in.readString();
            config.shareUrl = in.readString();
            config.shareMessage = in.readString();
            config.shareTitle = in.readString();
            config.shareType = in.readInt();
            config.scene = in.readInt();
            config.classify = in.readInt();
            config.packageType = in.readInt();
            config.compact = in.readInt();
            config.isCPS = in.readInt();
            config.isKpAd = in.readInt();
            config.isMore = in.readInt();
            config.isCollect = in.readInt();
            config.highrewardcoin = in.readInt();
            config.game_reward_type = in.readInt();
            config.adEnabled = in.readInt() == 1;
            config.standaloneGame = in.readInt() == 1;
            config.guessYouLikeEnabled = in.readInt() == 1;
            return config;
        }

        @Override
        public AppConfig[] newArray(int size) {
            // Needed for Parcelable arrays; the slots start null.
            return new AppConfig[size];
        }
    };
}
