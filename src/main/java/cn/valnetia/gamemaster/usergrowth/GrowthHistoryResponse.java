/*
 * Wraps one growth-history reply parsed by Gson. resultCode and errorInfo report the outcome,
 * total carries the count given in the JSON, and history holds the parsed GrowthHistoryRecord
 * entries. total and history.size() are read separately and need not match.
 */
package cn.valnetia.gamemaster.usergrowth;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

/**
 * <p>获取成长值api响应实体类</p>
 **/
public class GrowthHistoryResponse {

    @SerializedName("resultCode")
    private final int resultCode;

    @SerializedName("errorInfo")
    private final String errorInfo;

    @SerializedName("total")
    private final int total;

    @SerializedName("history")
    private final List<GrowthHistoryRecord> history;

    public GrowthHistoryResponse(int resultCode, String errorInfo, int total, List<GrowthHistoryRecord> history) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.total = total;
        this.history = history;
    }

    @Nullable
    public static GrowthHistoryResponse fromJson(String json) {
        return GsonUtils.parseJson(json, GrowthHistoryResponse.class);
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * Returns the stored list itself, which can be null, so callers check it and share any change
     * they make to it.
     */
    public List<GrowthHistoryRecord> getHistory() {
        return history;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getTotal() {
        return total;
    }

}
