/*
 * Holds a signed-in user's tokens (user ID, access and refresh tokens, expiry value and session
 * ID) and stores them as a protobuf SessionToken in a fixed data file. load rebuilds an instance
 * from that file, save writes the current values back, and deleteSession removes the file.
 * updateTokens swaps in new tokens in memory only. Each instance also records when its tokens were
 * last set: it is stamped at construction and on each successful update, and kept across save and
 * load.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.StringUtils2;
import cn.valnetia.gamemaster.pb.PortraitProto;

/**
 * 该实例在概念上代表多个token
 * 持有该实例，就可以取得所需的token
 */
public class UserSession {

    /**
     * load, save and deleteSession all share this one file name, so only one session is stored at
     * a time.
     */
    private static final String KEY_SESSION_FILE_NAME = "sessioninfo";

    /**
     * 用户ID
     */
    private final String userId;

    /**
     * 令牌
     */
    private String accessToken;

    /**
     * 刷新令牌
     */
    private String refreshToken;

    /**
     * 过期时间
     */
    private int expiresIn;

    /**
     * 会话ID
     */
    private final String sessionId;

    /**
     * 更新令牌的时间
     */
    private long updateTokenTimeMillis;

    /**
     * Stamps the update time with the current clock; load then replaces that stamp with the stored
     * one.
     */
    public UserSession(String userId,
                       String accessToken,
                       String refreshToken,
                       int expiresIn,
                       String sessionId) {
        super();
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.sessionId = sessionId;
        refreshUpdateTime();
    }

    public static boolean deleteSession() {
        // Returns File.delete's result, so it is false both when deletion fails and when no file
        // exists.
        return AppDirectories.getDataFile(KEY_SESSION_FILE_NAME).delete();
    }

    @Nullable
    public static UserSession load() {
        // Returns null when no bytes come back from the file or when they fail to parse as a
        // SessionToken; a parse error is logged.
        final byte[] data = FileUtils.readFileBytesSafe(AppDirectories.getDataFile(KEY_SESSION_FILE_NAME));
        if (data == null) {
            return null;
        }
        try {
            final PortraitProto.SessionToken proto = PortraitProto.SessionToken.parseFrom(data);
            final String userId = proto.getUserId();
            final String accessToken = proto.getAccessToken();
            final String refreshToken = proto.getRefreshToken();
            final int expiresIn = proto.getExpiresIn();
            final String sessionId = proto.getSessionId();
            UserSession instance = new UserSession(userId, accessToken, refreshToken, expiresIn, sessionId);
            // The stored time replaces the constructor's current-time stamp; without this line
            // every reloaded session would look freshly updated.
            instance.updateTokenTimeMillis = proto.getUpdateTokenTimeMillis();
            return instance;
        } catch (InvalidProtocolBufferException e) {
            DalvolinLog.error("", "", e);
            return null;
        }
    }

    private void refreshUpdateTime() {
        updateTokenTimeMillis = System.currentTimeMillis();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public int getExpiresIn() {
        return this.expiresIn;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Compares expiresIn and the four strings but not updateTokenTimeMillis, so two sessions with
     * identical tokens but different update times are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UserSession)) {
            return false;
        }
        UserSession instance = (UserSession) obj;
        if (this.expiresIn != instance.expiresIn) {
            return false;
        }
        if (!StringUtils2.isEqual(this.accessToken, instance.accessToken)) {
            return false;
        }
        if (!StringUtils2.isEqual(this.refreshToken, instance.refreshToken)) {
            return false;
        }
        if (!StringUtils2.isEqual(this.sessionId, instance.sessionId)) {
            return false;
        }
        if (!StringUtils2.isEqual(this.userId, instance.userId)) {
            return false;
        }
        return true;
    }

    public long getUpdateTokenTimeMillis() {
        return this.updateTokenTimeMillis;
    }

    public String getUserId() {
        return this.userId;
    }

    public void save() {
        final byte[] data = toProtoBytes();
        // Overwrites the single session file with the current values, including the update time.
        FileUtils.writeFile(AppDirectories.getDataFile(KEY_SESSION_FILE_NAME), data);
    }

    /**
     * Null or empty strings are not set on the builder, while expiresIn and the update time are
     * always set, even when they are zero.
     */
    public byte[] toProtoBytes() {
        PortraitProto.SessionToken.SessionTokenBuilder protoBuilder = PortraitProto.SessionToken.newBuilder();
        if (!TextUtils.isEmpty(this.accessToken)) {
            protoBuilder.setAccessToken(this.accessToken);
        }
        if (!TextUtils.isEmpty(this.refreshToken)) {
            protoBuilder.setRefreshToken(this.refreshToken);
        }
        if (!TextUtils.isEmpty(this.userId)) {
            protoBuilder.setUserId(this.userId);
        }
        protoBuilder.setExpiresIn(this.expiresIn);
        if (!TextUtils.isEmpty(this.sessionId)) {
            protoBuilder.setSessionId(this.sessionId);
        }
        protoBuilder.setUpdateTokenTimeMillis(this.updateTokenTimeMillis);
        return protoBuilder.build().toByteArray();
    }

    /**
     * Returns false and changes nothing only if all three values equal the current ones. For
     * example, new tokens with the same expiresIn of 7200 are accepted.
     * On success the update time is refreshed, but nothing is written until save() is called.
     */
    protected boolean updateTokens(String accessToken, String refreshToken, int expiresIn) {
        if (StringUtils2.isEqual(this.accessToken, accessToken)
                && StringUtils2.isEqual(this.refreshToken, refreshToken)
                && this.expiresIn == expiresIn) {
            return false;
        }
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        refreshUpdateTime();
        return true;
    }

}
