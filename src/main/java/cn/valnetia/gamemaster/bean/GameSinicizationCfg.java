package cn.valnetia.gamemaster.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏汉化配置信息
 *
 */
public class GameSinicizationCfg {
    @SerializedName("isEnabled")
    private final boolean isEnabled;
    @SerializedName("title")
    private final String title;
    @SerializedName("description")
    private final String description;
    @SerializedName("tutorialUrl")
    private final String tutorialUrl;
    /**
     * A key missing from the JSON leaves a numeric field at 0, a flag at false and a string at
     * null.
     */
    @SerializedName("pkgVersion")
    private final long pkgVersion;
    @SerializedName("pkgSize")
    private final long pkgSize;
    @SerializedName("pkgUrl")
    private final String pkgUrl;
    @SerializedName("pkgMD5")
    private final String pkgMD5;
    @SerializedName("lastUpdateTime")
    private final long lastUpdateTime;
    /**
     * The source package has its own size, URL and MD5, separate from the pkg trio above.
     */
    @SerializedName("sourcePkgSize")
    private final long sourcePkgSize;
    @SerializedName("sourcePkgUrl")
    private final String sourcePkgUrl;
    @SerializedName("sourcePkgMd5")
    private final String sourcePkgMd5;

    /**
     * There is no no-arg constructor, so Gson allocates instances without calling this one.
     * Nothing done here applies to parsed objects.
     */
    public GameSinicizationCfg(boolean isEnabled, String title, String description, String tutorialUrl, long pkgVersion, long pkgSize, String pkgUrl, String pkgMD5, long lastUpdateTime, long sourcePkgSize, String sourcePkgUrl, String sourcePkgMd5) {
        this.isEnabled = isEnabled;
        this.title = title;
        this.description = description;
        this.tutorialUrl = tutorialUrl;
        this.pkgVersion = pkgVersion;
        this.pkgSize = pkgSize;
        this.pkgUrl = pkgUrl;
        this.pkgMD5 = pkgMD5;
        this.lastUpdateTime = lastUpdateTime;
        this.sourcePkgSize = sourcePkgSize;
        this.sourcePkgUrl = sourcePkgUrl;
        this.sourcePkgMd5 = sourcePkgMd5;
    }

    public String getDescription() {
        return description;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getPkgMD5() {
        return pkgMD5;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public long getPkgVersion() {
        return pkgVersion;
    }

    public String getSourcePkgMd5() {
        return sourcePkgMd5;
    }

    public long getSourcePkgSize() {
        return sourcePkgSize;
    }

    public String getSourcePkgUrl() {
        return sourcePkgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public String toString() {
        return "GameSinicizationCfg{" +
                "isEnabled=" + isEnabled +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tutorialUrl='" + tutorialUrl + '\'' +
                ", pkgVersion=" + pkgVersion +
                ", pkgSize=" + pkgSize +
                ", pkgUrl='" + pkgUrl + '\'' +
                ", pkgMD5='" + pkgMD5 + '\'' +
                ", lastUpdateTime=" + lastUpdateTime +
                ", sourcePkgSize=" + sourcePkgSize +
                ", sourcePkgUrl='" + sourcePkgUrl + '\'' +
                ", sourcePkgMd5='" + sourcePkgMd5 + '\'' +
                '}';
    }
}
