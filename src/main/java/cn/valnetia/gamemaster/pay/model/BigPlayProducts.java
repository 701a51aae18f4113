/*
 * Wraps the product list parsed from a JSON object with a products array; deSerializer turns bad
 * or empty input into null instead of an exception.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.GsonUtils;

import java.util.Iterator;
import java.util.List;

public class BigPlayProducts {

    private final static String TAG_SUB = "BigPlayProducts";

    @SerializedName("products")
    private final List<BigPlayProductDetail> products;

    public BigPlayProducts(List<BigPlayProductDetail> products) {
        this.products = products;
    }

    /**
     * Returns null when parsing yields nothing, when the list is missing or empty, when every
     * element is null, or when any exception is thrown, which is logged as an error. Otherwise
     * null entries are removed in place. For example, a products array of [null, p1] returns a
     * holder containing only p1.
     */
    @Nullable
    public static BigPlayProducts deSerializer(String jsonString) {
        try {
            BigPlayProducts data = GsonUtils.parseJson(jsonString, BigPlayProducts.class);
            if (data == null || data.products == null || data.products.isEmpty()) {
                DalvolinLog.debug("DalvolinProduct", String.format("[%s] - has no products", TAG_SUB));
                return null;
            }
            // 去除列表中为null的元素
            for (Iterator<BigPlayProductDetail> it = data.products.iterator(); it.hasNext(); ) {
                if (it.next() == null) {
                    it.remove();
                }
            }
            if (data.products.isEmpty()) {
                return null;
            }
            return data;
        } catch (Exception e) {
            DalvolinLog.error("", "", e);
            return null;
        }
    }

    /**
     * Returns the held list itself, so changes made by callers show up here.
     */
    public List<BigPlayProductDetail> getProductList() {
        return products;
    }

    @Override
    @NonNull
    public String toString() {
        return "BigPlayProducts{" +
                "products=" + products +
                '}';
    }
}
