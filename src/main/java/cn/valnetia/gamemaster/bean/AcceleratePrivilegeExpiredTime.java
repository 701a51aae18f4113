/*
 * Carries three expiry timestamps through a Parcel. CREATOR rebuilds an instance through the
 * private Parcel constructor, which reads the longs in the order writeToParcel wrote them.
 * Equality and the hash both use all three values.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 加速特权（各范围 VIP）的到期时间，毫秒时间戳；由服务器的 JSON 解析得到
 */
public class AcceleratePrivilegeExpiredTime implements Parcelable {

    private final long domestic;
    private final long pcInternational;
    private final long mtk;

    /**
     * The reading order must match writeToParcel (domestic, pcInternational, mtk); if two reads
     * were swapped, their values would be exchanged without any error.
     */
    private AcceleratePrivilegeExpiredTime(Parcel in) {
        domestic = in.readLong();
        pcInternational = in.readLong();
        mtk = in.readLong();
    }

    public long getPcInternational() {
        return pcInternational;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(domestic);
        dest.writeLong(pcInternational);
        dest.writeLong(mtk);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AcceleratePrivilegeExpiredTime)) {
            return false;
        }
        AcceleratePrivilegeExpiredTime other = (AcceleratePrivilegeExpiredTime) obj;
        return domestic == other.domestic && pcInternational == other.pcInternational && mtk == other.mtk;
    }

    @Override
    public int hashCode() {
        // XOR of the three hashes; equal objects get equal hashes because equals compares the same
        // three fields.
        return Long.hashCode(domestic) ^ Long.hashCode(pcInternational) ^ Long.hashCode(mtk);
    }

    public static final Creator<AcceleratePrivilegeExpiredTime> CREATOR = new Creator<AcceleratePrivilegeExpiredTime>() {
        @Override
        public AcceleratePrivilegeExpiredTime createFromParcel(Parcel in) {
            return new AcceleratePrivilegeExpiredTime(in);
        }

        @Override
        public AcceleratePrivilegeExpiredTime[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new AcceleratePrivilegeExpiredTime[size];
        }
    };
}
