package com.vallavan.lib.leto.config;

import android.content.Context;

import com.pelnefen.game.base.util.StorageUtil;
import com.vallavan.lib.leto.model.GameInfoBean;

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
public class AppConfig {

    /** When the loading view goes: at the page's first frame, or when the page has loaded. */
    public enum LoadingDismissPolicy {
        FIRST_FRAME,
        PAGE_FINISH
    }

    private final String appId;
    private final String userId;
    private final List<AppConfigListener> listeners = new ArrayList<>();
    private JSONObject launchInfo = new JSONObject();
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
    private int isCPS;
    private int isKpAd;
    private int isMore;
    private int isCollect;
    private int highrewardcoin;
    private int game_reward_type;
    private boolean adEnabled;
    private boolean standaloneGame;
    private boolean guessYouLikeEnabled;

    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /** Takes the runtime config the game's service page sends: its launch info and tab bar. */
    public void initConfig(String params) {
        try {
            JSONObject config = new JSONObject(params);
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
        return StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath() + File.separator;
    }

    public String getMiniAppTempPath(Context context) {
        return StorageUtil.getMiniAppTempDir(context, appId).getAbsolutePath() + File.separator;
    }

    public boolean isTopTabBar() {
        return tabBar != null && "top".equals(tabBar.optString("position"));
    }

    public String getTabBarBorderColor() {
        return tabBar == null || "white".equals(tabBar.optString("borderStyle")) ? "#FFFFFF" : "#E5E5E5";
    }

    public String getTabBarBackgroundColor() {
        return tabBar == null ? "#FFFFFF" : tabBar.optString("backgroundColor", "#FFFFFF");
    }

    /** The tab bar's items: each one's page (url) and text (name). */
    public List<GameInfoBean> getTabItemList() {
        List<GameInfoBean> items = new ArrayList<>();
        JSONArray list = tabBar == null ? null : tabBar.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            GameInfoBean bean = new GameInfoBean();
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
            listener.onConfigChanged();
        }
    }

    /** A game with high coin rewards pays the high amounts. */
    public boolean isHighCoin() {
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
}
