/*
 * Routes a trial request by a status that combines a settings flag with the login state. On one
 * branch it runs an asynchronous chain: a waiting dialog opens, a product-list request runs on the
 * thread pool, the callback hops to the UI thread to create an order, and the order reply funnels
 * into handleResult. handleResult ends that chain. It dismisses the waiting dialog, reports
 * success or failure to the statistics services, and then either starts an authentication check or
 * shows a failure toast. Each stage holds the Activity only through a WeakReference and returns
 * early once it is gone.
 */
package cn.valnetia.gamemaster.ui.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.PayApi;
import cn.valnetia.gamemaster.pay.model.OrdersResp;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.SensorsStatistic;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginJobDispatcher;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.exchange.CouponExchange;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.business.ProductQuery;
import com.dalvolin.common.intf.Product;
import com.dalvolin.common.intf.ProductList;
import com.dalvolin.common.net.ResponseHandler;
import com.dalvolin.common.thread.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 会员体验领取：查询体验商品 -> 下单领取 -> 领取成功后检查登录状态
 */
public class FreeTrialHelper {

    /**
     * Status values produced by getTrialStatus and switched on in dispatchTrial, where
     * STATUS_UNAVAILABLE shares the default branch.
     */
    static final int STATUS_UNAVAILABLE = -1;

    static final int STATUS_READY = 1;

    static final int STATUS_NEED_LOGIN = 2;

    static final int STATUS_ACTIVATED = 3;

    /**
     * 体验商品查询成功
     */
    private static final int RESULT_SUCCESS = 0;

    /**
     * 体验领取成功
     */
    private static final int RESULT_OK = 1;

    /**
     * Weak so that pending query and order callbacks do not keep the Activity alive; getActivity
     * can therefore return null.
     */
    @NonNull
    private final WeakReference<Activity> activityRef;

    /**
     * Marker annotation placed on getTrialStatus; it declares no members and lists no allowed
     * values.
     */
    public @interface TrialStatus {
    }

    FreeTrialHelper(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * getTrialStatus decides the action. READY and ACTIVATED both open the coupon list. NEED_LOGIN
     * runs the product-query and order chain. Any other value hands off to ReturningUserHelper,
     * whose outcome only closes the dialog through closeCallback, which may be null.
     */
    void dispatchTrial(@Nullable FragmentUserAccount.AccountCloseCallback closeCallback) {
        switch (getTrialStatus()) {
            case FreeTrialHelper.STATUS_READY:
            case FreeTrialHelper.STATUS_ACTIVATED:
                AccountApi.queryCouponList(new CouponExchange.CouponListCallback(getActivity(), "wenjuan", "anfu", closeCallback), false);
                break;
            case FreeTrialHelper.STATUS_NEED_LOGIN:
                startTrial();
                break;
            case FreeTrialHelper.STATUS_UNAVAILABLE:
            default:
                ReturningUserHelper.handleReturningTrail(getActivity(),
                        (resultCode, status) -> closeDialog(closeCallback, resultCode,status));
        }
    }

    /**
     * The waiting dialog is dismissed before the Activity check, so it is cleared even when the
     * screen is already gone. The failure type is "a" for a product-list error and "b" otherwise.
     * A missing product, code -101, is therefore reported as failed(a--101).
     */
    private void handleResult(int resultCode, @NonNull WeakReference<Activity> activityRef,
                              @Nullable CouponExchange.ExchangeErrorType exchangeErrorType) {
        PayWaitingHelper.dismissWaitingDialog();
        Activity activity = activityRef.get();
        if (UiUtils.isActivityGone(activity)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Posted with no delay, so it is queued ahead of the 500 ms handleTodoJobs task that
            // closeDelayed schedules once authentication reports back.
            postReset();
            reportResult("succeed");
            reportSuccess(activity);

            startLoginCheck(activity);
        } else {
            reportResult("failed");
            String type = (exchangeErrorType == CouponExchange.ExchangeErrorType.GET_LIST_ERROR ? "a" : "b");
            reportFailure(activity, String.format("failed(%s-%d)", type, resultCode));

            // The toast uses the same type letter and code as the statistic, for example type a
            // with -100 when the product list request did not return 200 or returned no list.
            ToastUtil.showToast(String.format(activity.getString(R.string.toast_trial_failed_server_error),
                    type, resultCode));

            ActivityUserAccount.onTrialFailed(activity);
        }
    }

    /**
     * The active close callback is read once, before authentication starts. The success path and
     * the result path both close it if present and then schedule closeDelayed, so pending login
     * jobs run whatever the outcome. The callback asks for no retry and allows cancel.
     */
    private void startLoginCheck(@NonNull Activity activity) {
        final FragmentUserAccount.AccountCloseCallback closeCallback = FragmentUserAccount.getActiveCloseCallback();
        final AuthDialogHelper.AuthCallback authCallback = new AuthDialogHelper.AuthCallback() {
            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean shouldCancel() {
                return true;
            }

            @Override
            public void onSuccess() {
                if (closeCallback != null) {
                    closeCallback.close();
                }
                FreeTrialHelper.this.closeDelayed();
            }

            @Override
            public void onAuthResult(int resultCode) {
                if (closeCallback != null) {
                    closeCallback.close();
                }
                FreeTrialHelper.this.closeDelayed();
            }
        };
        AuthDialogHelper.startAuthentication(activity, MainThreadHandler.getInstance(), authCallback);
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Returns true only when the app status is normal and an accel token is present. A normal
     * status with an empty token shows the need-login toast. An abnormal status returns false with
     * no toast.
     */
    private static boolean canStartTrial() {
        if (UserAuthManager.isAppStatusNormal()) {
            if (TextUtils.isEmpty(UserAuthManager.getAccelToken())) {
                ToastUtil.showStringResToast(R.string.toast_status_abnormal_need_login);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The waiting dialog opened here is closed by handleResult. The accel token travels as the
     * callback's channel and is later passed to PayApi.createOrder. The request runs on the shared
     * thread pool under the task name product-list.
     */
    private void startProductQuery(Activity activity, @NonNull String accelToken) {
        PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_FREE_TRAIL);
        ProductQueryCallback productQueryCallback = new ProductQueryCallback(activity, accelToken);
        ThreadPool.execute("product-list", new ProductListRequest("android", AppCacheDir.getInstance().getServerAddress(), productQueryCallback));
    }

    /**
     * Turns the product list into one result code, then re-posts itself to the UI thread, where
     * run() either orders the product or reports failure. The resultCode and productId fields
     * carry the outcome from onProductList to run().
     */
    public class ProductQueryCallback implements ProductQuery.Callback, Runnable {
        @NonNull
        private final String channel;
        private String productId;
        private int resultCode;
        private final WeakReference<Activity> activityRef;

        ProductQueryCallback(@NonNull Activity activity, String channel) {
            activityRef = new WeakReference<>(activity);
            this.channel = channel;
        }

        @Override
        public void onProductList(int resultCode, @Nullable ProductList cacheProductList) {
            if (resultCode == 200 && cacheProductList != null) {
                Product product = cacheProductList.findProduct(3);
                if (product == null) {
                    this.resultCode = -101;
                } else {
                    this.productId = product.getProductId();
                    if (!TextUtils.isEmpty(this.productId)) {
                        this.resultCode = RESULT_SUCCESS;
                    } else {
                        this.resultCode = -102;
                    }
                }
            } else {
                this.resultCode = -100;
            }

            // When the Activity is gone the result is dropped and run() does not execute.
            Activity activity = activityRef.get();
            if (!UiUtils.isActivityGone(activity)) {
                activity.runOnUiThread(this);
            }
        }

        @Override
        public void run() {

            if (this.resultCode == RESULT_SUCCESS) {
                PayApi.createOrder(channel, productId, new OrderCallback(activityRef));
            } else {
                handleResult(resultCode, activityRef, CouponExchange.ExchangeErrorType.GET_LIST_ERROR);
            }
        }
    }

    /**
     * Adapts ResponseHandler to the outer flow. onSuccess4 decides success, and the overridden
     * handleResult forwards everything else to the outer handleResult tagged EXCHANGED_ERROR, that
     * is, type b.
     */
    private class OrderCallback extends ResponseHandler {

        private final WeakReference<Activity> activityRef;
        private OrderCallback(WeakReference<Activity> activityRef) {
            super(null, 0, 0);
            this.activityRef = activityRef;
        }

        @Override
        protected String getName() {
            return null;
        }

        @Override
        protected void handleResult(int resultCode, @Nullable byte[] body) {
            FreeTrialHelper.this.handleResult(resultCode, activityRef, CouponExchange.ExchangeErrorType.EXCHANGED_ERROR);
        }

        @Override
        protected void onSuccess4(int resultCode, @NonNull byte[] body) {
            OrdersResp data =
                    OrdersResp.deSerialer(new String(body));
            // Only code 201 with a parsed order id becomes RESULT_OK. A 201 reply without an order
            // id, or any other code, falls through with its original code. For example, 201 with
            // no id is reported as failed(b-201).
            if (resultCode == 201 && data != null && !TextUtils.isEmpty(data.getOrderId())) {
                FreeTrialHelper.this.handleResult(RESULT_OK, activityRef, null);
            } else {
                handleResult(resultCode, body);
            }
        }
    }

    /**
     * If coupon trial is enabled, the result is ACTIVATED when canStartTrial passes and READY
     * otherwise. If it is disabled, the result is NEED_LOGIN when it passes and UNAVAILABLE
     * otherwise. The canStartTrial call here may show its need-login toast.
     */
    @TrialStatus
    public int getTrialStatus() {
        if (AppSettings.getInstance().isCouponTrialEnabled()) {
            if (canStartTrial()) {
                return FreeTrialHelper.STATUS_ACTIVATED;
            }
            return STATUS_READY;
        }
        if (canStartTrial()) {
            return FreeTrialHelper.STATUS_NEED_LOGIN;
        }
        return FreeTrialHelper.STATUS_UNAVAILABLE;
    }

    /**
     * resultCode and message are ignored; the only effect is closing the callback when one is
     * given.
     */
    private static void closeDialog(FragmentUserAccount.AccountCloseCallback closeCallback, int resultCode,String message) {
        if(closeCallback != null) {
            closeCallback.close();
        }
    }

    /**
     * canStartTrial is rechecked, and the token re-read, immediately before the product query
     * starts.
     */
    private void startTrial() {
        if (canStartTrial()) {
            String accelToken = UserAuthManager.getAccelToken();
            startProductQuery(getActivity(), accelToken);
        }
    }

    /**
     * Runs LoginJobDispatcher.handleTodoJobs on the main handler 500 ms after authentication
     * reports back.
     */
    private void closeDelayed() {
        MainThreadHandler.getInstance().postDelayed(() -> {
            LoginJobDispatcher.handleTodoJobs();
        }, 500);
    }

    /**
     * Static, so postReset can post it as a method reference that does not capture this helper.
     */
    private static void resetTrialState() {
        LoginJobDispatcher.addTodoJob(0);
    }

    private void postReset() {
        MainThreadHandler.getInstance().post(FreeTrialHelper::resetTrialState);
    }

    /**
     * Sends only succeed or failed; the detailed type and code go to the Umeng event in
     * reportFailure.
     */
    private void reportResult(String result) {
        SensorsStatistic.trackEventWhenReady("app_trial_request_result",
                "result",
                result);
    }

    /**
     * Sends the try-request event for both outcomes: failure strings such as failed(a--101) and,
     * through reportSuccess, succeed. The map holds a single try_request_result entry.
     */
    private static void reportFailure(Context context, String statisticResult) {
        HashMap<String, String> keyValue = new HashMap<>(1);
        keyValue.put("try_request_result", statisticResult);
        UmengStatistic.sendEventWithMap(context, UmengStatistic.StatisticEvent.SERVICE_TRY_REQUEST.getEventName(), keyValue);
    }

    /**
     * A success therefore sends two Umeng events: the try-request event with succeed, then the
     * try-succeed event.
     */
    private void reportSuccess(Context context) {
        reportFailure(context, "succeed");

        // 统计友盟事件
        UmengStatistic.sendEventByName(context, UmengStatistic.StatisticEvent.SERVICE_TRY_SUCCEED.getEventName());
    }
}
