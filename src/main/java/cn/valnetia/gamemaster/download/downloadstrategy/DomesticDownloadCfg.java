/*
 * Holds one region's download rule as Gson-mapped public fields: the control level, a channel
 * blacklist and whitelist, and constraint region codes. The fields match those of
 * DownloadRestrictConfigItem without the region name, and all of them stay mutable after
 * construction.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 国内
 */
public class DomesticDownloadCfg {

    /**
     * 控制策略
     */
    @SerializedName("controlStrategy")
    public int controlStrategy;

    /**
     * 渠道黑名单
     */
    @SerializedName("blackList")
    public List<String> blackList;
    /**
     * 渠道白名单
     */
    @SerializedName("whiteList")
    public List<String> whiteList;

    /**
     * 受限区域
     */
    @SerializedName("constraintRegions")
    public List<String> constraintRegions;

    /**
     * Stores the lists as given without copying, so later changes to them show through the getters
     * and toString.
     */
    public DomesticDownloadCfg(int controlStrategy, List<String> blackList,
                               List<String> whiteList, List<String> constraintRegions) {
        this.controlStrategy = controlStrategy;
        this.blackList = blackList;
        this.whiteList = whiteList;
        this.constraintRegions = constraintRegions;
    }

    public List<String> getBlackList() {
        return blackList;
    }

    public List<String> getConstraintRegions() {
        return constraintRegions;
    }

    public int getControlStrategy() {
        return controlStrategy;
    }

    public List<String> getWhiteList() {
        return whiteList;
    }

    /**
     * Prints all four fields, with each list rendered by its own toString.
     */
    @Override
    public String toString() {
        return "DomesticDownloadCfg{" +
                "controlStrategy=" + controlStrategy +
                ", blackList=" + blackList +
                ", whiteList=" + whiteList +
                ", constraintRegions=" + constraintRegions +
                '}';
    }
}
