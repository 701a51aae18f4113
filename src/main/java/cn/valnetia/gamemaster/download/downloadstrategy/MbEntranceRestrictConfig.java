/*
 * Controls the user level entrance on the acceleration page. The manager shows it only when
 * entranceSwitch is true and the client version falls within minClientVersion and
 * maxClientVersion.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

/**
 * 加速页面-用户等级入口配置
 */
public class MbEntranceRestrictConfig {
    /**
     * 入口开关
     */
    @SerializedName("entranceSwitch")
    private final boolean entranceSwitch;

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

    public MbEntranceRestrictConfig(boolean entranceSwitch, String minClientVersion, String maxClientVersion) {
        this.entranceSwitch = entranceSwitch;
        this.minClientVersion = minClientVersion;
        this.maxClientVersion = maxClientVersion;
    }

    public String getMaxClientVersion() {
        return maxClientVersion;
    }

    public String getMinClientVersion() {
        return minClientVersion;
    }

    /**
     * A false switch hides the entrance regardless of the client version.
     */
    public boolean isEntranceSwitch() {
        return entranceSwitch;
    }
}
