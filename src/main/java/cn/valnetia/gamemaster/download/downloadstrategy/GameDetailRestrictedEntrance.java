/*
 * Names one game-detail tool entrance type and the channels for which that entrance is removed;
 * the manager matches it to tool items by entranceType.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏详情-单个多功能入口配置
 */
public class GameDetailRestrictedEntrance {

    /**
     * 多功能类型
     */
    @SerializedName("entranceType")
    private final String entranceType;

    /**
     * 受限渠道列表
     */
    @SerializedName("restrictedChannels")
    private final List<String> restrictedChannels;

    public GameDetailRestrictedEntrance(String entranceType, List<String> restrictedChannels) {
        this.entranceType = entranceType;
        this.restrictedChannels = restrictedChannels;
    }

    public String getEntranceType() {
        return entranceType;
    }

    /**
     * When this is null or empty, the entrance is removed only by the version range check.
     */
    public List<String> getRestrictedChannels() {
        return restrictedChannels;
    }
}
