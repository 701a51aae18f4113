/*
 * Keeps a process-wide map from product id to HMS IAP ProductInfo, reached through one lazily
 * created instance. queryProducts builds a request, sends it through the IAP client for the app
 * context and reports through the listener. A successful result replaces the whole map and calls
 * onSuccess, while a null result or a failure calls onError with a code and keeps the old map.
 * getProductIds then reads the ids held from the last successful query.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.AppMain;
import cn.valnetia.gamemaster.pay.PayResultListener2;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.dalvolin.common.DalvolinLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存了所有可用的商品信息。
 */
public class ProductInfoManager {
    private static final String LOG_TAG = "DalvolinProduct";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ProductInfoManager instance;
    @NonNull
    private final Map<String, ProductInfo> products;

    private ProductInfoManager() {
        products = new HashMap<>();
    }

    public static ProductInfoManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == instance) {
            synchronized (ProductInfoManager.class) {
                if (null == instance) {
                    instance = new ProductInfoManager();
                }
            }
        }
        return instance;
    }

    private void onProductInfoResult(PayResultListener2 listener, ProductInfoResult productInfoResult) {
        // A success callback with no result is treated as an error with code -102, and the map
        // from the previous query is left untouched.
        if (null == productInfoResult) {
            DalvolinLog.warn(LOG_TAG, "hw obtainProductInfo result null");
            if (listener != null) {
                listener.onError(-102);
            }
            return;
        }

        // The map is cleared before it is refilled, so products missing from this result
        // disappear. A product id repeated in the list keeps its last entry.
        products.clear();
        // 记录并保存获取的商品信息
        List<ProductInfo> productInfoList = productInfoResult.getProductInfoList();
        for (ProductInfo productInfo : productInfoList) {
            if (null == productInfo) {
                continue;
            }
            DalvolinLog.info(LOG_TAG, String.format(
                    "status: %s, currency:%s, microsPrice:%s, offerUsedStatus:%s, original local price:%s, original micro"
                            + " price:%s, price:%s, price Type:%s, product desc:%s,product Id:%s, product"
                            + "Name:%s, subFreeTrialPeriod:%s, subGroupId:%s, subGroupTitle:%s,subPeriod:%s,"
                            + " subProductLevel:%s, subSpecialPeriod:%s, subSpecialPeriod:%s, subSpecialPeriodCyCles:%s,subSpecialPriceMicros:%s, subSpecialPrice:%s",
                    productInfo.status, productInfo.getCurrency(), productInfo.getMicrosPrice(),
                    productInfo.getOfferUsedStatus(), productInfo.getOriginalLocalPrice(), productInfo.getOriginalMicroPrice(),
                    productInfo.getPrice(), productInfo.getPriceType(), productInfo.getProductDesc(), productInfo.getProductId(),
                    productInfo.getProductName(), productInfo.getSubFreeTrialPeriod(), productInfo.getSubGroupId(),
                    productInfo.getSubGroupTitle(), productInfo.getSubPeriod(), productInfo.getSubProductLevel(),
                    productInfo.getSubSpecialPeriod(), productInfo.getSubSpecialPeriod(), productInfo.getSubSpecialPeriodCycles(),
                    productInfo.getSubSpecialPriceMicros(), productInfo.getSubSpecialPrice()));
            products.put(productInfo.getProductId(), productInfo);
        }

        if (listener != null) {
            // onSuccess is called even when the list held no usable product, and it runs before
            // the size is logged.
            listener.onSuccess();
        }
        DalvolinLog.info(LOG_TAG, String.format("hw obtainProductInfo success, size %s", products.size()));
    }

    private static void onProductInfoError(PayResultListener2 listener, Exception e) {
        // -101 is reported for any exception that is not an IapApiException; an IapApiException
        // supplies its own status code instead.
        int errorCode = -101;
        if (e instanceof IapApiException) {
            IapApiException iapApiException = (IapApiException) e;
            errorCode = iapApiException.getStatusCode();
        }
        DalvolinLog.warn(LOG_TAG, String.format("hw obtainProductInfo errorCode code %s", errorCode));

        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @NonNull
    public ProductInfoReq buildProductInfoReq(@NonNull List<String> products) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(2);
        List<String> productIds = products;
        req.setProductIds(productIds);
        return req;
    }

    public void queryProducts(@NonNull List<String> products, @Nullable PayResultListener2 listener) {
        // Both callbacks are attached to the task returned by obtainProductInfo. With a null
        // listener, results only update the map and the log.
        Iap.getIapClient(AppMain.getContext()).obtainProductInfo(buildProductInfoReq(products))
                .addOnSuccessListener(result -> onProductInfoResult(listener, result))
                .addOnFailureListener(e -> onProductInfoError(listener, e));
    }

    @NonNull
    public List<String> getProductIds() {
        List<String> ret;
        ret = new ArrayList<>();
        // Returns a new list on every call, in HashMap key order, which is unspecified. An empty
        // map gives an empty list.
        if (!products.isEmpty()) {
            for (String productId : products.keySet()) {
                DalvolinLog.info(LOG_TAG, String.format("hw getProductIds id %s", productId));
                ret.add(productId);
            }
        }
        return ret;
    }
}
