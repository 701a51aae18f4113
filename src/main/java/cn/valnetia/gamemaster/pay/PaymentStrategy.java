/*
 * Handles the client side of a payment order and then confirms the order with the server. A
 * subclass parses the order-creation response, and handlePayResponse hands the parsed order to the
 * subclass's handlePayOrder. Payment outcomes reported to PayDialogListener branch here: success
 * starts a status query, while cancel and errors go straight to PaymentResultHandler. The status
 * query runs through OrderStatusChecker, which polls once a second while the server reports the
 * order as pending, for up to thirty seconds, and then shows success or failure.
 * PaymentResultHandler.isSpecialUserType decides whether the regular or the explore endpoint and
 * parser are used.
 */
package cn.valnetia.gamemaster.pay;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.pay.model.ExploreOrderDetailImpl;
import cn.valnetia.gamemaster.pay.model.OrderDetail;
import cn.valnetia.gamemaster.pay.model.OrderDetailImpl;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.Reporter;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public abstract class PaymentStrategy {
    private static final String STRATEGY_NAME = "PaymentStrategy";
    private static final String LOG_TAG = "DalvolinPay";

    /**
     * One checker is built per confirmation and reused for every poll, so its saved order and
     * firstPollTime carry across retries.
     */
    private class OrderStatusChecker extends ResponseHandler {
        private static final long POLL_TIMEOUT_MS = 30000L;
        private PayOrdersResp payOrdersResp;
        /**
         * Holds the order id: getPayStatus passes its orderId as the first argument of
         * savePayInfo, and pollRunnable passes it back in the orderId position.
         */
        private String partnerId;

        /**
         * Elapsed-realtime of the first pending answer; -1 means no polling window is open.
         */
        private long firstPollTime = -1L;
        /**
         * Reposts the query with this same checker, so each retry keeps the saved order and the
         * open window instead of creating a new checker.
         */
        private final Runnable pollRunnable = () -> getPayStatus(partnerId,payOrdersResp,OrderStatusChecker.this);

        OrderStatusChecker(@NonNull Reporter callback, int category) {
            super(callback, category, 0);
        }


        void savePayInfo(@NonNull String partnerId, @NonNull PayOrdersResp payOrdersResp) {
            this.partnerId = partnerId;
            this.payOrdersResp = payOrdersResp;
        }

        @Override
        protected String getName() {
            return null;
        }

        @Override
        protected void onSuccess4(int code, @NonNull byte[] responseData) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - OrderStatusChecker onSuccess code = %d",
                    STRATEGY_NAME, code));
            // Only 200, 201 and 202 are parsed. Any other code, or a body that does not parse to
            // an order detail, goes to the base onFailure.
            switch (code) {
                case 200:
                case 201:
                case 202: {
                    final OrderDetail orderDetail;
                    // The parser must match the endpoint that startStatusCheck chose; both use the
                    // same user-type check, so both follow currentProduct.
                    if(PaymentResultHandler.isSpecialUserType()) {
                        orderDetail = ExploreOrderDetailImpl.deSerialer(new String(responseData));
                    } else {
                        orderDetail = OrderDetailImpl.deSerialer(new String(responseData));
                    }
                    if (orderDetail != null) {
                        handleOrderDetail(orderDetail);
                    } else {
                        onFailure(code, responseData);
                    }
                    break;
                }

                default:
                    onFailure(code, responseData);
                    break;
            }
        }

        @Override
        protected void handleResult(int httpStatus, @Nullable byte[] responseData) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - OrderStatusChecker onFail code = %d, responseData:%s",
                    STRATEGY_NAME, httpStatus, responseData == null ? "null" : new String(responseData)));
            // Any failed status query ends as a plain failure, with pay type -1 and null ids and
            // order in the RepayDataBean.
            PaymentResultHandler.showPayResult(false, false, false, -1, null, null, null, 0);
        }

        private void handleOrderDetail(@NonNull OrderDetail orderDetail) {
            DalvolinLog.debug(LOG_TAG, String.format("[%s] - orderDetail:%s", STRATEGY_NAME, orderDetail));
            // Status 3 counts as paid and 2 as not yet settled; any other value ends the flow as a
            // failure.
            switch (orderDetail.getStatus()) {
                // paid
                case 3: {
                    resetPollTimer();
                    PaymentResultHandler.showPayResult(true, false, false, -1, null, null, null, orderDetail.getFreeDays());
                    reportPaymentFinish(orderDetail);
                    break;
                }
                // not settled yet, ask again later
                case 2: {
                    pollAgain();
                    break;
                }

                default:
                    finishWithFailure();
                    break;
            }
        }

        private void finishWithFailure() {
            resetPollTimer();
            PaymentResultHandler.showPayResult(false, false, false, -1, null, null, null, 0);
        }

        /**
         * The first pending answer opens a 30000 ms window. For example, with firstPollTime at
         * 10000 ms, an answer at 39500 ms is still inside the window and reposts after 1 s, while
         * one at 40000 ms ends in failure. The whole wait can run past 30 s by the final delay
         * plus the query time.
         */
        private void pollAgain() {
            final long now = SystemClock.elapsedRealtime();
            if (firstPollTime < 0L) {
                firstPollTime = now;
            }
            if (now - firstPollTime < POLL_TIMEOUT_MS) {
                MainThreadHandler.getInstance().postDelayed(pollRunnable,1000L);
            } else {
                finishWithFailure();
            }
        }

        /**
         * Runs on the paid and the failure endings so the checker starts a fresh window if it is
         * used again.
         */
        private void resetPollTimer() {
            firstPollTime = -1L;
        }
    }

    public class PayDialogListener implements PayResultListener {
        private final int payType;
        @NonNull
        private final PayOrdersResp payOrdersResp;
        public PayDialogListener(@NonNull int payType, @NonNull final PayOrdersResp payOrdersResp) {
            this.payOrdersResp   = payOrdersResp;
            this.payType         = payType;
        }

        @Override
        public void onSuccess() {
            // No checker is passed, so getPayStatus creates a fresh one with its own thirty-second
            // window.
            getPayStatus(payOrdersResp.orderId, payOrdersResp, null);
        }

        @Override
        public void onCancel() {
            sendCancel(payOrdersResp.orderId, payType,payOrdersResp);
        }

        @Override
        public void onError(int errType) {
            onPayError(errType, payType, payOrdersResp);
        }
    }

    /**
     * A missing or empty body returns without reporting any result. When the parsed order has no
     * orderId, the id passed by the caller fills it in. A body that cannot be parsed shows a
     * failure, with the response code passed in the pay type position.
     */
    public void handlePayResponse(int code, @Nullable byte[] responseData, @Nullable String orderId) {
        if(responseData == null || responseData.length == 0){
            return;
        }
        final PayOrdersResp payOrdersResp = parseResponse(responseData);
        if(payOrdersResp != null){
            if(TextUtils.isEmpty(payOrdersResp.orderId)) {
                payOrdersResp.orderId = orderId;
            }
            handlePayOrder(payOrdersResp);
        } else {
            PaymentResultHandler.showPayResult(false, false, false, code, null, orderId, null, 0);
        }
    }

    protected abstract PayOrdersResp parseResponse(byte[] responseData);

    public abstract void handlePayOrder(@NonNull PayOrdersResp payOrdersResp);

    private static void ignoreResult(String orderId, String accelToken){
        //this is a null statement
    }

    /**
     * The reporter given to each checker ignores the order id and token it receives.
     */
    private Reporter createStatusCallback() {
        return (orderId,accelToken) -> ignoreResult(orderId,accelToken);
    }


    /**
     * Three error codes get their own toast. Every other value, including the remaining
     * PayErrorCodes, falls back to a generic failure carrying the pay type.
     */
    public void onPayError(int errorType,int payType, PayOrdersResp payOrdersResp) {
        DalvolinLog.debug(LOG_TAG, String.format("[%s] - onPayError errorCode:%s, payType:%s, payOrdersResp:%s",
                STRATEGY_NAME, errorType, payType, payOrdersResp));
        switch (errorType) {
            case PayErrorCodes.ERR_PAY_NET:
                PaymentResultHandler.showNetError();
                break;
            case PayErrorCodes.ERR_PAY_TOOLS_VERSION:
                PaymentResultHandler.showVersionError();
                break;
            case PayErrorCodes.PayFlowErrorCodes.LOGOUT_ERROR:
                PaymentResultHandler.showLogoutError();
                break;
            default:
                PaymentResultHandler.showPayResult(false, false, false, payType, null, null, null, 0);
                break;
        }
    }


    private void getPayStatus(String orderId, @Nullable PayOrdersResp payOrdersResp,
                             @Nullable OrderStatusChecker statusCallbackDefault) {
        DalvolinLog.debug(LOG_TAG,String.format("[%s] - getPayStatus payOrdersResp:%s, statusCallback is %s",
                STRATEGY_NAME,payOrdersResp,statusCallbackDefault == null ? "null" : "non null"));
        // A missing order id or order is only logged, with the ERR_PAY_VERSION code in the
        // message, and no result is shown to the user.
        if (orderId == null || payOrdersResp == null) {
            DalvolinLog.debug(LOG_TAG,String.format("[%s] - getPayStatus error:%s", STRATEGY_NAME,PayErrorCodes.ERR_PAY_VERSION));
            return;
        }
        OrderStatusChecker statusCallback = statusCallbackDefault;
        // Null means a new confirmation; a non-null checker is a poll retry and keeps its saved
        // info and timer.
        if(null == statusCallback) {
            statusCallback = new OrderStatusChecker(createStatusCallback(), 0);
            statusCallback.savePayInfo(orderId, payOrdersResp);
        }
        final String accelToken = UserAuthManager.getAccelToken();
        // Without an access token the order cannot be queried, so the flow ends as a plain
        // failure.
        if (accelToken != null) {
            startStatusCheck(accelToken, orderId, statusCallback);
        } else {
            PaymentResultHandler.showPayResult(false,false,false,-1,null, null,null,0);
        }
    }


    /**
     * Passes the cancel flag, pay type, order id and order on, so the failure RepayDataBean
     * carries them.
     */
    public void sendCancel(String orderId, int payType, @Nullable PayOrdersResp payOrdersResp) {
        DalvolinLog.debug(LOG_TAG,
                String.format("[%s] - sendCancel payType:%s, payOrdersResp:%s", STRATEGY_NAME,payType, payOrdersResp));
        PaymentResultHandler.showPayResult(false, false, true, payType, null,orderId,payOrdersResp, 0);
    }


    private void startStatusCheck(@NonNull String accelToken, @NonNull String orderId, @NonNull ResponseHandler statusCallback) {
        // TRANSLATE and BIGPLAY products are queried on the explore endpoint, and all others on
        // the regular one.
        if(PaymentResultHandler.isSpecialUserType()){
            PayApi.queryExploreOrderStatus(accelToken,orderId, statusCallback);
        } else{
            PayApi.queryOrderStatus(accelToken, orderId, statusCallback);
        }
    }

    /**
     * Sends the finished-payment event with the current user id and the order's id, description
     * and total fee, with the fee formatted as text.
     */
    private void reportPaymentFinish(@NonNull OrderDetail orderDetail) {
        final Map<String, String> event = new HashMap<>();
        event.put("userid", AccountManager.getInstance().getUserId());
        event.put("orderid", orderDetail.getOrderId());
        event.put("item", orderDetail.getDescription());
        event.put("amount", String.format("%s", orderDetail.getTotalFee()));
        UmengStatistic.sendEventWithMap(AppMain.getContext(), "__finish_payment", event);
    }
}
