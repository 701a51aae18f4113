/*
 * Wraps the IAP client for three flows: server-priced purchases, subscription purchases, and
 * recovery of owned consumables. Each purchase intent is resolved by launching the payment screen
 * with a request code, and the host activity must pass its results to onActivityResult. That
 * method parses the result and either delivers the purchase or maps the return code onto the
 * listener. Delivery sends the data and signature to the server through PayApi, tries up to three
 * times one second apart, and consumes the purchase once the server accepts it. One shared
 * instance holds the listener set by the last startPurchaseWithPrice call, and error, cancel and
 * success reports use it.
 */
package cn.valnetia.gamemaster.pay.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.pay.PayResultListener;
import cn.valnetia.gamemaster.pay.model.HuaweiPayOrdersResp;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.ResponseHandler;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * 华为SDK管理类
 *
 */
public class HuaweiPayManager {

    // onActivityResult 的请求码
    public static final int REQUEST_CODE_PAY = 1002;
    /**
     * Any result for this code is reported as a cancellation, whatever the returned intent holds.
     */
    public static final int REQUEST_CODE_RESOLVE = 1003;
    /**
     * Results for this code go to handleSubscriptionResult and never reach the listener.
     */
    public static final int REQUEST_CODE_SUBSCRIPTION = 1004;

    // 0 表示消耗型商品VIP,1 表示非消耗型商品,2 表示订阅型商品 华为新接口里面
    private static final int PRICE_TYPE_CONSUMABLE = 0;
    private static final int PRICE_TYPE_SUBSCRIPTION = 2;

    /**
     * Eagerly created single instance, so a second startPurchaseWithPrice call replaces the
     * listener stored by the first.
     */
    private final static HuaweiPayManager INSTANCE = new HuaweiPayManager();

    /**
     * Set only by startPurchaseWithPrice and not cleared here; onPayResultCode and NotifyCallback
     * read it and do nothing while it is null.
     */
    @Nullable
    private PayResultListener callback;

    protected HuaweiPayManager() {
    }

    public static HuaweiPayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fixes the price type to subscription and puts the server order id in the developer payload,
     * which ties the store purchase to that order.
     */
    private PurchaseIntentReq buildPurchaseIntentReq (@NonNull String productId, @NonNull PayOrdersResp payOrdersResp) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(PRICE_TYPE_SUBSCRIPTION);
        req.setDeveloperPayload(payOrdersResp.orderId);
        return req;
    }

    /**
     * Copies every field of the server order response, so product, price type, amount, country and
     * currency all come from the server. A null response reports -108 to the listener and returns
     * null.
     */
    private PurchaseIntentWithPriceReq buildPurchaseIntentWithPriceReq (@Nullable HuaweiPayOrdersResp res) {
        if (res == null) {
            onPayResultCode(-108);
            return null;
        }
        PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
        req.setProductId(res.getProductId());
        req.setPriceType(res.getPriceType());
        req.setProductName(res.getProductName());
        req.setAmount(res.getAmount());
        req.setCountry(res.getCountry());
        req.setCurrency(res.getCurrency());
        req.setSdkChannel(res.getSdkChannel());
        req.setServiceCatalog(res.getServiceCatalog());
        req.setDeveloperPayload(res.getDeveloperPayload());
        return req;
    }

    /**
     * Reads the purchase token from the purchase data JSON. If parsing fails, the exception is
     * swallowed and the request is built with the default token instead of throwing.
     */
    public ConsumeOwnedPurchaseReq buildConsumeReq (String data) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        String purchaseToken = "";
        try {
            InAppPurchaseData purchaseData = new InAppPurchaseData(data);
            purchaseToken = purchaseData.getPurchaseToken();
        } catch (JSONException ignored) {
        }
        req.setPurchaseToken(purchaseToken);
        return req;
    }

    /**
     * Subscription entry point: on success the intent's resolution is launched with
     * REQUEST_CODE_SUBSCRIPTION. The listener is not set here, so neither success nor failure of
     * this flow reaches onPayResultCode.
     */
    public void startPurchase(Activity activity, String productId, @NonNull PayOrdersResp res) {
        Iap.getIapClient(activity).createPurchaseIntent(buildPurchaseIntentReq(productId, res))
            .addOnSuccessListener(result -> handleSubscriptionIntent(activity, result))
            .addOnFailureListener(this::handleSubscriptionError);
    }

    public void startPurchaseWithPrice(HuaweiPayOrdersResp res, PayResultListener callback, Activity activity) {
        // The listener must be stored before the request is built, because
        // buildPurchaseIntentWithPriceReq already reports through it when the response is null.
        this.callback = callback;
        PurchaseIntentWithPriceReq req = buildPurchaseIntentWithPriceReq(res);
        // The task listeners run later: success opens the payment screen with REQUEST_CODE_PAY,
        // and failure is mapped by handlePurchaseIntentError.
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntentWithPrice(req);
        task.addOnSuccessListener(result -> handlePurchaseIntentSuccess(activity, result));
        task.addOnFailureListener(exception -> handlePurchaseIntentError(activity, exception));
    }

    /**
     * Each call builds its own NotifyCallback, so the retry count belongs to one purchase and is
     * not shared across deliveries.
     */
    public void deliverPurchase(String purchaseData, String signature, boolean isNeedNotifyUser) {
        NotifyCallback handler = new NotifyCallback(purchaseData, signature, isNeedNotifyUser);
        PayApi.notifyPaySuccess(purchaseData, signature, handler);
    }

    /**
     * Asks the IAP client for owned items of a single price type; handleOwnedPurchases then
     * decides whether to redeliver them.
     */
    public void queryOwnedPurchases(final Context context, final int priceType, final boolean isNeedNotifyUser) {
        IapClient mClient = Iap.getIapClient(context);
        Task<OwnedPurchasesResult> task = mClient.obtainOwnedPurchases(buildOwnedReq(priceType));
        task.addOnSuccessListener(result -> this.handleOwnedPurchases(priceType, isNeedNotifyUser, result));
        task.addOnFailureListener(HuaweiPayManager::handleOwnedPurchasesError);
    }

    private OwnedPurchasesReq buildOwnedReq(int priceType) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(priceType);
        return ownedPurchasesReq;
    }

    private void handleOwnedPurchases(int priceType, boolean isNeedNotifyUser, OwnedPurchasesResult result) {
        if(result == null) {
            DalvolinLog.info("DalvolinPay","huawei getPurchase result is null");
            return;
        }
        DalvolinLog.debug("DalvolinPay","huawei getPurchases, success");
        if (result.getInAppPurchaseDataList() == null) {
            return;
        }
        // Only consumables are redelivered; any other price type returns without action.
        if (priceType == PRICE_TYPE_CONSUMABLE) {
            final List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
            if(inAppPurchaseDataList.isEmpty()) {
                DalvolinLog.info("DalvolinPay","huawei getPurchase inAppPurchaseDataList empty");
                return;
            }
            // 将inAppPurchaseData和签名发送给服务器端验签并进行支付的确认
            List<String> signatures = result.getInAppSignature();
            DalvolinLog.info("DalvolinPay",String.format("huawei getPurchase inAppPurchaseDataList size = %d", inAppPurchaseDataList.size()));
            // Data and signature lists are paired by index, so the second purchase is sent with
            // the second signature. Each pair starts its own notify-and-retry cycle.
            for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                deliverPurchase(inAppPurchaseDataList.get(i), signatures.get(i), isNeedNotifyUser);
            }
        }
    }

    private static void handleOwnedPurchasesError(Exception e) {
        // For both kinds of failure, the exception message is shown to the user before it is
        // logged.
        ToastUtil.showToast(e.getMessage());
        if (e instanceof IapApiException) {
            DalvolinLog.error("DalvolinPay", String.format("huawei getPurchase failed, returnCode: %d", ((IapApiException) e).getStatusCode()));
        } else {
            DalvolinLog.error("DalvolinPay", e.getMessage());
        }
    }

    /**
     * A null context is logged and stops here. Otherwise the environment check runs first, and the
     * owned-purchase query is issued only from its success listener.
     */
    public void checkEnvReady(final Context context, final boolean isNeedNotifyUser) {
        if(context == null) {
            DalvolinLog.info("DalvolinPay","huawei check isEnvReady Fail, context is null");
            return;
        }

        IapClient mClient = Iap.getIapClient(context);
        Task<IsEnvReadyResult> task = mClient.isEnvReady();
        task.addOnSuccessListener(result -> this.onEnvReady(context, isNeedNotifyUser, result));
        task.addOnFailureListener(HuaweiPayManager::handleEnvReadyError);
    }

    public void checkEnvIfSupported(final Context context, final boolean isNeedNotifyUser) {
        // Region gate: outside supported regions nothing is checked or redelivered.
        if (RegionUtils.isSupportedRegion()) {
            checkEnvReady(context, isNeedNotifyUser);
        }
    }

    /**
     * The result object is unused. Reaching here means the check passed, so unconsumed consumables
     * are fetched and redelivered with the caller's notify flag.
     */
    private void onEnvReady(Context context, boolean isNeedNotifyUser, IsEnvReadyResult result) {
        queryOwnedPurchases(context, PRICE_TYPE_CONSUMABLE, isNeedNotifyUser);
    }

    private static void handleEnvReadyError(Exception e) {
        if (e instanceof IapApiException) {
            int returnCode = ((IapApiException) e).getStatusCode();
            DalvolinLog.warn("DalvolinPay", String.format(Locale.CHINA, "huawei isEnvReadyResult fail returnCode: %d", returnCode));
            // Only this code gets an extra log line; every environment failure is otherwise just
            // logged, with no message to the user.
            if (returnCode == 60054) {
                DalvolinLog.warn("DalvolinPay","huawei isEnvReadyResult: country is not supported iap");
            }
        } else {
            DalvolinLog.warn("DalvolinPay", e.getMessage());
        }
    }

    /**
     * Called once the server has accepted a delivery. Success is only logged, and failure is
     * toasted and logged, so a failed consume leaves the item owned and a later owned-purchase
     * query can redeliver it.
     */
    public void consumePurchase(final Context context, String purchaseData) {
        IapClient mClient = Iap.getIapClient(context);
        Task<ConsumeOwnedPurchaseResult> task = mClient.consumeOwnedPurchase(buildConsumeReq(purchaseData));
        task.addOnSuccessListener(HuaweiPayManager::onConsumeSuccess);
        task.addOnFailureListener(HuaweiPayManager::onConsumeError);
    }

    private static void onConsumeSuccess(ConsumeOwnedPurchaseResult result) {
        DalvolinLog.debug("DalvolinPay","huawei consumeOwnedPurchase success");
    }

    private static void onConsumeError(Exception e) {
        ToastUtil.showToast(e.getMessage());
        if (e instanceof IapApiException) {
            DalvolinLog.error("DalvolinPay", String.format("huawei consumeOwnedPurchase fail, returnCode: %d", ((IapApiException) e).getStatusCode()));
        } else {
            DalvolinLog.error("DalvolinPay", e.getMessage());
        }
    }

    /**
     * Opens the payment screen from the intent's status, and its result comes back through
     * onActivityResult with REQUEST_CODE_PAY. A null result does nothing, and a failed launch is
     * only logged without reaching the listener.
     */
    private static void handlePurchaseIntentSuccess(Activity activity, PurchaseIntentResult result) {
        if (result != null) {
            Status status = result.getStatus();
            DalvolinLog.debug("DalvolinPay", String.format(Locale.CHINA, "huawei createPurchaseIntentWithPrice success, code=%d message=%s",
                    status.getStatusCode(),
                    status.getStatusMessage()));
            try {
                status.startResolutionForResult(activity, REQUEST_CODE_PAY);
            } catch (IntentSender.SendIntentException e) {
                DalvolinLog.error("", "", e);
            }
        }
    }

    /**
     * Maps intent-creation failures. 60050 reports -107, 60051 starts the environment check that
     * redelivers owned consumables, and 60055 opens the resolution screen when one exists (-103 if
     * launching fails, -104 if there is none). Any other code reports -105. Exceptions that are
     * not IapApiException are ignored.
     */
    private void handlePurchaseIntentError(Activity activity, Exception e) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            int statusCode = status.getStatusCode();
            DalvolinLog.error("DalvolinPay", String.format(Locale.CHINA, "huawei createPurchaseIntentWithPrice fail, code=%d, error=%s", statusCode, status.getErrorString()));
            switch (statusCode) {
                case 60050:
                    onPayResultCode(-107);
                    break;
                case 60051:
                    // Passing true means a successful redelivery calls the listener's onSuccess,
                    // and a final notify failure toasts the user.
                    checkEnvIfSupported(activity, true);
                    break;
                case 60055:
                    if (status.hasResolution()) {
                        try {
                            // Whatever this resolution screen returns, onActivityResult reports it
                            // as a cancellation.
                            status.startResolutionForResult(activity, REQUEST_CODE_RESOLVE);
                        } catch (IntentSender.SendIntentException exp) {
                            onPayResultCode(-103);
                        }
                    } else {
                        onPayResultCode(-104);
                    }
                    break;
                default:
                    onPayResultCode(-105);
                    break;
            }
        }
    }

    // 订阅消息处理
    private static void handleSubscriptionIntent(Activity activity, @Nullable PurchaseIntentResult result) {
        // Unlike the priced flow, a null result is logged here, and a status without a resolution
        // ends silently.
        if (result == null) {
            DalvolinLog.error("DalvolinPay", "huawei purchaseSubscription result null");
            return;
        }
        Status status = result.getStatus();
        if (status.hasResolution()) {
            try {
                status.startResolutionForResult(activity, REQUEST_CODE_SUBSCRIPTION);
            } catch (IntentSender.SendIntentException ex) {
                DalvolinLog.error("DalvolinPay", String.format("huawei purchaseSubscription error %s", ex.getMessage()));
            }
        }
    }

    /**
     * Only builds a log line; the status code, message and error string are added when the
     * exception carries a status.
     */
    private void handleSubscriptionError(Exception e) {
        String strMsg = "";
        if (e instanceof IapApiException) {
            IapApiException exception = (IapApiException) e;
            Status status = exception.getStatus();
            if (status != null) {
                strMsg = String.format("status code: %s, status msg: %s, status error string: %s",
                        status.getStatusCode(), status.getStatusMessage(), status.getErrorString());
            }
            DalvolinLog.error("DalvolinPay", String.format("huawei purchaseSubscription onFailure message: %s, %s",
                    exception.getMessage(), strMsg));
        } else {
            if (e != null) {
                strMsg = e.getMessage();
            }
            DalvolinLog.error("DalvolinPay", String.format("huawei purchaseSubscription onFailure msg %s", strMsg));
        }
    }

    /**
     * Must be called from the host activity's result callback. Unknown request codes are ignored,
     * so it can receive every result the activity gets.
     */
    public void onActivityResult(@NonNull Context context, int requestCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PAY:
                // 处理支付API返回的结果
                processPayResult(context, data);
                break;
            case REQUEST_CODE_SUBSCRIPTION:
                handleSubscriptionResult(context, data);
                break;
            case REQUEST_CODE_RESOLVE:
                onPayResultCode(60000);
                break;
            default:
                break;
        }
    }

    /**
     * Missing data reports -106. Return code 0 delivers the purchase with user notification; any
     * other code goes to onPayResultCode, so 60000 becomes onCancel and 60005 becomes
     * onError(-307).
     */
    private void processPayResult(@NonNull Context context, @Nullable Intent data) {
        if (data == null) {
            onPayResultCode(-106);
            DalvolinLog.warn("DalvolinPay", "huawei processPayResult data=null");
            return;
        }
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(context).parsePurchaseResultInfoFromIntent(data);
        int returnCode = purchaseResultInfo.getReturnCode();
        DalvolinLog.info("DalvolinPay",String.format("huawei processPayResult purchaseResultInfo returnCode = %d", returnCode));
        if (returnCode == 0) {
            // Delivery comes first; the listener hears of success only after the server accepts it
            // in NotifyCallback.onSuccess4.
            deliverPurchase(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature(), true);
            DalvolinLog.debug("DalvolinPay", String.format("huawei processPayResult InAppPurchaseData=%s, InAppDataSignature=%s",
                    purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature()));
        } else {
            onPayResultCode(returnCode);
        }
    }

    private void handleSubscriptionResult(@NonNull Context context, @Nullable Intent data) {
        // Dismissed before any check, so the waiting dialog closes on every path, including
        // missing data.
        PayWaitingHelper.dismissWaitingDialog();
        if (data == null) {
            DalvolinLog.warn("DalvolinPay", "huawei handleSubscriptionEvent data null");
            return;
        }
        PurchaseResultInfo result = Iap.getIapClient(context).parsePurchaseResultInfoFromIntent(data);
        int returnCode = result.getReturnCode();
        DalvolinLog.info("DalvolinPay", String.format("huawei handleSubscriptionEvent purchaseResultInfo returnCode = %d", returnCode));
        // Non-zero codes are only logged, with a toast for 60051. Success records a statistics
        // event with a fixed package label, and nothing is sent to the server here.
        if (returnCode != 0) {
            if (returnCode == 60051) {
                ToastUtil.showStringResToast(R.string.huawei_subscription_error_toast);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("payment_succeed_package", "vip 30 consecutive");
            UmengStatistic.sendEventWithMap(UiUtils.getSafeContext(context), "service_payment_succeed", map);
            DalvolinLog.debug("DalvolinPay", String.format("huawei handleSubscriptionEvent InAppPurchaseData=%s, InAppDataSignature=%s",
                    result.getInAppPurchaseData(), result.getInAppDataSignature()));
        }
    }

    /**
     * Single point that turns a code into a listener call: 60000 maps to onCancel, 60005 to
     * onError(-307), and every other code, including this class's negative ones, to onError
     * unchanged. With no listener set, codes are dropped.
     */
    public void onPayResultCode(int code) {
        if (this.callback == null) {
            return;
        }
        switch (code) {
            case 60000:
                this.callback.onCancel();
                break;
            case 60005:
                this.callback.onError(-307);
                break;
            default:
                this.callback.onError(code);
                break;
        }
    }

    /**
     * Inner rather than static, so it can read the enclosing manager's listener. One instance
     * follows one purchase through all its notify attempts and holds that purchase's retry count.
     */
    class NotifyCallback extends ResponseHandler {
        private final String purchaseData;
        private final String signature;
        private final boolean isNeedNotifyUser;
        private int retryCount = 0;

        public NotifyCallback(String purchaseData, String signature, boolean isNeedNotifyUser) {
            super(null, 0, 0);
            this.purchaseData = purchaseData;
            this.signature = signature;
            this.isNeedNotifyUser = isNeedNotifyUser;
        }

        @Override
        protected String getName() {
            return null;
        }

        /**
         * On failure, retryCount becomes 1, 2 and 3 on successive calls. The first two re-post the
         * notify after a second and the third gives up, so the server is tried three times in all.
         * Giving up records a statistics event with the error code; when the user should be told,
         * it also toasts the code and closes the waiting dialog.
         */
        @Override
        protected void handleResult(int result, @Nullable byte[] data) {
            DalvolinLog.warn("DalvolinPay", String.format(Locale.CHINA, "huawei notifyPaySuccess fail, error=%d, data=%s",
                    result, data == null ? "null" : new String(data)));
            retryCount++;
            if (retryCount > 2) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("errorCode", String.valueOf(result));
                UmengStatistic.sendEventWithMap(AppMain.getContext(), UmengStatistic.StatisticEvent.HUAWEI_PAY_NOTIFY_FAIL.getEventName(), eventMap);
                if (isNeedNotifyUser) {
                    ToastUtil.showToast(String.format(AppMain.getContext().getResources().getString(R.string.huawei_pay_notify_fail_toast), result));
                    PayWaitingHelper.dismissWaitingDialog();
                }
            } else {
                // Passes this same instance, so the count carries over to the next attempt.
                scheduleNotify(purchaseData, signature, this);
            }
        }

        @Override
        protected void onSuccess4(int result, @NonNull byte[] data) {
            DalvolinLog.info("DalvolinPay", String.format("huawei notifyPaySuccess onSuccess data=%s", new String(data)));
            getInstance().consumePurchase(AppMain.getContext(), purchaseData);
            if (isNeedNotifyUser && callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Posts the retry to the main-thread handler after a fixed 1000 ms; the delay does not grow
     * between attempts.
     */
    private void scheduleNotify(String purchaseData, String signature, ResponseHandler handler) {
        MainThreadHandler.getInstance().postDelayed(
                () -> PayApi.notifyPaySuccess(purchaseData, signature, handler), 1000L);
    }

}
