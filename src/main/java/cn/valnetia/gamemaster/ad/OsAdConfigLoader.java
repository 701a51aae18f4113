/*
 * Loads the OS ad page from the "ads/ad_urls" config, with the channel query appended. Each server
 * key is mapped onto an AdConfig, and a fully read bean is published as the static config. Its
 * icon and picture are preloaded once a block has been handled.
 */
package cn.valnetia.gamemaster.ad;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalvolin.common.data.ConfigDownloader;

/**
 * OS广告页配置的加载器
 */
public class OsAdConfigLoader extends AdConfigLoader {

    /**
     * Replaced only by onConfigLoaded, so a failed parse keeps the previous bean.
     */
    private static AdConfig config = new AdConfig();

    OsAdConfigLoader(ConfigDownloader.DownloadRequest context) {
        super(context);
    }

    public static AdConfig load(@NonNull ConfigDownloader.DownloadRequest context) {
        // Returns whatever bean is held when loadConfig returns. A later download replaces the
        // static field, not that object, so getConfig gives the newest one.
        loadConfig(new OsAdConfigLoader(context));
        return config;
    }

    public static AdConfig getConfig() {
        return config;
    }

    @Override
    protected void applyField(@NonNull AdConfigInfo config, @NonNull String key, String value) {
        // Empty keys or values are skipped, and the field keeps its default; for example,
        // startTime stays 0.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (!(config instanceof AdConfig)) {
            return;
        }
        AdConfig adConfig = (AdConfig) config;
        // Keys are trimmed before matching; values are not.
        switch (key.trim()) {
            case "name":
                adConfig.setName(value);
                break;
            case "url":
                // The server's "url" becomes the title, which getImageAddress returns as the main
                // picture's address.
                adConfig.setTitle(value);
                break;
            case "onlineTime":
                adConfig.setStartTime(AdManager2.parseDateTime(value));
                break;
            case "offlineTime":
                adConfig.setEndTime(AdManager2.parseDateTime(value));
                break;
            case "visibleStatus":
                // "1,2,x" keeps 1 and 2. A " 2" with a space is also dropped, since
                // setVisibleStatuses ignores anything Integer.parseInt rejects.
                String[] values = value.split(",");
                adConfig.setVisibleStatuses(values);
                break;
            case "turnType":
                adConfig.setTurnType(AdManager2.parseIntOrNegative(value));
                break;
            case "targetUrl":
                adConfig.setTargetUrl(value);
                break;
            case "iconUrl":
                // The icon address is kept in extraParams, where AdImageLoader reads it for icons.
                adConfig.setExtraParams(value);
                break;
            case "shareSwitch":
                adConfig.setShareSwitch("true".equals(value));
                break;
            case "clientParams":
                adConfig.parseJsonConfig(value);
                break;
            case "position":
                adConfig.setPosition(AdManager2.parseIntOrNegative(value));
                break;
            default:
                break;
        }
    }

    @Override
    void onConfigLoaded(@NonNull AdConfigInfo cfg) {
        if (cfg instanceof AdConfig) {
            config = (AdConfig) cfg;
        }
    }

    @Override
    protected AdConfigInfo createConfig() {
        return new AdConfig();
    }

    @Override
    protected void onLoadFinished(boolean success) {
        super.onLoadFinished(success);
        // This is also true after a parse error, in which case the previous bean's pictures are
        // preloaded.
        if (success) {
            AdImageLoader.preloadImages(config);
        }
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "ads/ad_urls" + getChannelSuffix();
    }

    @NonNull
    @Override
    protected String getId() {
        return "os_ad_urls";
    }
}
