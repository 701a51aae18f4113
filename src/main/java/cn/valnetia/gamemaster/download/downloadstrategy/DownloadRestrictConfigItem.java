/*
 * Describes one entry of the strategy's download restriction list: the region it applies to, its
 * control level, and the channel and region filters. ComplianceStrategyManager picks entries by
 * comparing region with REGION_DOMESTIC or REGION_OVERSEA. It then passes the other four fields to
 * processDownloadControlStrategy, which reduces them to a level of 0, 1 or 2.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 下载控制配置
 */
public class DownloadRestrictConfigItem {
    /**
     * 国内
     */
    public static String REGION_DOMESTIC = "domestic";
    /**
     * 海外
     */
    public static String REGION_OVERSEA = "overseas";

    /**
     * 合规地区
     */
    @SerializedName("region")
    private final String region;

    @Override
    public String toString() {
        return "DownloadRestrictConfigItem{" +
                "region='" + region + '\'' +
                ", controlStrategy=" + controlStrategy +
                ", blackList=" + blackList +
                ", whiteList=" + whiteList +
                ", constraintRegions=" + constraintRegions +
                '}';
    }

    /**
     * 控制策略
     */
    @SerializedName("controlStrategy")
    private final int controlStrategy;

    /**
     * 渠道黑名单
     */
    @SerializedName("blackList")
    private final List<String> blackList;
    /**
     * 渠道白名单
     */
    @SerializedName("whiteList")
    private final List<String> whiteList;

    /**
     * 受限区域
     */
    @SerializedName("constraintRegions")
    private final List<String> constraintRegions;

    /**
     * Keeps references to the given lists without copying them.
     */
    public DownloadRestrictConfigItem(String region, int controlStrategy, List<String> blackList,
                                      List<String> whiteList, List<String> constraintRegions) {
        this.region = region;
        this.controlStrategy = controlStrategy;
        this.blackList = blackList;
        this.whiteList = whiteList;
        this.constraintRegions = constraintRegions;
    }

    /**
     * A listed channel forces level 0 even when the same channel is also whitelisted.
     */
    public List<String> getBlackList() {
        return blackList;
    }

    /**
     * Codes are matched by their first two characters and then the next two, with "00" as a
     * wildcard for the second pair.
     */
    public List<String> getConstraintRegions() {
        return constraintRegions;
    }

    /**
     * Levels read by the manager are 0 for off, 1 for update only and 2 for download and update. A
     * level of 0 stops evaluation before any channel or region check.
     */
    public int getControlStrategy() {
        return controlStrategy;
    }

    public String getRegion() {
        return region;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }
}
