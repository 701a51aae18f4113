/*
 * Immutable holder for a long timestamp, an accelExpiredTime string and an optional
 * AcceleratePrivilegeExpiredTime. It can travel through an Android Parcel or be built from JSON.
 * Writing and reading the Parcel use the same field order. equals compares all three fields and
 * treats null and empty strings as the same.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

public class DalvolinTokenInfo implements Parcelable {

    @Nullable
    private final AcceleratePrivilegeExpiredTime scopes;

    @Nullable
    private final String accelExpiredTime;

    private final long currentTime;

    /**
     * Reads fields in the exact order writeToParcel writes them: string, long, then parcelable.
     * Changing the order on one side alone would misread every later field.
     */
    private DalvolinTokenInfo(Parcel in) {
        accelExpiredTime = in.readString();
        currentTime = in.readLong();
        scopes = in.readParcelable(AcceleratePrivilegeExpiredTime.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accelExpiredTime);
        dest.writeLong(currentTime);
        dest.writeParcelable(scopes, flags);
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Returns 0 when scopes is absent, so a zero result covers both a missing scopes object and a
     * stored zero.
     */
    public long getPcInternational() {
        if (scopes == null) {
            return 0;
        }
       return scopes.getPcInternational();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DalvolinTokenInfo)) {
            return false;
        }
        DalvolinTokenInfo other = (DalvolinTokenInfo) obj;
        // Strings match when both are null or empty, or when they are non-empty and equal. For
        // example, null and "" count as equal, while "" and "x" do not. scopes must be null on
        // both sides or equal by its own equals.
        return currentTime == other.currentTime
                &&
                ((TextUtils.isEmpty(accelExpiredTime) && TextUtils.isEmpty(other.accelExpiredTime))
                        || !TextUtils.isEmpty(accelExpiredTime) && accelExpiredTime.equals(other.accelExpiredTime))
                &&
                ((scopes == null && other.scopes == null)
                        || scopes != null && scopes.equals(other.scopes));
    }

    public static final Creator<DalvolinTokenInfo> CREATOR = new Creator<DalvolinTokenInfo>() {
        @Override
        public DalvolinTokenInfo createFromParcel(Parcel in) {
            return new DalvolinTokenInfo(in);
        }

        @Override
        public DalvolinTokenInfo[] newArray(int size) {
            return new DalvolinTokenInfo[size];
        }
    };

    @Nullable
    public AcceleratePrivilegeExpiredTime getScopes() {
        return scopes;
    }

    @Nullable
    public String getVIPExpiredTime() {
        // Returns accelExpiredTime exactly as stored, possibly null.
        return accelExpiredTime;
    }

    /**
     * Parses with GsonUtils.parseJson, using this class as the target type; the result may be null
     * per its annotation.
     */
    @Nullable
    public static DalvolinTokenInfo deserialize(@NonNull String jsonString) {
        return GsonUtils.parseJson(jsonString, DalvolinTokenInfo.class);
    }
}
