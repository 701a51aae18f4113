/*
 * Caches purchasable products for the singleton in three maps, normal, translation and big-play,
 * filled by the HTTP callbacks that requestProducts hands to AccountApi. A normal-product response
 * is filtered by A/B plan suffix, stored through setNormalProducts, which also indexes by partner
 * id on the Google Play channel and passes partner ids to the store query, and then scanned by
 * updateVipPattern. Display lists depend on the channel: Google Play keeps the products
 * GooglePayWrapper lists, isHuaweiChannel keeps plain products plus listed contract products, and
 * any other channel keeps all of them. Every list is sorted by ProductDetail's natural order, and
 * getters answer null for an empty cache.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import accel.AccelManager;

import cn.valnetia.gamemaster.abtest.ABTestManager;
import cn.valnetia.gamemaster.net.http.Response2;
import cn.valnetia.gamemaster.net.http.SimpleHttpHandler;
import cn.valnetia.gamemaster.pay.PayResultListener2;
import cn.valnetia.gamemaster.pay.googlePay.GooglePayWrapper;
import cn.valnetia.gamemaster.pay.model.BigPlayProductDetail;
import cn.valnetia.gamemaster.pay.model.BigPlayProducts;
import cn.valnetia.gamemaster.pay.model.ProductDetail;
import cn.valnetia.gamemaster.pay.model.ProductDetailImpl;
import cn.valnetia.gamemaster.pay.model.Products;
import cn.valnetia.gamemaster.pay.model.TranslateProductDetail;
import cn.valnetia.gamemaster.pay.model.TranslateProducts;
import cn.valnetia.gamemaster.service.AccountApi;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.utils.RegionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductManager {

    /**
     * 套餐模式
     */
    @interface VipPatternMode {}

    /**
     * Valid patterns run from 1 to 3; getVipPatternMode maps anything else to 1.
     */
    public static final int PATTERN_MODE_1 = 1;
    public static final int PATTERN_MODE_2 = 2;
    public static final int PATTERN_MODE_3 = 3;

    /**
     * Sent to queryProducts only when isHuaweiChannel is true; other channels send null.
     */
    public static final String PLATFORM_HUAWEI = "huawei";
    private static final String LOG_TAG = "DalvolinProduct";
    private static final String CLASS_TAG = "ProductManager";

    /**
     * Matched against product names in filterByPlan.
     */
    private static final String PLAN_A_SUFFIX = "_plan_a";
    private static final String PLAN_B_SUFFIX = "_plan_b";
    private static final String PLAN_C_SUFFIX = "_plan_c";

    @NonNull
    private final Map<String, ProductDetailImpl> products = new HashMap<>(8);
    @NonNull
    private final Map<String, TranslateProductDetail> translateProducts = new HashMap<>(8);
    @NonNull
    private final Map<String, BigPlayProductDetail> bigPlayProducts = new HashMap<>(8);
    /**
     * Filled only on the Google Play channel; a later product with the same partner id overwrites
     * the earlier one.
     */
    @NonNull
    private final Map<String, ProductDetailImpl> productsByPartnerId = new HashMap<>(8);
    private final ProductsCallback productsCallback = new ProductsCallback();
    private final TranslateProductsCallback translateCallback = new TranslateProductsCallback();
    private final BigPlayProductsCallback bigPlayCallback = new BigPlayProductsCallback();

    /**
     * 当前的套餐模式
     */
    private int vipPattern = PATTERN_MODE_1;

    /**
     * Keeps products with neither partner id nor contract, and contract products whose partner id
     * is in ProductInfoManager's id list; a partner id without a contract, or a contract without a
     * partner id, is dropped.
     */
    @NonNull
    private List<ProductDetail> collectDisplayProducts() {
        List<ProductDetail> vipProducts = new ArrayList<>();
        if (products.isEmpty()) {
            return vipProducts;
        }

        List<String> promoIds = ProductInfoManager.getInstance().getProductIds();
        for (ProductDetail item : products.values()) {
            if (item == null) {
                continue;
            }

            final String partnerId = item.getPartnerId();
            final boolean isContractProduct = item.isContractProduct();
            if (TextUtils.isEmpty(partnerId) && !isContractProduct) {
                vipProducts.add(item);
            } else if (isContractProduct && !TextUtils.isEmpty(partnerId)) {
                for (String id : promoIds) {
                    if (partnerId.equals(id)) {
                        vipProducts.add(item);
                        break;
                    }
                }
            }
        }
        return vipProducts;
    }

    private ProductManager() {
        super();
    }

    public static ProductManager getInstance() {
        return InstanceHolder.get();
    }

    @Nullable
    public ProductDetail getBigPlayProduct(String productId) {
        if (bigPlayProducts.isEmpty()) {
            return null;
        }
        return bigPlayProducts.get(productId);
    }

    /**
     * Looks in normal, then translation, then big-play products; the first hit wins, so a shared
     * id resolves to the normal product.
     */
    @Nullable
    public ProductDetail findProduct(String productId) {
        ProductDetail result;
        result = getNormalProduct(productId);
        if (result != null) {
            return result;
        }
        result = getTranslateProduct(productId);
        if (result != null) {
            return result;
        }
        result = getBigPlayProduct(productId);
        return result;
    }

    @Nullable
    public ProductDetail getTranslateProduct(String productId) {
        if (translateProducts.isEmpty()) {
            return null;
        }
        return translateProducts.get(productId);
    }

    @Nullable
    public ProductDetail getNormalProduct(String productId) {
        if (products.isEmpty()) {
            return null;
        }
        return products.get(productId);
    }

    public String getPlatformName() {
        if (RegionUtils.isHuaweiChannel()) {
            return ProductManager.PLATFORM_HUAWEI;
        }
        return null;
    }

    public ProductDetail getVipProduct(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            return null;
        }
        return productsByPartnerId.get(partnerId);
    }

    /**
     * Result follows GooglePayWrapper's id order, skipping ids with no stored product; null when
     * either side is null or empty. The parameter hides the field of the same name.
     */
    public List<ProductDetail> filterByGooglePlay(@Nullable Map<String, ProductDetailImpl> productsByPartnerId) {
        if (productsByPartnerId == null || productsByPartnerId.isEmpty()) {
            return null;
        }

        final List<String> productIds = GooglePayWrapper.getInstance().getProductIds();
        if (productIds == null || productIds.isEmpty()) {
            return null;
        }

        final List<ProductDetail> result = new ArrayList<>(productIds.size());
        for (String item : productIds) {
            ProductDetail vipProductInfo = productsByPartnerId.get(item);
            if (vipProductInfo != null) {
                result.add(vipProductInfo);
            }
        }
        return result;
    }

    @Nullable
    public List<ProductDetail> getAllDisplayProducts() {
        // The two parts are sorted separately and the translation products appended after the
        // normal ones, not merged. getNormalProducts returns a new list, so addAll leaves the maps
        // alone.
        List<ProductDetail> normalProducts = getNormalProducts();
        if (translateProducts.isEmpty()) {
            return normalProducts;
        }

        List<ProductDetail> translateProducts = sortProducts(new ArrayList<>(this.translateProducts.values()));
        if (normalProducts == null) {
            return translateProducts;
        } else {
            normalProducts.addAll(translateProducts);
            return normalProducts;
        }
    }

    @Nullable
    public List<ProductDetail> getTranslateProducts() {
        if (translateProducts.isEmpty()) {
            return null;
        }
        return sortProducts(new ArrayList<>(translateProducts.values()));
    }

    /**
     * Without A/B testing the input is returned as it is. Otherwise the suffix is plan A, or plan
     * B when isPlanB, and plan C when isPlanC, which is checked last and wins. Names ending in
     * that suffix are returned; if none match, the plan A names are. Example: plan B with names
     * x_plan_a and y_plan_a matches nothing, so both plan A items come back.
     */
    @Nullable
    public List<ProductDetailImpl> filterByPlan(@Nullable List<ProductDetailImpl> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            boolean isABTestMode = AccelManager.getInstance().isABTestEnabled();
            if (!isABTestMode) {
                return dataList;
            }

            String suffix = PLAN_A_SUFFIX;
            if (ABTestManager.isPlanB()) {
                suffix = PLAN_B_SUFFIX;
            }

            if (ABTestManager.isPlanC()) {
                // c方案时 匹配 _plan_c后缀，容错匹配_plan_a后缀
                suffix = PLAN_C_SUFFIX;
            }

            List<ProductDetailImpl> filterList = new ArrayList<>(dataList.size());
            List<ProductDetailImpl> tempList = new ArrayList<>(dataList.size());
            for (ProductDetailImpl product: dataList) {
                // Items with null names are skipped, since endsWith needs a value.
                if (product == null || product.getProductName() == null) {
                    continue;
                }

                if (product.getProductName().endsWith(suffix)) {
                    filterList.add(product);
                }

                // 容错 匹配到方案a的套餐
                if (product.getProductName().endsWith(PLAN_A_SUFFIX)) {
                    tempList.add(product);
                }
            }

            if (!filterList.isEmpty()) {
                return filterList;
            }

            return tempList;
        }

        return dataList;
    }

    public @VipPatternMode int getVipPatternMode() {
        if (vipPattern > PATTERN_MODE_3 || vipPattern < PATTERN_MODE_1) {
            return PATTERN_MODE_1;
        }
        return vipPattern;
    }

    @Nullable
    public List<ProductDetail> getNormalProducts() {
        if (products.isEmpty()) {
            return null;
        }

        List<ProductDetail> vipProducts = new ArrayList<>(products.size());
        // An empty match against GooglePayWrapper's ids gives null, as an empty cache does.
        if (RegionUtils.isGooglePlayChannel()) {
            vipProducts = filterByGooglePlay(productsByPartnerId);
            if (vipProducts == null || vipProducts.isEmpty()) {
                return null;
            }
        } else if (RegionUtils.isHuaweiChannel()) {
            vipProducts = collectDisplayProducts();
        } else {
            vipProducts.addAll(products.values());
        }

        if (vipProducts.isEmpty()) {
            return null;
        }
        return sortProducts(vipProducts);
    }

    public void requestProducts() {
        // Each query returns at once; the maps change later, when the matching callback parses a
        // 200 response.
        AccountApi.queryProducts(getPlatformName(), productsCallback);

        if (AccelManager.getInstance().isExtraProductsEnabled()) {
            AccountApi.queryTranslationProducts(translateCallback);
            AccountApi.queryBigPlayAccountProducts(bigPlayCallback);
        }
    }

    /**
     * The map is cleared first, so each call replaces the cache; a repeated id keeps the last
     * item, and the callback fires as soon as storing ends.
     */
    public void setBigPlayProducts(@NonNull List<BigPlayProductDetail> products,
            @Nullable PayResultListener2 callback) {
        bigPlayProducts.clear();

        for (BigPlayProductDetail item : products) {
            if (item == null) {
                continue;
            }
            bigPlayProducts.put(item.getProductId(), item);
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setTranslateProducts(@NonNull List<TranslateProductDetail> products,
            @Nullable PayResultListener2 callback) {
        translateProducts.clear();

        for (TranslateProductDetail item : products) {
            if (item == null) {
                continue;
            }
            translateProducts.put(item.getProductId(), item);
        }

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Both maps are cleared first. On Google Play the callback is handed to GooglePayWrapper's
     * refresh, on the isHuaweiChannel branch to ProductInfoManager's query, otherwise it fires at
     * once; Google Play is checked first if both report true.
     */
    public void setNormalProducts(@NonNull List<ProductDetailImpl> products,
            @Nullable PayResultListener2 callback) {
        this.products.clear();
        this.productsByPartnerId.clear();

        final boolean shouldHandleGooglePlay = RegionUtils.isGooglePlayChannel();
        final boolean shouldHandlePlayStore = RegionUtils.isHuaweiChannel();
        final List<String> googlePlayPartnerIds = new ArrayList<>(8);
        final List<String> payStorePartnerIds = new ArrayList<>(8);
        for (ProductDetailImpl item : products) {
            if (item == null) {
                continue;
            }

            // Keyed by product id; a duplicate id keeps the last item.
            this.products.put(item.getProductId(), item);
            if (shouldHandleGooglePlay) {
                String partnerId = item.getPartnerId();
                if (!TextUtils.isEmpty(partnerId)) {
                    googlePlayPartnerIds.add(partnerId);
                    productsByPartnerId.put(partnerId, item);
                }
            }

            if (shouldHandlePlayStore) {
                String partnerId = item.getPartnerId();
                if (!TextUtils.isEmpty(partnerId)) {
                    payStorePartnerIds.add(partnerId);
                    DalvolinLog.debug(LOG_TAG, String.format("[%s] - setVipProductDetails hw partnerId:%s", CLASS_TAG, partnerId));
                }
            }
        }
        if (shouldHandleGooglePlay) {
            GooglePayWrapper.getInstance().refreshProducts(googlePlayPartnerIds, callback);
        } else if (shouldHandlePlayStore) {
            ProductInfoManager.getInstance().queryProducts(payStorePartnerIds, callback);
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    /**
     * Sorts the given list in place and returns that same list; lists of 0 or 1 items are returned
     * untouched.
     */
    @NonNull
    public List<ProductDetail> sortProducts(@NonNull List<ProductDetail> source) {
        if (source.size() <= 1) {
            return source;
        }
        Collections.sort(source);
        return source;
    }

    /**
     * 按排序后的套餐列表，取第一个非0的套餐模式
     */
    public void updateVipPattern() {
        // Reset first, so a sorted list whose patterns are all 0 leaves mode 1; patterns [0, 3, 2]
        // in sorted order give 3.
        vipPattern = PATTERN_MODE_1;
        List<ProductDetail> products = new ArrayList<>(this.products.values());
        List<ProductDetail> result = sortProducts(products);

        for (ProductDetail item : result) {
            if (item != null && item.getAppClientParas() != null) {
                if (item.getAppClientParas().getVipPattern() != 0) {
                    vipPattern = item.getAppClientParas().getVipPattern();
                    break;
                }
            }
        }
    }

    /**
     * The JVM creates the instance once, when get is first called through getInstance.
     */
    private static class InstanceHolder {

        private static final ProductManager instance = new ProductManager();

        static ProductManager get() {
            return instance;
        }
    }

    private class ProductsCallback extends SimpleHttpHandler {

        /**
         * Bytes are decoded with the platform default charset before parsing.
         */
        private void handleProductsBytes(byte[] body) {
            if (body == null || body.length == 0) {
                return;
            }

            final Products products = Products.deSerializer(new String(body));
            if (products == null) {
                return;
            }

            // A response that parses but yields nothing after plan filtering leaves the current
            // products in place.
            final List<ProductDetailImpl> data = filterByPlan(products.getProductList());
            if (data == null || data.isEmpty()) {
                return;
            }

            // No callback is passed; the pattern is computed after the new products are stored.
            setNormalProducts(data, null);
            updateVipPattern();
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            // Any status other than 200 is ignored and the cache is kept.
            if (200 == response.code) {
                handleProductsBytes(response.body);
            }
        }
    }

    private class TranslateProductsCallback extends SimpleHttpHandler {

        /**
         * Same parsing rules as for normal products, without plan filtering.
         */
        private void handleTranslateBytes(@Nullable byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }

            final TranslateProducts products = TranslateProducts.deSerializer(new String(data));
            if (products == null) {
                return;
            }

            List<TranslateProductDetail> dataList = products.getProductList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }

            setTranslateProducts(dataList, null);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (200 == response.code) {
                handleTranslateBytes(response.body);
            }
        }
    }

    private class BigPlayProductsCallback extends SimpleHttpHandler {

        /**
         * Same parsing rules as for translation products; an empty list keeps the current cache.
         */
        private void handleBigPlayBytes(@Nullable byte[] data) {
            if (data == null || data.length == 0) {
                return;
            }

            final BigPlayProducts products = BigPlayProducts.deSerializer(new String(data));
            if (products == null) {
                return;
            }

            List<BigPlayProductDetail> dataList = products.getProductList();
            if (dataList == null || dataList.isEmpty()) {
                return;
            }

            setBigPlayProducts(dataList, null);
        }

        @Override
        protected void onSuccess3(@NonNull Response2 response) {
            if (200 == response.code) {
                handleBigPlayBytes(response.body);
            }
        }
    }

}
