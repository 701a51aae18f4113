/*
 * Runs a Play purchase for one back-end order on behalf of an activity and turns the wrapper's
 * result into a result screen or dialog. pay checks its arguments and calls doGooglePay, which
 * sets the shared isPurchasing flag and starts GooglePayWrapper.launchPay. The first callback to
 * arrive sets purchaseResponded and clears isPurchasing. Later callbacks are ignored until
 * resetResponded runs.
 */
package cn.valnetia.gamemaster.pay.googlePay;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.dialog.GooglePayNotSupportDialog;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.PaymentResultHandler;
import cn.valnetia.gamemaster.pay.PaymentStrategy;
import cn.valnetia.gamemaster.pay.PayResultListener2;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;

import com.dalvolin.common.DalvolinLog;

/**
 * The pay strategy by google play
 */

public class GooglePaymentStrategy extends PaymentStrategy {
    private static final String TAG = "DalvolinGooglepay";
    @NonNull
    private final Activity activity;
    /**
     * Static and public because GooglePayWrapper.createPayment reads it to decide whether to show
     * the paying dialog.
     */
    public static boolean isPurchasing = false;
    /**
     * Ensures that only the first callback for a purchase produces a visible result.
     */
    private boolean purchaseResponded;

    public GooglePaymentStrategy(@NonNull Activity activity) {
        this.activity = activity;
    }

    private void doGooglePay(@NonNull String partnerId, @NonNull String ourOrderId) {
        DalvolinLog.debug(TAG, String.format("GooglePaymentStrategy doGooglePay partnerId:%s, ourOrderId:%s", partnerId, ourOrderId));
        isPurchasing = true;
        GooglePayWrapper.getInstance().launchPay(activity, partnerId, ourOrderId, new PayResultListener2() {
            @Override
            public void onError(int subCode) {
                DalvolinLog.warn(TAG, String.format("GooglePaymentStrategy doGooglePay onFail errorCode:%s, purchaseResponded:%s", subCode, purchaseResponded));
                if (purchaseResponded) {
                    return;
                }
                markPurchaseResponded();
                switch (subCode) {
                    // -10 is the wrapper's code for a cancelled purchase, so only the dialog
                    // closes; -1 comes from a missing client or a failed billing setup and is
                    // shown as not supported.
                    case -10:
                        PayWaitingHelper.dismissWaitingDialog();
                        break;
                    case -1:
                        GooglePayNotSupportDialog.showNotSupportDialog(activity);
                        PayWaitingHelper.dismissWaitingDialog();
                        break;
                    default:
                        PaymentResultHandler.showPayResult(false, true, false, -1, null, null, null, 0);
                        break;
                }
            }

            @Override
            public void onSuccess() {
                DalvolinLog.debug(TAG, String.format("GooglePaymentStrategy doGooglePay onSuccess purchaseResponded:%s", purchaseResponded));
                if (purchaseResponded) {
                    return;
                }
                markPurchaseResponded();
                PaymentResultHandler.showPayResult(true, false, false, -1, null, null, null, 0);
            }
        });
    }

    private void markPurchaseResponded() {
        purchaseResponded = true;
        isPurchasing = false;
    }

    @Override
    public PayOrdersResp parseResponse(byte[] responseData) {
        return null;
    }

    @Override
    public void handlePayOrder(@NonNull PayOrdersResp payInfo) {

    }

    /**
     * Must be called before this instance is reused for another purchase, or every later callback
     * is ignored.
     */
    public void resetResponded() {
        purchaseResponded = false;
    }

    public void pay(String ourOrderId, String signedParam) {
        // Empty arguments show a failure result without contacting Play.
        if (TextUtils.isEmpty(ourOrderId) || TextUtils.isEmpty(signedParam)) {
            PaymentResultHandler.showPayResult(false, false, false, -1, null, null, null, 0);
            return;
        }
        // signedParam goes to doGooglePay as the Play product id (partnerId), and ourOrderId goes
        // as the back-end order id.
        doGooglePay(signedParam, ourOrderId);
    }
}
