/*
 * Holds the client display parameters of a big-play product, which carry only a VIP pattern; every
 * other AppClientParas getter returns zero, false or null. Instances come from JSON through
 * deserialize or from a Parcel through CREATOR, and writeToParcel and the private Parcel
 * constructor must move the field in the same order. equals and hashCode both rest on vipPattern
 * alone, which is what BigPlayProductDetail relies on when it compares its nested parameters.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

public class BigPlayAppClientParas implements AppClientParas, Parcelable {

    public static final Parcelable.Creator<BigPlayAppClientParas> CREATOR =
            new Parcelable.Creator<BigPlayAppClientParas>() {
                @Override
                public BigPlayAppClientParas createFromParcel(Parcel p) {
                    return new BigPlayAppClientParas(p);
                }

                @Override
                public BigPlayAppClientParas[] newArray(int size) {
                    return new BigPlayAppClientParas[size];
                }
            };

    /**
     * Only state of this class, and the single value written to and read from a Parcel.
     */
    private final int vipPattern;

    private BigPlayAppClientParas(Parcel p) {
        this.vipPattern = p.readInt();
    }

    /**
     * Returns null when Gson parsing yields no object; with no SerializedName declared, the JSON
     * key must be the field name vipPattern.
     */
    @Nullable
    public static BigPlayAppClientParas deserialize(String jsonString) {
        return GsonUtils.parseJson(jsonString, BigPlayAppClientParas.class);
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
        if (!(o instanceof BigPlayAppClientParas)) {
            return false;
        }
        BigPlayAppClientParas rhs = (BigPlayAppClientParas) o;
        // Instances with the same vipPattern are equal, so hashCode can return that int directly;
        // for example, pattern 2 hashes to 2.
        return vipPattern == rhs.vipPattern;
    }

    @Override
    public int hashCode() {
        return vipPattern;
    }

    @Override
    public float getCommonPrice() {
        return 0f;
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
        return 0f;
    }

    @Nullable
    @Override
    public String getRenewalPurchaseGiftText() {
        return null;
    }

    @Override
    public int getSortNum() {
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
        return false;
    }

    @Override
    @NonNull
    public String toString() {
        return "BigPlayAppClientParas{" +
                "vipPattern=" + vipPattern +
                '}';
    }

    /**
     * Writes only vipPattern, which the Parcel constructor reads back with readInt.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vipPattern);
    }
}
