/*
 * Carries the tutorial restriction from the strategy JSON: a minimum and a maximum client version
 * and a blacklist of strings, each mapped by @SerializedName. The versions stay raw strings,
 * because nothing here parses or compares them; callers have to do that.
 */
package cn.valnetia.gamemaster.download.downloadstrategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TutorialRestrictConfig {

    @SerializedName("minClientVersion")
    private final String minClientVersion;

    @SerializedName("maxClientVersion")
    private final String maxClientVersion;

    @SerializedName("blackList")
    private final List<String> blackList;

    public TutorialRestrictConfig(String minClientVersion, String maxClientVersion, List<String> blackList) {
        this.minClientVersion = minClientVersion;
        this.maxClientVersion = maxClientVersion;
        this.blackList = blackList;
    }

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
