/*
 * Extends the plain order response with the details of a Huawei purchase: product, price type,
 * amount, country, currency, SDK channel, service catalog and developer payload. It is built
 * either by the constructor or from JSON through deSerialer. The orderId inherited from
 * PayOrdersResp is not set by the constructor, but Gson fills superclass fields, so JSON can
 * supply it.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

public class HuaweiPayOrdersResp extends PayOrdersResp {

    private final String productId;
    private final int priceType;
    private final String productName;
    /**
     * The amount is held as a String rather than a number and is returned unchanged by getAmount.
     */
    private final String amount;
    private final String country;
    private final String currency;
    private final String sdkChannel;
    private final String serviceCatalog;
    private final String developerPayload;

    /**
     * Leaves the inherited orderId null; assign it afterwards through the public field if it is
     * needed.
     */
    public HuaweiPayOrdersResp(String productId, int priceType, String productName, String amount,
                               String country, String currency, String sdkChannel, String serviceCatalog,
                               String developerPayload) {
        this.productId = productId;
        this.priceType = priceType;
        this.productName = productName;
        this.amount = amount;
        this.country = country;
        this.currency = currency;
        this.sdkChannel = sdkChannel;
        this.serviceCatalog = serviceCatalog;
        this.developerPayload = developerPayload;
    }

    /**
     * Returns null when Gson yields no object; the inherited orderId is filled from the same JSON
     * object.
     */
    @Nullable
    public static HuaweiPayOrdersResp deSerialer(String jsonStr) {

        return GsonUtils.parseJson(jsonStr, HuaweiPayOrdersResp.class);
    }

    public String getAmount() {
        return amount;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSdkChannel() {
        return sdkChannel;
    }

    public String getServiceCatalog() {
        return serviceCatalog;
    }

    /**
     * Appends the inherited orderId last.
     */
    @Override
    @NonNull
    public String toString() {
        return "HuaweiPayOrdersResp{" +
                "productId='" + productId + '\'' +
                ", priceType=" + priceType +
                ", productName='" + productName + '\'' +
                ", amount='" + amount + '\'' +
                ", country='" + country + '\'' +
                ", currency='" + currency + '\'' +
                ", sdkChannel='" + sdkChannel + '\'' +
                ", serviceCatalog='" + serviceCatalog + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
