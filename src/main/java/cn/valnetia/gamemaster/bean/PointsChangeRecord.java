package cn.valnetia.gamemaster.bean;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * 积分修改记录
 *
 */
public class PointsChangeRecord {
    /**
     * The timestamp is kept as the raw string and never parsed here.
     */
    private final String timestamp;
    private final String changeInfo;
    private final int points;

    public PointsChangeRecord(String timestamp, String changeInfo, int points) {
        this.timestamp = timestamp;
        this.changeInfo = changeInfo;
        this.points = points;
    }

    @Nullable
    public static PointsChangeRecord deSerialize(String str) {
        return GsonUtils.parseJson(str, PointsChangeRecord.class);
    }

    public String getChangeInfo() {
        return this.changeInfo;
    }

    public int getPoints() {
        return this.points;
    }

    public String getTimestamp() {
        return this.timestamp;
    }
}
