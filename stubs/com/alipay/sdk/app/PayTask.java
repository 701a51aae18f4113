// Stand-in for the Alipay SDK: answers as a phone without Alipay, every payment ends as cancelled by
// the user (resultStatus 6001), so nothing is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String RESULT_STATUS_CANCELLED = "6001";
    private static final String MEMO_CANCELLED = "user cancelled";

    public PayTask(Activity activity) {
    }

    /** The result in its string form: resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + RESULT_STATUS_CANCELLED + "};memo={" + MEMO_CANCELLED + "};result={}";
    }

    /** The result as a map with the keys resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_CANCELLED);
        result.put("memo", MEMO_CANCELLED);
        result.put("result", "");
        return result;
    }
}
