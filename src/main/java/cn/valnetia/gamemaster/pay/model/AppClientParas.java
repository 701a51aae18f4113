/*
 * Read-only contract for a product's client display parameters: original and common prices,
 * discount and renewal flags, optional label texts and target URL, VIP pattern and sort number.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.Nullable;

public interface AppClientParas {

    /**
     * Product lines; BigPlayProductDetail reports its line by the name of one of these constants.
     */
    enum UserType {
        NORMAL,
        VIP,
        SVIP,
        TRANSLATE,
        BIGPLAY,
        DOMESTIC//国内版本
    }

    String getSpecialType();

    boolean isDiscount();

    float getOriginPrice();

    float getCommonPrice();

    /** 角标文字，可以为null */
    @Nullable
    String getLabelText();

    /** 首月优惠文字，可以为null */
    @Nullable
    String getFirstPayLabelText();

    /** 续费赠送文字，可以为null */
    @Nullable
    String getRenewalPurchaseGiftText();

    @Nullable
    String getTargetUrl();

    int getVipPattern();

    boolean isContinueProduct();

    /** 排序序号 */
    int getSortNum();
}
