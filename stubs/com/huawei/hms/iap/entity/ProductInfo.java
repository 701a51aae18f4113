// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hms.iap.entity;

/** A product as the store lists it. */
public class ProductInfo {

    public int status;
    private String currency;
    private long microsPrice;
    private int offerUsedStatus;
    private String originalLocalPrice;
    private long originalMicroPrice;
    private String price;
    private int priceType;
    private String productDesc;
    private String productId;
    private String productName;
    private String subFreeTrialPeriod;
    private String subGroupId;
    private String subGroupTitle;
    private String subPeriod;
    private int subProductLevel;
    private String subSpecialPeriod;
    private int subSpecialPeriodCycles;
    private long subSpecialPriceMicros;
    private String subSpecialPrice;

    /**
     * Nothing in this stub ever sets these fields, so each getter gives null or 0, while the SDK
     * fills a ProductInfo from the product list the store returns.
     */
    public String getCurrency() {
        return currency;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public int getOfferUsedStatus() {
        return offerUsedStatus;
    }

    public String getOriginalLocalPrice() {
        return originalLocalPrice;
    }

    public long getOriginalMicroPrice() {
        return originalMicroPrice;
    }

    public String getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSubFreeTrialPeriod() {
        return subFreeTrialPeriod;
    }

    public String getSubGroupId() {
        return subGroupId;
    }

    public String getSubGroupTitle() {
        return subGroupTitle;
    }

    public String getSubPeriod() {
        return subPeriod;
    }

    public int getSubProductLevel() {
        return subProductLevel;
    }

    public String getSubSpecialPeriod() {
        return subSpecialPeriod;
    }

    public int getSubSpecialPeriodCycles() {
        return subSpecialPeriodCycles;
    }

    public long getSubSpecialPriceMicros() {
        return subSpecialPriceMicros;
    }

    public String getSubSpecialPrice() {
        return subSpecialPrice;
    }
}
