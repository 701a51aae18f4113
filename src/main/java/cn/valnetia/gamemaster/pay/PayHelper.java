/*
 * Starts and restarts in-app purchases and passes their results to registered observers. startPay
 * first records a purchase click. It then stops at the first failed gate: a usable activity and
 * product, login, network, SVIP phone binding, and product visibility. After that, a per-purchase
 * PayFlow picks a path by channel (Huawei, Google Play, or other) and either shows a bottom-sheet
 * chooser or creates an OrderApi directly. Each order start sets PaymentResultHandler's current
 * product, calls pay, then shows the waiting dialog. Results come back through postPayState, which
 * notifies the shared static observer registry on the main thread.
 */
package cn.valnetia.gamemaster.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.data.AccountManager;
import cn.valnetia.gamemaster.data.LocalUserInfo;
import cn.valnetia.gamemaster.data.ProductManager;
import cn.valnetia.gamemaster.dialog.CenteredDialog2;
import cn.valnetia.gamemaster.dialog.CommonDialog;
import cn.valnetia.gamemaster.dialog.PayWaitingHelper;
import cn.valnetia.gamemaster.pay.AliPay.AliPayOrderHandler;
import cn.valnetia.gamemaster.pay.huawei.HuaweiPriceIntentPay;
import cn.valnetia.gamemaster.pay.model.AppClientParas;
import cn.valnetia.gamemaster.pay.model.AppClientParas.UserType;
import cn.valnetia.gamemaster.pay.model.PayOrdersResp;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.RepayDataBean;
import cn.valnetia.gamemaster.pay.weixin.WXPayStrategy;
import cn.valnetia.gamemaster.statistic.AppEventReporter;
import cn.valnetia.gamemaster.statistic.StatisticEvents;
import cn.valnetia.gamemaster.statistic.UmengStatistic;
import cn.valnetia.gamemaster.tools.LoginNavigator;
import cn.valnetia.gamemaster.ui.ActivityBase;
import cn.valnetia.gamemaster.ui.ActivityUserAccount;
import cn.valnetia.gamemaster.ui.tabvip.VipPresenter;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;
import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.ObserverSupport;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.net.NetworkMonitor;
import com.dalvolin.common.utils.RegionUtils;

import java.util.HashMap;

/**
 * 支付入口类
 */
public class PayHelper {

    /**
     * Static, so addObserver, removeObserver and postPayState all share this one registry for
     * every caller and activity.
     */
    private static final PayObserverRegistry observerRegistry = new PayObserverRegistry();

    /**
     * Compares the product's user type string, ignoring case, against VIP, SVIP and TRANSLATE in
     * that order. Any other value, including null (equalsIgnoreCase(null) is false), falls back to
     * BIGPLAY. For example, "svip" gives SVIP.
     */
    public static AppClientParas.UserType parseUserType(@NonNull ProductDetail productDetail) {
        UserType userType;
        if (UserType.VIP.name().equalsIgnoreCase(productDetail.getUserType())) {
            userType = UserType.VIP;
        } else if (UserType.SVIP.name().equalsIgnoreCase(productDetail.getUserType())) {
            userType = UserType.SVIP;
        } else if (UserType.TRANSLATE.name().equalsIgnoreCase(productDetail.getUserType())) {
            userType = UserType.TRANSLATE;
        } else {
            userType = UserType.BIGPLAY;
        }
        return userType;
    }

    /**
     * 接口支付结果调用
     */
    private static void notifyPayState(boolean success) {
        // Runs on the calling thread; postPayState is the public route, and it moves this call
        // onto the main thread.
        observerRegistry.notifyObservers(success);
    }

    /**
     * Opens the account page with the arguments 4 and true as they stand. The dialog and button
     * parameters let it act as a dialog click handler.
     */
    private static void openLoginPage(final Activity activity,
                                      DialogInterface dialog, int which) {
        ActivityUserAccount.start(activity, 4, true);
    }

    /**
     * Does the same two steps that startPay runs inline for non-Google channels: cancelLogin, then
     * a login-route event tagged login_path=vip_buy_login. It does nothing when the activity is
     * null.
     */
    private static void routeToLogin(final Activity activity, DialogInterface dialog, int which) {
        if (activity != null) {
            LoginNavigator.cancelLogin(activity);
            String realSign = UmengStatistic.StatisticEvent.PAGE_LOGIN_IN_ROUTE.getEventName();
            UmengStatistic.sendEventWithFormattedValue(activity, realSign, "login_path", "vip_buy_login");
        }
    }

    /**
     * Can be called from any thread. Observers are notified later, from the main-thread handler,
     * not synchronously inside this call.
     */
    public static void postPayState(final boolean success) {
        MainThreadHandler.getInstance().post(() -> notifyPayState(success));
    }

    /**
     * Returns whatever the registry reports for the registration.
     */
    public static boolean addObserver(PayStateObserver observer) {
        return observerRegistry.registerObserver(observer);
    }

    /**
     * startPay calls this before any gate, so the click is reported even when login, network or
     * binding checks then stop the purchase. The track source is read for this report and then
     * reset to "else", so the next purchase does not inherit it.
     */
    private static void trackVipBuy(@NonNull final Activity activity, @NonNull final ProductDetail detail,
                                    final AppClientParas.UserType userType) {
        AppEventReporter.getInstance().postEvent("vipPageBuy");
        StatisticEvents.reportPaymentSuccessWithSource(activity, detail, userType,
                "service_package_pay_click", VipPresenter.getInstance().getTrackSource());
        // reset track source
        VipPresenter.getInstance().setTrackSource("else");

    }

    // 重新支付
    public static void repay(@NonNull Activity activity, @NonNull RepayDataBean repayDataBean) {
        // With a cached order, payWithOrder reuses it and no new order is requested.
        PayOrdersResp payOrdersResp = repayDataBean.getPayOrdersResp();
        if (payOrdersResp != null) {
            // 重新支付时，直接使用本地缓存订单信息
            payWithOrder(activity, repayDataBean.getPayType(), payOrdersResp);
        } else {
            ProductDetail productDetail = repayDataBean.getProduct();
            int channel = repayDataBean.getPayType();
            OrderApi orderApi = null;
            // Only pay types 4 and 1, and 13 when on the Huawei channel, create an OrderApi. Any
            // other type leaves orderApi null, and repay then does nothing.
            if (channel == 4) {
                orderApi = new OrderApi(activity, channel, repayDataBean.getPartnerId());
            } else if (channel == 1) {
                orderApi = new OrderApi(activity, channel, repayDataBean.getPartnerId());
            }
            if (RegionUtils.isHuaweiChannel() &&
                    channel == 13) {
                // 华为渠道单独处理
                orderApi = new OrderApi(activity, channel, repayDataBean.getPartnerId());
            }
            if (orderApi != null) {
                // Same sequence as PayFlow: record the current product, start the order with
                // argument 1, then show the paying wait dialog.
                PaymentResultHandler.setCurrentProduct(productDetail);
                orderApi.pay(productDetail, 1);
                PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_PAYING);
            }
        }
    }

    /**
     * On the Huawei channel only paymentId 13 is handled. Elsewhere, 1 selects AliPayOrderHandler
     * and 4 selects WXPayStrategy. Any other id does nothing.
     */
    private static void payWithOrder(@NonNull Activity activity, int paymentId, @NonNull PayOrdersResp payOrdersResp) {
        if (RegionUtils.isHuaweiChannel()) {
            // 华为直接使用本地订单即可
            if (paymentId == 13) {
                new HuaweiPriceIntentPay(activity).handlePayOrder(payOrdersResp);
            }
        } else {
            PaymentStrategy paymentStrategy = null;
            if (paymentId == 1) {
                paymentStrategy = new AliPayOrderHandler();
            } else if (paymentId == 4) {
                paymentStrategy = new WXPayStrategy(activity);
            }
            if (paymentStrategy != null) {
                paymentStrategy.handlePayOrder(payOrdersResp);
            }
        }
    }

    /**
     * The negative button gets a null listener, so only the positive button runs the supplied
     * action.
     */
    private static void showConfirmDialog(Activity activity, String title, String message,
                                          String positiveBtnMsg, String negativeBtnMsg, DialogInterface.OnClickListener listener) {
        CommonDialog dialog = new CenteredDialog2(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(positiveBtnMsg, listener);
        dialog.setNegativeButton(negativeBtnMsg, null);
        dialog.show();
    }

    /**
     * The positive button opens the account page so the user can bind a phone number before buying
     * SVIP.
     */
    private static void showSvipBindingDialog(final Activity activity) {
        showConfirmDialog(activity,
                UiUtils.getStringById(activity, R.string.svip_purchase_tips_title),
                UiUtils.getStringById(activity, R.string.svip_purchase_tips_message),
                UiUtils.getStringById(activity, R.string.svip_purchase_tips_go_binding),
                UiUtils.getStringById(activity, R.string.cancel),
                (dialog, which) -> openLoginPage(activity, dialog, which));
    }

    /**
     * 购买前登录弹窗
     */
    private static void showVipLoginDialog(Activity activity) {
        // Shown only to logged-out users on Google Play builds; the positive button routes to
        // login.
        showConfirmDialog(activity,
                UiUtils.getStringById(activity, R.string.vip_login_title),
                UiUtils.getStringById(activity, R.string.vip_login_pay),
                UiUtils.getStringById(activity, R.string.vip_login_positive),
                UiUtils.getStringById(activity, R.string.vip_login_negative),
                (dialog, which) -> routeToLogin(activity, dialog, which));
    }

    public static void startPay(final Activity activity, @Nullable final ProductDetail productDetail) {
        // Logs code -304 and returns with no user-visible message when the activity is gone or the
        // product is null.
        if (UiUtils.isActivityGone(activity) || productDetail == null) {
            DalvolinLog.error("DalvolinPay",
                    String.format("PayHelper startPay error:%s", -304));
            return;
        }
        UserType userType = parseUserType(productDetail);
        trackVipBuy(activity, productDetail, userType);
        // Not Login
        if (!AccountManager.isLoggedIn()) {
            // Either branch ends the purchase here. Google Play builds ask first through a dialog,
            // while others route to login immediately. After login the user has to start the
            // purchase again.
            if (RegionUtils.isGooglePlayChannel()) {
                showVipLoginDialog(activity);
            } else {
                LoginNavigator.cancelLogin(activity);
                String realSign = UmengStatistic.StatisticEvent.PAGE_LOGIN_IN_ROUTE.getEventName();
                UmengStatistic.sendEventWithFormattedValue(activity, realSign, "login_path", "vip_buy_login");// 登录埋点
            }
            return;
        }
        // Check network state
        if (!NetworkMonitor.getInstance().isConnected()) {
            ToastUtil.showStringResToast(R.string.toast_message_net_error_when_buy);
            return;
        }
        // 绑定手机号检查，disable wechat binding in svip purchasing
        LocalUserInfo userInfo = AccountManager.getInstance().getLocalUserInfo();
        // Blocks SVIP purchases for users with a third-party nickname and no phone number. Null
        // user info skips this check.
        if (userType == UserType.SVIP && userInfo != null && userInfo.hasThirdPartNickName()
                && TextUtils.isEmpty(userInfo.getPhoneNumber())) {
            showSvipBindingDialog(activity);
            return;
        }

        // Products that VipPresenter reports as not visible show an explanation dialog instead of
        // being paid for.
        if (!VipPresenter.getInstance().isProductVisible(productDetail)) {
            VipPresenter.getInstance().showTransBuyExplainDialog();
            return;
        }

        // A new PayFlow is built for each purchase; it captures the activity, the product and the
        // product's partner id at construction.
        new PayFlow(activity, productDetail).dispatchPay();
    }

    // Web调用
    public static void startPayForWeb(String productId, @Nullable String discountCardId, PayStateObserver payStateObserver) {
        // There is no caller activity here, so the current top activity is used. If it is gone, a
        // pay-failed toast is shown.
        Activity topActivity = ActivityBase.getCurrentActivity();
        if (UiUtils.isActivityGone(topActivity)) {
            ToastUtil.showStringResToast(R.string.string_pay_failed);
            return;
        }
        final ProductManager instance = ProductManager.getInstance();
        ProductDetail detail = instance.findProduct(productId);
        if (detail == null) {
            DalvolinLog.error("DalvolinPay",
                    String.format("PayHelper startPayForWeb error:%s, productId:%s",
                            -304, productId));
            ToastUtil.showStringResToast(R.string.string_pay_failed);
            return;
        }
        // Attaches the discount card id to the looked-up product before the purchase starts.
        detail.setDiscountCardId(discountCardId);
        // Registered before startPay runs, so it stays registered even if startPay stops at a
        // gate. This method never removes it; callers use removeObserver.
        PayHelper.addObserver(payStateObserver);
        PayHelper.startPay(topActivity, detail);
    }

    public static boolean removeObserver(PayStateObserver observer) {
        return observerRegistry.unregisterObserver(observer);
    }

    /**
     * Receives the value passed to postPayState, delivered on the main thread.
     */
    public interface PayStateObserver {
        void onPayStateChanged(boolean success);
    }

    /**
     * Bottom-sheet chooser whose buttons all share one click listener. The listener tells the
     * buttons apart by view id.
     */
    private static class PayModeDialog extends Dialog {

        private PayModeDialog(@NonNull Activity activity, View.OnClickListener listener) {
            super(activity, R.style.ActionSheetDialogTheme);
            initViews(activity, listener);
        }

        @SuppressLint("InflateParams")
        private void initViews(Activity activity, View.OnClickListener listener) {
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_pay_mode, null);
            View buttonAli = dialogView.findViewById(R.id.layout_pay_Ali);
            View buttonWeixinPay = dialogView.findViewById(R.id.layout_pay_Weixin);
            View buttonGooglePay = dialogView.findViewById(R.id.layout_pay_google);
            // Google Play builds show only the Google button; other builds show only Alipay and
            // WeChat. Hidden buttons get no listener.
            if (RegionUtils.isGooglePlayChannel()) {
                // Google环境不支持支付宝和微信
                buttonAli.setVisibility(View.GONE);
                buttonWeixinPay.setVisibility(View.GONE);
                buttonGooglePay.setOnClickListener(listener);
            } else {
                buttonAli.setOnClickListener(listener);
                buttonWeixinPay.setOnClickListener(listener);
                buttonGooglePay.setVisibility(View.GONE);
            }
            setContentView(dialogView);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                applyWindowLayout(dialogWindow);
            }
        }

        private void applyWindowLayout(Window dialogWindow) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            // Uses the shorter screen side so the width does not change with rotation. For
            // example, a 1080x2340 screen gives 1080 - 50 = 1030 pixels.
            int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = screenWidth - 50;  // 显示宽度比屏宽少50像素
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.y = 20;                    //底部距离20
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setAttributes(lp);
        }

    }

    private static final class PayObserverRegistry extends ObserverSupport<PayStateObserver> {

        /**
         * Walks the observers list inherited from ObserverSupport; a null list means nobody is
         * notified.
         */
        void notifyObservers(boolean success) {
            if (observers != null) {
                for (PayStateObserver observer : observers) {
                    observer.onPayStateChanged(success);
                }
            }
        }
    }

    /**
     * One purchase attempt. dispatchPay chooses the channel path, and payModeClickListener creates
     * the order for whichever chooser button was tapped.
     */
    private static class PayFlow {

        @NonNull
        private final Activity activity;
        @NonNull
        private final ProductDetail productDetail;
        @Nullable
        private final String partnerId;
        /**
         * Null until showPayModeDialog runs; kept so the click listener can dismiss the chooser.
         */
        private PayModeDialog payModeDialog;

        private final View.OnClickListener payModeClickListener = new View.OnClickListener() {
            @Override
            @SuppressLint("NonConstantResourceId")
            public void onClick(View v) {
                OrderApi orderApi = null;
                // Contract products use 4001 or 1001 instead of 4 or 1. Google always uses 21,
                // whatever the product.
                switch (v.getId()) {
                    case R.id.layout_pay_Weixin:
                        reportPaymentMethod("wechat");
                        orderApi = new OrderApi(activity,
                                productDetail.isContractProduct() ? 4001 : 4,
                                partnerId);
                        break;
                    case R.id.layout_pay_Ali:
                        reportPaymentMethod("alipay");
                        orderApi = new OrderApi(activity,
                                productDetail.isContractProduct() ? 1001 : 1,
                                partnerId);
                        break;
                    case R.id.layout_pay_google:
                        reportPaymentMethod("google");
                        orderApi = new OrderApi(activity, 21, partnerId);
                        break;
                    default:
                        // nothing
                }
                if (orderApi != null) {
                    PaymentResultHandler.setCurrentProduct(productDetail);
                    orderApi.pay(productDetail, 1);
                    PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_PAYING);
                }
                // The chooser is dismissed after any tap, including an unmatched view id that
                // starts no order.
                if (payModeDialog != null) {
                    payModeDialog.dismiss();
                }
            }
        };

        private PayFlow(@NonNull Activity activity, @NonNull ProductDetail productDetail) {
            this.activity = activity;
            this.productDetail = productDetail;
            // Read once here, so a later change to the product's partner id does not affect this
            // flow.
            this.partnerId = productDetail.getPartnerId();
        }

        /**
         * While a contract is active, a second contract product is refused with an already-signed
         * toast. Otherwise the user picks Alipay or WeChat in the chooser.
         */
        private void payCommon() {
            DalvolinLog.debug("DalvolinPay", "PayHelper common pay action");
            if (productDetail.isContractProduct() && UserAuthManager.isContractStatusActive()) {
                ToastUtil.showStringResToast(R.string.vip_already_sign);
                return;
            }
            showPayModeDialog();
        }

        private void payGoogle() {
            DalvolinLog.debug("DalvolinPay", "PayHelper google pay action");
            // Only VIP products with flag 1 see the chooser, which on Google Play offers just the
            // Google button. All other products go straight to an order with channel 21.
            if (isVipFlagActive(productDetail)) {
                // 显示支付方式选择框
                showPayModeDialog();
            } else {
                // 直接进行Google支付流程
                reportPaymentMethod("google");
                PaymentResultHandler.setCurrentProduct(productDetail);
                new OrderApi(activity, 21, partnerId).pay(productDetail, 1);
                PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_PAYING);
            }
        }

        /**
         * Never shows a chooser. A contract product is refused while a contract is active;
         * otherwise contract products order with 37 and others with 13.
         */
        private void payHuawei() {
            DalvolinLog.debug("DalvolinPay", "PayHelper hw pay action");
            if (productDetail.isContractProduct() && UserAuthManager.isContractStatusActive()) {
                ToastUtil.showStringResToast(R.string.duplicate_subscribe);
                return;
            }
            PaymentResultHandler.setCurrentProduct(productDetail);
            new OrderApi(activity, productDetail.isContractProduct() ?
                    37 : 13,
                    partnerId).pay(productDetail, 1);
            PayWaitingHelper.showWaitingDialog(activity, PayWaitingHelper.PayActionMode.ACTION_MODE_PAYING);
        }

        /**
         * True only when flag is 1 and the user type is VIP, ignoring case. For example, SVIP with
         * flag 1 gives false.
         */
        private boolean isVipFlagActive(@NonNull ProductDetail productDetail) {
            return productDetail.getFlag() == 1 &&
                    UserType.VIP.name().equalsIgnoreCase(productDetail.getUserType());
        }

        /**
         * Huawei is checked first, so a build that reports both Huawei and Google Play takes the
         * Huawei path.
         */
        private void dispatchPay() {
            if (RegionUtils.isHuaweiChannel()) {
                payHuawei();
            } else if (RegionUtils.isGooglePlayChannel()) {
                payGoogle();
            } else {
                payCommon();
            }
        }

        /**
         * Sends a service_payment_click event whose payment_method is "wechat", "alipay" or
         * "google".
         */
        private void reportPaymentMethod(final String method) {
            final HashMap<String, String> parameters = new HashMap<>();
            parameters.put("payment_method", method);
            UmengStatistic.sendEventWithMap(activity, "service_payment_click", parameters);
        }

        /**
         * Builds a fresh dialog on each call and overwrites the field, so the listener dismisses
         * the most recent chooser.
         */
        private void showPayModeDialog() {
            payModeDialog = new PayModeDialog(activity, payModeClickListener);
            payModeDialog.show();
        }

    }

}
