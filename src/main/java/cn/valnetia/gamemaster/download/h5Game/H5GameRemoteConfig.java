/*
 * Loads the remote H5 game configuration and answers feature questions about it through static
 * methods. refresh builds a loader from a download request and runs it. The loader's applyEntry
 * hook forwards each name/value pair into one static H5GameSettings shared by every instance, and
 * the static queries read from that same object. Until a load applies entries, the queries see the
 * defaults seeded in H5GameSettings. Several queries look up the device channel through
 * DeviceUtils on each call instead of keeping it.
 */
package cn.valnetia.gamemaster.download.h5Game;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;
import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.ad.ShareData;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.data.ConfigDownloader;
import com.dalvolin.common.data.ConfigResponse;
import com.dalvolin.common.data.ConfigLoader;
import com.dalvolin.common.utils.DeviceUtils;

import helper.AppContextHelper;

import java.util.List;

public class H5GameRemoteConfig extends ConfigLoader {

    private static final String LOG_TAG = "DalvolinGame";
    private static final String CONFIG_LABEL = "H5GameConfig";
    /**
     * Shared by all loader instances and all static queries for the life of the process, so values
     * applied by one refresh stay visible to later calls.
     */
    @NonNull
    private static final H5GameSettings settings = new H5GameSettings();

    H5GameRemoteConfig(ConfigDownloader.DownloadRequest request) {
        super(request);
    }


    /**
     * 检查h5游戏模块的启用状态
     */
    public static boolean isH5GameVisible() {
        // When the acceleration manager reports that it is unavailable, the module is hidden
        // whatever the channel, and no debug line is written.
        if (!AccelManager.getInstance().isAvailable()) {
            return false;
        }
        boolean visible = isCurrentChannelVisible();
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - check h5 game visible:%s", CONFIG_LABEL, visible));
        return visible;
    }

    /**
     * h5 游戏页面的 URL
     */
    public static String getH5GameUrl() {
        return settings.getH5GameUrl();
    }

    /**
     * 官方游戏任务配置
     */
    @NonNull
    public static H5GameSettings.OfficialTaskConfig getOfficialTaskConfig() {
        return settings.getOfficialTaskConfig();
    }

    /**
     * 分享相关配置
     */
    @NonNull
    public static ShareData getShareData() {
        return settings.getShareData();
    }

    public static boolean isSubscribeGameDownloadChannel() {
        return settings.isSubscribeGameDownloadChannel(DeviceUtils.getChannel(AppMain.getContext()));
    }

    /**
     * apk内部控制游戏下载
     */
    public static boolean isDownloadControlEnabled() {
        return settings.isDownloadControlEnabled();
    }

    /**
     * 检查游戏在该渠道下是否受下载限制
     *
     * @return true - 游戏在不支持列表中，且该渠道不在放行渠道中
     */
    public static boolean isDownloadAllowed(String packageName, String channel) {
        // Returns true only when the package is in the unsupported list and the channel is not in
        // the exempt list. With the defaults, a listed package on an unlisted channel gives true,
        // the same package on the seeded exempt channel gives false, and an unlisted package gives
        // false on any channel.
        return isUnsupportedGameChannel(packageName) && !isSupportChannelForUnsupportedGame(channel);
    }

    /**
     * 检查游戏包名是否在不支持下载的游戏列表中
     *
     * @return true - 是不支持的游戏
     */
    public static boolean isUnsupportedGameChannel(String packageName) {
        return settings.getUnsupportedGameChannels().contains(packageName);
    }

    /**
     * 隐藏海外游戏列表
     */
    public static boolean isOverseasGameListHidden() {
        List<String> hideChannels = settings.getOverseasHideChannels();
        // The literal entry "all" hides the list on every channel; otherwise the current channel
        // has to be listed, and an empty list hides nothing.
        return hideChannels.contains("all") || hideChannels.contains(DeviceUtils.getChannel(AppMain.getContext()));
    }


    /**
     * 检查渠道是否是可以添加不支持的游戏进行下载
     *
     * @return true - 是可以添加的渠道
     */
    public static boolean isSupportChannelForUnsupportedGame(String channel) {
        return settings.getSupportUnsupportedGameChannels().contains(channel);
    }

    /**
     * 检查当前渠道下H5游戏是否可见
     *
     * @return true - 可见；false - 不可见
     */
    public static boolean isCurrentChannelVisible() {
        return settings.isChannelVisible(DeviceUtils.getChannel(AppMain.getContext()));
    }

    /**
     * 立即刷新
     *
     * @param force 是否强制刷新
     */
    public static void refresh(Context context, boolean force) {
        // Each call creates a fresh loader, and any entries it applies go into the shared static
        // settings, so no instance needs to be kept.
        new H5GameRemoteConfig(AppContextHelper.createDownloadRequest(context)).execute(null, force);
    }

    @Override
    protected void onLoadFinished(boolean isNew) {
        printDebugLog(String.format("is new:%s, config:%s", isNew, settings));
    }

    @Override
    @NonNull
    protected String getId() {
        return "h5Game-config";
    }

    @Override
    @NonNull
    protected String getUrlPart() {
        return "configs/h5Game";
    }

    @Override
    protected void applyEntry(@NonNull String name, @Nullable String value) {
        settings.applyConfigEntry(name, value);
    }

    @Override
    protected void onDataDownloaded(ConfigResponse newConfig) {
        // A null response is ignored: the settings keep their earlier values and onLoadFinished is
        // not called. Otherwise the response goes to onDataReceived and is then logged as new.
        if (newConfig != null) {
            onDataReceived(newConfig, false);
            onLoadFinished(true);
        }
    }

    @Override
    protected boolean useCacheTagOnly() {
        return true;
    }
}
