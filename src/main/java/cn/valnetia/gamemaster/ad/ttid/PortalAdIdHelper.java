/*
 * Resolves ad unit ids and visibility per ad slot from a downloaded config. loadConfig parses the
 * JSON and fills a static map keyed by triggerType. canAdShow and getAdId then look up the slot
 * and scan its channel entries for the device channel and app version, falling back to the slot
 * defaults. Debug builds skip the config entirely and use fixed test ids. The map is only ever
 * added to, so entries from an earlier load stay until a later load brings the same triggerType.
 */
package cn.valnetia.gamemaster.ad.ttid;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.ui.freeVip.FreeVipFlowController;

import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalvolin.logging.SdkLog;

public class PortalAdIdHelper {

    private static final String TAG = "DalvolinAD";

    private static final String HELPER_LOG_TAG = "PortalADIDHelper";

    /* 开屏广告（冷启动） */
    public static final String LAUNCH_AD_COLD = "launch_ad_cold";

    /* 开屏广告（热启动） */
    public static final String LAUNCH_AD_HOT = "launch_ad_hot";

    /* 成长中心激励视频广告 */
    public static final String REWARD_VIDEO_GROWTH_CENTER = "reward_video_growth_center";

    /* 外服游戏使用看广告破冰加速入口 */
    public static final String REWARD_VIDEO_WATCH_AD_DURATION = "reward_video_watch_ad_duration";

    /* 小黑卡使用看广告破冰加速入口 */
    public static final String REWARD_VIDEO_HANDBOOK_ACTIVITY = "reward_video_handbook_activity";

    /* 信息流广告投放在个人中心 */
    public static final String INFO_FLOW_PERSONAL_CENTER = "info_flow_personal_center";

    /* 信息流广告投放在详情页 */
    public static final String INFO_FLOW_DETAIL_PAGE = "info_flow_detail_page";

    /* 插屏广告 */
    public static final String INTERSTITIAL_AD = "interstitial_ad";
    /* 开屏广告在debug环境下的广告ID */
    public static final String DEBUG_LAUNCH_AD_ID = "832322695";

    /* 激励视频广告在debug环境下的广告ID */
    public static final String DEBUG_REWARD_VIDEO_AD_ID = "945128847";

    /* 信息流广告在debug环境下的广告ID */
    public static final String DEBUG_INFO_FLOW_AD_ID = "953667098";

    /**
     * Marker for String parameters and results that carry one of the slot constants above.
     */
    @interface AdIdKey {
    }

    /**
     * Read once when the class initializes, so the app context must already be available the first
     * time this class is touched.
     */
    private static final String CHANNEL = DeviceUtils.getChannel(AppMain.getContext());

    private static final String APP_VERSION = RegionUtils.getVersionName(AppMain.getContext());

    /**
     * Filled only by loadConfig. An entry is replaced when a later load has the same triggerType,
     * and is never removed.
     */
    private static final Map<String, PortalAdIdConfig.AdTypeConfig> AD_CONFIG_CACHE = new HashMap<>();

    public static boolean canAdShow(@AdIdKey String adType) {
        //根据AdType拿到配置数据，配置中Channel 和 Version 也根据广告位做了区分， 获取不到的默认是可以显示的
        PortalAdIdConfig.AdTypeConfig adConfig = AD_CONFIG_CACHE.get(adType);
        // A slot with no loaded config is allowed to show.
        if (adConfig == null) {
            return true;
        } else {
            List<PortalAdIdConfig.ChannelAdConfig> channelAdConfigs = adConfig.getChannelAdConfigList();
            if (channelAdConfigs != null && !channelAdConfigs.isEmpty()) {
                List<PortalAdIdConfig.ChannelAdConfig> configs = new ArrayList<>(channelAdConfigs);
                for (PortalAdIdConfig.ChannelAdConfig config : configs) {
                    if (config == null) {
                        continue;
                    }
                    List<String> targetChannels = config.getChannels();
                    PortalAdIdConfig.AbTestAdIds configIds = config.getAdConfigForAbTest();
                    // An entry without an id triple is skipped here even though only its show flag
                    // is used, so an entry needs ids to affect visibility.
                    if (targetChannels == null || targetChannels.isEmpty() || !targetChannels.contains(CHANNEL) || configIds == null) {
                        continue;
                    }
                    SdkLog.logDebug("[%s][%s] - canAdShow, current channel config=%s", TAG, HELPER_LOG_TAG, config);
                    // contains() has already matched, so this loop only reaches the current
                    // channel's name(s). Example: channels ["a","b"], channel "b", range 1.0–2.0,
                    // app 1.5 returns isShow; app 3.0 moves on to the next entry.
                    for (String channel : targetChannels) {
                        if (channel == null || !CHANNEL.equals(channel)) {
                            continue;
                        }
                        boolean hitVersion = StringUtils2.isVersionInRange(config.getMinVersion(), config.getMaxVersion(), APP_VERSION);
                        SdkLog.logDebug("[%s][%s] - canAdShow, has channel config, isVersionInRange:%s, isShow:%s",
                            TAG, HELPER_LOG_TAG, hitVersion, config.isShow());

                        // The first matching in-range entry decides, so the order of entries in
                        // the list matters.
                        if (hitVersion) {
                            return config.isShow();
                        }
                    }
                }
            } else {
                SdkLog.logAssert("[%s][%s] - canAdShow, channel config list is null, return true", TAG, HELPER_LOG_TAG);
                return true;
            }
            // The channel list exists but no entry matched both channel and version, so the ad is
            // shown.
            SdkLog.logError("[%s][%s] - canAdShow, no hit channel config, show ad", TAG, HELPER_LOG_TAG);
            return true;
        }
    }

    /**
     * 通过 广告类型 获取对应广告的 Id
     *
     * @param adType 广告类型
     * @return 对应广告Id
     */
    @Nullable
    public static String getAdId(@AdIdKey String adType) {

        // Debug builds never consult the cache.
        if (RegionUtils.isDebug()) {// debug包取debug广告ID
            return getDebugAdId(adType);
        }

        PortalAdIdConfig.AdTypeConfig adConfig = AD_CONFIG_CACHE.get(adType);
        SdkLog.logDebug("[%s][%s] - get ad id of:%s, channel:%s, abtest:%s, config:%s",
                TAG, HELPER_LOG_TAG, adType, CHANNEL, ABTestManager.getSelectedSchemeOrEmpty(), adConfig);
        // An unknown slot yields an empty string, which differs from the null returned below.
        if (adConfig == null) {
            return "";
        }
        List<PortalAdIdConfig.ChannelAdConfig> channelAdIds = adConfig.getChannelAdConfigList();
        if (channelAdIds != null && !channelAdIds.isEmpty()) {
            List<PortalAdIdConfig.ChannelAdConfig> channelAdConfigs = new ArrayList<>(channelAdIds);
            // Set once any entry names this channel, even if its version range misses. This is
            // what separates a null result from a fallback to the defaults.
            boolean hasChannel = false;
            for (PortalAdIdConfig.ChannelAdConfig channelAdConfig : channelAdConfigs) {
                if (channelAdConfig == null) {
                    continue;
                }
                SdkLog.logDebug("[%s][%s] - get ad id, channel config=%s", TAG, HELPER_LOG_TAG, channelAdConfig);
                List<String> targetChannels = channelAdConfig.getChannels();
                PortalAdIdConfig.AbTestAdIds adConfigForABTest = channelAdConfig.getAdConfigForAbTest();
                if (targetChannels == null || targetChannels.isEmpty() || !targetChannels.contains(CHANNEL) || adConfigForABTest == null) {
                    continue;
                }
                for (String channel : targetChannels) {
                    if (channel == null || !channel.equals(CHANNEL)) {
                        continue;
                    }
                    hasChannel = true;
                    // Reads the version name fresh here, where canAdShow uses the cached
                    // APP_VERSION.
                    boolean isVersionInRange = StringUtils2.isVersionInRange(channelAdConfig.getMinVersion(), channelAdConfig.getMaxVersion(), RegionUtils.getVersionName(AppMain.getContext()));
                    SdkLog.logDebug("[%s][%s] - get ad id, has channel config, version is valid:%s",
                        TAG, HELPER_LOG_TAG, isVersionInRange);
                    if (isVersionInRange) {
                        return getAdIdFromConfig(adConfigForABTest);
                    }
                }
            }
            // Example: the only entry for channel "x" covers 1.0–2.0. App 2.5 on "x" returns null,
            // while on channel "y" it falls through to the default ids.
            if (hasChannel) {
                SdkLog.logDebug("[%s][%s] - get ad id, has channel config, but no one valid", TAG, HELPER_LOG_TAG);
                return null;
            }
            SdkLog.logAssert("[%s][%s] - get ad id, no valid channels config, use default", TAG, HELPER_LOG_TAG);
            return getAdIdFromConfig(adConfig.getDefaultAdConfig());
        } else {
            SdkLog.logAssert("[%s][%s] - get ad id, channel config list is null, use default", TAG, HELPER_LOG_TAG);
            return getAdIdFromConfig(adConfig.getDefaultAdConfig());
        }
    }

    /**
     * 获取debug流程下对应的广告Id
     *
     * @return debug下的广告id
     */
    private static String getDebugAdId(@AdIdKey String adType) {
        String adCode = "";

        // Switching on a null String would throw NullPointerException, so null returns "" first.
        if (adType == null) {
            return adCode;
        }
        // INTERSTITIAL_AD and any other unlisted key fall through with "".
        switch (adType) {
            case REWARD_VIDEO_GROWTH_CENTER://成长中心激励视频广告
            case REWARD_VIDEO_HANDBOOK_ACTIVITY://小黑卡使用看广告破冰加速入口
            case REWARD_VIDEO_WATCH_AD_DURATION:
                adCode = DEBUG_REWARD_VIDEO_AD_ID;
                break;
            case LAUNCH_AD_COLD:
            case LAUNCH_AD_HOT:
                adCode = DEBUG_LAUNCH_AD_ID;
                break;
            case INFO_FLOW_PERSONAL_CENTER:
            case INFO_FLOW_DETAIL_PAGE:
                adCode = DEBUG_INFO_FLOW_AD_ID;
                break;
        }
        SdkLog.logDebug("[%s][%s] - get debug tt ad id [%s:%s]", TAG, HELPER_LOG_TAG, adType, adCode);
        return adCode;
    }

    /**
     * 从返回的配置信息中获取对应的广告 Id
     *
     * @param adIdConfig 配置信息
     * @return 符合当前AB测试方案的广告ID
     */
    private static String getAdIdFromConfig(@Nullable PortalAdIdConfig.AbTestAdIds adIdConfig) {
        SdkLog.logDebug("[%s][%s] - get ad id from:%s", TAG, HELPER_LOG_TAG, adIdConfig);
        if (adIdConfig == null) {
            return "";
        }
        // The A id is the baseline. isBlankScheme is checked before isBlankPlan, so B wins if both
        // report true. The chosen id is null when that field is absent from the JSON.
        String res = adIdConfig.getVersionAId();
        if (ABTestManager.isBlankScheme()) {        //B方案
            res = adIdConfig.getVersionBId();
        } else if (ABTestManager.isBlankPlan()) {    //C方案
            res = adIdConfig.getVersionCId();
        }
        return res;
    }

    /**
     * 根据短视频类型获取对应的广告Id key
     *
     * @param videoType 视频类型
     * @return 对应广告Id的key
     */
    @Nullable
    public static @AdIdKey
    String getAdTypeName(@Nullable FreeVipFlowController.VideoTaskType videoType) {
        // Switching on a null enum would throw NullPointerException, hence the early return.
        if (videoType == null) {
            return null;
        }
        String adType = null;
        // Only these three task types map to reward-video slots; any other value returns null.
        switch (videoType) {
            case GROWTH_CENTER:
                adType = REWARD_VIDEO_GROWTH_CENTER;
                break;
            case FOREIGN_GAME_VIDEO:
                adType = REWARD_VIDEO_WATCH_AD_DURATION;
                break;
            case HAND_BOOK_VIDEO:
                adType = REWARD_VIDEO_HANDBOOK_ACTIVITY;
                break;
        }

        SdkLog.logDebug("[%s][%s] - get ad type %s of %s", TAG, HELPER_LOG_TAG, adType, videoType);
        return adType;
    }

    /**
     * 加载 获取广告Id 配置信息
     *
     * @param response 获取广告需要的信息
     */
    public static void loadConfig(@Nullable String response) {
        PortalAdIdConfig adIdsConfig = PortalAdIdConfig.fromJson(response);
        SdkLog.logDebug("[%s][%s] - ad id config:%s", TAG, HELPER_LOG_TAG, adIdsConfig);

        // When parsing yields nothing, the previously cached entries stay in use.
        if (adIdsConfig == null) {
            return;
        }

        List<PortalAdIdConfig.AdTypeConfig> adTypeConfigs = adIdsConfig.getAdTypeConfigList();
        if (adTypeConfigs != null && !adTypeConfigs.isEmpty()) {
            for (PortalAdIdConfig.AdTypeConfig config : adTypeConfigs) {
                // When two entries share a triggerType, the later one in the list overwrites the
                // earlier.
                AD_CONFIG_CACHE.put(config.getTriggerType(), config);
            }
        }
    }
}
