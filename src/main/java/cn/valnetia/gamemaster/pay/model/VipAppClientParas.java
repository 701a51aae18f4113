/*
 * Holds the client-side display and pricing parameters of a VIP product, read from JSON by Gson
 * under the field names or passed between components as a Parcelable. All fields are final and are
 * set only during parsing or by the Parcel constructor. The getters return them unchanged, except
 * that getProductHint supplies a fixed default text when the hint is null. equals compares the
 * flags, prices, userType and the two activity times, and hashCode uses a subset of those.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

import java.util.Objects;

public class VipAppClientParas implements AppClientParas, Parcelable {

    /**
     * 是否为折扣商品
     */
    private final boolean discount;
    private final float originPrice;
    private final float commonPrice;
    /**
     * 商品用户类型
     */
    private final String userType;
    private final int huaweiChannel;
    /**
     * 跳转URL
     */
    private final String targetUrlHeader;
    /**
     * 开始时间
     */
    private final String h5ActivityStartTime;
    /**
     * 结束时间
     */
    private final String h5ActivityEndTime;
    /**
     * 跳转URL
     */
    private final String targetUrl;
    /**
     * 活动标签
     */
    private final String labelText;
    /**
     * 首次购买标签
     */
    private final String firstPayLabelText;

    /**
     * 续费购礼文案
     */
    private final String renewalPurchaseGiftText;

    /**
     * 【自动续费】商品标识
     */
    private final boolean isContinueProduct;

    /**
     * 商品展示的排序
     */
    private final int sortNum;


    private final int vipPattern;

    private final String productHint;
    /**
     * 特殊商品标识
     */
    private final String specialType;

    /**
     * Reads values in the order writeToParcel writes them, which is not the field declaration
     * order: discount and huaweiChannel come before the prices. Booleans travel as ints, and only
     * 1 reads back as true.
     */
    private VipAppClientParas(Parcel in) {
        discount = in.readInt() == 1;
        huaweiChannel = in.readInt();
        originPrice = in.readFloat();
        commonPrice = in.readFloat();
        userType = in.readString();
        h5ActivityStartTime = in.readString();
        h5ActivityEndTime = in.readString();
        targetUrl = in.readString();
        targetUrlHeader = in.readString();
        labelText = in.readString();
        firstPayLabelText = in.readString();
        renewalPurchaseGiftText = in.readString();
        isContinueProduct = in.readInt() == 1;
        sortNum = in.readInt();
        vipPattern = in.readInt();
        productHint = in.readString();
        specialType = in.readString();

    }

    @Override
    public boolean isDiscount() {
        return discount;
    }

    @Override
    public boolean isContinueProduct() {
        return isContinueProduct;
    }

    @Nullable
    @Override
    public String getTargetUrl() {
        return targetUrl;
    }

    @Nullable
    @Override
    public String getLabelText() {
        return labelText;
    }

    @Nullable
    @Override
    public String getFirstPayLabelText() {
        return firstPayLabelText;
    }

    @Nullable
    @Override
    public String getRenewalPurchaseGiftText() {
        return renewalPurchaseGiftText;
    }

    @Override
    public int getSortNum() {
        return sortNum;
    }

    /**
     * A null hint falls back to a built-in default text, while an empty string is returned as it
     * is.
     */
    public String getProductHint() {
        if (productHint == null) {
            return "到期前3天自动续费，可随时取消购买。开通前请阅读/_《自动扣费服务协议》/_";
        }
        return productHint;
    }

    @Override
    public int getVipPattern() {
        return vipPattern;
    }

    @Override
    public String getSpecialType() {
        return specialType;
    }

    @Override
    public float getOriginPrice() {
        return originPrice;
    }

    @Override
    public float getCommonPrice() {
        return commonPrice;
    }

    @Nullable
    public static VipAppClientParas deserialize(String json) {
        return GsonUtils.parseJson(json, VipAppClientParas.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares discount, huaweiChannel, both prices, userType and the activity start and end
     * times. URLs, label texts, sortNum, vipPattern and the other fields are ignored. Prices are
     * compared with float ==, and TextUtils.equals treats two null times as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof VipAppClientParas)) {
            return false;
        }
        VipAppClientParas o = (VipAppClientParas) object;
        return discount == o.discount &&
                huaweiChannel == o.huaweiChannel &&
                commonPrice == o.commonPrice &&
                o.originPrice == originPrice &&
                userType.equals(o.userType) &&
                TextUtils.equals(h5ActivityStartTime, o.h5ActivityStartTime) &&
                TextUtils.equals(h5ActivityEndTime, o.h5ActivityEndTime);
    }

    /**
     * Hashes userType and the two activity times, each of which equals also compares, so equal
     * objects get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userType, h5ActivityStartTime, h5ActivityEndTime);
    }

    /**
     * Must stay in step with the Parcel constructor: a new field has to be written and read at the
     * same position in both. Booleans are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(discount ? 1 : 0);
        dest.writeInt(huaweiChannel);
        dest.writeFloat(originPrice);
        dest.writeFloat(commonPrice);
        dest.writeString(userType);
        dest.writeString(h5ActivityStartTime);
        dest.writeString(h5ActivityEndTime);
        dest.writeString(targetUrl);
        dest.writeString(targetUrlHeader);
        dest.writeString(labelText);
        dest.writeString(firstPayLabelText);
        dest.writeString(renewalPurchaseGiftText);
        dest.writeInt(isContinueProduct ? 1 : 0);
        dest.writeInt(sortNum);
        dest.writeInt(vipPattern);
        dest.writeString(productHint);
        dest.writeString(specialType);

    }

    /**
     * Creates instances from a Parcel through the private constructor.
     */
    public static final Creator<VipAppClientParas> CREATOR = new Creator<VipAppClientParas>() {

        @Override
        public VipAppClientParas createFromParcel(Parcel in) {
            return new VipAppClientParas(in);
        }

        @Override
        public VipAppClientParas[] newArray(int size) {
            return new VipAppClientParas[size];
        }
    };

    @NonNull
    @Override
    public String toString() {
        return "VipAppClientParas{" +
                "discount=" + discount +
                ", originPrice=" + originPrice +
                ", commonPrice=" + commonPrice +
                ", userType='" + userType + '\'' +
                ", huaweiChannel=" + huaweiChannel +
                ", targetUrlHeader='" + targetUrlHeader + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", labelText='" + labelText + '\'' +
                ", firstPayLabelText='" + firstPayLabelText + '\'' +
                ", renewalPurchaseGiftText='" + renewalPurchaseGiftText + '\'' +
                ", isContinueProduct=" + isContinueProduct +
                ", sortNum=" + sortNum +
                ", vipPattern=" + vipPattern +
                ", productHint=" + productHint +
                '}';
    }
}
