/*
 * Parses a product list from JSON and keeps only usable entries. Null entries and free products
 * are removed. An input with no products, a list left empty after filtering, or any exception
 * during parsing gives null, with a log entry where the list is missing or parsing fails.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import dalvolin.logging.SdkLog;

import java.util.Iterator;
import java.util.List;

/**
 * 商品集（包含所有商品）
 */
public class TranslateProducts {
    private static final String TAG_SUB = "TranslateProducts";

    /**
     * 商品列表
     */
    @SerializedName("products")
    private final List<TranslateProductDetail> products;


    /**
     * Stores the given list as is; no filtering happens on this path.
     */
    public TranslateProducts(List<TranslateProductDetail> products) {
        this.products = products;
    }

    /**
     * Returns null when parsing yields nothing, when the list is missing or empty, or when every
     * entry is removed. Any exception is logged and also gives null.
     */
    @Nullable
    public static TranslateProducts deSerializer(String json) {
        try {
            TranslateProducts obj = GsonUtils.parseJson(json, TranslateProducts.class);
            if (obj == null || obj.products == null || obj.products.isEmpty()) {
                SdkLog.logAssert("[%s][%s] - has no products", "DalvolinProduct", TAG_SUB);
                return null;
            }
            // Uses the iterator's remove so entries can be dropped while walking the list. For
            // example, [free, null, normal] leaves [normal].
            for (Iterator<TranslateProductDetail> it = obj.products.iterator(); it.hasNext(); ) {
                TranslateProductDetail pt = it.next();
                if (pt == null) {
                    it.remove();
                } else if (pt.isFreeProduct()) {
                    SdkLog.logDebug("[%s][%s] - has free product:%s", "DalvolinProduct", TAG_SUB, pt);
                    it.remove();
                }
            }
            // Checked again because filtering can empty a list that had entries before.
            if (obj.products.isEmpty()) {
                return null;
            }
            return obj;
        } catch (Exception e) {
            SdkLog.logException(e, "[%s][%s] - parse error", "DalvolinProduct", TAG_SUB);
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "TranslateProducts{" +
                "products=" + products +
                '}';
    }

    /**
     * 获取全部商品
     */
    public List<TranslateProductDetail> getProductList() {
        return this.products;
    }

}
