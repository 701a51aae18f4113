package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A purchasable product (VIP, translation or BigPlay family: ProductDetailImpl, TranslateProductDetail,
 * BigPlayProductDetail). Natural ordering is the family's own.
 */
public interface ProductDetail extends Comparable<ProductDetail> {

    /**
     * Values of flag. These differ from Store's FLAG_ numbering.
     */
    int TYPE_MONTH = 1;  // 月卡
    int TYPE_SEASON = 2; // 季卡
    int TYPE_FREE = 3;    // 体验卡
    int TYPE_YEAR = 4;   //年卡
    int TYPE_WEEK = 5;   // 周卡
    int TYPE_HALF_MONTH = 6; //半月卡
    int TYPE_HALF_YEAR = 7; //半年卡
    int TYPE_TWO_MONTHS = 8;//两个月卡
    int TYPE_NEW_YEAR = 9;//新年卡
    int TYPE_MONTH_HUAWEI_AUTO_RENEW = 10;//华为月卡自动续费

    /** 返回唯一标示一个产品的ID */
    @NonNull
    String getProductId();

    /** 返回产品名称 */
    @NonNull
    String getProductName();

    /** 返回产品描述 */
    @Nullable
    String getDescription();

    /** 返回产品价格 */
    float getPrice();

    /** 从appClientParas返回原价 */
    float getOriginPrice();

    /** 返回产品折扣价 */
    float getDiscountPrice();

    /** 返回分组的折扣价 */
    float getDiscountPrice(int group);

    /** 返回连续包月产品折扣价 */
    float getContractDiscountPrice();

    /** 返回实际金额 */
    float getActualPrice();

    /** 返回加速天数 */
    int getAccelDays();

    /** 返回产品类型 */
    int getFlag();

    /** 根据产品权益获取权益类型 */
    String getUserType();

    /** 返回渠道号 */
    @Nullable
    String getPartnerId();

    /** 返回客户端参数 */
    @Nullable
    AppClientParas getAppClientParas();

    @Nullable
    String getContinueProductId();

    String getLabel();

    void setLabel(String label);

    String getTotalPrice();

    void setTotalPrice(String totalPrice);

    @Nullable
    String getDiscountCardId();

    void setDiscountCardId(@Nullable String discountCardId);

    @Nullable
    String getProductLabel(int group);

    @NonNull
    String getProductSignHint();

    boolean isContractProduct();

    boolean isDiscount();

    boolean isVisibleProduct();

    /** 华为月卡自动续费 */
    default boolean isHuaweiAutoRenew() {
        return getFlag() == TYPE_MONTH_HUAWEI_AUTO_RENEW;
    }
}
