package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalvolin.common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchasable product. Natural ordering is by flag, so sorted lists follow the type numbers
 * below.
 */
public class ProductDetail implements Parcelable, Comparable<ProductDetail> {

    /**
     * Values of flag. These differ from Store's FLAG_ numbering.
     */
    public static final int TYPE_MONTH = 1;  // 月卡
    public static final int TYPE_SEASON = 2; // 季卡
    public static final int TYPE_FREE = 3;    // 体验卡
    public static final int TYPE_YEAR = 4;   //年卡
    public static final int TYPE_WEEK = 5;   // 周卡
    public static final int TYPE_HALF_MONTH = 6; //半月卡
    public static final int TYPE_HALF_YEAR = 7; //半年卡
    public static final int TYPE_TWO_MONTHS = 8;//两个月卡
    public static final int TYPE_NEW_YEAR = 9;//新年卡
    public static final int TYPE_MONTH_HUAWEI_AUTO_RENEW = 10;//华为月卡自动续费

    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel in) {
            return new ProductDetail(in);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };

    /** 产品ID */
    @NonNull
    private final String productId;

    /** 产品名称 */
    @NonNull
    private final String productName;

    /** 描述 */
    @Nullable
    private final String description;

    /** 售价 */
    private final float price;

    /** 折扣价 */
    private final float discountPrice;

    /** 连续包月：售价 */
    private final float contractPrice;

    /** 连续包月：折扣价 */
    private final float contractDiscountPrice;

    /** 加速天数 */
    private final int accelDays;

    /** 类型，如TYPE_MONTH */
    private final int flag;

    /** 产品的权益 */
    @Nullable
    private final List<String> scopes;

    /** 客户端参数 */
    @Nullable
    private final AppClientParas appClientParas;

    /** 渠道商ID */
    @Nullable
    private final String partnerId;

    /**
     * 返回唯一标示一个产品的ID
     */
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * 返回产品名称
     */
    @NonNull
    String getProductName() {
        return productName;
    }

    /**
     * 返回产品描述
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    /**
     * 返回产品价格
     */
    public float getPrice() {
        return price;
    }

    /**
     * 返回加速天数
     */
    public int getAccelDays() {
        return accelDays;
    }

    /**
     * 返回产品类型
     */
    public int getFlag() {
        return flag;
    }

    /**
     * 返回产品折扣价
     */
    public float getDiscountPrice(){
        return discountPrice;
    }

    /**
     * 返回连续包月产品价格
     */
    public float getContractPrice() {
        return contractPrice;
    }

    /**
     * 返回连续包月产品折扣价
     */
    public float getcontractDiscountPrice() {
        return contractDiscountPrice;
    }

    /**
     * 返回客户端参数
     */
    @Nullable
    public AppClientParas getAppClientParas() {
        return appClientParas;
    }

    /**
     * 返回产品权益
     */
    @Nullable
    List<String> getScopes() {
        return scopes;
    }

    /**
     * 返回渠道号
     */
    @Nullable
    public String getPartnerId() {
        return partnerId;
    }

    /**
     * Returns null for malformed JSON. It also returns null for a product whose scopes map to no
     * known user type.
     */
    @Nullable
    public static ProductDetail deserialize(String jsonString) {
        try {
            ProductDetail productDetail = (new Gson()).fromJson(jsonString, ProductDetail.class);
            if (productDetail != null && !productDetail.isValidUserType()) {
                return null;
            }
            return productDetail;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when getUserType yields NORMAL, VIP or SVIP. Null, empty or unmatched scopes give
     * "" and fail.
     */
    boolean isValidUserType() {
        return ((AppClientParas.UserType.NORMAL.name().equalsIgnoreCase(getUserType()))
                || (AppClientParas.UserType.VIP.name().equalsIgnoreCase(getUserType()))
                || (AppClientParas.UserType.SVIP.name().equalsIgnoreCase(getUserType())));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(productId);
        parcel.writeString(productName);
        parcel.writeString(description);
        parcel.writeFloat(price);
        parcel.writeFloat(discountPrice);
        parcel.writeFloat(contractPrice);
        parcel.writeFloat(contractDiscountPrice);
        parcel.writeInt(accelDays);
        parcel.writeInt(flag);
        parcel.writeList(scopes);
        parcel.writeParcelable(appClientParas, i);
        parcel.writeString(partnerId);
    }

    /**
     * Must read in writeToParcel's order. Inserting a field on one side only misaligns every later
     * read.
     */
    private ProductDetail(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        description = in.readString();
        price = in.readFloat();
        discountPrice = in.readFloat();
        contractPrice = in.readFloat();
        contractDiscountPrice = in.readFloat();
        accelDays = in.readInt();
        flag = in.readInt();
        // writeList(null) reads back as an empty list, so scopes is never null after unparcelling.
        scopes = new ArrayList<>();
        in.readList(scopes, List.class.getClassLoader());
        // Null when null was written, so appClientParas stays nullable.
        appClientParas = in.readParcelable(AppClientParas.class.getClassLoader());
        partnerId = in.readString();
    }

    @Override
    public int compareTo(@NonNull ProductDetail other) {
        // Compares flag only. Two different products with the same flag compare as 0 even though
        // equals is false.
        return Integer.compare(this.flag, other.flag);
    }

    public boolean isDiscount(){
        return this.appClientParas != null && this.appClientParas.isDiscount();
    }

    /**
     * 从appClientParas返回原价
     */
    public float getOriginPrice(){
        // Yields 0 when there are no client parameters.
        return appClientParas == null ? 0 : appClientParas.getOriginPrice();
    }

    /**
     * 从 appClientParas 返回会员价
     */
    public float getCommonPrice(){
        return appClientParas == null ? 0 : appClientParas.getCommonPrice();
    }

    /**
     * 获取产品实际价格；连续包月会员不使用折扣价
     */
    public static float getActualPrice(ProductDetail product,
            boolean isContractedVip) {
        // A missing product prices as 0.
        if (product == null) {
            return 0;
        }
        // Contracted VIPs always pay the list price. Example: price 30, discountPrice 25, discount
        // on. A contracted VIP pays 30; anyone else pays 25.
        if (isContractedVip) {
            return product.getPrice();
        }
        return (product.isDiscount()) ? product.getDiscountPrice() : product.getPrice();
    }

    /**
     * 根据产品权益获取权益类型
     */
    public String getUserType() {
        // The order of checks decides ties. SVIP needs both PC scopes. Otherwise Qos or Multi
        // gives VIP even when Backbone is present. Backbone alone gives NORMAL.
        // ["PCInternal","Qos"] is VIP because PCInternational is absent.
        if (scopes == null || scopes.isEmpty()) {
            return "";
        }
        if (this.scopes.contains("PCInternal") && this.scopes.contains("PCInternational"))
            return AppClientParas.UserType.SVIP.name();
        else if (this.scopes.contains("Qos") || this.scopes.contains("Multi"))
            return AppClientParas.UserType.VIP.name();
        else if (this.scopes.contains("Backbone"))
            return AppClientParas.UserType.NORMAL.name();
        return "";
    }

    /**
     * 对象属性比较
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof ProductDetail)) {
            return false;
        }
        ProductDetail other = (ProductDetail) o;
        // Prices are compared with ==, so they must match exactly.
        return this.flag == other.flag
                && this.accelDays == other.accelDays
                && this.price == other.price
                && this.discountPrice == other.discountPrice
                && this.contractPrice == other.contractPrice
                && this.contractDiscountPrice == other.contractDiscountPrice
                && CommonUtils.isEqual((Object) this.productId, (Object) other.productId)
                && CommonUtils.isEqual((Object) this.productName, (Object) other.productName)
                && CommonUtils.isEqual((Object) this.description, (Object) other.description)
                && UiUtils.isSameList(this.scopes, other.scopes)
                && isEqualAppClientParas(this.appClientParas, other.appClientParas)
                && CommonUtils.isEqual((Object) this.partnerId, (Object) other.partnerId);
    }

    /**
     * Two nulls count as equal. A null and a non-null do not.
     */
    private static boolean isEqualAppClientParas(@Nullable AppClientParas o1, @Nullable AppClientParas o2) {
        if (o1 == null)
            return o2 == null;
        return o1.equals(o2);
    }

    @Override
    public String toString() {
        return "ProductDetail{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", discountPrice=" + discountPrice +
                ", contractPrice=" + contractPrice +
                ", contractDiscountPrice=" + contractDiscountPrice +
                ", accelDays=" + accelDays +
                ", flag=" + flag +
                ", scopes=" + scopes +
                ", appClientParas=" + appClientParas +
                ", partnerId='" + partnerId + '\'' +
                '}';
    }
}
