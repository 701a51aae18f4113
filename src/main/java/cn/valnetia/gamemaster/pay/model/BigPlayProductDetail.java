/*
 * Models one big-play product that is parsed from server JSON and passed between Android
 * components as a Parcelable. The server fields are final and come from JSON through deserialize
 * or from a Parcel; totalPrice, label and discountCardId are set later through setters. compareTo
 * sorts by clientSequence and then by length. equals covers the prices, the string fields and the
 * nested BigPlayAppClientParas. Many ProductDetail getters return fixed zero, null, empty or false
 * values for this product line.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.GsonUtils;

/**
 * 大玩世界产品实体类
 */

public class BigPlayProductDetail implements ProductDetail, Parcelable {

    public static final Parcelable.Creator<BigPlayProductDetail> CREATOR =
            new Parcelable.Creator<BigPlayProductDetail>() {
                @Override
                public BigPlayProductDetail createFromParcel(Parcel p) {
                    return new BigPlayProductDetail(p);
                }

                @Override
                public BigPlayProductDetail[] newArray(int size) {
                    return new BigPlayProductDetail[size];
                }
            };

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
    private final float originalPrice;//产品原价

    /**
     * Raw int from the server, exposed by getProductType but not used in equals or in ordering.
     */
    @SerializedName("productType")
    private final int productType;

    @SerializedName("length")
    private final int length;//时长

    /**
     * Parsed from the nested appClientParas object and may be null; equals handles that through
     * isEqualAppClientParas.
     */
    @SerializedName("appClientParas")
    @Nullable
    private final BigPlayAppClientParas appClientParas;

    /**
     * Primary sort key in compareTo; lower values come first.
     */
    @SerializedName("clientSequence")
    private final int clientSequence;
    @SerializedName("accountFirstCategory")
    private final String accountFirstCategory;
    @SerializedName("accountSecondCategory")
    private final String accountSecondCategory;

    @SerializedName("attention")
    private final String attention;

    /**
     * Kept alongside productName and productId; both pairs take part in equals and hashCode.
     */
    @SerializedName("bigPlayProductName")
    private final String bigPlayProductName;
    @SerializedName("bigPlayProductId")
    private final String bigPlayProductId;

    /**
     * Display fields filled after loading through setTotalPrice and setLabel; unlike the server
     * fields they are mutable.
     */
    private String totalPrice;
    private String label;


    /**
     * Value returned by getFlag to mark this implementation.
     */
    public static final int FLAG = 10101010;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift every later value. The nested parameters use the class loader of BigPlayAppClientParas
     * so that readParcelable can find its CREATOR.
     */
    private BigPlayProductDetail(Parcel p) {
        this.productId = p.readString();
        this.productName = p.readString();
        this.description = p.readString();
        this.price = p.readFloat();
        this.originalPrice = p.readFloat();
        this.productType = p.readInt();
        this.length = p.readInt();
        this.appClientParas = p.readParcelable(BigPlayAppClientParas.class.getClassLoader());
        this.clientSequence = p.readInt();
        this.accountFirstCategory = p.readString();
        this.accountSecondCategory = p.readString();
        this.attention = p.readString();
        this.bigPlayProductName = p.readString();
        this.bigPlayProductId = p.readString();

        this.totalPrice = p.readString();
        this.label = p.readString();

    }

    /**
     * Returns null when Gson yields no object for the input.
     */
    @Nullable
    public static BigPlayProductDetail deserialize(String jsonString) {
        return GsonUtils.parseJson(jsonString, BigPlayProductDetail.class);
    }

    /**
     * Null-safe equality: two nulls are equal, null and non-null are not, and otherwise
     * BigPlayAppClientParas.equals decides by vipPattern.
     */
    private static boolean isEqualAppClientParas(
            @Nullable BigPlayAppClientParas lhs,
            @Nullable BigPlayAppClientParas rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    /**
     * Orders by ascending clientSequence, then by length. For example, sequence 2 comes before
     * sequence 3, and at equal sequence a length of 30 comes before 90. Any other ProductDetail
     * type makes this return 1, which places this product after it.
     */
    @Override
    public int compareTo(@NonNull ProductDetail o) {
        if (o instanceof BigPlayProductDetail) {
            BigPlayProductDetail rhs = (BigPlayProductDetail) o;
            if (this.clientSequence < rhs.clientSequence) {
                return -1;
            }
            if (this.clientSequence > rhs.clientSequence) {
                return 1;
            }
            return Integer.compare(this.length, rhs.length);
        }
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prices are floats compared with ==, so they must match exactly; productType, length,
     * clientSequence, attention and the setter-filled fields take no part in the comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof BigPlayProductDetail)) {
            return false;
        }
        BigPlayProductDetail rhs = (BigPlayProductDetail) o;
        return price == rhs.price
                && originalPrice == rhs.originalPrice
                && CommonUtils.isEqual(productId, rhs.productId)
                && CommonUtils.isEqual(productName, rhs.productName)
                && CommonUtils.isEqual(description, rhs.description)
                && CommonUtils.isEqual(accountFirstCategory, rhs.accountFirstCategory)
                && CommonUtils.isEqual(accountSecondCategory, rhs.accountSecondCategory)
                && CommonUtils.isEqual(bigPlayProductName, rhs.bigPlayProductName)
                && CommonUtils.isEqual(bigPlayProductId, rhs.bigPlayProductId)
                && isEqualAppClientParas(appClientParas, rhs.appClientParas);
    }

    @Override
    public int hashCode() {
        // Uses only string fields that equals compares, so equal objects share a hash.
        return Objects.hash(productId, productName, description, accountFirstCategory,
                accountSecondCategory, bigPlayProductName, bigPlayProductId);
    }

    @Override
    public int getAccelDays() {
        return 0;
    }

    /**
     * This product line has no separate discounted price, so the actual price is the list price.
     */
    @Override
    public float getActualPrice() {
        return getPrice();
    }

    @Override
    @Nullable
    public BigPlayAppClientParas getAppClientParas() {
        return appClientParas;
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

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns the value setDiscountCardId last stored, or null if it was never called.
     */
    @Nullable
    @Override
    public String getDiscountCardId() {
        return discountCardId;
    }

    /**
     * Both discount price variants return 0 for this product line, in line with isDiscount
     * returning false.
     */
    @Override
    public float getDiscountPrice() {
        return 0;
    }

    @Override
    public float getDiscountPrice(int index) {
        return 0;
    }

    @Override
    public int getFlag() {
        return FLAG;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Duration that compareTo uses as its secondary sort key.
     */
    public int getLength() {
        return length;
    }

    @Override
    public float getOriginPrice() {
        return originalPrice;
    }

    @Nullable
    @Override
    public String getPartnerId() {
        return null;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @Override
    @NonNull
    public String getProductId() {
        return productId;
    }

    /**
     * The index is ignored and the result is always empty.
     */
    @Override
    public String getProductLabel(int index) {
        return "";
    }

    @Override
    @NonNull
    public String getProductName() {
        return productName;
    }

    @Override
    public String getProductSignHint() {
        return "";
    }

    public int getProductType() {
        return productType;
    }

    @Override
    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * Reports the name of the BIGPLAY constant in AppClientParas.UserType.
     */
    @Override
    public String getUserType() {
        return AppClientParas.UserType.BIGPLAY.name();
    }

    @Override
    public boolean isContractProduct() {
        return false;
    }

    @Override
    public boolean isDiscount() {
        return false;
    }

    @Override
    public boolean isVisibleProduct() {
        return false;
    }


    /**
     * Set only through setDiscountCardId and read by getDiscountCardId; equals and hashCode ignore
     * it.
     */
    private String discountCardId;

    @Override
    public void setDiscountCardId(@Nullable String cardCode) {
        this.discountCardId = cardCode;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores a preformatted string; no numeric link to price is kept.
     */
    @Override
    public void setTotalPrice(String price) {
        this.totalPrice = price;
    }

    @Override
    @NonNull
    public String toString() {
        return "BigPlayProductDetail{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", originalPrice=" + originalPrice +
                ", productType=" + productType +
                ", length=" + length +
                ", appClientParas=" + appClientParas +
                ", clientSequence=" + clientSequence +
                ", accountFirstCategory=" + accountFirstCategory +
                ", accountSecondCategory=" + accountSecondCategory +
                ", bigPlayProductName=" + bigPlayProductName +
                ", bigPlayProductId=" + bigPlayProductId +
                '}';
    }

    /**
     * Field order here is the Parcel format shared with the private constructor, so any new field
     * must go at the same position in both. The nested parameters are written through their own
     * writeToParcel with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.description);
        dest.writeFloat(this.price);
        dest.writeFloat(this.originalPrice);
        dest.writeInt(this.productType);
        dest.writeInt(this.length);
        dest.writeParcelable(this.appClientParas, flags);
        dest.writeInt(this.clientSequence);
        dest.writeString(this.accountFirstCategory);
        dest.writeString(this.accountSecondCategory);
        dest.writeString(this.attention);
        dest.writeString(this.bigPlayProductName);
        dest.writeString(this.bigPlayProductId);

        dest.writeString(this.totalPrice);
        dest.writeString(this.label);
    }
}
