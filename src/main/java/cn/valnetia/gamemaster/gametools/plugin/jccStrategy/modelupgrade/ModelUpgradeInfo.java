/*
 * Immutable Gson-mapped description of one upgrade entry in the version config: package url, size,
 * md5, channel and version bounds. Fields are filled only by the constructor or by Gson from the
 * serialized names shown. ModelUpgradeConfigDownloader's find reads md5, channel, newMinVer and
 * newMaxVer, and the log line written there includes this toString.
 */
package cn.valnetia.gamemaster.gametools.plugin.jccStrategy.modelupgrade;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ModelUpgradeInfo
{
    /**
     * Matched with String.equals, so the "*" is a literal character, not a wildcard; only a
     * channel equal to this whole string is valid.
     */
    private static final String CHANNEL_ALL = "*_tft_recommend_model";

    @SerializedName("channel")
    private final String channel;

    @SerializedName("vercode")
    private final int verCode;

    @SerializedName("version")
    private final String version;

    @SerializedName("url")
    private final String url;

    @SerializedName("size")
    private final int size;

    @SerializedName("delta")
    private final String delta;

    @SerializedName("publish_time")
    private final String publishTime;

    /**
     * find compares this with the md5 that DownloadStateSuccess stored, so an entry equal to the
     * installed model is skipped.
     */
    @SerializedName("md5")
    private final String md5;

    @SerializedName("instructions")
    private final String instructions;

    @SerializedName("min_ver")
    private final String minVer;

    @SerializedName("fileType")
    private final int fileType;

    /**
     * find bounds the app version with newMinVer and newMaxVer only; minVer is not read there.
     */
    @SerializedName("newMinVer")
    private final String newMinVer;

    @SerializedName("newMaxVer")
    private final String newMaxVer;

    public ModelUpgradeInfo(String channel, int verCode, String version, String url, int size, String delta, String publishTime, String md5, String instructions, String minVer, int fileType, String newMinVer, String newMaxVer)
    {
        this.channel = channel;
        this.verCode = verCode;
        this.version = version;
        this.url = url;
        this.size = size;
        this.delta = delta;
        this.publishTime = publishTime;
        this.md5 = md5;
        this.instructions = instructions;
        this.minVer = minVer;
        this.fileType = fileType;
        this.newMinVer = newMinVer;
        this.newMaxVer = newMaxVer;
    }

    public String getChannel()
    {
        return channel;
    }

    public String getDelta()
    {
        return delta;
    }

    public int getFileType()
    {
        return fileType;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public String getMd5()
    {
        return md5;
    }

    public String getMinVer()
    {
        return minVer;
    }

    public String getNewMaxVer()
    {
        return newMaxVer;
    }

    public String getNewMinVer()
    {
        return newMinVer;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public int getSize()
    {
        return size;
    }

    public String getUrl()
    {
        return url;
    }

    public int getVerCode()
    {
        return verCode;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * False for a null channel, since the constant is the receiver of equals.
     */
    public boolean isChannelValid()
    {
        return CHANNEL_ALL.equals(channel);
    }

    @NonNull
    @Override
    public String toString()
    {
        // Includes url and md5, which reach the log whenever the parent config object is logged.
        return "ModelUpgradeInfo" + "{" +
                "channel=" + channel +
                ", " + "verCode=" + verCode +
                ", " + "version=" + version +
                ", " + "url=" + url +
                ", " + "size=" + size +
                ", " + "delta=" + delta +
                ", " + "publishTime=" + publishTime +
                ", " + "md5=" + md5 +
                ", " + "instructions=" + instructions +
                ", " + "minVer=" + minVer +
                ", " + "fileType=" + fileType +
                ", " + "newMinVer=" + newMinVer +
                ", " + "newMaxVer=" + newMaxVer +
                "}";
    }
}
