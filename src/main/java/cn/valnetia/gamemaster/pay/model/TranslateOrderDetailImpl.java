/*
 * A single translate order parsed from JSON with Gson and passed as a Parcelable. Its fields are
 * final and set only by Gson or by the Parcel constructor, whose read order mirrors writeToParcel.
 * getCreateTime converts the stored seconds to milliseconds, formats them with TimeUtils and keeps
 * the first ten characters. getFreeDays and getNum return the constants 0 and 1.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.TimeUtils;

public class TranslateOrderDetailImpl implements OrderDetail, Parcelable {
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
     * Stored in seconds; getDisplayCreateTime multiplies it by 1000 before formatting.
     */
    @SerializedName("createTime")
    private final long createTime;
    @SerializedName("paidTime")
    private final long paidTime; //paidTime 支付完成时间
    @SerializedName("refundTime")
    private final long refundTime; //refundTime 退款时间

    /**
     * parcel 反序列化
     */
    private TranslateOrderDetailImpl(Parcel in) {
        orderId = in.readString();
        productType = in.readInt();
        productName = in.readString();
        description = in.readString();
        length = in.readInt();
        totalFee = in.readFloat();
        payType = in.readInt();
        orderType = in.readInt();
        status = in.readInt();
        createTime = in.readLong();
        paidTime = in.readLong();
        refundTime = in.readLong();
    }

    @Nullable
    public static TranslateOrderDetailImpl deSerialer(String body) {
        // Returns null when Gson cannot produce an object.
        return GsonUtils.parseJson(body, TranslateOrderDetailImpl.class);
    }

    @NonNull
    private String millisToTime(long time) {
        // The 3 selects one of the TimeUtils format styles.
        return TimeUtils.formatTime(TimeUtils.toDate(time), 3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getCreateTime() {
        return getDisplayCreateTime();
    }

    @Override
    public String getDescription() {
        return description;
    }

    public String getDisplayCreateTime() {
        // Multiplies seconds by 1000, so a stored value of 1000 becomes 1000000 ms. Output shorter
        // than ten characters gives "" and is not cut.
        String time = millisToTime(createTime * 1000);
        return (time.length() >= 10 ? time.substring(0, 10) : "");
    }

    @Override
    public int getFreeDays() {
        // getFreeDays and getNum return the fixed values 0 and 1.
        return 0;
    }

    @Override
    public int getNum() {
        return 1;
    }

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

    @NonNull
    @Override
    public String toString() {
        // Includes productType, length, paidTime and refundTime, which no getter exposes.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must stay in step with the private Parcel constructor.
        dest.writeString(orderId);
        dest.writeInt(productType);
        dest.writeString(productName);
        dest.writeString(description);
        dest.writeInt(length);
        dest.writeFloat(totalFee);
        dest.writeInt(payType);
        dest.writeInt(orderType);
        dest.writeInt(status);
        dest.writeLong(createTime);
        dest.writeLong(paidTime);
        dest.writeLong(refundTime);
    }

    public static final Creator<TranslateOrderDetailImpl> CREATOR = new Creator<TranslateOrderDetailImpl>() {
        @Override
        public TranslateOrderDetailImpl createFromParcel(Parcel in) {
            return new TranslateOrderDetailImpl(in);
        }

        @Override
        public TranslateOrderDetailImpl[] newArray(int size) {
            return new TranslateOrderDetailImpl[size];
        }
    };
}
