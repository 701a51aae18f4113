/*
 * Wraps a server reply for exchange history: a result code, an error message and the list of
 * ExchangeRecord entries, all set once by the constructor or by deSerialize.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.List;

public class ExchangeRecordsResponse {

    private final int resultCode;

    private final String errorInfo;

    private final List<ExchangeRecord> exchangeHistoryList;

    public ExchangeRecordsResponse(int resultCode, String errorInfo, List<ExchangeRecord> exchangeHistoryList) {
        this.resultCode = resultCode;
        this.errorInfo = errorInfo;
        this.exchangeHistoryList = exchangeHistoryList;
    }

    /**
     * Returns what GsonUtils.parseJson yields and is marked nullable, so check the result before
     * reading the code or the list.
     */
    @Nullable
    public static ExchangeRecordsResponse deSerialize(String json) {
        return GsonUtils.parseJson(json, ExchangeRecordsResponse.class);
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public List<ExchangeRecord> getExchangeHistoryList() {
        return exchangeHistoryList;
    }

    public int getResultCode() {
        return resultCode;
    }
}
