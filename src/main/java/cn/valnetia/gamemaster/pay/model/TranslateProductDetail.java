/*
 * Holds one translation product, parsed from JSON by Gson or rebuilt from an Android Parcel, and
 * exposes it through the ProductDetail interface. The serialized fields are final and are set only
 * by parsing or by the Parcel constructor. The totalPrice, label and discountCardId fields are
 * filled in later through setters. Many interface methods return fixed values: there is no
 * discount, no contract or continuation product, accelDays is 0, and the actual price is just
 * price. compareTo orders products by clientSequence and then by length, and isFreeProduct and
 * isVisibleProduct both decide by whether productType is 3.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 翻译产品详情实现类
 */
public class TranslateProductDetail implements ProductDetail, Parcelable {

    /** 免费商品 */
    public static final int TYPE_FREE = 3;
    /** 普通商品 */
    public static final int TYPE_NORMAL = 1;
    /** 高级商品 */
    public static final int TYPE_SENIOR = 2;

    /** Flag */
    public static final int FLAG = 66666666;

    @SerializedName("productId")
    @NonNull
    private final String productId;

    @SerializedName("productName")
    @NonNull
    private final String productName;

    @SerializedName("description")
    @Nullable
    private final String description;

    @SerializedName("price")
    private final float price;

    @SerializedName("originalPrice")
    private final float originalPrice;

    @SerializedName("productType")
    private final int productType;

    /**
     * Duration value that compareTo uses to break ties after clientSequence.
     */
    @SerializedName("length")
    private final int length;

    @SerializedName("appClientParas")
    @Nullable
    private final TranslateAppClientParas appClientParas;

    /**
     * Primary sort key in compareTo, where smaller values come first.
     */
    @SerializedName("clientSequence")
    private final int clientSequence;

    private String totalPrice;

    private String label;
    /**
     * Set through setDiscountCardId and not written in writeToParcel, so an instance rebuilt by
     * CREATOR has null here until it is set again.
     */
    @Nullable
    private String discountCardId;

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise a's
     * own equals decides.
     */
    private static boolean isEqualAppClientParas(@Nullable TranslateAppClientParas a, @Nullable TranslateAppClientParas b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side alone
     * shifts every later value. The class loader of TranslateAppClientParas is passed so the
     * nested Parcelable can be created.
     */
    private TranslateProductDetail(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        description = in.readString();
        price = in.readFloat();
        originalPrice = in.readFloat();
        productType = in.readInt();
        length = in.readInt();
        appClientParas = in.readParcelable(TranslateAppClientParas.class.getClassLoader());
        clientSequence = in.readInt();
        totalPrice = in.readString();
        label = in.readString();
    }

    @Override
    public String getTotalPrice() {
        return totalPrice;
    }

    @Override
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    @NonNull
    public String getProductId() {
        return this.productId;
    }

    @Override
    @NonNull
    public String getProductName() {
        return this.productName;
    }

    @Override
    @Nullable
    public String getDescription() {
        return this.description;
    }

    /**
     * 原价
     */
    @Override
    public float getOriginPrice() {
        return this.originalPrice;
    }

    /**
     * 目前的价格
     */
    @Override
    public float getPrice() {
        return price;
    }

    /**
     * Acceleration days do not apply to translation products, so this always returns 0.
     */
    @Override
    public int getAccelDays() {
        return 0;
    }

    public int getProductType() {
        return this.productType;
    }

    public int getLength() {
        return this.length;
    }

    @Override
    @Nullable
    public TranslateAppClientParas getAppClientParas() {
        return this.appClientParas;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * No discount pricing is offered here: isDiscount is false and both getDiscountPrice overloads
     * return 0.
     */
    @Override
    public boolean isDiscount() {
        return false;
    }

    /**
     * Every instance reports the same FLAG constant.
     */
    @Override
    public int getFlag() {
        return FLAG;
    }

    /**
     * 是否为免费商品
     */
    public boolean isFreeProduct() {
        // productType 3 (TYPE_FREE) gives true, and 1 or 2 gives false.
        return productType == TYPE_FREE;
    }

    /**
     * 当前折扣价
     */
    @Override
    public float getDiscountPrice() {
        return 0;
    }

    @Override
    public float getDiscountPrice(int length) {
        return 0;
    }

    @Override
    public boolean isContractProduct() {
        return false;
    }

    @Nullable
    @Override
    public String getPartnerId() {
        return null;
    }

    @Override
    public String getProductLabel(int appOs) {
        return "";
    }

    @Nullable
    @Override
    public String getContinueProductId() {
        return null;
    }

    @Override
    public float getContractDiscountPrice() {
        return 0;
    }

    /**
     * Comes from the TRANSLATE constant of AppClientParas.UserType, not from appClientParas.
     */
    @Override
    public String getUserType() {
        return AppClientParas.UserType.TRANSLATE.name();
    }

    /**
     * With no discount applied, the amount to pay is the current price.
     */
    @Override
    public float getActualPrice() {
        return getPrice();
    }

    @Override
    public String getProductSignHint() {
        return "";
    }

    @Override
    public void setDiscountCardId(@Nullable String id) {
        this.discountCardId = id;
    }

    @Nullable
    @Override
    public String getDiscountCardId() {
        return discountCardId;
    }

    /**
     * Free products are hidden: productType 3 gives false, and any other value, including 1 and 2,
     * gives true. TranslateProducts.deSerializer already drops free products from parsed lists.
     */
    @Override
    public boolean isVisibleProduct() {
        return this.productType != TranslateProductDetail.TYPE_FREE;
    }

    /**
     * Compares both prices, id, name, description and client parameters. productType, length,
     * clientSequence and the mutable fields are ignored, so two entries that differ only in length
     * are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TranslateProductDetail)) {
            return false;
        }
        TranslateProductDetail other = (TranslateProductDetail) obj;
        return price == other.price &&
                 originalPrice == other.originalPrice &&
                 CommonUtils.isEqual(productId, other.productId) &&
                 CommonUtils.isEqual(productName, other.productName) &&
                 CommonUtils.isEqual(description, other.description) &&
                 isEqualAppClientParas(appClientParas, other.appClientParas);
    }

    /**
     * Hashes only id, name and description, each of which equals also compares. Objects.hash
     * accepts null values.
     */
    @Override
    public int hashCode() {
        return Objects.hash(productId, productName, description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. appClientParas goes through
     * writeParcelable with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(description);
        dest.writeFloat(price);
        dest.writeFloat(originalPrice);
        dest.writeInt(productType);
        dest.writeInt(length);
        dest.writeParcelable(appClientParas, flags);
        dest.writeInt(clientSequence);
        dest.writeString(totalPrice);
        dest.writeString(label);
    }

    /**
     * Rebuilds instances from a Parcel through the private constructor.
     */
    public static final Creator<TranslateProductDetail> CREATOR = new Creator<TranslateProductDetail>() {

        @Override
        public TranslateProductDetail createFromParcel(Parcel source) {
            return new TranslateProductDetail(source);
        }

        @Override
        public TranslateProductDetail[] newArray(int size) {
            return new TranslateProductDetail[size];
        }
    };

    /**
     * Returns what GsonUtils.parseJson yields for the text. Unlike TranslateProducts.deSerializer,
     * it does no filtering of free products.
     */
    @Nullable
    public static TranslateProductDetail deserialize(String json) {
        return GsonUtils.parseJson(json, TranslateProductDetail.class);
    }

    @NonNull
    @Override
    public String toString() {
        return "TranslateProductDetail{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", originalPrice=" + originalPrice +
                ", productType=" + productType +
                ", length=" + length +
                ", appClientParas=" + appClientParas +
                ", clientSequence=" + clientSequence +
                ", totalPrice=" + totalPrice +
                ", label=" + label +
                '}';
    }

    /**
     * Returns 1 when o is not a translation product. Otherwise the lower clientSequence comes
     * first, and on a tie the shorter length comes first. For example, clientSequence 2 with
     * length 30 against clientSequence 2 with length 90 reaches Integer.compare and gives -1.
     */
    @Override
    public int compareTo(@NonNull ProductDetail o) {
        if (!(o instanceof TranslateProductDetail)) {
            return 1;
        }
        TranslateProductDetail v = (TranslateProductDetail)o;
        if (clientSequence < v.clientSequence) {
            return -1;
        }
        if (clientSequence > v.clientSequence) {
            return 1;
        }
        return Integer.compare(length, v.length);
    }
}
