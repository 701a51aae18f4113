/*
 * Holds one purchasable product that is parsed from JSON with Gson and passed between Android
 * components as a Parcelable. deserialize rejects any product whose scopes do not map to a known
 * user type; Products applies the same isValidUserType check when it filters a product list.
 * getActualPrice picks between the plain and discounted price using the current user's tier and
 * the attached appClientParas, and compareTo orders products by that object's sort number, then by
 * accelDays. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Fields outside that sequence, such as isAutoRenew, discountCardId and the per-group maps,
 * come back at their Java defaults after unparcelling.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ProductDetailImpl implements ProductDetail, Parcelable {
    public static final int TYPE_MONTH_HUAWEI_AUTO_RENEW = 10;
    /**
     * Added to flag in getContractProductKey, so a product with flag 2 gets contract key 3002.
     */
    private static final int CONTRACT_OFFSET = 3000;

    @SerializedName("productId")
    @NonNull
    private String productId;
    @SerializedName("productName")
    @NonNull
    private String productName;
    @SerializedName("description")
    @Nullable
    private String description;
    @SerializedName("price")
    private float price;
    @SerializedName("discountPrice")
    private float discountPrice;
    @SerializedName("contractPrice")
    private float contractPrice;
    @SerializedName("contractDiscountPrice")
    private float contractDiscountPrice;
    @SerializedName("accelDays")
    private int accelDays;
    @SerializedName("seconds")
    private long seconds;
    @SerializedName("flag")
    private int flag;
    @SerializedName("scopes")
    @Nullable
    private List<String> scopes;
    @Nullable
    private VipAppClientParas appClientParas;
    @SerializedName("partnerId")
    @Nullable
    private String partnerId;
    @SerializedName("continueProductId")
    private String continueProductId;
    /**
     * totalPrice and label are filled by their setters as well as by JSON under their field names.
     */
    private String totalPrice;
    private String label;
    @SerializedName("isAutoRenew")
    private boolean isAutoRenew;

    /**
     * Set only through setDiscountCardId or JSON under its field name, and kept out of equals and
     * hashCode.
     */
    @Nullable
    private String discountCardId;
    @SerializedName("isCollegeProduct")
    private boolean isCollegeProduct;

    /**
     * Keyed by group number and read by getDiscountPrice(int); a missing map or key yields 0
     * there.
     */
    @SerializedName("discountPriceWithGroup")
    HashMap<Integer, Float> discountPriceWithGroup;

    /**
     * Keyed by group number and read by getProductLabel, which returns null for a missing map or
     * key.
     */
    @SerializedName("productTagsWithGroup")
    HashMap<Integer, String> productTagsWithGroup;

    public ProductDetailImpl() {
    }

    @Nullable
    public static ProductDetailImpl deserialize(String paras) {
        // A parse result whose scopes give no recognised user type is dropped as null, the same as
        // a failed parse.
        ProductDetailImpl detailImpl = GsonUtils.parseJson(paras, ProductDetailImpl.class);
        if (detailImpl != null && !detailImpl.isValidUserType()) {
            return null;
        }
        return detailImpl;
    }

    /**
     * parcel 反序列化
     */
    private ProductDetailImpl(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        description = in.readString();
        price = in.readFloat();
        discountPrice = in.readFloat();
        contractPrice = in.readFloat();
        contractDiscountPrice = in.readFloat();
        accelDays = in.readInt();
        seconds = in.readLong();
        flag = in.readInt();
        // readList fills an existing list, so a fresh one is created first.
        scopes = new ArrayList<>();
        in.readList(scopes, List.class.getClassLoader());
        // Each read must match the type and position of the matching write in writeToParcel, or
        // every later field is read from the wrong bytes.
        appClientParas = in.readParcelable(VipAppClientParas.class.getClassLoader());
        partnerId = in.readString();
        continueProductId = in.readString();
        totalPrice = in.readString();
        label = in.readString();
    }

    /**
     * Treats two nulls as equal and defers to VipAppClientParas.equals otherwise.
     */
    private boolean isEqualAppClientParas(@Nullable VipAppClientParas left, @Nullable VipAppClientParas right) {
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }

    public static final Creator<ProductDetailImpl> CREATOR = new Creator<ProductDetailImpl>() {
        @Override
        public ProductDetailImpl createFromParcel(Parcel in) {
            return new ProductDetailImpl(in);
        }

        @Override
        public ProductDetailImpl[] newArray(int size) {
            return new ProductDetailImpl[size];
        }
    };

    @Override
    public int compareTo(@NonNull ProductDetail another) {
        // Any other ProductDetail implementation always sorts after this one.
        if (!(another instanceof ProductDetailImpl)) {
            return 1;
        }
        ProductDetailImpl other = (ProductDetailImpl) another;
        // Without sort numbers on both sides, days decide the order: 30 against 90 gives a
        // negative result.
        if (appClientParas == null || other.appClientParas == null) {
            return Integer.compare(accelDays, other.accelDays);
        }
        int sortNum = appClientParas.getSortNum();
        int otherSortNum = other.appClientParas.getSortNum();
        if (sortNum < otherSortNum) {
            return -1;
        }
        // With sort numbers 1 and 2 the result is -1; if both are 2, accelDays breaks the tie.
        return (sortNum == otherSortNum ? Integer.compare(accelDays, other.accelDays) : 1);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof ProductDetailImpl)) {
            return false;
        }
        ProductDetailImpl bean = (ProductDetailImpl) o;
        // Floats are compared exactly with ==. totalPrice, label, discountCardId,
        // continueProductId and the group maps do not take part.
        return (flag == bean.flag) &&
                (accelDays == bean.accelDays) &&
                (price == bean.price) &&
                (discountPrice == bean.discountPrice) &&
                (contractPrice == bean.contractPrice) &&
                (contractDiscountPrice == bean.contractDiscountPrice) &&
                (seconds == bean.seconds) &&
                CommonUtils.isEqual(productId, bean.productId) &&
                CommonUtils.isEqual(productName, bean.productName) &&
                CommonUtils.isEqual(description, bean.description) &&
                StringUtils2.listEquals(scopes, bean.scopes) &&
                isEqualAppClientParas(appClientParas, bean.appClientParas) &&
                CommonUtils.isEqual(partnerId, bean.partnerId) &&
                (isAutoRenew == bean.isAutoRenew);
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal objects get equal hashes.
        return Objects.hash(productId, productName, description, partnerId);
    }

    @Override
    public int getAccelDays() {
        return accelDays;
    }


    /**
     * @return 返回实际金额
     */
    @Override
    public float getActualPrice() {
        // Example: price 30, discountPrice 20, params flag a discount and the user is not
        // advanced, so 20 is returned; an advanced user pays 30.
        if (!UserAuthManager.isUserTypeAdvanced() && isDiscount()) {
            return getDiscountPrice();
        } else {
            return getPrice();
        }
    }

    @Nullable
    @Override
    public VipAppClientParas getAppClientParas() {
        return appClientParas;
    }

    @Nullable
    @Override
    public String getContinueProductId() {
        return continueProductId;
    }

    @Override
    public float getContractDiscountPrice() {
        return contractDiscountPrice;
    }

    public float getContractPrice() {
        return contractPrice;
    }

    public int getContractProductKey() {
        return flag + CONTRACT_OFFSET;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Nullable
    @Override
    public String getDiscountCardId() {
        return discountCardId;
    }

    @Override
    public float getDiscountPrice() {
        return discountPrice;
    }

    @Override
    public float getDiscountPrice(int group) {
        // Unboxes the map value, falling back to 0 when there is no map or no entry for the group.
        Float discount = null == discountPriceWithGroup ? null :discountPriceWithGroup.get(group);
        return discount == null ? 0 : discount;
    }

    @Nullable
    public HashMap<Integer, Float> getDiscountPriceWithGroup() {
        return discountPriceWithGroup;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public float getOriginPrice() {
        // Returns 0 when no client params are attached.
        return (null == appClientParas ? 0 : appClientParas.getOriginPrice());
    }

    @Nullable
    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public float getPrice() {
        return price;
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @Nullable
    @Override
    public String getProductLabel(int group) {
        return null == productTagsWithGroup ? null : productTagsWithGroup.get(group);
    }

    @Nullable
    public HashMap<Integer, String> getProductLabelWithGroup() {
        return productTagsWithGroup;
    }

    @NonNull
    @Override
    public String getProductName() {
        return productName;
    }

    @NonNull
    @Override
    public String getProductSignHint() {
        // Without client params, a fixed default auto-renew hint is returned in place of the
        // params' own hint.
        return (null == appClientParas ?
                "到期前3天自动续费，可随时取消购买。开通前请阅读/_《自动扣费服务协议》/_" : appClientParas.getProductHint());
    }

    @Nullable
    public List<String> getScopes() {
        return scopes;
    }

    public long getSeconds() {
        return seconds;
    }

    @Override
    public String getTotalPrice() {
        return totalPrice;
    }

    @Override
    public String getUserType() {
        // Checks run in a fixed order and the first match wins. SVIP needs both PC scopes, so
        // ["PCInternal","Qos"] gives VIP and ["Backbone","Domestic"] gives NORMAL. An empty or
        // null list gives "".
        if (scopes == null || scopes.isEmpty()) {
            return "";
        }

        if (scopes.contains("PCInternal") && scopes.contains("PCInternational")) {
            return AppClientParas.UserType.SVIP.name();
        } else if (scopes.contains("Qos") || scopes.contains("Multi")) {
            return AppClientParas.UserType.VIP.name();
        } else if (scopes.contains("Backbone")) {
            return AppClientParas.UserType.NORMAL.name();
        } else if(scopes.contains("Domestic")){
            return AppClientParas.UserType.DOMESTIC.name();
        } else {
            return "";
        }
    }

    @Override
    public boolean isContractProduct() {
        // A product counts as a contract product if it renews automatically or has a positive
        // contract discount price.
        return isAutoRenew || contractDiscountPrice > 0;
    }

    @Override
    public boolean isDiscount() {
        return (null != appClientParas && appClientParas.isDiscount());
    }

    public boolean isValidUserType() {
        // getUserType is computed again for each comparison. An empty result matches none of the
        // four names, so it yields false.
        return AppClientParas.UserType.NORMAL.name().equalsIgnoreCase(getUserType()) ||
                AppClientParas.UserType.VIP.name().equalsIgnoreCase(getUserType()) ||
                AppClientParas.UserType.SVIP.name().equalsIgnoreCase(getUserType()) ||
                AppClientParas.UserType.DOMESTIC.name().equalsIgnoreCase(getUserType());
    }

    @Override
    public boolean isVisibleProduct() {
        // A flag value of 3 marks a hidden product; Products reads it as the free acceleration
        // time entry and removes it from the list.
        return flag != 3;
    }

    @Override
    public void setDiscountCardId(@Nullable String discountCardId) {
        this.discountCardId = discountCardId;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    @Override
    @NonNull
    public String toString() {
        // Leaves out continueProductId, isCollegeProduct and the group maps.
        return "ProductDetailImpl{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", description='" + description + '\'' +
                ", price=" + price +
                ", discountPrice=" + discountPrice +
                ", contractPrice=" + contractPrice +
                ", contractDiscountPrice=" + contractDiscountPrice +
                ", accelDays=" + accelDays +
                ", seconds=" + seconds +
                ", flag=" + flag +
                ", scopes=" + scopes +
                ", appClientParas=" + appClientParas +
                ", partnerId='" + partnerId + '\'' +
                ", totalPrice=" + totalPrice +
                ", label=" + label +
                ", isAutoRenew=" + isAutoRenew +
                ", discountCardId=" + discountCardId +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the read order of the private Parcel constructor; change both together.
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(description);
        dest.writeFloat(price);
        dest.writeFloat(discountPrice);
        dest.writeFloat(contractPrice);
        dest.writeFloat(contractDiscountPrice);
        dest.writeInt(accelDays);
        dest.writeLong(seconds);
        dest.writeInt(flag);
        dest.writeList(scopes);
        dest.writeParcelable(appClientParas, flags);
        dest.writeString(partnerId);
        dest.writeString(continueProductId);
        dest.writeString(totalPrice);
        dest.writeString(label);
    }
}
