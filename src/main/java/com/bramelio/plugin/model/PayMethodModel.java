/*
 * Posts form bodies for each funcode to PluginConfig.serverUrl through one shared OkHttp client
 * and turns each reply or failure into a TaskMessage. deliver moves that message to the UI thread,
 * dismisses the loading view and passes it to the activity as Presenter. The two parse methods map
 * wallet results to the merchant's respCode/errorCode/respMsg map.
 */
package com.bramelio.plugin.model;

import android.app.Activity;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.conf.flags.CALLMHT_STATUS_CODE;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.route.dto.RequestParams;
import com.bramelio.plugin.presenter.impl.Presenter;
import com.bramelio.plugin.utils.MerchantTools;
import com.bramelio.plugin.view.BramelioLoading;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the pay server: the order is set up (B001), a channel's pay voucher fetched (B002), or
 * an Alipay order signed (SK001). Requests and answers are "key=value" pairs joined by '&'; an
 * answer with respCode "0000" succeeded. Each answer reaches the page's
 * {@link Presenter#modelCallBack} on the main thread.
 */
public class PayMethodModel {
    private static final String SUCCESS_CODE = "0000";
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * One static client serves every instance, so all payments share its connection and thread
     * pools.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Activity activity;
    private final BramelioLoading loading;

    /**
     * The intersection bound ensures the activity is also a Presenter, which lets the cast in
     * deliver succeed.
     */
    public <T extends Activity & Presenter> PayMethodModel(T activity, BramelioLoading loading) {
        this.activity = activity;
        this.loading = loading;
    }

    public void toB001(String preSignMessage) {
        // preSignMessage is appended as it is, so it must already be key=value pairs joined by
        // '&'.
        send(TaskMessage.FunCode.ORDER_INIT, "funcode=B001&" + preSignMessage);
    }

    public void toB002(String appId, String nowPayOrderNo, String orderSysReserveSign, String payChannelType) {
        // Values are joined without URL encoding, so none of them may contain '&'.
        send(TaskMessage.FunCode.VOUCHER_GET, "funcode=B002&appId=" + appId + "&nowPayOrderNo=" + nowPayOrderNo
                + "&orderSysReserveSign=" + orderSysReserveSign + "&payChannelType=" + payChannelType);
    }

    public void toSK001(RequestParams params) {
        send(TaskMessage.FunCode.ALIPAYISV_SK, "funcode=SK001&" + MerchantTools.generatePreSignMessage(params));
    }

    private void send(TaskMessage.FunCode funCode, String body) {
        LogUtils.d(funCode + " -> " + body);
        Request request = new Request.Builder()
                .url(PluginConfig.serverUrl)
                .post(RequestBody.create(FORM, body))
                .build();
        // enqueue runs both callbacks on OkHttp's worker threads, which is why they reach the UI
        // only through deliver.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any transport failure, not only a timeout, is reported as NET_TIMEOUT, with the
                // exception text as respMsg.
                TaskMessage message = new TaskMessage();
                message.funcode = funCode;
                message.status = TaskMessage.Status.NET_TIMEOUT;
                message.respMsg = e.getMessage();
                deliver(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TaskMessage message = new TaskMessage();
                message.funcode = funCode;
                String text;
                try {
                    // A missing body counts as empty text, which parses to no fields; e.g. a
                    // body-less 502 ends as ERROR with errorCode "502".
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A body that fails to read is reported like a failed call, as NET_TIMEOUT.
                    onFailure(call, e);
                    return;
                }
                message.mask.putAll(parseFields(text));
                Object respCode = message.mask.get("respCode");
                // Only an exact "0000" succeeds; e.g. "respCode=0000&respMsg=ok" gives SUCCESS,
                // and any other or missing code gives ERROR.
                message.status = SUCCESS_CODE.equals(respCode) ? TaskMessage.Status.SUCCESS : TaskMessage.Status.ERROR;
                message.errorCode = respCode == null ? String.valueOf(response.code()) : (String) respCode;
                message.respMsg = (String) message.mask.get("respMsg");
                deliver(message);
            }
        });
    }

    private void deliver(TaskMessage message) {
        // The loading view is dismissed before the presenter sees the result.
        activity.runOnUiThread(() -> {
            loading.dismiss();
            ((Presenter) activity).modelCallBack(message);
        });
    }

    private static Map<String, String> parseFields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.trim().split("&")) {
            // equals > 0 skips pairs with no '=' or an empty key. Only the first '=' splits, so
            // "sign=a=b" keeps "a=b", and a repeated key keeps its last value; values stay
            // undecoded.
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return fields;
    }

    /**
     * Alipay's resultStatus: 9000 paid, 6001 cancelled, 8000 and 6004 still being processed,
     * anything else failed.
     */
    public static HashMap<String, String> parseAliPayResult(Map<String, String> result) {
        // A null map falls through to the fail branch with a null errorCode and respMsg.
        String status = result == null ? null : result.get("resultStatus");
        String memo = result == null ? null : result.get("memo");
        if ("9000".equals(status)) {
            return outcome(CALLMHT_STATUS_CODE.CALL_MHT_SUCCESS, null, memo);
        } else if ("6001".equals(status)) {
            return outcome(CALLMHT_STATUS_CODE.CALL_MHT_CANCEL, null, memo);
        } else if ("8000".equals(status) || "6004".equals(status)) {
            // For pending states the Alipay status becomes errorCode; e.g. "8000" gives respCode
            // "03" with errorCode "8000".
            return outcome(CALLMHT_STATUS_CODE.CALL_MHT_UNKNOWN, status, memo);
        }
        return outcome(CALLMHT_STATUS_CODE.CALL_MHT_FAIL, status, memo);
    }

    /**
     * Baidu wallet's result code: 0 paid, 1 being processed, 2 cancelled, anything else failed.
     */
    public HashMap<String, String> parseBaiduPayResult(int resultCode, String resultContent) {
        switch (resultCode) {
            case 0:
                return outcome(CALLMHT_STATUS_CODE.CALL_MHT_SUCCESS, null, resultContent);
            case 1:
                return outcome(CALLMHT_STATUS_CODE.CALL_MHT_UNKNOWN, null, resultContent);
            case 2:
                return outcome(CALLMHT_STATUS_CODE.CALL_MHT_CANCEL, null, resultContent);
            default:
                // Only failure carries an errorCode, the code as text; e.g. -1 gives respCode "01"
                // and errorCode "-1".
                return outcome(CALLMHT_STATUS_CODE.CALL_MHT_FAIL, String.valueOf(resultCode), resultContent);
        }
    }

    /**
     * All three keys are always present, with null where a field does not apply.
     */
    private static HashMap<String, String> outcome(CALLMHT_STATUS_CODE status, String errorCode, String respMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("respCode", status.getCode());
        map.put("errorCode", errorCode);
        map.put("respMsg", respMsg);
        return map;
    }
}
