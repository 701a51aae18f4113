/*
 * Turns the outcome of a payment into what the user sees. Each entry point first dismisses the
 * waiting dialog, then shows a toast or a result dialog, and the failure paths post a false pay
 * state through PayHelper. The product being bought is kept in a static field that
 * setCurrentProduct sets. showPayResult reads it to choose between a domestic toast and the full
 * result dialog. The payment strategy reads it through isSpecialUserType to pick the matching
 * order-status query and parser.
 */
package cn.valnetia.gamemaster.pay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.dialog.PayResultDialogs;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.RepayDataBean;
import cn.valnetia.gamemaster.statistic.UmengStatistic;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.StringUtils2;

/**
 * <pre>
 * 付款结果处理类
 *
 * </pre>
 */
@SuppressWarnings("WeakerAccess")
public class PaymentResultHandler {
    @NonNull
    private static final String LOG_TAG = "PaymentVM";
    /**
     * Shared by all calls. showPayResult dereferences it without a check, so setCurrentProduct
     * must run before any result is shown.
     */
    @Nullable
    private static ProductDetail currentProduct;

    public static void showPayResult(boolean success, boolean showNetworkDisadledDIalog, boolean isCancel, int payType, @Nullable String partnerId, @Nullable String orderId, @Nullable PayOrdersResp order, int freeDays) {

        DalvolinLog.debug("DalvolinPay", String.format("[%s] doPayResult success:%s, showNetworkDisabledDialog:%s, isCancel:%s, payType:%s, partnerId:%s, orderId:%s, extraFreeDays:%s",
                LOG_TAG, success, showNetworkDisadledDIalog, isCancel,payType, partnerId, orderId, freeDays));
        PayWaitingHelper.dismissWaitingDialog();
        // A network problem takes precedence over success or cancel: the no-network dialog is
        // shown and the rest is skipped, so no statistic, toast or result dialog follows.
        if (showNetworkDisadledDIalog) {
            PayResultDialogs.showNoNetworkDialog(currentProduct, PayResultDialogs.UpgradeType.UPGRADE_TYPE_PAY);
            PayHelper.postPayState(false);
            return;
        }

        // Only success sends the VIP renew statistic, and only failure posts a false pay state
        // here; success posts no pay state in this method.
        if (success) {
            reportVipRenew();
        } else {
            PayHelper.postPayState(false);
        }
        // Domestic products get only a toast. Every other user type gets the result dialog, which
        // receives null on success and, on failure, a RepayDataBean built from the product, cancel
        // flag, pay type, ids and order.
        if(StringUtils2.isEqual(currentProduct.getUserType(), AppClientParas.UserType.DOMESTIC.name())) {
            ToastUtil.showStringResToast(success ? R.string.string_domestic_product_pay_success : R.string.string_domestic_product_pay_fail);
        } else {
            PayResultDialogs.handlePayResult(currentProduct,
                    success ? null : new RepayDataBean(currentProduct, isCancel, payType,partnerId, orderId, order),
                    success, freeDays, PayResultDialogs.UpgradeType.UPGRADE_TYPE_PAY);
        }
    }

    public static boolean isSpecialUserType() {
        // With no product set, neither TRANSLATE nor BIGPLAY can match, so callers take the
        // regular order-status query and parser.
        if(currentProduct == null) {
            return false;
        }
        return AppClientParas.UserType.TRANSLATE.name().equalsIgnoreCase(currentProduct.getUserType()) ||
                AppClientParas.UserType.BIGPLAY.name().equalsIgnoreCase(currentProduct.getUserType());

    }

    public static void showLogoutError() {
        PayWaitingHelper.dismissWaitingDialog();
        ToastUtil.showStringResToast(R.string.message_huawei_logout_error);
        PayHelper.postPayState(false);
    }

    public static void showNetError() {
        PayWaitingHelper.dismissWaitingDialog();
        ToastUtil.showStringResToast(R.string.message_net_error_need_retry);
        PayHelper.postPayState(false);
    }

    public static void reportVipRenew() {
        UmengStatistic.sendEvent(AppMain.getContext(), UmengStatistic.StatisticEvent.SERVICE_VIP_RENEW, "buy");
    }

    public static void showVersionError() {
        PayWaitingHelper.dismissWaitingDialog();
        ToastUtil.showStringResToast(R.string.message_pay_tools_version_error);
        PayHelper.postPayState(false);
    }
    public static void setCurrentProduct(@NonNull ProductDetail productDetail) {
        currentProduct = productDetail;
    }
}
