/*
 * Decides whether the ad banner at the top of a game detail page may show. The manager allows it
 * only when the client version lies within the min and max versions, as judged by
 * StringUtils2.isVersionInRange, and the current channel is not in blackList.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏详情 具体游戏页顶部广告位屏蔽配置
 */
public class GameDetailBannerBlockConfig {

    /**
     * 最小版本
     */
    @SerializedName("minClientVersion")
    private final String minClientVersion;

    /**
     * 最大版本
     */
    @SerializedName("maxClientVersion")
    private final String maxClientVersion;

    /**
     * 渠道黑名单
     */
    @SerializedName("blackList")
    private final List<String> blackList;

    public GameDetailBannerBlockConfig(String minClientVersion, String maxClientVersion, List<String> blackList) {
        this.minClientVersion = minClientVersion;
        this.maxClientVersion = maxClientVersion;
        this.blackList = blackList;
    }

    /**
     * A null or empty list blocks no channel.
     */
    public List<String> getBlackList() {
        return blackList;
    }

    public String getMaxClientVersion() {
        return maxClientVersion;
    }

    public String getMinClientVersion() {
        return minClientVersion;
    }
}
