/*
 * Holds the download-strategy settings that Gson reads from JSON. Each field's @SerializedName
 * gives the JSON key that fills it: one key holds a list of download restriction items, and each
 * of the others holds one nested restriction object for entrances, the tutorial or the game-detail
 * banner block. The fields are final and are only read through getters, so the object does not
 * change after it is built, and the list is handed out as stored.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StrategyConfig {

    /**
     * A key that is missing from the JSON leaves its field null when Gson builds the object, so
     * callers of these getters need to handle null.
     */
    @SerializedName("downloadRestrictConfig")
    private final List<DownloadRestrictConfigItem> downloadRestrictConfig;

    @SerializedName("mbEntranceRestrictConfig")
    private final MbEntranceRestrictConfig mbEntranceRestrictConfig;

    @SerializedName("gameEntranceRestrictConfig")
    private final GameEntranceRestrictConfig gameEntranceRestrictConfig;

    @SerializedName("tutorialRestrictConfig")
    private final TutorialRestrictConfig tutorialRestrictConfig;

    @SerializedName("bannerBlockConfig")
    private final GameDetailBannerBlockConfig bannerBlockConfig;

    public GameDetailBannerBlockConfig getBannerBlockConfig() {
        return bannerBlockConfig;
    }

    public StrategyConfig(List<DownloadRestrictConfigItem> downloadRestrictConfig, MbEntranceRestrictConfig mbEntranceRestrictConfig, GameEntranceRestrictConfig gameEntranceRestrictConfig, TutorialRestrictConfig tutorialRestrictConfig, GameDetailBannerBlockConfig bannerBlockConfig) {
        this.downloadRestrictConfig = downloadRestrictConfig;
        this.mbEntranceRestrictConfig = mbEntranceRestrictConfig;
        this.gameEntranceRestrictConfig = gameEntranceRestrictConfig;
        this.tutorialRestrictConfig = tutorialRestrictConfig;
        this.bannerBlockConfig = bannerBlockConfig;
    }

    public List<DownloadRestrictConfigItem> getDownloadRestrictConfig() {
        return downloadRestrictConfig;
    }

    public GameEntranceRestrictConfig getGameEntranceRestrictConfig() {
        return gameEntranceRestrictConfig;
    }

    public MbEntranceRestrictConfig getMbEntranceRestrictConfig() {
        return mbEntranceRestrictConfig;
    }

    public TutorialRestrictConfig getTutorialRestrictConfig() {
        return tutorialRestrictConfig;
    }
}
