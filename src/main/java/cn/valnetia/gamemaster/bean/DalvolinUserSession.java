/*
 * Session record holding a user id, access and refresh tokens, an int expiry duration and a
 * session id. It is rebuilt from a Parcel through CREATOR or parsed from JSON by deSerialer. The
 * Parcel constructor and writeToParcel move the five fields in one shared order.
 */
package cn.valnetia.gamemaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dalvolin.common.utils.GsonUtils;

/**
 * 封装用户会话信息，实现Parcelable
 */

public class DalvolinUserSession implements Parcelable {

    /**
     * 用户 id
     */
    public String userId;

    /**
     * 访问 token
     */
    public final String accessToken;

    /**
     * 刷新 token
     */
    public final String refreshToken;

    /**
     * token 过期时长
     */
    public final int expiresIn;

    /**
     * 会话 id
     */
    public final String sessionId;

    public static final Creator<DalvolinUserSession> CREATOR = new Creator<DalvolinUserSession>() {
        @Override
        public DalvolinUserSession createFromParcel(Parcel in) {
            return new DalvolinUserSession(in);
        }

        @Override
        public DalvolinUserSession[] newArray(int size) {
            return new DalvolinUserSession[size];
        }

    };

    /**
     * Reads fields in writeToParcel's order: userId, both tokens, expiresIn, then sessionId.
     * userId is the only non-final field, so it can be reassigned after construction.
     */
    protected DalvolinUserSession(Parcel in) {
        userId = in.readString();
        accessToken = in.readString();
        refreshToken = in.readString();
        expiresIn = in.readInt();
        sessionId = in.readString();
    }

    /**
     * Parses with GsonUtils.parseJson, using this class as the target; the result may be null.
     */
    @Nullable
    public static DalvolinUserSession deSerialer(String jsonString) {
        return GsonUtils.parseJson(jsonString, DalvolinUserSession.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeInt(expiresIn);
        dest.writeString(sessionId);
    }
}
