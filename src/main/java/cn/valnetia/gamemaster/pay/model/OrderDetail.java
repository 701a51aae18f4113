package cn.valnetia.gamemaster.pay.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;

/**
 * An order as the pay server lists it (VIP orders: OrderDetailImpl; translation and exploration
 * orders: TranslateOrderDetailImpl, ExploreOrderDetailImpl).
 */
public interface OrderDetail {

    /** status: 已支付 */
    int STATUS_PAID = 3;
    /** status: 已退款 */
    int STATUS_REFUNDED = 4;

    @NonNull
    String getOrderId();

    int getStatus();

    int getFreeDays();

    @Nullable
    String getDescription();

    float getTotalFee();

    String getCreateTime();

    int getNum();

    int getOrderType();

    int getPayType();

    /**
     * The pay channel's name: 1 Alipay, 4 WeChat Pay (1001/4001 their auto-renew), 13/37 Huawei,
     * 21 Google Play.
     */
    @NonNull
    static String payType(@NonNull Context context, int payType) {
        switch (payType) {
            case 1:
            case 1001:
                return context.getString(R.string.order_pay_type_alipay);
            case 4:
            case 4001:
                return context.getString(R.string.order_pay_type_weixin);
            case 13:
            case 37:
                return context.getString(R.string.order_pay_type_huawei);
            case 21:
                return context.getString(R.string.order_pay_type_google);
            default:
                return context.getString(R.string.order_pay_type_other);
        }
    }

    /**
     * The order status's name: 3 paid, 4 refunded, anything else unpaid.
     */
    @NonNull
    static String orderState(@NonNull Context context, int status) {
        switch (status) {
            case STATUS_PAID:
                return context.getString(R.string.order_state_paid);
            case STATUS_REFUNDED:
                return context.getString(R.string.order_state_refunded);
            default:
                return context.getString(R.string.order_state_unpaid);
        }
    }
}
