package cn.valnetia.gamemaster.bean;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * 积分修改记录响应
 *
 */
public class PointsChangeRecordsResponse {
    private final int resultCode;
    private final String errorInfo;
    /**
     * Stored as given. It is null when the payload has no "userPointsHistory" key.
     */
    private final List<PointsChangeRecord> userPointsHistory;

    public PointsChangeRecordsResponse(int resultCode, String errorInfo, List<PointsChangeRecord> userPointsHistory) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.userPointsHistory = userPointsHistory;
    }

    @Nullable
    public static PointsChangeRecordsResponse deSerialize(String str) {
        return GsonUtils.parseJson(str, PointsChangeRecordsResponse.class);
    }

    public String getErrorInfo() {
        return this.errorInfo;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public List<PointsChangeRecord> getUserPointsHistory() {
        return this.userPointsHistory;
    }
}
