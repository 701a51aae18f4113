package cn.valnetia.gamemaster.pay;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.pay.model.HuaweiNotifyReq;
import cn.valnetia.gamemaster.pay.model.OrdersReq;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.data.SdkConfig;
import com.dalvolin.common.data.ServerAddress;
import com.dalvolin.common.net.HttpRequests;
import com.dalvolin.common.net.RequestProperty;
import com.dalvolin.common.net.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The pay server's requests: products and orders live under "pay/" on the server the SDK
 * settings name (SdkConfig).
 */
public class PayApi {

    /**
     * The Authorization header value for the accel token.
     */
    @NonNull
    public static String buildAuthorization(String accelToken) {
        return "Bearer " + accelToken;
    }

    /**
     * Base URL of the pay requests, ending in "/".
     */
    @NonNull
    public static String getBaseUrl() {
        ServerAddress address = SdkConfig.getServerAddress(SdkConfig.ServerType.HR);
        return address.scheme + "://" + address.host + (address.port < 0 ? "" : ":" + address.port) + "/pay/";
    }

    /**
     * The base URL with the given scheme put in front when it has none.
     */
    @NonNull
    public static String resolveHost(@NonNull String baseUrl, @NonNull String scheme) {
        return baseUrl.contains("://") ? baseUrl : scheme + "://" + baseUrl;
    }

    /**
     * Creates an order for the product on the given pay channel (1 Alipay, 4 WeChat Pay, 1001/4001
     * their auto-renew, 13/37 Huawei, 21 Google Play); 201 answers the channel's order reply.
     */
    public static void createOrder(int payType, @NonNull String productId, int num, boolean sale,
                                   @Nullable String discountCardId, String accelToken,
                                   @NonNull ResponseHandler handler) {
        Uri.Builder path = Uri.parse("orders").buildUpon().appendQueryParameter("payType", String.valueOf(payType));
        if (discountCardId != null) {
            path.appendQueryParameter("discountCardId", discountCardId);
        }
        HttpRequests.post(buildHeaders(accelToken), handler, url(path.build().toString()),
                new OrdersReq(productId, num, sale).serialer().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates a Google Play order (pay channel 21).
     */
    public static void createOrder(@NonNull String partnerId, int num, boolean sale,
                                   @Nullable String discountCardId, String accelToken,
                                   @NonNull ResponseHandler handler) {
        createOrder(21, partnerId, num, sale, discountCardId, accelToken, handler);
    }

    /**
     * Creates the order of a free product (coupon trial) for the region channel.
     */
    public static void createOrder(@Nullable String channel, @NonNull String productId,
                                   @NonNull ResponseHandler handler) {
        String path = Uri.parse("orders").buildUpon()
                .appendQueryParameter("channel", channel == null ? "android" : channel).build().toString();
        HttpRequests.post(buildHeaders(UserAuthManager.getAccelToken()), handler, url(path),
                new OrdersReq(productId, 1, false).serialer().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hands the store's purchase to the server for our order.
     */
    public static void createPayment(@NonNull String orderId, String accelToken, int payType,
                                     String purchaseJson, @NonNull ResponseHandler handler) {
        HttpRequests.post(buildHeaders(accelToken), handler,
                url(String.format("orders/%s/payments?payType=%d", orderId, payType)),
                purchaseJson.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Tells the server that the Google Play purchase of our order is consumed; 201 = done.
     */
    public static void notifyPaySuccess(@NonNull String orderId, String productId, String purchaseToken,
                                        String accelToken, @NonNull ResponseHandler handler) {
        JSONObject body = new JSONObject();
        try {
            body.put("productId", productId);
            body.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        HttpRequests.post(buildHeaders(accelToken), handler, url(String.format("orders/%s/notifications", orderId)),
                body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Hands a Huawei in-app purchase and its signature to the server for checking and delivery.
     */
    public static void notifyPaySuccess(String purchaseData, String signature, @NonNull ResponseHandler handler) {
        HttpRequests.post(buildHeaders(UserAuthManager.getAccelToken()), handler, url("huawei/notifications"),
                new HuaweiNotifyReq(purchaseData, signature).serialize().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A VIP order's state (OrderDetailImpl).
     */
    public static void queryOrderStatus(String accelToken, @NonNull String orderId, @NonNull ResponseHandler handler) {
        HttpRequests.get(buildHeaders(accelToken), handler, url("orders/" + orderId));
    }

    /**
     * A translation or BigPlay order's state (ExploreOrderDetailImpl).
     */
    public static void queryExploreOrderStatus(String accelToken, @NonNull String orderId, @NonNull ResponseHandler handler) {
        HttpRequests.get(buildHeaders(accelToken), handler, url("exploration/orders/" + orderId));
    }

    /**
     * The Alipay auto-renew signing page for the products (AliSignResult).
     */
    public static void requestAliSign(@NonNull String productIds, @NonNull ResponseHandler handler) {
        HttpRequests.get(buildHeaders(UserAuthManager.getAccelToken()), handler,
                url(Uri.parse("contracts/alipay").buildUpon().appendQueryParameter("productIds", productIds).build().toString()));
    }

    /**
     * The WeChat auto-renew pre-entrust web id for the renewal cycle (WXSignBean).
     */
    public static void requestPreEntrustWebId(@NonNull String autoPayCycle, @NonNull ResponseHandler handler) {
        HttpRequests.get(buildHeaders(UserAuthManager.getAccelToken()), handler,
                url(Uri.parse("contracts/weixin").buildUpon().appendQueryParameter("cycle", autoPayCycle).build().toString()));
    }

    @NonNull
    private static String url(@NonNull String path) {
        return resolveHost(getBaseUrl(), "https") + path;
    }

    @NonNull
    private static List<RequestProperty> buildHeaders(String accelToken) {
        return Collections.singletonList(new RequestProperty("Authorization", buildAuthorization(accelToken)));
    }
}
