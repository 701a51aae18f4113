/*
 * Immutable user profile record of string ids, names and an avatar, plus three int fields. It is
 * built by the public constructor, from JSON by deserialize, or from a Parcel through CREATOR.
 * writeToParcel and the Parcel constructor move all eleven fields in one fixed order, so an
 * instance survives being passed between components intact.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

public class DalvolinUserInfo implements Parcelable {

    /**
     * Every field is public and final, so values are fixed at construction and read directly;
     * there are no getters.
     */
    public final String userId;
    public final String phoneNumber;
    public final String nickName;
    public final int totalPoints;
    public final int passwordType;
    public final String qqUid;
    public final String weiXinUid;
    public final String huaweiUid;
    public final String appNickName;
    public final String avatar;
    public final int identityStatus;

    /**
     * Arguments are stored as given, with no null or range checks. The parameter order matches the
     * Parcel field order.
     */
    public DalvolinUserInfo(String userId, String phoneNumber, String nickName, int totalPoints,
            int passwordType, String qqUid, String weiXinUid, String huaweiUid, String appNickName,
            String avatar, int identityStatus) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.nickName = nickName;
        this.totalPoints = totalPoints;
        this.passwordType = passwordType;
        this.qqUid = qqUid;
        this.weiXinUid = weiXinUid;
        this.huaweiUid = huaweiUid;
        this.appNickName = appNickName;
        this.avatar = avatar;
        this.identityStatus = identityStatus;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Adding or removing a field on one side
     * only would shift every following read, so for example totalPoints would be read from the
     * wrong position.
     */
    private DalvolinUserInfo(@NonNull Parcel in) {
        this.userId = in.readString();
        this.phoneNumber = in.readString();
        this.nickName = in.readString();
        this.totalPoints = in.readInt();
        this.passwordType = in.readInt();
        this.qqUid = in.readString();
        this.weiXinUid = in.readString();
        this.huaweiUid = in.readString();
        this.appNickName = in.readString();
        this.avatar = in.readString();
        this.identityStatus = in.readInt();
    }

    /**
     * Delegates to GsonUtils.parseJson with this class as the target; the result may be null per
     * its annotation.
     */
    @Nullable
    public static DalvolinUserInfo deserialize(@NonNull String jsonString) {
        return GsonUtils.parseJson(jsonString, DalvolinUserInfo.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // writeString accepts null, so null string fields come back as null after the round trip.
        dest.writeString(userId);
        dest.writeString(phoneNumber);
        dest.writeString(nickName);
        dest.writeInt(totalPoints);
        dest.writeInt(passwordType);
        dest.writeString(qqUid);
        dest.writeString(weiXinUid);
        dest.writeString(huaweiUid);
        dest.writeString(appNickName);
        dest.writeString(avatar);
        dest.writeInt(identityStatus);
    }

    /**
     * Parcelable requires this: the framework uses it to rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<DalvolinUserInfo> CREATOR= new Creator<DalvolinUserInfo>() {
        @Override
        public DalvolinUserInfo createFromParcel(@NonNull Parcel in) {
            return new DalvolinUserInfo(in);
        }

        @Override
        public DalvolinUserInfo[] newArray(int size) {
            return new DalvolinUserInfo[size];
        }
    };
}
