/*
 * Holds one growth-value history entry parsed from JSON by Gson. The serialized names bind the
 * entry name, obtainTime, value, growthType and the maxTimes and currentTime counters, which
 * arrive as strings. obtainTimeString is the only field with a setter, so it can be replaced after
 * parsing while the rest stay as parsed or constructed.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

/**
 * <p>提供成长值记录信息</p>
 **/
public class GrowthHistoryRecord {

    @SerializedName("name")
    private final String name;

    @SerializedName("obtainTime")
    private final long obtainTime;

    @SerializedName("obtainTimeString")
    private String obtainTimeString;

    @SerializedName("value")
    private final int value;

    @SerializedName("growthType")
    private final int growthType;

    //获取上限
    @SerializedName("maxTimes")
    private String maxTimes;
    //当前次数
    @SerializedName("currentTime")
    private String currentTime;


    public GrowthHistoryRecord(@NonNull String name, long obtainTime, int value, int growthType,
                               @NonNull String maxTimes, @NonNull String currentTime) {
        this.name = name;
        this.obtainTime = obtainTime;
        this.value = value;
        this.growthType = growthType;
        this.maxTimes = maxTimes;
        this.currentTime = currentTime;

    }

    /**
     * Marked nullable, so callers check the result before reading any getter.
     */
    @Nullable
    public static GrowthHistoryRecord fromJson(String json) {
        return GsonUtils.parseJson(json, GrowthHistoryRecord.class);
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public int getGrowthType() {
        return growthType;
    }

    public String getMaxTimes() {
        return maxTimes;
    }

    public long getObtainTime() {
        return obtainTime;
    }

    public String getObtainTimeString() {
        return obtainTimeString;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * obtainTime is left unchanged; the two time fields are stored separately and nothing here
     * keeps them in step.
     */
    public void setObtainTimeString(String obtainTimeString) {
        this.obtainTimeString = obtainTimeString;
    }

    @Override
    public String toString() {
        return "GrowthHistoryRecord{" +
                "name='" + name + '\'' +
                ", obtainTime=" + obtainTime +
                ", value=" + value +
                ", growthType=" + growthType +
                ", obtainTimeString='" + obtainTimeString + '\'' +
                ", maxTimes='" + maxTimes + '\'' +
                ", currentTime='" + currentTime + '\'' +
                '}';
    }
}
