/*
 * Splits the raw string on semicolons and keeps the resultStatus value with its braces stripped:
 * "resultStatus={9000};memo={}" gives "9000".
 */
package cn.valnetia.gamemaster.pay.AliPay;

import androidx.annotation.Nullable;

/**
 * Reads Alipay's result string "resultStatus={9000};memo={...};result={...}".
 */
public class AliPayResultParser {

    @Nullable
    private String resultStatus;

    public AliPayResultParser(@Nullable String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                // A later resultStatus part overwrites an earlier one; a null string or one
                // without this part leaves the status null.
                resultStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
            }
        }
    }

    @Nullable
    public String getResultStatus() {
        return resultStatus;
    }
}
