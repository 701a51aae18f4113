/*
 * Client params for a translate product, carrying only vipPattern. It is read from JSON with Gson
 * or restored from a Parcel. Every other AppClientParas getter returns a neutral constant: 0 for
 * prices and sort number, null for texts, and false for the discount and continuation flags.
 * Because of this, ProductDetailImpl.compareTo sees equal sort numbers for two such products and
 * falls back to accelDays, and getActualPrice always uses the plain price.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

public class TranslateAppClientParas implements AppClientParas, Parcelable {

    /**
     * The only state; equals, hashCode, toString and the parcel format all use just this value.
     */
    private final int vipPattern;
    private TranslateAppClientParas(Parcel in) {
        vipPattern = in.readInt();
    }

    @Nullable
    public static TranslateAppClientParas deserialize(String paras) {
        // Gson sets the final field by reflection; the result is null when parsing fails.
        return GsonUtils.parseJson(paras, TranslateAppClientParas.class);
    }

    public static final Creator<TranslateAppClientParas> CREATOR = new Creator<TranslateAppClientParas>() {
        @Override
        public TranslateAppClientParas createFromParcel(Parcel in) {
            return new TranslateAppClientParas(in);
        }

        @Override
        public TranslateAppClientParas[] newArray(int size) {
            return new TranslateAppClientParas[size];
        }
    };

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
        if (!(o instanceof TranslateAppClientParas)) {
            return false;
        }
        TranslateAppClientParas bean = (TranslateAppClientParas) o;
        // Equality and hashCode both rest only on vipPattern, so they stay consistent.
        return vipPattern == bean.vipPattern;
    }

    @Override
    public int hashCode() {
        return vipPattern;
    }

    @Override
    public float getCommonPrice() {
        return 0;
    }

    @Nullable
    @Override
    public String getFirstPayLabelText() {
        return null;
    }

    @Nullable
    @Override
    public String getLabelText() {
        return null;
    }

    @Override
    public float getOriginPrice() {
        return 0;
    }

    @Nullable
    @Override
    public String getRenewalPurchaseGiftText() {
        return null;
    }

    @Override
    public int getSortNum() {
        // Constant 0, so ordering among these products is decided by accelDays in
        // ProductDetailImpl.compareTo.
        return 0;
    }

    @Override
    public String getSpecialType() {
        return null;
    }

    @Nullable
    @Override
    public String getTargetUrl() {
        return null;
    }

    @Override
    public int getVipPattern() {
        return vipPattern;
    }

    @Override
    public boolean isContinueProduct() {
        return false;
    }

    @Override
    public boolean isDiscount() {
        // Always false, so ProductDetailImpl.getActualPrice never picks the discount price for
        // these params.
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        return "TranslateAppClientParas{" +
                "vipPattern=" + vipPattern +
                '}';
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(vipPattern);
    }

}
