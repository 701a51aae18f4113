/*
 * Claims a coupon in two network steps: CouponListCallback reads the coupon list, finds each
 * coupon whose client parameters map a given key to a given value, and starts an exchange request
 * for it with an ExchangeCallback. Both callbacks hold the activity only through a weak reference,
 * so a pending request does not keep it alive. On a network error or an empty response, each
 * callback shows a retry dialog: cancel calls the optional close callback, and retry repeats the
 * failed step. A successful exchange clears the unclaimed-coupon flag in AppSettings, starts an
 * auth refresh and calls the close callback.
 */
package cn.valnetia.gamemaster.ui.exchange;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.AppCoupon;
import cn.valnetia.gamemaster.bean.AppCouponsResponse;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.dialog.StyledDialog;
import cn.valnetia.gamemaster.net.http.GoodsExchangeHandler;
import cn.valnetia.gamemaster.net.http.NetCallback;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.service.AccountApi;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.AuthDialogHelper;
import cn.valnetia.gamemaster.ui.user.FragmentUserAccount.AccountCloseCallback;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class CouponExchange {


    /**
     * 请求优惠券列表的回调
     */
    public static class CouponListCallback extends NetCallback {

        private static final int DEFAULT_CODE = 0;
        private final AccountCloseCallback closeCallback;
        private final String paraKey;
        private final String paraValue;
        @NonNull
        private final WeakReference<Activity> activityRef;

        /**
         * paraKey and paraValue are the pair that parseCoupons matches against each coupon's
         * client parameters; closeCallback may be null and is passed on to every exchange this
         * callback starts.
         */
        public CouponListCallback(Activity activity, String paraKey, String paraValue, @Nullable AccountCloseCallback closeCallback) {
            super(activity);
            activityRef = new WeakReference<>(activity);
            this.closeCallback = closeCallback;
            this.paraKey = paraKey;
            this.paraValue = paraValue;
        }

        /**
         * Calls the close callback when there is one, records "no" for the retry statistics event,
         * then dismisses the dialog.
         */
        private static void onCancelClick(AccountCloseCallback closeCallback, Activity activity, DialogInterface dialog, int which) {
            if (closeCallback != null) {
                closeCallback.close();
            }
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "no");
            dialog.dismiss();
        }

        /**
         * Records "yes" and requests the list again with a new callback built from the fixed key
         * and value shown and no close callback, not from this callback's own pair.
         */
        private static void onRetryClick(Activity activity, DialogInterface dialog, int which) {
            dialog.dismiss();
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "yes");
            AccountApi.queryCouponList(new CouponListCallback(activity, "wenjuan", "anfu", null), false);
        }

        /**
         * A null parse result and a non-zero result code both end in the error dialog; a non-zero
         * code also toasts the server's error text first when that text is non-empty. An empty or
         * missing list returns with no dialog and no exchange. Each matching coupon gets its own
         * exchange request, so a list with two matches sends two requests.
         */
        private void parseCoupons(@NonNull byte[] body, String paraKey, String paraValue) {
            AppCouponsResponse couponsResponse = AppCouponsResponse.deSerialize(new String(body));
            if (couponsResponse == null) {
                showListErrorDialog(activityRef.get(), closeCallback);
                return;
            }
            if (couponsResponse.getResultCode() != 0) {
                final String errorInfo = couponsResponse.getErrorInfo();
                if (!TextUtils.isEmpty(errorInfo)) {
                    ToastUtil.showToast(errorInfo);
                }
                showListErrorDialog(activityRef.get(), closeCallback);
                return;
            }
            List<AppCoupon> listCoupons = couponsResponse.getCouponList();
            if (listCoupons == null || listCoupons.isEmpty()) {
                return;
            }
            for (AppCoupon coupon : listCoupons) {
                HashMap<String, String> appClientParas = coupon.getAppClientParas();
                if (appClientParas == null || appClientParas.isEmpty()) {
                    continue;
                }
                String value = appClientParas.get(paraKey);
                // A coupon whose map lacks paraKey gives a null value, the comparison is false,
                // and no exchange is requested for it.
                if (paraValue.equals(value)) {
                    String couponId = coupon.getCouponId();
                    exchangeCoupon(activityRef.get(), couponId);
                }
            }
        }

        @Override
        protected void onEmptyResponse() {
            showListErrorDialog(activityRef.get(), closeCallback);
        }

        @Override
        public void onNetworkError() {
            showListErrorDialog(activityRef.get(), closeCallback);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            int code = response.code;
            if (code == 200) {
                byte[] body = response.body;
                if (body != null && body.length > 0) {
                    parseCoupons(body, paraKey, paraValue);
                    return;
                }
            }
            byte[] bod = response.body;
            // The log shows the body as text, or the word null when there is no body.
            String msg = (bod == null) ? "null" : new String(bod);
            DalvolinLog.warn("DalvolinNet", String.format("get appCouponList bad request code=%d, msg=%s", code, msg));
            showListErrorDialog(activityRef.get(), closeCallback);
        }

        /**
         * Hands this callback's close callback to the exchange step, so the exchange's success
         * path and its cancel button call the same one.
         */
        protected void exchangeCoupon(Activity activity, String couponId) {
            AccountApi.exchangeCoupon(couponId, new ExchangeCallback(activity, couponId, closeCallback));
        }

        /**
         * Shows nothing when UiUtils reports the activity gone. Touches outside the dialog do not
         * cancel it, so the user has to choose cancel or retry.
         */
        protected void showListErrorDialog(@Nullable Activity activity, @Nullable AccountCloseCallback closeCallback) {
            DalvolinLog.debug("DalvolinNet", "Exchange questionnaire coupon, NetWork error dialog : GET_LIST_ERROR");

            if (UiUtils.isActivityGone(activity)) {
                return;
            }
            StyledDialog styledDialog = new StyledDialog(activity);
            styledDialog.setCanceledOnTouchOutside(false);
            styledDialog.setTitle(R.string.dialog_anfu_coupon_error_title);
            styledDialog.setMessageRes(R.string.dialog_anfu_coupon_error_message);
            styledDialog.setNegativeButton(R.string.cancel,
                    (dialog, which) -> {
                        onCancelClick(closeCallback, activity, dialog, which);
                    });
            styledDialog.setPositiveButton(R.string.dialog_anfu_coupon_error_positive_button,
                    (dialog, which) -> {
                        onRetryClick(activity, dialog, which);
                    });
            styledDialog.show();
        }
    }


    /**
     * 兑换优惠券的请求回调
     */
    public static class ExchangeCallback extends GoodsExchangeHandler {

        /**
         * couponId is kept so that a retry can resend the exchange for the same coupon.
         */
        protected final String couponId;
        protected final AccountCloseCallback closeCallback;
        @NonNull
        protected final WeakReference<Activity> activityRef;
        /**
         * Same cancel handling as the list dialog: close callback if present, a "no" event, then
         * dismiss.
         */
        private static void onCancelClick(AccountCloseCallback closeCallback, Activity activity, DialogInterface dialog, int which) {
            if (closeCallback != null) {
                closeCallback.close();
            }
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "no");
            dialog.dismiss();
        }

        /**
         * Skips the new request when couponId is null; otherwise it passes the same close callback
         * to the new ExchangeCallback.
         */
        private static void onRetryClick(Activity activity, String couponId, AccountCloseCallback closeCallback, DialogInterface dialog, int which) {
            dialog.dismiss();
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT_RETRY, "yes");
            if (couponId != null) {
                AccountApi.exchangeCoupon(couponId, new ExchangeCallback(activity, couponId, closeCallback));
            }
        }

        protected ExchangeCallback(@Nullable Activity activity, String couponId, @Nullable AccountCloseCallback closeCallback) {
            super(activity);
            this.activityRef = new WeakReference<>(activity);
            this.couponId = couponId;
            this.closeCallback = closeCallback;
        }

        /**
         * The category letter is "a" for GET_LIST_ERROR and "b" otherwise. Both callers pass
         * EXCHANGED_ERROR, so handleServiceError fills the resource's format string with "b" and
         * 500.
         */
        private void showServerError(int errorCode, ExchangeErrorType errorType) {
            String category = errorType == ExchangeErrorType.GET_LIST_ERROR ? "a" : "b";
            String msg = String.format(
                    UiUtils.getStringById(AppMain.getContext(), R.string.toast_server_error_exchanged_coupon),
                    category, errorCode);
            ToastUtil.showToast(msg);
        }

        /**
         * Mirrors the list error dialog, but its retry button resends the exchange for couponId
         * and does not reload the list.
         */
        protected void showNetworkErrorDialog(@Nullable Activity activity, @Nullable String couponId,
                                                 @Nullable AccountCloseCallback closeCallback) {
            DalvolinLog.debug("DalvolinNet", "Exchange questionnaire coupon, NetWork error dialog : EXCHANGED_ERROR");

            if (UiUtils.isActivityGone(activity)) {
                return;
            }

            StyledDialog styledDialog = new StyledDialog(activity);
            styledDialog.setCanceledOnTouchOutside(false);
            styledDialog.setTitle(R.string.dialog_anfu_coupon_error_title);
            styledDialog.setMessageRes(R.string.dialog_anfu_coupon_error_message);
            styledDialog.setNegativeButton(R.string.cancel,
                    (dialog, which) -> {
                        onCancelClick(closeCallback, activity, dialog, which);
                    });
            styledDialog.setPositiveButton(R.string.dialog_anfu_coupon_error_positive_button,
                    (dialog, which) -> {
                        onRetryClick(activity, couponId, closeCallback, dialog, which);
                    });
            styledDialog.show();
        }

        @Override
        protected void onEmptyResponse() {
            showNetworkErrorDialog(activityRef.get(), couponId, closeCallback);
        }

        @Override
        public void onNetworkError() {
            showNetworkErrorDialog(activityRef.get(), couponId, closeCallback);
        }

        @Override
        protected void handleUnknownError(int code) {
            showServerError(code, ExchangeErrorType.EXCHANGED_ERROR);
        }

        @Override
        protected void handleServiceError() {
            showServerError(500, ExchangeErrorType.EXCHANGED_ERROR);
        }

        @Override
        protected void handleCode202(@NonNull Response2 response) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            UmengStatistic.sendEvent(activity, UmengStatistic.StatisticEvent.ACCELERATE_STOP_SCORE_1234_GIFT_GET);
            AppSettings.getInstance().setAnfuCouponUnclaimed(false);
            ToastUtil.showStringResToast(R.string.toast_get_anfu_success);
            AuthDialogHelper.startRefresh(activity, MainThreadHandler.getInstance(), null);
            if (closeCallback != null) {
                closeCallback.close();
            }
        }

        @Override
        protected void onAccountLocked() {
            AppSettings.getInstance().setAnfuCouponUnclaimed(false);
            ToastUtil.showStringResToast(R.string.toast_has_exchanged);
        }

        @Override
        protected void onAlreadyExchanged() {
            super.onAlreadyExchanged();
        }
    }

    /**
     * Only selects the category letter that showServerError puts into the toast.
     */
    public enum ExchangeErrorType {
        GET_LIST_ERROR, EXCHANGED_ERROR
    }

}
