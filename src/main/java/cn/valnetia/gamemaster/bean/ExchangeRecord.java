/*
 * Holds one entry of a user's coupon exchange history. It records which coupon was exchanged, its
 * status and when, how many points it cost, the related game, and the coupon's texts, validity
 * range and content. All fields are final and are set either by the constructor or by GsonUtils
 * through deSerialize; the class only exposes them. Status values are compared against the static
 * COUPON_*_STATUS codes.
 */
package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

import com.dalvolin.common.utils.GsonUtils;

public class ExchangeRecord {

    // 领取状态
    public static int COUPON_CREATE_STATUS = 0;
    /**
     * These codes match couponStatus: 1 exchanging, 2 succeeded, 3 failed; 0 marks a created
     * coupon and is not among the values the field comment lists.
     */
    public static int COUPON_EXCHANGING_STATUS = 1;
    public static int COUPON_EXCHANGE_SUCCESS_STATUS = 2;
    public static int COUPON_EXCHANGE_FAIL_STATUS = 3;

    @NonNull
    private final String couponId;

    private final int couponStatus;   // 1兑换中，2兑换成功，3兑换失败

    /**
     * Time comes in three forms, kept as received: timestamp and serverTime as strings and
     * createTime as a number. Nothing here converts or compares them.
     */
    @NonNull
    private final String timestamp;

    private final int usedPoints;

    private final String gameName;

    private final String gameIconUrl;

    @NonNull
    private final String couponName;

    private final String couponDescription;

    private final String howToUse;

    private final TimeRange useTime;

    private final String couponContent;

    private final String serverTime;

    private final long createTime;

    public ExchangeRecord(@NonNull String couponId, int couponStatus, @NonNull String timestamp, int usedPoints, String gameName, String gameIconUrl, @NonNull String couponName, String couponDescription, String howToUse, TimeRange useTime, String couponContent, String serverTime, long createTime) {
        this.couponId = couponId;
        this.couponStatus = couponStatus;
        this.timestamp = timestamp;
        this.usedPoints = usedPoints;
        this.gameName = gameName;
        this.gameIconUrl = gameIconUrl;
        this.couponName = couponName;
        this.couponDescription = couponDescription;
        this.howToUse = howToUse;
        this.useTime = useTime;
        this.couponContent = couponContent;
        this.serverTime = serverTime;
        this.createTime = createTime;
    }

    /**
     * Returns exactly what GsonUtils.parseJson yields for this class, despite the non-null
     * annotation.
     */
    @NonNull
    public static ExchangeRecord deSerialize(String json) {
        return GsonUtils.parseJson(json, ExchangeRecord.class);
    }

    public String getCouponContent() {
        return couponContent;
    }

    public String getCouponDescription() {
        return couponDescription;
    }

    @NonNull
    public String getCouponId() {
        return couponId;
    }

    @NonNull
    public String getCouponName() {
        return couponName;
    }

    public int getCouponStatus() {
        return couponStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public String getGameName() {
        return gameName;
    }

    public String getHowToUse() {
        return howToUse;
    }

    public String getServerTime() {
        return serverTime;
    }

    @NonNull
    public String getTimestamp() {
        return timestamp;
    }

    public TimeRange getUseTime() {
        return useTime;
    }

    public int getUsedPoints() {
        return usedPoints;
    }

    /**
     * createTime is a long but is printed inside quotes, like the string fields.
     */
    @Override
    public String toString() {
        return "ExchangeRecord{" +
                "couponId='" + couponId + '\'' +
                ", couponStatus=" + couponStatus +
                ", timestamp='" + timestamp + '\'' +
                ", usedPoints=" + usedPoints +
                ", gameName='" + gameName + '\'' +
                ", gameIconUrl='" + gameIconUrl + '\'' +
                ", couponName='" + couponName + '\'' +
                ", couponDescription='" + couponDescription + '\'' +
                ", howToUse='" + howToUse + '\'' +
                ", useTime=" + useTime +
                ", couponContent='" + couponContent + '\'' +
                ", serverTime='" + serverTime + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
