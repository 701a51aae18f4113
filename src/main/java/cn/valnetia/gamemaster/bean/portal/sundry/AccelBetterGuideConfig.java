/*
 * Holds acceleration-optimization guide settings parsed from one JSON string. parse hands the text
 * to GsonUtils to build a Configs object, then copies its abtest value and re-indexes its Config
 * entries into configMap, keyed by each entry's type. Callers read the result through getAbtest
 * and getConfigMap; TYPE_BAD and TYPE_GOOD are the two type strings defined here as keys. Until a
 * parse yields a non-null configs list, abtest stays "50" and the map stays empty.
 */
package cn.valnetia.gamemaster.bean.portal.sundry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加速优化引导配置
 */
public class AccelBetterGuideConfig {

    public static final String TYPE_BAD = "bad";
    public static final String TYPE_GOOD = "good";

    /**
     * Indexed by Config.type and rebuilt in full by each successful parse. getConfigMap returns
     * this same map, not a copy, so callers holding it see later parses.
     */
    @NonNull
    private final Map<String, Configs.Config> configMap = new HashMap<>();

    /**
     * The default is kept when parse gets no usable data. It is replaced whenever configs is
     * non-null, and becomes null if the JSON has a configs array but no abtest field.
     */
    private String abtest = "50";

    /**
     * Clears first so that entries from an earlier parse don't survive. When two entries share a
     * type, the later one in the list wins: [bad(101=80), bad(101=120)] leaves bad mapped to the
     * entry with 120. An entry with no type is stored under the null key.
     */
    private void saveToMapFrom(@NonNull List<Configs.Config> configList) {
        this.configMap.clear();
        for (Configs.Config config : configList) {
            configMap.put(Configs.Config.typeKey(config), config);
        }
    }

    public String getAbtest() {
        return this.abtest;
    }

    @NonNull
    public Map<String, Configs.Config> getConfigMap() {
        return this.configMap;
    }

    /**
     * State changes only when the result and its configs list are both non-null. When parseJson
     * returns null or the list is missing, the previous abtest and map are left as they were.
     */
    public void parse(@NonNull String configsJson) {
        Configs configs = GsonUtils.parseJson(configsJson, Configs.class);
        if (configs != null && configs.configs != null) {
            this.abtest = configs.abtest;
            saveToMapFrom(configs.configs);
        }
    }

    public static class Configs {

        /**
         * Raw abtest string, which parse copies into the outer class.
         */
        @SerializedName("abtest") String abtest;

        @SerializedName("configs")
        @Nullable
        List<Config> configs;

        @NonNull
        @Override
        public String toString() {
            return "AccelBetterGuideConfig[abtest" + abtest + "]";
        }

        /**
         * One set of thresholds per type; any int field missing from the JSON stays 0.
         */
        public static class Config {

            @SerializedName("type")
            private String type;

            @SerializedName("linkDelay101")
            private int linkDelay101;

            @SerializedName("standardDeviation102")
            private int standardDeviation102;

            @SerializedName("packetLossRate103")
            private int packetLossRate103;

            @SerializedName("freeze104")
            private int freeze104;

            @SerializedName("p2pDelay105")
            private int p2pDelay105;

            @SerializedName("requestFdCounts201")
            private int requestFdCounts201;

            @SerializedName("requestFdSuccessCounts202")
            private int requestFdSuccessCounts202;

            @SerializedName("requestFdNewestResult203")
            private int requestFdNewestResult203;

            @SerializedName("networkSwitchTimes301")
            private int networkSwitchTimes301;

            /**
             * Key extractor used by saveToMapFrom to index entries.
             */
            static String typeKey(Config config) {
                return config.type;
            }

            public int getFreeze104() {
                return freeze104;
            }

            public int getLinkDelay101() {
                return linkDelay101;
            }

            public int getNetworkSwitchTimes301() {
                return networkSwitchTimes301;
            }

            public int getP2pDelay105() {
                return p2pDelay105;
            }

            public int getPacketLossRate103() {
                return packetLossRate103;
            }

            public int getRequestFdCounts201() {
                return requestFdCounts201;
            }

            public int getRequestFdNewestResult203() {
                return requestFdNewestResult203;
            }

            public int getRequestFdSuccessCounts202() {
                return requestFdSuccessCounts202;
            }

            public int getStandardDeviation102() {
                return standardDeviation102;
            }

            public String getType() {
                return type;
            }

            @NonNull
            @Override
            public String toString() {
                return "AccelBetterConfig[type:" + type + ", linkDelay101:" + linkDelay101 +
                        ", standardDeviation102:" + standardDeviation102 + ", packetLossRate103:" + packetLossRate103 +
                        ", freeze104:" + freeze104 + ", p2pDelay105:" + p2pDelay105 +
                        ", requestFdCounts201:" + requestFdCounts201 +
                        ", requestFdSuccessCounts202:" + requestFdSuccessCounts202 +
                        ", requestFdNewestResult203:" + requestFdNewestResult203 +
                        ", networkSwitchTimes301:" + networkSwitchTimes301 + "]";
            }
        }
    }
}
