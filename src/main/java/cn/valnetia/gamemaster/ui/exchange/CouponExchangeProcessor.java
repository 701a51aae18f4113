/*
 * Finds coupons in the app coupon list whose client parameters map paramKey to paramValue, then
 * either exchanges each match at once or passes it to a CouponCallback. AppCouponListRequest
 * handles the list response; with retryOnFailure set, it exchanges every match through
 * CouponExchangeCallback, which reuses ExchangeCallback's status handling but replaces the success
 * step and the error messages. In retry mode, network failures and empty responses open a dialog
 * whose retry button repeats either the list request or the single exchange, chosen by ErrorType.
 * The static activityRef is overwritten by each AppCouponListRequest constructor and used for
 * server-error toasts, so those toasts need a list request to exist first and appear on its page.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.data.ConfigManager;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.ExchangeRewardDialog;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.ExchangeService;
import cn.valnetia.gamemaster.statistic.Statistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount.AccountCloseCallback;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class CouponExchangeProcessor {
    /**
     * Shared by all requests; weakly holds the page of the most recent AppCouponListRequest.
     */
    private static WeakReference<Activity> activityRef;

    private static void showNetworkErrorDialog(@Nullable final Activity activity, @Nullable final String couponId,
                                               final String paramKey, final String paramValue,
                                               final ErrorType type, @Nullable final CouponCallback callback,
                                               @Nullable final AccountCloseCallback doneListener) {
        Log.d("DalvolinNet", "Exchange questionnaire coupon, NetWork error dialog : " + type.name());
        // Without a page only the log line is written, and no retry is offered.
        if (activity == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        // Tapping outside does not close the dialog, so the user must choose retry or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.dialog_anfu_coupon_error_title);

        dialog.setMessage(R.string.dialog_anfu_coupon_error_message);

        dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel ends the flow through doneListener, then reports "no".
                if (doneListener != null) {
                    doneListener.close();
                }
                Statistic.reportEvent(activity, Statistic.Event.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "no");
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.dialog_anfu_coupon_error_positive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Statistic.reportEvent(activity, Statistic.Event.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "yes");
                // A list failure re-requests the list with retryOnFailure true, so another failure
                // opens this dialog again; an exchange failure is repeated only when a coupon id
                // is known.
                if (type == ErrorType.GET_LIST_ERROR) {
                    ExchangeService.requestAppCouponList(new AppCouponListRequest(activity, paramKey, paramValue, callback, true, doneListener), false);
                } else {
                    if (couponId != null) {
                        ExchangeService.exchangeCoupon(couponId, new CouponExchangeCallback(activity, couponId, callback, doneListener));
                    }
                }
            }

        });

        dialog.show();
    }

    /**
     * Toasts only while activityRef points to a live page; the toast carries "a" for list errors
     * or "b" for exchange errors plus the status code, for example "a" and 503.
     */
    private static void showServerError(int code, ErrorType type) {
        if (activityRef != null && activityRef.get() != null) {
            UiUtils.showToast(String.format(activityRef.get().getString(R.string.toast_server_error_exchanged_coupon),
                    type == ErrorType.GET_LIST_ERROR ? "a" :
                            "b", code));
        }
    }

    /**
     * Selects the retry action in showNetworkErrorDialog and the tag in showServerError.
     */
    public enum ErrorType {
        GET_LIST_ERROR,
        EXCHANGED_ERROR
    }

    /**
     * Passes reportOnSuccess false, and its success override drops the base page updates: it does
     * not parse the body, update the session or show a code.
     */
    private static class CouponExchangeCallback extends ActivityGoodsDiscription.ExchangeCallback {

        final Activity activity;
        final String couponId;
        final CouponCallback callback;
        final AccountCloseCallback doneListener;

        CouponExchangeCallback(@Nullable final Activity activity, final String couponId, @Nullable final CouponCallback callback, @Nullable final AccountCloseCallback doneListener) {
            super(activity, false);
            this.activity = activity;
            this.couponId = couponId;
            this.callback = callback;
            this.doneListener = doneListener;
        }

        @Override
        public void onNetworkError() {
            CouponExchangeProcessor.showNetworkErrorDialog(activity, couponId, null, null, ErrorType.EXCHANGED_ERROR, callback, doneListener);
        }

        @Override
        void onExchangeSuccess(Response2 response) {
            if (activity != null) {
                Statistic.reportEvent(activity, Statistic.Event.ACCELERATE_STOP_SCORE_1234_GIFT_GET);
            }
            // Success clears the question-coupon flag in ConfigManager, shows a long toast, and
            // starts AuthDialogHelper's refresh with whatever activity was given, possibly null.
            ConfigManager.getInstance().setHasChanceGetQuestionCoupon(false);
            UiUtils.showToastResWithDuration(R.string.toast_get_anfu_success, Toast.LENGTH_LONG);
            AuthDialogHelper.startRefresh(activity, MainThreadHandler.getInstance(), null);
            // The reward dialog opens only when both a page and a doneListener are present.
            if (doneListener != null && activity != null) {
                ExchangeRewardDialog.open(activity, doneListener);
            }
        }

        @Override
        protected void onEmptyResponse() {
            CouponExchangeProcessor.showNetworkErrorDialog(activity, couponId, null, null, ErrorType.EXCHANGED_ERROR, callback, doneListener);
        }

        @Override
        void showErrorCode(int code) {
            CouponExchangeProcessor.showServerError(code, ErrorType.EXCHANGED_ERROR);
        }

        @Override
        void showServiceError() {
            CouponExchangeProcessor.showServerError(HttpURLConnection.HTTP_INTERNAL_ERROR, ErrorType.EXCHANGED_ERROR);
        }

        @Override
        void showAlreadyExchanged() {
            // A 409 with result code 139 shows this toast instead of the base message.
            UiUtils.showToastRes(R.string.toast_has_exchanged);
        }
    }

    /**
     * 获取优惠券列表的请求
     */
    public static class AppCouponListRequest extends NetCallback {
        /**
         * paramKey and paramValue select the coupons, while retryOnFailure also decides between
         * exchanging matches and reporting them through callback.
         */
        private final String paramKey;
        private final String paramValue;
        private final boolean retryOnFailure;
        private final CouponCallback callback;
        private final AccountCloseCallback doneListener;

        /**
         * @param paramKey     优惠券列表关键字段Key
         * @param paramValue   字段所对应的Value
         * @param callback     获取每个优惠券的回调
         * @param doneListener 兑换礼品的监听器
         */
        public AppCouponListRequest(Activity context, String paramKey, String paramValue,
                                    @Nullable CouponCallback callback, boolean retryOnFailure,
                                    @Nullable AccountCloseCallback doneListener) {
            super(context);
            // Overwrites the shared activityRef, so server errors from earlier requests now toast
            // on this page.
            activityRef = new WeakReference<>(context);
            this.doneListener = doneListener;
            this.paramKey = paramKey;
            this.paramValue = paramValue;
            this.callback = callback;
            this.retryOnFailure = retryOnFailure;
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (response.code == HttpURLConnection.HTTP_OK) {
                // A 200 with no body ends silently.
                if (response.body == null || response.body.length <= 0) {
                    return;
                }
                parseCouponList(response.body, paramKey, paramValue);
            } else if (response.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 400 is only logged along with the body text; the user sees nothing.
                Log.e("DalvolinNet", "get appCouponList bad request : " + response.code + " , msg: "
                        + (response.body == null ? "" : new String(response.body)));
            } else {
                showServerError(response.code, ErrorType.GET_LIST_ERROR);
            }
        }

        @Override
        public void onNetworkError() {
            // Without retry, the default NetCallback handling runs.
            if (retryOnFailure) {
                showNetworkErrorDialog(activityRef.get(), null, paramKey, paramValue,
                        ErrorType.GET_LIST_ERROR, callback, doneListener);
            } else {
                super.onNetworkError();
            }
        }

        @Override
        protected void onEmptyResponse() {
            if (retryOnFailure) {
                showNetworkErrorDialog(activityRef.get(), null, paramKey, paramValue,
                        ErrorType.GET_LIST_ERROR, callback, doneListener);
            } else {
                super.onEmptyResponse();
            }
        }

        private void parseCouponList(@NonNull byte[] data, String paramKey, String paramValue) {
            // A body that deserializes to null ends silently, and a non-zero result code toasts
            // the server's error text when there is any.
            AppCouponsResponse response = AppCouponsResponse.deSerialize(new String(data));
            if (response == null) {
                return;
            }
            if (response.getResultCode() != 0) {
                String error = response.getErrorInfo();
                if (!TextUtils.isEmpty(error)) {
                    UiUtils.showToast(error);
                }
                return;
            }
            final List<AppCoupon> coupons = response.getCouponList();
            if (coupons == null || coupons.isEmpty()) {
                return;
            }
            // There is no break, so every matching coupon is exchanged or reported, and two
            // matches start two exchanges; paramValue must be non-null once a coupon has
            // parameters.
            for (AppCoupon coupon : coupons) {
                HashMap<String, String> paramsMap = coupon.getAppClientParas();
                if (paramsMap != null && !paramsMap.isEmpty() && paramValue.equals(paramsMap.get(paramKey))) {
                    if (retryOnFailure) {
                        final String couponId = coupon.getCouponId();
                        ExchangeService.exchangeCoupon(couponId, new CouponExchangeProcessor.CouponExchangeCallback(activityRef.get(), couponId, callback, doneListener));
                    } else {
                        if (callback != null) {
                            callback.onCouponFound(coupon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives each matching coupon when the list was requested without retry.
     */
    public interface CouponCallback {
        void onCouponFound(@NonNull AppCoupon appCoupon);
    }
}
