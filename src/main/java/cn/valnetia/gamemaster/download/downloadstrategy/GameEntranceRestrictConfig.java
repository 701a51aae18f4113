/*
 * Groups the restricted tool entrances with a client version range. The range is evaluated once
 * per filter call and applies to every item whose type matches an entrance. An item outside the
 * range is removed even when its channel is not listed.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏详情-多功能入口配置
 */
public class GameEntranceRestrictConfig {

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
     * 受限入口列表
     */
    @SerializedName("restrictedEntrances")
    private final List<GameDetailRestrictedEntrance> restrictedEntrances;

    public GameEntranceRestrictConfig(String minClientVersion, String maxClientVersion,
                                      List<GameDetailRestrictedEntrance> restrictedEntrances) {
        this.minClientVersion = minClientVersion;
        this.maxClientVersion = maxClientVersion;
        this.restrictedEntrances = restrictedEntrances;
    }

    public String getMaxClientVersion() {
        return maxClientVersion;
    }

    public String getMinClientVersion() {
        return minClientVersion;
    }

    /**
     * A null or empty list turns off filtering, leaving only the 16-item cap.
     */
    public List<GameDetailRestrictedEntrance> getRestrictedEntrances() {
        return restrictedEntrances;
    }
}
