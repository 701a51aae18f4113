/*
 * Redeems a coupon code for trial credit and reports the outcome through a TrialCallback. start
 * takes the activity from a weak reference and calls requestCoupon, which shows a loading dialog
 * and sends the exchange request. The server answer lands in CouponRequestCallback: each failure
 * handler releases the loading dialog and reports RESULT_FAILED with a reason text. A 202 answer
 * instead goes on to an authorization task, whose outcome is reported as RESULT_SUCCESS or
 * RESULT_CANCEL once the loading dialog is released.
 */
package cn.valnetia.gamemaster.ui.accpretreat;

import android.app.Activity;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.LoadingDialog;
import cn.valnetia.gamemaster.net.http.GoodsExchangeHandler;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

import java.lang.ref.WeakReference;

public class PaywallTrial {

    // Paywall意味“壁垒”，就是一道墙，“Paywall策略”就是在某两个场景之间设置的一道“墙”，就像下面这个样：
    //  Scene_A | Paywall | Scene_B
    //  用户在Scene_A，如果继续想进入Scene_B，Paywall会对其进行拦截，如果用户满足进入Scene_B的条件，那么墙将“打开”，让其进入Scene_B

    public interface TrialCallback {
        /**
         * result is one of the ResultCode values; reason is free text naming the branch that
         * produced it.
         */
        void onResult(@ResultCode int result, String reason);
    }

    @IntDef({
            RESULT_SUCCESS,
            RESULT_FAILED,
            RESULT_CANCEL,
            RESULT_RETRY,
    })
    public @interface ResultCode {
    }

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_CANCEL = 3;
    public static final int RESULT_RETRY = 4;

    private static final String TAG = "AcmePaywall";

    /**
     * Held weakly so a pending request does not keep the activity alive; once it is collected,
     * start passes null on to requestCoupon.
     */
    @NonNull
    private final WeakReference<Activity> activityRef;

    @NonNull
    private final TrialCallback callback;

    public PaywallTrial(@NonNull WeakReference<Activity> activityRef, @NonNull TrialCallback callback) {
        this.activityRef = activityRef;
        this.callback = callback;
    }

    // 获取体验金
    private class CouponRequestCallback extends GoodsExchangeHandler {

        /**
         * The activity goes to GoodsExchangeHandler; each override below maps one server outcome
         * to a callback result.
         */
        CouponRequestCallback(Activity activity) {
            super(activity);
        }

        @Override
        protected void onEmptyResponse() {
            LoadingDialog.release();
            callback.onResult(RESULT_FAILED, "coupon failure");
        }

        @Override
        public void onNetworkError() {
            LoadingDialog.release();
            ToastUtil.showStringResToast(R.string.toast_accel_coupon_net_error);
            callback.onResult(RESULT_FAILED, "coupon err:no network");
        }

        @Override
        protected void handleUnknownError(int errorCode) {
            LoadingDialog.release();
            ToastUtil.showToast(String.format(UiUtils.getStringById(AppMain.getContext(), R.string.toast_accel_coupon_server_error), errorCode));
            callback.onResult(RESULT_FAILED, "coupon err:default");
        }

        /**
         * The only path that keeps the loading dialog up; it is released later by the
         * authorization handler built in identify.
         */
        @Override
        protected void handleCode202(@NonNull Response2 response) {
            requestTrial();
        }

        @Override
        protected void handleServiceError() {
            LoadingDialog.release();
            callback.onResult(RESULT_FAILED, "coupon err:500");
        }

        @Override
        protected void handleError400(@NonNull Response2 response) {
            LoadingDialog.release();
            callback.onResult(RESULT_FAILED, "coupon err:400");
        }

        @Override
        protected void handleError409(@NonNull Response2 response) {
            LoadingDialog.release();
            callback.onResult(RESULT_FAILED, "coupon err:409");
        }

        @Override
        protected void handleError410(@NonNull Response2 response) {
            LoadingDialog.release();
            callback.onResult(RESULT_FAILED, "coupon err:410");
        }
    }

    private void requestTrial() {
        identify();
    }

    /**
     * Posts an authorization task on the main-thread handler. The anonymous handler releases the
     * loading dialog in both outcomes, reporting RESULT_CANCEL with the error code on failure and
     * RESULT_SUCCESS when showAfterWait runs.
     */
    private void identify() {
        DalvolinLog.debug(TAG, "After request trial, identify");
        MainThreadHandler mainHandler = MainThreadHandler.getInstance();
        AuthDialogHelper.UnauthorizedDialogHandler handler = new AuthDialogHelper.UnauthorizedDialogHandler(null, mainHandler) {
            @Override
            protected void handleFailure(boolean isForceLogin, int errorCode) {
                LoadingDialog.release();
                callback.onResult(RESULT_CANCEL, "Request trial succeed, identify failed, code=" + errorCode);
            }

            @Override
            protected void showAfterWait() {
                LoadingDialog.release();
                callback.onResult(RESULT_SUCCESS, "Request trial succeed, identify succeed");
            }
        };
        AuthDialogHelper.postAuthTask(handler, mainHandler);
    }

    /**
     * An empty code returns without showing the loading dialog or calling the callback, so the
     * caller receives no result at all.
     */
    private void requestCoupon(Activity activity, String couponCode) {
        if (StringUtils2.isEmpty(couponCode)) {
            return;
        }
        LoadingDialog.showLoading(activity);
        AccountApi.exchangeCoupon(couponCode, new CouponRequestCallback(activity));
    }

    @Nullable
    private Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Entry point; the activity may already be gone here, in which case null reaches
     * requestCoupon.
     */
    public void start(String couponCode) {
        requestCoupon(getActivity(), couponCode);
    }

}
