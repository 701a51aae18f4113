/*
 * Holds one order record that is parsed from server JSON or restored from a Parcel and exposed
 * through the OrderDetail interface. The fields are final and set only by Gson or by the Parcel
 * constructor, whose reads must follow the order of writeToParcel. getCreateTime turns the stored
 * timestamp in seconds into a display string cut to ten characters by way of TimeUtils.
 * getFreeDays and getNum return fixed values.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.TimeUtils;

public class ExploreOrderDetailImpl implements OrderDetail, Parcelable {

    public static final Parcelable.Creator<ExploreOrderDetailImpl> CREATOR = new Parcelable.Creator<ExploreOrderDetailImpl>() {
        @Override
        public ExploreOrderDetailImpl createFromParcel(Parcel p) {
            return new ExploreOrderDetailImpl(p);
        }

        @Override
        public ExploreOrderDetailImpl[] newArray(int size) {
            return new ExploreOrderDetailImpl[size];
        }
    };

    @SerializedName("orderId")
    private final String orderId;
    @SerializedName("productType")
    private final int productType;
    @SerializedName("productName")
    private final String productName;
    @SerializedName("description")
    private final String description;
    @SerializedName("length")
    private final int length;
    @SerializedName("totalFee")
    private final float totalFee;
    @SerializedName("payType")
    private final int payType;
    @SerializedName("orderType")
    private final int orderType;
    @SerializedName("status")
    private final int status;
    /**
     * Held in seconds: getDisplayCreateTime multiplies it by 1000 to get the milliseconds that
     * TimeUtils.fromMillis takes.
     */
    @SerializedName("createTime")
    private final long createTime;
    /**
     * paidTime and refundTime appear only in the Parcel and in toString; no getter exposes them.
     */
    @SerializedName("paidTime")
    private final long paidTime;
    @SerializedName("refundTime")
    private final long refundTime;

    /**
     * Reads in the same order that writeToParcel writes; a mismatch would misassign every later
     * field.
     */
    private ExploreOrderDetailImpl(Parcel in) {
        this.orderId = in.readString();
        this.productType = in.readInt();
        this.productName = in.readString();
        this.description = in.readString();
        this.length = in.readInt();
        this.totalFee = in.readFloat();
        this.payType = in.readInt();
        this.orderType = in.readInt();
        this.status = in.readInt();
        this.createTime = in.readLong();
        this.paidTime = in.readLong();
        this.refundTime = in.readLong();
    }


    /**
     * Returns null when Gson produces no object from the input.
     */
    @Nullable
    public static ExploreOrderDetailImpl deSerialer(String jsonString) {
        return GsonUtils.parseJson(jsonString, ExploreOrderDetailImpl.class);
    }

    /**
     * Converts milliseconds to a TimeUtils time and formats it with the same fixed option on every
     * call; the result is declared non-null.
     */
    @NonNull
    private String millisToTime(long millSeconds) {
        return TimeUtils.format(TimeUtils.fromMillis(millSeconds), 3);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Delegates to getDisplayCreateTime, so callers of the interface get the truncated text.
     */
    @Override
    public String getCreateTime() {
        return getDisplayCreateTime();
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Keeps only the first ten characters of the formatted time, and a result shorter than ten
     * gives an empty string. For example, createTime 1 becomes 1000 ms before formatting, and a
     * nineteen-character result is cut to its first ten characters.
     */
    public String getDisplayCreateTime() {
        String timeStr = millisToTime(createTime * 1000L);
        if (timeStr.length() >= 10) {
            timeStr = timeStr.substring(0, 10);
        } else {
            timeStr = "";
        }
        return timeStr;
    }

    /**
     * Orders of this kind carry no free days.
     */
    @Override
    public int getFreeDays() {
        return 0;
    }

    /**
     * Each record counts as a single item.
     */
    @Override
    public int getNum() {
        return 1;
    }

    @NonNull
    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public int getOrderType() {
        return orderType;
    }

    @Override
    public int getPayType() {
        return payType;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public float getTotalFee() {
        return totalFee;
    }

    @Override
    @NonNull
    public String toString() {
        return "TranslateOrderDetailImpl{" +
                "orderId='" + orderId + '\'' +
                ", productType='" + productType + '\'' +
                ", productName='" + productName + '\'' +
                ", description='" + description + '\'' +
                ", length='" + length + '\'' +
                ", totalFee=" + totalFee +
                ", payType=" + payType +
                ", orderType=" + orderType +
                ", status=" + status +
                ", createTime='" + createTime + '\'' +
                ", paidTime='" + paidTime + '\'' +
                ", refundTime='" + refundTime + '\'' +
                '}';
    }

    /**
     * Defines the Parcel layout: a string, an int, two strings, an int, a float, three ints and
     * three longs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderId);
        dest.writeInt(this.productType);
        dest.writeString(this.productName);
        dest.writeString(this.description);
        dest.writeInt(this.length);
        dest.writeFloat(this.totalFee);
        dest.writeInt(this.payType);
        dest.writeInt(this.orderType);
        dest.writeInt(this.status);
        dest.writeLong(this.createTime);
        dest.writeLong(this.paidTime);
        dest.writeLong(this.refundTime);
    }
}
