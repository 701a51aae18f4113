/*
 * Parses the product list response and removes from it every hidden product and every product with
 * an unrecognised user type. The acceleration time of each hidden product is stored in the static
 * freeAccelTime, so getFreeAccelTime only shows a server value after deSerializer has run; until
 * then it returns the three-hour default.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

import com.google.gson.JsonSyntaxException;
import com.dalvolin.common.utils.GsonUtils;

import java.util.Iterator;
import java.util.List;

import dalvolin.logging.SdkLog;

public class Products {

    private static final String TAG = "DalvolinProduct";
    private static final String TAG_SUB = "VipProducts";
    private static final long ONE_DAY_SECOND = 24 * 60 * 60L;
    private static final long DEFAULT_FREE_ACCEL_TIME = 3 * 60 * 60L;
    /**
     * Shared across all instances and overwritten by each hidden product met during parsing, so
     * the last one wins. It stays at 10800 seconds until such a product appears.
     */
    public static long freeAccelTime = DEFAULT_FREE_ACCEL_TIME;
    private final List<ProductDetailImpl> products;

    public Products(List<ProductDetailImpl> data) {
        super();
        this.products = data;
    }

    /**
     * 处理 gson 数据
     */
    @Nullable
    public static Products deSerializer(String body) {
        try {
            Products res = GsonUtils.parseJson(body, Products.class);
            if (res == null || res.products == null || res.products.isEmpty()) {
                SdkLog.logError("[%s][%s] - has no products", TAG, TAG_SUB);
                return null;
            }
            Iterator<ProductDetailImpl> it = res.products.iterator();
            while (it.hasNext()) {
                ProductDetailImpl pi = it.next();
                if (!pi.isVisibleProduct()) {
                    // A zero seconds value falls back to whole days: accelDays 2 gives 2 × 86400 =
                    // 172800 seconds.
                    long accelSeconds = pi.getSeconds();
                    if (accelSeconds == 0) {
                        accelSeconds = pi.getAccelDays() * ONE_DAY_SECOND;
                    }
                    freeAccelTime = accelSeconds;
                    // Removal goes through the iterator so the loop can continue without a
                    // ConcurrentModificationException.
                    it.remove();
                    SdkLog.logDebug("[%s][%s] - has free product:%s", TAG, TAG_SUB, pi);
                    // already removed, a second remove would throw
                    continue;
                }
                if (!pi.isValidUserType()) {
                    SdkLog.logError("[%s][%s] - has invalid product:%s",
                            TAG, TAG_SUB, pi);
                    it.remove();
                }
            }
            // A list emptied by filtering is reported as null, the same as a missing list.
            if (res.products.isEmpty()) {
                res = null;
            }
            return res;
        } catch (NumberFormatException | JsonSyntaxException e) {
            SdkLog.logException(e, "[%s][%s] - parse error", TAG, TAG_SUB);
            return null;
        }

    }

    public static long getFreeAccelTime() {
        return freeAccelTime;
    }

    public List<ProductDetailImpl> getProductList() {
        return products;
    }
}
