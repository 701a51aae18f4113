/*
 * Gson model for the external ad id config. The JSON holds a list of per-slot entries. Each entry
 * carries a default A/B/C id triple and channel-specific overrides, each limited by a version
 * range and a show flag. fromJson turns the downloaded text into this tree, and PortalAdIdHelper
 * reads it without changing it.
 */
package cn.valnetia.gamemaster.ad.ttid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * 外部广告ID配置
 */
@SuppressWarnings("all")
public class PortalAdIdConfig {

    /**
     * Each element describes one ad slot, and PortalAdIdHelper caches the elements by their
     * triggerType.
     */
    @SerializedName("externalAdvertisementList")
    private final List<AdTypeConfig> adTypeConfigList;

    public PortalAdIdConfig(List<AdTypeConfig> adTypeConfigList) {
        this.adTypeConfigList = adTypeConfigList;
    }

    /**
     * The result is nullable, so callers must handle the case where no config could be built from
     * the text.
     */
    @Nullable
    public static PortalAdIdConfig fromJson(@Nullable String jsonString) {
        return GsonUtils.parseJson(jsonString, PortalAdIdConfig.class);
    }

    public List<AdTypeConfig> getAdTypeConfigList() {
        return adTypeConfigList;
    }

    @NonNull
    @Override
    public String toString() {
        return "PortalADIDConfig{" + adTypeConfigList + "}";
    }

    public static class AdTypeConfig {

        @SerializedName("id")
        private String id;

        /**
         * The lookup key for the slot, matched against PortalAdIdHelper constants such as
         * "launch_ad_cold".
         */
        @SerializedName("triggerType")
        private String triggerType;

        /**
         * Used only when no channel entry lists the current channel, or when the channel list is
         * null or empty.
         */
        @SerializedName("defaultAdConfig")
        private AbTestAdIds defaultAdConfig;

        /**
         * Scanned in list order, and the first entry that names the current channel and covers the
         * app version decides the result.
         */
        @SerializedName("channelAdConfigList")
        private List<ChannelAdConfig> channelAdConfigList;

        public List<ChannelAdConfig> getChannelAdConfigList() {
            return channelAdConfigList;
        }

        public AbTestAdIds getDefaultAdConfig() {
            return defaultAdConfig;
        }

        public String getId() {
            return id;
        }

        public String getTriggerType() {
            return triggerType;
        }

        @NonNull
        @Override
        public String toString() {
            return "{"
                    + "AdType='" + triggerType + '\''
                    + ", defaultAdConfig=" + defaultAdConfig
                    + ", channelAdConfigList=" + channelAdConfigList
                    + '}';
        }
    }

    public static class ChannelAdConfig {

        /**
         * Channel names this entry applies to; the entry is skipped unless the device channel is
         * among them.
         */
        @SerializedName("channels")
        private List<String> channels;

        @SerializedName("adConfigForAbTest")
        private AbTestAdIds adConfigForAbTest;

        /**
         * Together with maxVersion, passed to StringUtils2.isVersionInRange with the app version
         * name.
         */
        @SerializedName("minVersion")
        private String minVersion;

        @SerializedName("maxVersion")
        private String maxVersion;

        /**
         * Returned by canAdShow when this entry matches both channel and version.
         */
        @SerializedName("isShow")
        private boolean isShow;

        public AbTestAdIds getAdConfigForAbTest() {
            return adConfigForAbTest;
        }

        public List<String> getChannels() {
            return channels;
        }

        public String getMaxVersion() {
            return maxVersion;
        }

        public String getMinVersion() {
            return minVersion;
        }

        public boolean isShow() {
            return isShow;
        }

        @NonNull
        @Override
        public String toString() {
            return "{"
                    + "channels=" + channels
                    + ", adIdConfig=" + adConfigForAbTest
                    + ", minVersion=" + minVersion
                    + ", maxVersion=" + maxVersion
                    + ", isShow=" + isShow
                    + '}';
        }
    }

    /**
     * Three ids for the A/B test arms; getAdIdFromConfig returns A unless the test manager reports
     * the B or C arm.
     */
    public static class AbTestAdIds {

        @SerializedName("versionAId")
        private String versionAId;

        @SerializedName("versionBId")
        private String versionBId;

        @SerializedName("versionCId")
        private String versionCId;

        public String getVersionAId() {
            return versionAId;
        }

        public String getVersionBId() {
            return versionBId;
        }

        public String getVersionCId() {
            return versionCId;
        }

        @NonNull
        @Override
        public String toString() {
            return "{"
                    + "A=" + '\'' + versionAId + '\''
                    + ", B=" + '\'' + versionBId + '\''
                    + ", C=" + '\'' + versionCId + '\''
                    + '}';
        }
    }

}
