package cn.valnetia.gamemaster.pay;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.pay.AliPay.AliPayOrderHandler;
import cn.valnetia.gamemaster.pay.googlePay.GooglePaymentStrategy;
import cn.valnetia.gamemaster.pay.huawei.HuaweiIntentPay;
import cn.valnetia.gamemaster.pay.huawei.HuaweiPriceIntentPay;
import cn.valnetia.gamemaster.pay.model.OrdersResp;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.weixin.WXPayStrategy;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.net.HttpRequests;
import com.dalvolin.common.net.ResponseHandler;

/**
 * Places an order on the pay server for one pay channel and hands the server's reply to that
 * channel's PaymentStrategy (1 Alipay, 4 WeChat Pay, 1001/4001 their auto-renew products, 13/37
 * Huawei, 21 Google Play); also the order history queries.
 */
public class OrderApi {

    @NonNull
    private final Activity activity;
    private final int channel;
    @Nullable
    private final String partnerId;

    public OrderApi(@NonNull Activity activity, int channel, @Nullable String partnerId) {
        this.activity = activity;
        this.channel = channel;
        this.partnerId = partnerId;
    }

    /**
     * Creates the order; a created order (201) goes to the channel's strategy, any failure is shown
     * as that channel's pay error.
     */
    public void pay(@NonNull final ProductDetail productDetail, int num) {
        final PaymentStrategy strategy = createStrategy(productDetail);
        PayApi.createOrder(channel, productDetail.getProductId(), num, productDetail.isDiscount(),
                productDetail.getDiscountCardId(), UserAuthManager.getAccelToken(), new ResponseHandler(null, 0, 0) {
                    @Override
                    protected String getName() {
                        return "createOrder";
                    }

                    @Override
                    protected void onSuccess4(int code, @NonNull byte[] body) {
                        if (strategy instanceof GooglePaymentStrategy) {
                            OrdersResp resp = OrdersResp.deSerialer(new String(body));
                            ((GooglePaymentStrategy) strategy).pay(resp == null ? null : resp.getOrderId(), partnerId);
                        } else {
                            strategy.handlePayResponse(code, body, null);
                        }
                    }

                    @Override
                    protected void handleResult(int code, @Nullable byte[] body) {
                        strategy.onPayError(code == -1 ? PayErrorCodes.ERR_PAY_NET : code, channel, null);
                    }
                });
    }

    @NonNull
    private PaymentStrategy createStrategy(@NonNull ProductDetail productDetail) {
        switch (channel) {
            case 4:
            case 4001:
                return new WXPayStrategy(activity);
            case 13:
                return new HuaweiPriceIntentPay(activity);
            case 37:
                return new HuaweiIntentPay(activity, partnerId == null ? productDetail.getProductId() : partnerId);
            case 21:
                return new GooglePaymentStrategy(activity);
            default:
                return new AliPayOrderHandler();
        }
    }

    /**
     * A page of the user's VIP orders (OrderDetails). Returns whether the request was sent.
     */
    public static boolean fetchVipOrders(String userId, int page, int size, @NonNull ResponseHandler handler) {
        if (userId == null) {
            return false;
        }
        queryOrderHistory(userId, page, size, handler);
        return true;
    }

    /**
     * A page of the user's translation orders (TranslateOrderDetails). Returns whether the request
     * was sent.
     */
    public static boolean fetchTranslateOrders(String userId, int page, int size, @NonNull ResponseHandler handler) {
        if (userId == null) {
            return false;
        }
        HttpRequests.get(null, handler, PayApi.resolveHost(PayApi.getBaseUrl(), "https")
                + String.format("users/%s/exploration/orders?service=translation&page=%d&size=%d", userId, page, size));
        return true;
    }

    /**
     * A page of the user's VIP orders (OrderDetails).
     */
    public static void queryOrderHistory(String userId, int page, int size, @NonNull ResponseHandler handler) {
        HttpRequests.get(null, handler, PayApi.resolveHost(PayApi.getBaseUrl(), "https")
                + String.format("users/%s/orders?page=%d&size=%d", userId, page, size));
    }
}
