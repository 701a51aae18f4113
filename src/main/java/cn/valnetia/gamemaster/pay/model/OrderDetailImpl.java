/*
 * Holds one VIP order that Gson reads from the pay server's JSON through deSerialer, and serves it
 * through the OrderDetail getters. Every getter returns its stored field, except getCreateTime,
 * which turns the stored seconds into formatted text. toString prints the raw values, with
 * createTime still in seconds.
 */
package cn.valnetia.gamemaster.pay.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.dalvolin.common.utils.GsonUtils;
import com.dalvolin.common.utils.TimeUtils;

/**
 * A VIP order as the pay server returns it (the order status query and the order history).
 */
public class OrderDetailImpl implements OrderDetail {

    @SerializedName("orderId")
    private String orderId;
    @SerializedName("description")
    private String description;
    @SerializedName("totalFee")
    private float totalFee;
    @SerializedName("num")
    private int num;
    @SerializedName("freeDays")
    private int freeDays;
    @SerializedName("payType")
    private int payType;
    @SerializedName("orderType")
    private int orderType;
    @SerializedName("status")
    private int status;
    /**
     * Seconds, as in ExploreOrderDetailImpl.
     */
    @SerializedName("createTime")
    private long createTime;

    @Nullable
    public static OrderDetailImpl deSerialer(String jsonString) {
        return GsonUtils.parseJson(jsonString, OrderDetailImpl.class);
    }

    @NonNull
    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getFreeDays() {
        return freeDays;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public float getTotalFee() {
        return totalFee;
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of createTime.
     */
    @Override
    public String getCreateTime() {
        // Seconds are scaled to milliseconds before formatting, so a createTime of 90 is passed on
        // as 90000.
        return TimeUtils.formatTime(createTime * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getNum() {
        return num;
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
    @NonNull
    public String toString() {
        // Shows createTime as the raw seconds value, not the formatted text that getCreateTime
        // returns.
        return "OrderDetailImpl{" +
                "orderId='" + orderId + '\'' +
                ", description='" + description + '\'' +
                ", totalFee=" + totalFee +
                ", num=" + num +
                ", freeDays=" + freeDays +
                ", payType=" + payType +
                ", orderType=" + orderType +
                ", status=" + status +
                ", createTime=" + createTime +
                '}';
    }
}
