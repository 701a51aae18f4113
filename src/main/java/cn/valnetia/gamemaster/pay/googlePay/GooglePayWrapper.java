/*
 * Wraps the Play Billing client in a single shared instance that loads product details, launches
 * purchases and completes them with the back end. A purchase starts in launchPay, which connects
 * through startService and then calls doPay. doPay stores the callback and back-end order id in
 * fields, and the result returns through onPurchasesUpdated, handlePurchase, createPayment on the
 * server, local consumption and PaySuccessNotifier. The recovery path, checkUnConsumePurchase,
 * creates a back-end order for each unacknowledged purchase and feeds it into the same chain.
 * initBilling must run first, and refreshProducts must fill the product map before doPay can find
 * a product.
 */
package cn.valnetia.gamemaster.pay.googlePay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.pay.PayResultListener2;
import cn.valnetia.gamemaster.pay.model.OrdersResp;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.ResponseHandler;
import com.dalvolin.common.utils.RegionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Google Play 支付封装类(google play pay wrapper) */
public class GooglePayWrapper implements PurchasesUpdatedListener {

    /**
     * Holder idiom: the JVM builds INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class SingletonHolder {
        private final static GooglePayWrapper INSTANCE = new GooglePayWrapper();

        static GooglePayWrapper getInstance() {
            return INSTANCE;
        }
    }

    public static final String TAG = "DalvolinGooglepay";
    /**
     * Weak so the singleton does not keep a finished activity alive; launchPay sets it, and the
     * paying-dialog code reads it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Keyed by Play product id; refreshProductDetails replaces its content and doPay looks
     * products up here by partnerId.
     */
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private BillingClient billingClient;
    /**
     * Set by doPay and read by onPurchasesUpdated, because the billing result arrives through the
     * listener rather than the launch call; a second doPay before the first result arrives
     * overwrites both this and orderId.
     */
    private PayResultListener2 payCallback;
    private String orderId;


    /**
     * Reports a locally consumed purchase to the back end and keeps retrying until the server
     * answers 201 or TIMEOUT_MS has passed since construction.
     */
    private static class PaySuccessNotifier {
        private static final long TIMEOUT_MS = 30000L;
        private final long startTime;
        private final WeakReference<Activity> activityRef;
        private final PayResultListener2 callback;
        @NonNull
        private final String orderId;
        @NonNull
        private final Purchase purchase;

        PaySuccessNotifier(WeakReference<Activity> activityRef, @NonNull String orderId, @NonNull Purchase purchase, PayResultListener2 callback) {
            this.activityRef = activityRef;
            this.orderId = orderId;
            this.purchase = purchase;
            this.callback = callback;
            // Fixed at construction, so the 30 s window covers all retries together, not each
            // attempt separately.
            startTime = System.currentTimeMillis();
        }

        private void notifyServerPaySuccess() {
            DalvolinLog.debug(TAG, "GooglePayWrapper notifyServerPaySuccess");
            // handleResult is used as the failure path and onSuccess4 as the success path; getName
            // returns null.
            ResponseHandler handler = new ResponseHandler(null, 0, 0) {
                @Override
                protected String getName() {
                    return null;
                }

                @Override
                protected void handleResult(int httpStatusCode, @Nullable byte[] responseData) {
                    DalvolinLog.debug(TAG, String.format("notifyServerPaySuccess onFail code %d responseData %s", httpStatusCode,
                            responseData == null ? " null " : new String(responseData)));
                    retryOrFail();
                }

                @Override
                protected void onSuccess4(int httpStatusCode, @NonNull byte[] responseData) {
                    DalvolinLog.debug(TAG, String.format("notifyServerPaySuccess onSuccess code %d responseData %s", httpStatusCode, new String(responseData)));
                    // The dialog is dismissed before the status is checked, so a non-201 reply
                    // that leads to a retry does so with the dialog already hidden.
                    setPayingUi(activityRef, false);
                    if (201 == httpStatusCode) {//pay success status code is 201
                        postSuccess(callback);
                    } else {
                        retryOrFail();
                    }

                }
            };
            // The product id is the purchase's first product, or an empty string if the purchase
            // lists none.
            PayApi.notifyPaySuccess(orderId, GooglePayWrapper.getInstance().getProductId(purchase), purchase.getPurchaseToken(), UserAuthManager.getAccelToken(), handler);
        }

        /**
         * Kept as a field so that every retry posts the same Runnable instance to the main-thread
         * handler.
         */
        private final Runnable retryRunnable = this::notifyServerPaySuccess;

        private void retryOrFail() {
            // Example: if the notifier started at t=0 and a failure arrives at t=12 s, a retry is
            // posted for about t=13 s; a failure arriving at t=30 s or later ends the attempt with
            // -18.
            boolean needRetry = System.currentTimeMillis() - startTime < TIMEOUT_MS;
            if (needRetry) {
                MainThreadHandler.getInstance().postDelayed(retryRunnable, 1000L);
            } else {
                setPayingUi(activityRef, false);
                postFailResult(callback, -18);
            }
        }
    }

    private GooglePayWrapper() {

    }

    public static GooglePayWrapper getInstance() {
        return GooglePayWrapper.SingletonHolder.getInstance();
    }

    /**
     * init google play billing client
     *
     * @param context Context
     * @return true if set success
     */
    public boolean initBilling(Context context) {
        // Outside Play-billing regions no client is built, so later calls find billingClient null
        // and fail with their own codes.
        if (!RegionUtils.isGooglePayRegion()) {
            return false;
        }
        DalvolinLog.debug(TAG, "Google pay wrapper init");
        if (context == null) {
            return false;
        }
        // A second call keeps the existing client and returns false, so true means this call built
        // the client.
        if (billingClient != null) {
            return false;
        }
        // This instance is registered as the listener, so results of launchBillingFlow come back
        // through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        return true;
    }

    /**
     * launch pay
     * @param activity activity
     * @param partnerId google partnerId
     * @param orderId back end order id
     * @param callback PayResultListener2 error come callback, pay result will come via the purchases-updated callback
     */
    public void launchPay(Activity activity, @NonNull String partnerId, @NonNull final String orderId, PayResultListener2 callback) {
        // Fails early with -6 when the activity is gone and with -8 when initBilling built no
        // client.
        if (UiUtils.isActivityGone(activity)) {
            postFailResult(callback, -6);
            return;
        }
        if (null == billingClient) {
            postFailResult(callback, -8);
            return;
        }
        this.activityRef = new WeakReference<>(activity);
        // Connects first, then launches; the dialog is dismissed in both branches before the flow
        // continues.
        startService(new PayResultListener2() {
            @Override
            public void onSuccess() {
                setPayingUi(activityRef, false);
                doPay(activity, partnerId, orderId, callback);
            }

            @Override
            public void onError(int errCode) {
                setPayingUi(activityRef, false);
                postFailResult(callback, errCode);
            }
        });
    }

    /**
     * refresh products
     * @param dalvolinPartnerIds google partnerId list
     * @param callback PayResultListener2 error come callback
     */
    public void refreshProducts(@Nullable final List<String> dalvolinPartnerIds, PayResultListener2 callback) {
        // Fails with -2 when there are no ids and -3 when there is no client; otherwise it
        // connects and then queries the details.
        if (dalvolinPartnerIds == null || dalvolinPartnerIds.isEmpty()) {
            postFailResult(callback, -2);
            return;
        }
        if (null == billingClient) {
            postFailResult(callback, -3);
            return;
        }
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper refreshGoogleProducts partnerId list:%s", dalvolinPartnerIds));
        startService(new PayResultListener2() {
            @Override
            public void onSuccess() {
                DalvolinLog.debug(TAG, "GooglePayWrapper refreshGoogleProducts startService onSuccess");
                refreshProductDetails(dalvolinPartnerIds, callback);
            }

            @Override
            public void onError(int errCode) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper refreshGoogleProducts startService onFail errorCode:%s", errCode));
                postFailResult(callback, errCode);
            }
        });
    }

    /**
     * check if the order is finished
     * @param callback PayResultListener2 error come callback
     */
    public void requestConsume(@Nullable final PayResultListener2 callback) {
       DalvolinLog.debug(TAG, "GooglePayWrapper requestConsume");
        // A response code of 0 (OK) is required, and anything else fails with -20. When no
        // unacknowledged purchase is in the PURCHASED state, the result is -21.
        queryUnconsumed(callback, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasedList) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper requestConsume onQueryPurchasesResponse result:%s, message:%s, purchases:%s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), purchasedList));
                if (billingResult.getResponseCode() != 0) {
                    postFailResult(callback, -20);
                    return;
                }
                List<Purchase> purchasedList2 = getPurchasedList(purchasedList);
                if (purchasedList2 == null || purchasedList2.isEmpty()) {
                    postFailResult(callback, -21);
                } else {
                    consumeAll(purchasedList2, callback);
                }
            }
        });
    }

    //PurchasesUpdatedListener implement method
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper onPurchasesUpdated code:%s, purchases:%s", billingResult.getResponseCode(), purchases));
        int code = billingResult.getResponseCode();
        // In Play Billing, 0 is OK and 1 is USER_CANCELED. A cancel maps to -10, and any other
        // failure, or OK with no purchases, maps to -9. Each result goes to the callback that
        // doPay stored.
        if (code == 0 && purchases != null && !purchases.isEmpty()) {
            handlePurchases(purchases, payCallback);
        } else if (code == 1) {
            postFailResult(payCallback, -10);
        } else {
            postFailResult(payCallback, -9);
        }
    }

    @Nullable
    private List<Purchase> getPurchasedList(@NonNull List<Purchase> purchases) {
        // Returns null for an empty input but an empty list when nothing qualifies, which is why
        // the caller checks both.
        if (purchases.isEmpty()) {
            DalvolinLog.debug(TAG, "GooglePayWrapper getPurchasedList purchases is empty");
            return null;
        }
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper getPurchasedList check purchases size %d", purchases.size()));
        List<Purchase> purchaseList = new ArrayList<>(purchases.size());
        for (Purchase purchase : purchases) {
            DalvolinLog.debug(TAG, String.format("GooglePayWrapper getPurchasedList purchase:%s", purchase));
            // Keeps only purchases that are not yet acknowledged and are in the PURCHASED state; a
            // pending purchase is skipped.
            if (!purchase.isAcknowledged()) {
                boolean isPurchased = isPurchased(purchase);
                if (isPurchased) {
                    purchaseList.add(purchase);
                }
            }
        }
        return purchaseList;
    }

    private void queryUnconsumed(@Nullable PayResultListener2 callback, @NonNull PurchasesResponseListener listener) {
        if (null == billingClient) {
            postFailResult(callback, -19);
            return;
        }
        // "inapp" is the one-time product type, the same type the product-details query uses.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
    }

    /**
     * direct consume the finished order, and notify the back end
     * @param purchase Purchase info
     * @param ourOrderId back end order info
     * @param callback  PayResultListener2 error come callback
     */
    private void consumeByApp(@NonNull final Purchase purchase, @NonNull String ourOrderId, final PayResultListener2 callback) {
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper consumeByApp purchase:%s, orderId:%s", purchase, ourOrderId));
        if (null == billingClient) {
            postFailResult(callback, -15);
            return;
        }
        // An already-acknowledged purchase fails with -16 instead of being consumed.
        if (purchase.isAcknowledged()) {
            postFailResult(callback, -16);
            return;
        }
        // The lambda carries the back-end order id so that the notification after consumption can
        // name it.
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> onConsumeResponse(ourOrderId, purchase, callback, billingResult, purchaseToken);

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void onConsumeResponse(String orderId, Purchase purchase, PayResultListener2 callback, BillingResult billingResult, String purchaseToken) {
        DalvolinLog.debug(TAG, String.format("consumeByApp onConsumeResponse billingResult code:%s, message:%s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
        // Only a successful consume starts the server notification; any other code fails at once
        // with -17.
        if (billingResult.getResponseCode() == 0) {
            startPaySuccessNotify(orderId, purchase, callback);
        } else {
            postFailResult(callback, -17);
        }
    }

    private void consumeAll(@NonNull List<Purchase> purchases, final PayResultListener2 callback) {
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper consumeAll purchasedList:%s", purchases));
        // Keyed by purchase, so when several of a purchase's products match, the last match
        // overwrites the earlier ones and each purchase yields at most one order.
        Map<Purchase, ProductDetail> map = new HashMap<>();
        for (Purchase purchase : purchases) {
            List<String> skuList = purchase.getProducts();
            if (skuList.isEmpty()) {
                continue;
            }
            for (String skuId : skuList) {
                // Only ids that ProductManager knows as VIP products count; a purchase with none
                // is dropped.
                ProductDetail detail = ProductManager.getInstance().getVipProduct(skuId);
                if (detail != null) {
                    map.put(purchase, detail);
                }
            }
        }
        // Fails with -11 when no purchase matched a known product.
        if (map.isEmpty()) {
            postFailResult(callback, -11);
            return;
        }
        // Every entry reports to the same callback, so with several purchases the callback can run
        // once per purchase.
        for (Map.Entry<Purchase, ProductDetail> entry : map.entrySet()) {
            Purchase purchase = entry.getKey();
            ProductDetail detail = entry.getValue();
            // A discount is requested only when the product is discounted and the user is not of
            // the advanced type.
            boolean isDiscount = detail.isDiscount() && !UserAuthManager.isUserTypeAdvanced();
            createOrderBackground(purchase, detail.getProductId(),
                    isDiscount,
                    GooglePayWrapper.this.getProductId(purchase),
                    UserAuthManager.getAccelToken(), new PayResultListener2() {
                        @Override
                        public void onSuccess() {
                            postSuccess(callback);
                        }

                        @Override
                        public void onError(int errCode) {
                            postFailResult(callback, errCode);
                        }
                    });
        }
    }

    private boolean isPurchased(@NonNull Purchase purchase) {
        // State 1 is Purchase.PurchaseState.PURCHASED; a pending purchase has state 2.
        boolean isPurchased = purchase.getPurchaseState() == 1;
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper isPurchased state:%d, isPurchased:%s", purchase.getPurchaseState(), isPurchased));
        return isPurchased;
    }

    private void createOrderBackground(@NonNull Purchase purchase, String partnerId, boolean isDiscount, String createGooglePartnerId, String accelToken, final PayResultListener2 callback) {
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper createOrderBackground purchase:%s, productId:%s, partnerId:%s", purchase, partnerId, createGooglePartnerId));
        // Fails with -22, before any request is sent, if any id or the token is empty.
        if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(createGooglePartnerId) || TextUtils.isEmpty(accelToken)) {
            postFailResult(callback, -22);
            return;
        }
        final String createGPartnerId = createGooglePartnerId;
        ResponseHandler handler = new ResponseHandler(null, 0, 0) {
            @Override
            protected String getName() {
                return null;
            }

            @Override
            protected void handleResult(int httpStatusCode, @Nullable byte[] responseData) {
                DalvolinLog.debug(TAG, String.format("createOrderBackground partnerId:%s, onFail code:%d, responseData:%s", createGPartnerId, httpStatusCode, responseData == null ? "is null" : new String(responseData)));
                // Here the raw HTTP status is passed as the error code, unlike the negative codes
                // used elsewhere.
                postFailResult(callback, httpStatusCode);
            }

            @Override
            protected void onSuccess4(int httpStatusCode, @NonNull byte[] responseData) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper createOrderBackground partnerId:%s, onSuccess code:%d, responseData:%s", createGPartnerId, httpStatusCode, new String(responseData)));
                OrdersResp resp = OrdersResp.deSerialer(new String(responseData));
                // Fails with -23 when the reply does not parse or carries no order id. Otherwise,
                // the new order id drives the normal completion chain with isNeedCheckPayState
                // false, so no paying dialog is shown.
                if (resp == null || TextUtils.isEmpty(resp.getOrderId())) {
                    postFailResult(callback, -23);
                    return;
                }
                handlePurchase(purchase, resp.getOrderId(), false, callback);
            }

        };
        PayApi.createOrder(partnerId, 1, isDiscount, null, accelToken, handler);
    }

    /**
     * check if the order should be pay or consume
     * @param purchase Purchase
     * @param ourOrderId back end order id
     * @param callback PayResultListener2 error come callback
     */
    private void handlePurchase(@NonNull final Purchase purchase, String ourOrderId, boolean isNeedCheckPayState, final PayResultListener2 callback) {
        DalvolinLog.error(TAG, String.format("GooglePayWrapper handlePurchase orderId:%s, purchase:%s", ourOrderId, purchase));
        // Fails with -12 when the purchase is not in the PURCHASED state, and with -13 when there
        // is no back-end order id, such as an update that arrives without an earlier doPay.
        if (isPurchased(purchase)) {
            if (!TextUtils.isEmpty(ourOrderId)) {
                createPayment(purchase, ourOrderId, UserAuthManager.getAccelToken(), isNeedCheckPayState, callback);
            } else {
                postFailResult(callback, -13);
            }
        } else {
            postFailResult(callback, -12);
        }
    }

    private String getProductId(Purchase purchase) {
        // Only the first product id is used, so a purchase with several products is reported under
        // that one id.
        if (purchase != null && !purchase.getProducts().isEmpty()) {
            return purchase.getProducts().get(0);
        }
        return "";
    }

    /**
     * notify back end the order is finished
     * @param purchase purchase info
     * @param ourOrderId back end order id
     * @param callback PayResultListener2 error come callback
     */
    private void createPayment(@NonNull final Purchase purchase, @NonNull String ourOrderId, String accelToken, boolean isNeedCheckPayState, final PayResultListener2 callback) {
        DalvolinLog.debug(TAG, String.format("createPayment purchase:%s, orderId:%s", purchase, ourOrderId));
        // The dialog shows only on the launch path (isNeedCheckPayState true) while
        // GooglePaymentStrategy.isPurchasing is still set; otherwise this call dismisses any
        // dialog.
        setPayingUi(activityRef, isNeedCheckPayState && GooglePaymentStrategy.isPurchasing);
        ResponseHandler handler = new ResponseHandler(null, 0, 0) {
            @Override
            protected String getName() {
                return null;
            }

            @Override
            protected void handleResult(int httpStatusCode, @Nullable byte[] responseData) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper createPayment onFail code:%s, purchase productIds:%s, responseData:%s", httpStatusCode, purchase.getProducts(),
                        responseData == null ? " is null" : new String(responseData)));
                setPayingUi(activityRef, false);
                // A server failure ends with -14, and this call does not consume the purchase.
                postFailResult(callback, -14);
            }

            @Override
            protected void onSuccess4(int httpStatusCode, @NonNull byte[] responseData) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper createPayment onSuccess code:%s, purchase productIds:%s, responseData:%s", httpStatusCode, purchase.getProducts(),
                        new String(responseData)));
                // Consumption happens only after the back end has accepted the payment record.
                consumeByApp(purchase, ourOrderId, callback);
            }
        };
        // The back end receives the purchase's original JSON along with the order id and token.
        PayApi.createPayment(ourOrderId, accelToken, 21, purchase.getOriginalJson(), handler);
    }

    private static void setPayingUi(WeakReference<Activity> activityRef, boolean paying) {
        // Showing the dialog needs a live activity and does nothing without one; dismissing does
        // not need the activity.
        if (paying) {
            if (activityRef == null) {
                return;
            }
            Activity activity = activityRef.get();
            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_PAYING);
        } else {
            PayWaitingHelper.dismissWaitingDialog();
        }

    }

    public void checkUnConsumeIfReady() {
        if (!RegionUtils.isGooglePayRegion()) {
            return;
        }
        boolean hasLogin = AccountManager.isLoggedIn();
        // Runs the recovery check only for a logged-in user with a non-empty token; the null
        // callback means the results are only logged.
        if (hasLogin && !TextUtils.isEmpty(UserAuthManager.getAccelToken())) {
            checkUnConsumePurchase(null);
        }
    }

    /**
     * destroy and the connection will be disconnected
     */
    public void endConnection() {
        // Only a ready client is ended and cleared; a client that is not ready keeps its
        // reference, so initBilling still returns false.
        if (null != billingClient && billingClient.isReady()) {
            payCallback = null;
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void handlePurchases(@NonNull List<Purchase> purchases, PayResultListener2 callback) {
        for (Purchase purchase : purchases) {
            // Every purchase in the update uses the one stored orderId and the same callback.
            handlePurchase(purchase, orderId, true, callback);
        }
    }

    /**
     * query all unconsumed items and consumed
     * @param callback PayResultListener2 error come callback
     */
    public void checkUnConsumePurchase(@Nullable PayResultListener2 callback) {
        DalvolinLog.debug(TAG, "GooglePayWrapper checkUnConsumePurchase");

        // Connects first, then queries and consumes leftover purchases.
        startService(new PayResultListener2() {
            @Override
            public void onSuccess() {
                requestConsume(callback);
            }

            @Override
            public void onError(int errCode) {
                postFailResult(callback, errCode);
            }
        });

    }

    /**
     * launch the billing flow for a loaded product
     * @param activity activity
     * @param partnerId google partner id
     * @param orderId back end order id
     * @param callback PayResultListener2 error come callback, pay result will come via the purchases-updated callback
     */
    public void doPay(@NonNull Activity activity, @NonNull String partnerId, @NonNull final String orderId, final PayResultListener2 callback) {
        // Null when refreshProductDetails has not loaded this id, which leads to -7.
        ProductDetails product = productDetails.get(partnerId);
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper doPay productId:%s, orderId:%s, productDetails:%s", partnerId, orderId, product));
        if (product == null) {
            postFailResult(callback, -7);
            return;
        }
        // Stored before the launch, because the outcome arrives later in onPurchasesUpdated.
        payCallback = callback;
        this.orderId = orderId;
        List<BillingFlowParams.ProductDetailsParams> productDetailParamsList = new ArrayList<>();
        productDetailParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailParamsList)
                .build();
        // The purchase outcome is delivered to onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * check if the local product is up to date with the google
     * @param googleProductIds goggle partner list
     * @param callback PayResultListener2 error come callback
     */
    public void refreshProductDetails(@NonNull List<String> googleProductIds, PayResultListener2 callback) {
        // Reached from refreshProducts after that method has checked the client and connected.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : googleProductIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType("inapp")
                            .build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                DalvolinLog.info(TAG, String.format("GooglePayWrapper doRefresh onProductDetailsResponse responseCode %d, message:%s, productDetails list size:%s, %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), productDetailsList.size(), productDetailsList));
                if (billingResult.getResponseCode() == 0) {
                    // An OK reply with an empty list fails with -5, and a non-OK reply fails with
                    // -4; both leave the existing map untouched.
                    if (productDetailsList.isEmpty()) {
                        postFailResult(callback, -5);
                    } else {
                        // Cleared only when new details have arrived, so products missing from
                        // this query drop out of the map.
                        productDetails.clear();
                        for (ProductDetails productDetail : productDetailsList) {
                            productDetails.put(productDetail.getProductId(), productDetail);
                        }
                        postSuccess(callback);
                    }
                } else {
                    postFailResult(callback, -4);
                }
            }
        });
    }

    /**
     * get all products local record
     * @return google partner list
     */
    public List<String> getProductIds() {
        // Returns null, not an empty list, when no products are loaded.
        if (productDetails.isEmpty()) {
            return null;
        }
        List<String> productIds = new ArrayList<>(productDetails.size());
        productIds.addAll(productDetails.keySet());
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper getProductIds:%s", productIds));
        return productIds;
    }


    //--------------------------------------common-------------------------------------------

    /**
     * notify the callback of success
     * @param callback PayResultListener2 error and success come callback
     */
    private static void postSuccess(final PayResultListener2 callback) {
        DalvolinLog.debug(TAG, "GooglePayWrapper postSuccess");
        // Runs the callback on the calling thread; a null callback is allowed and only produces a
        // log line.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * play error come back
     * @param callback PayResultListener2
     * @param subCode failed reason
     */
    private static void postFailResult(@Nullable PayResultListener2 callback, int subCode) {
        DalvolinLog.debug(TAG, String.format("GooglePayWrapper postFailResult errorCode:%d", subCode));
        if (callback != null) {
            callback.onError(subCode);
        }
    }

    private void startPaySuccessNotify(@NonNull String orderId, @NonNull Purchase purchase, PayResultListener2 callback) {
        // A new notifier is created for each consumed purchase, each with its own 30 s window, and
        // each shares the current activityRef.
        PaySuccessNotifier paySuccessNotifier = new PaySuccessNotifier(activityRef, orderId, purchase, callback);
        paySuccessNotifier.notifyServerPaySuccess();
    }

    /**
     * summary of the low level call.
     * When the call success, all the response will be implement
     * @param listener PayResultListener2
     */
    void startService(@NonNull final PayResultListener2 listener) {
        // -1 covers a missing client, a failed setup and a disconnect; GooglePaymentStrategy
        // treats this code as Play billing being unsupported.
        if (null == billingClient) {
            postFailResult(listener, -1);
            return;
        }
        // Called again for each operation, so every public entry point reconnects before doing its
        // work.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                DalvolinLog.debug(TAG, String.format("GooglePayWrapper startService onBillingSetupFinished code:%d, message:%s", billingResult.getResponseCode(), billingResult.getDebugMessage()));
                if (billingResult.getResponseCode() == 0) {
                    postSuccess(listener);
                } else {
                    postFailResult(listener, -1);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect reports -1 to the same listener, whether or not setup had already
                // succeeded.
                DalvolinLog.debug(TAG, "GooglePayWrapper startService onBillingServiceDisconnected");
                postFailResult(listener, -1);
            }
        });
    }

    void clearBillingClient() {
        // Drops the reference without ending the connection, which lets initBilling build a new
        // client.
        billingClient = null;
    }
}
