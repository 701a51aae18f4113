/*
 * Requests an Alipay sign or unsign link for given product IDs and opens it. The inherited order
 * methods do nothing here. openAliSign sends the request through PayApi, and AliSignCallback
 * decodes the JSON reply into an AliSignResult. It then fires an ACTION_VIEW intent for the
 * redirect URL. Failures are only logged through handleResult: -403 for a missing URL and -404
 * when building or launching the intent throws.
 */
package cn.valnetia.gamemaster.pay.AliPay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.ui.ActivityBase;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.Reporter;
import com.dalvolin.common.net.ResponseHandler;

/**
 * 管理签约相关业务
 */
public class AliSignHandler extends PaymentStrategy {

    @Override
    public PayOrdersResp parseResponse(byte[] responseData) {
        return null;
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp orderResp) {

    }

    /**
     * 获取签约/解约链接
     *
     * @param productIds 商品ID
     */
    public void openAliSign(@NonNull String productIds) {
        // The callback gets no reporter and zero states, and nothing is returned to the caller;
        // the outcome shows only as a launched link or a log line.
        PayApi.requestAliSign(productIds,
                new AliSignCallback(null, 0, 0));
    }

    /**
     * 网络请求监听器
     */
    private static class AliSignCallback extends ResponseHandler {

        AliSignCallback(@Nullable Reporter listener, int totalState, int currentState) {
            super(listener, totalState, currentState);
        }

        @Override
        protected String getName() {
            return null;
        }

        /**
         * Only logs the code and body. openSignUrl also calls it directly with -403 or -404 and
         * null data, so the body prints as empty.
         */
        @Override
        protected void handleResult(int resultCode, @Nullable byte[] responseData) {
            DalvolinLog.debug("DalvolinPay",
                    String.format("Ali sign url fail, code: %d, responseData: %s",
                            resultCode, responseData == null ? "" : new String(responseData)));
        }

        /**
         * The status argument is unused; only the body is decoded.
         */
        @Override
        protected void onSuccess4(int status, @NonNull byte[] responseData) {
            onSignResponse(responseData);
        }


        private void onSignResponse(@NonNull byte[] responseData) {
            // fromJson may return null, and openSignUrl treats that the same as a missing URL.
            AliSignResult bean = AliSignResult.fromJson(new String(responseData));
            openSignUrl(bean);
        }

        private void openSignUrl(@Nullable AliSignResult info) {
            DalvolinLog.debug("DalvolinPay", String.format("openAliSign info: %s", info));
            if (info == null || TextUtils.isEmpty(info.getRedirectUrl())) {
                handleResult(-403, null);
                return;
            }
            try {
                Uri uri = Uri.parse(info.getRedirectUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                Activity activity = ActivityBase.getCurrentActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                } else {
                    // With no current activity the application context starts the intent, and that
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppMain.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                // Any exception from parsing the URI or starting the activity, such as no app that
                // can open it, is logged and reported as -404.
                DalvolinLog.error("", "", e);
                handleResult(-404, null);
            }
        }
    }
}
