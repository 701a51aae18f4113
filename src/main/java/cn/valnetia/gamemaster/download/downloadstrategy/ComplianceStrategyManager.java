/*
 * Turns the published StrategyConfig into the answers the UI and download code ask for: a combined
 * download strategy code, per-region download and update switches, and visibility checks for tool
 * entrances, the benefits entrance, the detail banner and tutorials. Each query reads
 * ComplianceStrategyDownloader.getStrategyConfig() afresh, so results follow the latest published
 * config. When that config is null, they fall back to off, false or unfiltered. The download
 * strategy is built in two steps: the oversea entry and the domestic entry are each reduced to a
 * switch level of 0, 1 or 2 through channel and region rules, and the pair is then mapped to one
 * of nine STRATEGY_ codes. The class also keeps the main page entry time, which both statistics
 * reports use to bucket elapsed time.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.bean.portal.GameDetails;
import cn.valnetia.gamemaster.location.RegionLocator;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.dalvolin.common.Logger;
import com.dalvolin.common.utils.DeviceUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 合规策略管理
 */
public class ComplianceStrategyManager {

    // 关闭所有入口
    private static final int SWITCH_ALL_OFF = 0;

    // 打开版本更新的入口
    private static final int SWITCH_UPDATE_ONLY = 1;

    // 打开版本更新和下载游戏的入口
    private static final int SWITCH_DOWNLOAD_UPDATE = 2;

    // 通配符
    static final String WILDCARD = "00";

    /**
     * Combined codes returned by getDownloadStrategy. Each code encodes an oversea and a domestic
     * switch level as mapped in processDownloadStrategy, and the is...SwitchOn helpers test
     * membership in sets of these codes.
     */
    public static final int STRATEGY_ALL_OFF = 0;
    public static final int STRATEGY_OVERSEA_UPDATE_ONLY = 1;
    public static final int STRATEGY_OVERSEA_DOWNLOAD_UPDATE = 2;
    public static final int STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC = 3;
    public static final int STRATEGY_DOMESTIC_UPDATE_ONLY = 4;
    public static final int STRATEGY_DOMESTIC_DOWNLOAD_UPDATE = 5;
    public static final int STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA = 6;
    public static final int STRATEGY_ALL_UPDATE = 7;
    public static final int STRATEGY_ALL_DOWNLOAD_UPDATE = 8;

    private static final String TAG_SUB = "ComplianceStrategy";

    /**
     * Set only through setEnterMainPageTime; while it is 0, both reports send "0" as their time
     * value.
     */
    private static long enterMainPageTime;

    /**
     * Written by processDownloadStrategy only on its two all-off paths with reasons; every other
     * result leaves the last written value unchanged.
     */
    private static String eventParamDownloadDisabledReason;

    /**
     * 在游戏详情过滤受限的多功能入口
     *
     * @param gameDetails 游戏详情集合
     */
    @Nullable
    public static List<GameDetails.ToolDetails> filterToolDetailsByShieldEntrances(Context context, @Nullable List<GameDetails.ToolDetails> gameDetails) {
        // 复制一份，参数保持不变
        if (gameDetails == null) {
            return null;
        }
        // Working on a copy means iterator removal never touches the caller's list.
        List<GameDetails.ToolDetails> result = new ArrayList<>(gameDetails);
        StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
        if (strategyConfig == null) {
            // With no strategy, no entrance config or no restricted entrances, nothing is filtered
            // and only the 16-item cap applies.
            return getMax16(result);
        }

        GameEntranceRestrictConfig entranceRestrictConfig = strategyConfig.getGameEntranceRestrictConfig();
        if (entranceRestrictConfig == null) {
            return getMax16(result);
        }

        List<GameDetailRestrictedEntrance> restrictedEntrances = entranceRestrictConfig.getRestrictedEntrances();
        if (restrictedEntrances == null || restrictedEntrances.isEmpty()) {
            return getMax16(result);
        }
        // Computed once for all items: whether the running client version lies within this
        // config's min and max versions, as judged by StringUtils2.isVersionInRange.
        boolean isVersionInRange = StringUtils2.isVersionInRange
                (
                        entranceRestrictConfig.getMinClientVersion(),
                        entranceRestrictConfig.getMaxClientVersion(),
                        RegionUtils.getVersionName(context)
                );
        // The channel is read once, so every entry is compared against the same value.
        String eventChannel = DeviceUtils.getChannel(AppMain.getContext());
        final Iterator<GameDetails.ToolDetails> detailsIterator = result.iterator();
        while (detailsIterator.hasNext()) {
            GameDetails.ToolDetails td = detailsIterator.next();
            // Only the first non-null entry whose entrance type matches decides an item, because
            // every branch below ends with break. A matched item is removed when the channel is
            // listed or the version is out of range, and unmatched items stay. Example with
            // channel "c1": an entry {type "A", channels ["c1"]} removes every type-A item
            // whatever the version, while {type "A", channels []} removes them only when the
            // version is out of range.
            for (GameDetailRestrictedEntrance restrictedEntrance : restrictedEntrances) {
                if (restrictedEntrance == null) {
                    continue;
                }
                boolean theSameEntranceType = StringUtils2.isEqual(restrictedEntrance.getEntranceType(), td.getEntranceType());
                if (!theSameEntranceType) {
                    continue;
                }
                List<String> restrictedChannels = restrictedEntrance.getRestrictedChannels();
                if (restrictedChannels == null || restrictedChannels.isEmpty()
                ) {
                    if (!isVersionInRange) {
                        detailsIterator.remove();
                    }
                    break;
                } else {
                    // 受限渠道列表不为空时，渠道在列表中则删除
                    boolean isInBlackListChannel = restrictedChannels.contains(eventChannel);
                    if (isInBlackListChannel) {
                        detailsIterator.remove();
                        break;
                    } else {
                        // 渠道不在渠道限制列表中，但是版本不在范围内也要删除
                        if (!isVersionInRange) {
                            detailsIterator.remove();
                        }
                        break;
                    }
                }
            }
        }
        return getMax16(result);
    }

    /**
     * 最多显示 16个多功能开关
     *
     * @param list 游戏多功能
     * @return 最终多功能列表
     */
    public static List<GameDetails.ToolDetails> getMax16(@NonNull List<GameDetails.ToolDetails> list) {
        final int maxTotalNum = 16;
        final int size = list.size();
        // A list of 16 or fewer items comes back as the same instance.
        if (size <= maxTotalNum) {
            return list;
        }
        // Returns a view of the first 16 elements backed by the list, not a new list; an input of
        // 20 items yields items 0 to 15.
        return list.subList(0, maxTotalNum);
    }

    /**
     * 获取不下载的错误码
     *
     * @return String
     */
    public static String getDownloadDisabledReason() {
        return eventParamDownloadDisabledReason;
    }

    /**
     * 获取下载策略
     *
     * @return 下载策略
     * 无开关
     * STRATEGY_ALL_OFF = 0;
     * 只允许海外更新
     * STRATEGY_OVERSEA_UPDATE_ONLY = 1;
     * 海外更新：海外下载
     * STRATEGY_OVERSEA_DOWNLOAD_UPDATE = 2;
     * 海外更新：国内下载
     * STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC = 3;
     * <p>
     * 只允许国内更新
     * STRATEGY_DOMESTIC_UPDATE_ONLY = 4;
     * 国内更新：国内下载
     * STRATEGY_DOMESTIC_DOWNLOAD_UPDATE = 5;
     * 国内更新：海外下载
     * STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA = 6;
     * 海外国内，都允许更新
     * STRATEGY_ALL_UPDATE = 7
     * <p>
     * 海外，国内 均允许下载
     * STRATEGY_ALL_DOWNLOAD_UPDATE = 8
     */
    public static int getDownloadStrategy() {
        // Locking on the class serialises the strategy computation and its write of
        // eventParamDownloadDisabledReason across threads.
        synchronized (ComplianceStrategyManager.class) {
            return processDownloadStrategy();
        }
    }

    /**
     * 获取加速页用户等级入口是否可见
     *
     * @return boolean
     */
    public static boolean isBenefitsEntranceVisible() {
        StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
        if (strategyConfig == null || strategyConfig.getMbEntranceRestrictConfig() == null) {
            // A missing strategy or a missing entrance config hides the entrance.
            return false;
        }

        MbEntranceRestrictConfig mbEntranceRestrictConfig = strategyConfig.getMbEntranceRestrictConfig();
        if (mbEntranceRestrictConfig == null) {
            return false;
        }
        boolean isVersionInRange = StringUtils2.isVersionInRange
                (
                        mbEntranceRestrictConfig.getMinClientVersion(),
                        mbEntranceRestrictConfig.getMaxClientVersion(),
                        RegionUtils.getVersionName(AppMain.getContext())
                );
        boolean mbSwitchOn = mbEntranceRestrictConfig.isEntranceSwitch();
        // Visible only when the server switch is on and the client version is inside the
        // configured range.
        return mbSwitchOn && isVersionInRange;
    }

    /**
     * Matches a region code against the constraint codes by their first two characters and then
     * the next two. Example with currentRegion "110105": "1100" matches through the "00" wildcard,
     * and "1101" matches because "01" equals characters 2 to 4 of the current code. "1102" is
     * skipped, and a two-character "11" throws in substring(2, 4) and so counts as a match. Empty
     * codes are skipped, and a null or empty list returns false.
     */
    static boolean isConstraintRegionsContains(@Nullable List<String> constraintRegions, @NonNull String currentRegion) {
        if (constraintRegions == null || constraintRegions.isEmpty()) {
            return false;
        }
        for (String code : constraintRegions) {
            if (StringUtils2.isEmpty(code)) {
                continue;
            }
            if (!currentRegion.startsWith(code.substring(0, 2))) {
                continue;
            }
            try {
                String last2 = code.substring(2, 4);
                if (StringUtils2.isEqual(WILDCARD, last2)) {
                    return true;
                }
                if (!StringUtils2.isEqual(last2, currentRegion.substring(2, 4))) {
                    continue;
                }
            } catch (IndexOutOfBoundsException e) {
                // 区域码不足4个字符时，前缀相同即视为受限
                return true;
            }
            // Reached only when the last two characters match exactly.
            return true;
        }
        return false;
    }

    /**
     * 国内下载更新开关是否打开
     *
     * @return boolean
     */
    public static boolean isDomesticDownloadSwitchOn() {
        // True for codes 3, 5 and 8, the combinations in which the domestic level is 2.
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE ||
                downloadStrategy == STRATEGY_DOMESTIC_DOWNLOAD_UPDATE ||
                downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC
                ;
    }

    /**
     * 国内更新开关是否打开
     *
     * @return boolean
     */
    public static boolean isDomesticUpdateSwitchOn() {
        // True for codes 3 to 8, every combination whose domestic level is 1 or 2.
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE
                || downloadStrategy == STRATEGY_ALL_UPDATE
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA
                || downloadStrategy == STRATEGY_DOMESTIC_UPDATE_ONLY
                || downloadStrategy == STRATEGY_DOMESTIC_DOWNLOAD_UPDATE;
    }

    /**
     * 是否允许拉起h5游戏
     *
     * @return boolean
     */
    public static boolean isEnableH5Download() {
        // True for codes 2, 3, 5, 6 and 8, that is whenever either region's level is 2.
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_DOMESTIC_DOWNLOAD_UPDATE || downloadStrategy == STRATEGY_OVERSEA_DOWNLOAD_UPDATE
                || downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC;
    }

    /**
     * 是否允许应用更新
     * 可以发现 非关闭所有开关情况下，均可以应用更新
     *
     * @return boolean
     */
    public static boolean isEnableUpdate() {
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_OVERSEA_UPDATE_ONLY || downloadStrategy == STRATEGY_OVERSEA_DOWNLOAD_UPDATE ||
                downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC || downloadStrategy == STRATEGY_DOMESTIC_UPDATE_ONLY ||
                downloadStrategy == STRATEGY_DOMESTIC_DOWNLOAD_UPDATE || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA ||
                downloadStrategy == STRATEGY_ALL_UPDATE || downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE;
    }

    /**
     * A missing strategy or banner config returns false. Otherwise the banner is valid only when
     * the version is in range and the current channel is absent from the blacklist; a null or
     * empty blacklist blocks no channel.
     */
    public static boolean isGameDetailBannerAdVersionChannelValid() {
        StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
        if (strategyConfig == null) {
            Logger.debug("DalvolinGame", String.format("[%s] - check game detail banner valid, portal config null", TAG_SUB));
            return false;
        }
        GameDetailBannerBlockConfig bannerBlockConfig = strategyConfig.getBannerBlockConfig();
        if (bannerBlockConfig == null) {
            Logger.debug("DalvolinGame", String.format("[%s] - check  game detail banner valid, portal banner config null", TAG_SUB));
            return false;
        }
        boolean isVersionInRange = StringUtils2.isVersionInRange
                (
                        bannerBlockConfig.getMinClientVersion(),
                        bannerBlockConfig.getMaxClientVersion(),
                        RegionUtils.getVersionName(AppMain.getContext())
                );

        List<String> blackList = bannerBlockConfig.getBlackList();
        boolean isInBlackListChannel = false;
        if (blackList != null && !blackList.isEmpty()) {
            isInBlackListChannel = blackList.contains(DeviceUtils.getChannel(AppMain.getContext()));
        }

        Logger.debug("DalvolinGame", String.format("[%s] - check game detail banner valid, isVersionInRange:%s, isInBlackListChannel:%s",
                TAG_SUB, isVersionInRange, isInBlackListChannel));
        return isVersionInRange && !isInBlackListChannel;
    }

    /**
     * 海外下载开关是否打开
     *
     * @return boolean
     */
    public static boolean isOverseaDownloadSwitchOn() {
        // True for codes 2, 6 and 8, where the oversea level is 2.
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE
                || downloadStrategy == STRATEGY_OVERSEA_DOWNLOAD_UPDATE
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA;
    }

    /**
     * 海外更新开关是否打开
     *
     * @return boolean
     */
    public static boolean isOverseaUpdateSwitchOn() {
        // True for codes 1, 2, 3, 6, 7 and 8, where the oversea level is 1 or 2.
        int downloadStrategy = getDownloadStrategy();
        return downloadStrategy == STRATEGY_ALL_DOWNLOAD_UPDATE
                || downloadStrategy == STRATEGY_ALL_UPDATE
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC
                || downloadStrategy == STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA
                || downloadStrategy == STRATEGY_OVERSEA_UPDATE_ONLY
                || downloadStrategy == STRATEGY_OVERSEA_DOWNLOAD_UPDATE
                ;
    }

    /**
     * Shows the tutorial only when a tutorial config exists, the client version is in range and
     * the current channel is not in its blacklist; a null blacklist blocks no channel. The version
     * is read through the given context, the channel through the application context.
     */
    public static boolean isTutorialFitShowConfig(@NonNull Context context) {
        StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
        if (strategyConfig == null) {
            return false;
        }
        TutorialRestrictConfig tutorialRestrictConfig = strategyConfig.getTutorialRestrictConfig();
        if (tutorialRestrictConfig == null) {
            return false;
        }
        String currentChannel = DeviceUtils.getChannel(AppMain.getContext());
        List<String> tutorialBlackList = tutorialRestrictConfig.getBlackList();
        boolean notFilterChannel = tutorialBlackList != null && tutorialBlackList.contains(currentChannel);

        boolean versionFitShowConfig = StringUtils2.isVersionInRange
                (
                        tutorialRestrictConfig.getMinClientVersion(),
                        tutorialRestrictConfig.getMaxClientVersion(),
                        RegionUtils.getVersionName(context)
                );
        return versionFitShowConfig && !notFilterChannel;
    }

    /**
     * @param strategyConfig 策略配置
     * @return 国内策略
     */
    static int processDomesticDownloadStrategy(@NonNull StrategyConfig strategyConfig) {
        List<DownloadRestrictConfigItem> downloadConfigs = strategyConfig.getDownloadRestrictConfig();
        if (downloadConfigs == null) {
            return SWITCH_ALL_OFF;
        }
        DownloadRestrictConfigItem domesticConfig = null;
        // When several entries name the domestic region, the last one wins because the loop keeps
        // overwriting; null entries and other regions are ignored.
        for (DownloadRestrictConfigItem d : downloadConfigs) {
            if (d == null) {
                continue;
            }
            boolean isDomestic = StringUtils2.isEqual(d.getRegion(), DownloadRestrictConfigItem.REGION_DOMESTIC);
            if (isDomestic) {
                domesticConfig = d;
            }
        }
        if (domesticConfig == null) {
            // 无国内配置
            return SWITCH_ALL_OFF;
        }
        if (domesticConfig.getControlStrategy() == SWITCH_ALL_OFF) {
            // 控制策略为关闭
            return SWITCH_ALL_OFF;
        }
        // Only nonzero levels reach the channel and region rules.
        return processDownloadControlStrategy(domesticConfig.getControlStrategy(), domesticConfig.getBlackList(),
                domesticConfig.getWhiteList(), domesticConfig.getConstraintRegions());
    }

    /**
     * @param controlStrategy    控制策略：1、关闭所有开关 0；打开下载更新开关 2；只打开更新开关 1
     * @param blackListChannels  渠道黑名单
     * @param whiteListChannels  渠道白名单
     * @param constraintRegions  受限地区
     */
    static int processDownloadControlStrategy(int controlStrategy, List<String> blackListChannels,
                                              List<String> whiteListChannels, List<String> constraintRegions) {
        if (controlStrategy == SWITCH_ALL_OFF) {
            return SWITCH_ALL_OFF;
        }
        // The rules run in a fixed order. The blacklist comes first, so a channel on both lists
        // stays off. Next comes the whitelist, which skips the location checks, then an unknown
        // location, then the constraint regions. Example: controlStrategy 2 with the channel
        // whitelisted and the location unknown yields 2, while the same case off the whitelist
        // yields 0.
        String currentChannel = DeviceUtils.getChannel(AppMain.getContext());
        boolean notFilterChannel = false;
        if (blackListChannels != null && !blackListChannels.isEmpty()) {
            notFilterChannel = blackListChannels.contains(currentChannel);
        }
        if (notFilterChannel) {
            // 黑名单渠道，始终不打开开关
            return SWITCH_ALL_OFF;
        }
        boolean onlyShowChannel = false;
        if (whiteListChannels != null && !whiteListChannels.isEmpty()) {
            onlyShowChannel = whiteListChannels.contains(currentChannel);
        }
        if (onlyShowChannel) {
            // 白名单渠道，直接使用控制策略
            return controlStrategy;
        }
        String ipRegionCode = RegionLocator.getAdminCode();
        if (StringUtils2.isEmpty(ipRegionCode)) {
            // 地址未知，默认隐藏开关
            return SWITCH_ALL_OFF;
        }
        if (ComplianceStrategyManager.isConstraintRegionsContains(constraintRegions, ipRegionCode)) {
            // 受限区域，隐藏开关
            return SWITCH_ALL_OFF;
        }
        // The level passes through unchanged. A value other than 1 or 2 therefore reaches
        // processDownloadStrategy as it is and falls to that method's final all-off return.
        return controlStrategy;
    }

    /**
     * 处理下载策略配置
     *
     * @return 下载策略
     * 无开关
     * STRATEGY_ALL_OFF = 0;
     * 只允许海外更新
     * STRATEGY_OVERSEA_UPDATE_ONLY = 1;
     * 海外更新：海外下载
     * STRATEGY_OVERSEA_DOWNLOAD_UPDATE = 2;
     * 海外更新：国内下载
     * STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC = 3;
     * <p>
     * 只允许国内更新
     * STRATEGY_DOMESTIC_UPDATE_ONLY = 4;
     * 国内更新：国内下载
     * STRATEGY_DOMESTIC_DOWNLOAD_UPDATE = 5;
     * 国内更新：海外下载
     * STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA = 6;
     * 海外国内，都允许更新
     * STRATEGY_ALL_UPDATE = 7
     * <p>
     * 海外，国内 均允许下载
     * STRATEGY_ALL_DOWNLOAD_UPDATE = 8
     */
    static int processDownloadStrategy() {
        StrategyConfig strategyConfig = ComplianceStrategyDownloader.getStrategyConfig();
        if (strategyConfig == null) {
            // A missing config is recorded as a failed request before any region is evaluated.
            eventParamDownloadDisabledReason = "request_failed_no-config";
            return STRATEGY_ALL_OFF;
        }
        int overSeaStrategy = ComplianceStrategyManager.processOverseaDownloadStrategy(strategyConfig);
        int domesticStrategy = ComplianceStrategyManager.processDomesticDownloadStrategy(strategyConfig);

        // Maps the (oversea, domestic) pair of levels to a code: (0,0)=0, (1,0)=1, (2,0)=2,
        // (1,2)=3, (0,1)=4, (0,2)=5, (2,1)=6, (1,1)=7, (2,2)=8.
        if (overSeaStrategy == SWITCH_ALL_OFF && domesticStrategy == SWITCH_ALL_OFF) {
            eventParamDownloadDisabledReason = "switch_is_off";
            return STRATEGY_ALL_OFF;
        }
        if (overSeaStrategy == SWITCH_ALL_OFF && SWITCH_UPDATE_ONLY == domesticStrategy) {
            return STRATEGY_DOMESTIC_UPDATE_ONLY;
        }
        if (overSeaStrategy == SWITCH_ALL_OFF && SWITCH_DOWNLOAD_UPDATE == domesticStrategy) {
            return STRATEGY_DOMESTIC_DOWNLOAD_UPDATE;
        }
        if (SWITCH_UPDATE_ONLY == overSeaStrategy && domesticStrategy == SWITCH_ALL_OFF) {
            return STRATEGY_OVERSEA_UPDATE_ONLY;
        }
        if (SWITCH_UPDATE_ONLY == overSeaStrategy && SWITCH_UPDATE_ONLY == domesticStrategy) {
            return STRATEGY_ALL_UPDATE;
        }
        if (SWITCH_UPDATE_ONLY == overSeaStrategy && SWITCH_DOWNLOAD_UPDATE == domesticStrategy) {
            return STRATEGY_UPDATE_ALL_DOWNLOAD_DOMESTIC;
        }
        if (SWITCH_DOWNLOAD_UPDATE == overSeaStrategy && domesticStrategy == SWITCH_ALL_OFF) {
            return STRATEGY_OVERSEA_DOWNLOAD_UPDATE;
        }
        if (SWITCH_DOWNLOAD_UPDATE == overSeaStrategy && SWITCH_UPDATE_ONLY == domesticStrategy) {
            return STRATEGY_UPDATE_ALL_DOWNLOAD_OVERSEA;
        }
        if (SWITCH_DOWNLOAD_UPDATE == overSeaStrategy && SWITCH_DOWNLOAD_UPDATE == domesticStrategy) {
            return STRATEGY_ALL_DOWNLOAD_UPDATE;
        }
        // Reached only when a level lies outside 0 to 2; the disabled reason is not written on
        // this path.
        return STRATEGY_ALL_OFF;
    }

    /**
     * @param strategyConfig 策略配置
     * @return 海外策略
     */
    static int processOverseaDownloadStrategy(@NonNull StrategyConfig strategyConfig) {
        List<DownloadRestrictConfigItem> downloadRestrictConfig = strategyConfig.getDownloadRestrictConfig();
        if (downloadRestrictConfig == null) {
            return SWITCH_ALL_OFF;
        }
        DownloadRestrictConfigItem overseaConfig = null;
        // As in the domestic case, the last entry naming the oversea region wins and null entries
        // are skipped.
        for (DownloadRestrictConfigItem d : downloadRestrictConfig) {
            if (d == null) {
                continue;
            }
            boolean isOverSea = StringUtils2.isEqual(d.getRegion(),
                    DownloadRestrictConfigItem.REGION_OVERSEA);
            if (isOverSea) {
                overseaConfig = d;
            }
        }
        if (overseaConfig == null) {
            // 无海外配置
            return SWITCH_ALL_OFF;
        }

        if (overseaConfig.getControlStrategy() == SWITCH_ALL_OFF) {
            // 控制策略为关闭
            return SWITCH_ALL_OFF;
        }

        return processDownloadControlStrategy(overseaConfig.getControlStrategy(),
                overseaConfig.getBlackList(), overseaConfig.getWhiteList(), overseaConfig.getConstraintRegions());
    }

    public static void reportDownloadConfigSuccess() {
        Context context = AppMain.getContext();
        HashMap<String, String> map = UmengStatistic.getBaseParams(context);
        // Sent after each response that passes the portal check. The elapsed time since main page
        // entry goes through the statistics helper's time bucketing, and an unset entry time sends
        // "0".
        map.put("time", enterMainPageTime == 0 ? "0" :
                UmengStatistic.getStartupTimeRange(System.currentTimeMillis() - enterMainPageTime));
        UmengStatistic.sendEventWithMap(context, "download_config", map);
    }

    /**
     * 上报IP定位结果及耗时
     *
     * @param cityCode 城市code
     */
    public static void reportLocationSuccess(String cityCode) {
        Context context = AppMain.getContext();
        HashMap<String, String> map = UmengStatistic.getBaseParams(context);
        // Records only whether a city code was found, not the code itself.
        map.put("city_code_result", StringUtils2.isEmpty(cityCode) ? "no" : "yes");
        map.put("time", enterMainPageTime == 0 ? "0" :
                UmengStatistic.getStartupTimeRange(System.currentTimeMillis() - enterMainPageTime));
        UmengStatistic.sendEventWithMap(context, "ip_config", map);
    }

    public static void setEnterMainPageTime(long enterMainPageTime) {
        ComplianceStrategyManager.enterMainPageTime = enterMainPageTime;
    }
}
