/*
 * Encodes and decodes five account-data messages by hand with protobuf-java's CodedOutputStream
 * and CodedInputStream. Each toByteArray hands its field writes as a lambda to the shared write
 * helper, which runs them against a stream over a byte buffer and returns the bytes. Each
 * parseFrom loops over tags until the input ends, assigns values by field number and skips numbers
 * it does not know. Every message is filled through a builder that changes one instance and
 * returns that same instance from build. PortraitSet embeds UserPortrait messages as repeated
 * length-delimited field 3 entries.
 */
package cn.valnetia.gamemaster.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages the account data is stored in on disk (session, user info, level, portraits), in
 * protobuf wire format through protobuf-java's coded streams. Field numbers follow the order below.
 */
public final class PortraitProto {

    /**
     * The constructor is private because the class only groups the message types and helpers.
     */
    private PortraitProto() {
    }

    /**
     * Runs one message's field writes and returns the encoded bytes. The flush is needed because
     * CodedOutputStream buffers internally; without it, trailing fields could be missing from the
     * array. Any IOException becomes an unchecked IllegalStateException, so no toByteArray has to
     * declare a checked exception.
     */
    private static byte[] write(Writer writer) {
        try {
            java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
            CodedOutputStream out = CodedOutputStream.newInstance(buffer);
            writer.writeTo(out);
            out.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets each message pass its writes as a lambda that may throw IOException, which a plain
     * Runnable could not do.
     */
    private interface Writer {
        void writeTo(CodedOutputStream out) throws IOException;
    }

    /**
     * Skips null strings, so an unset optional field leaves no bytes. A non-null value is written
     * with its tag even when it is empty. Numeric fields have no such guard and are written even
     * when zero.
     */
    private static void writeString(CodedOutputStream out, int field, String value) throws IOException {
        if (value != null) {
            out.writeString(field, value);
        }
    }

    /** Session of the logged-in account. */
    public static final class SessionToken {
        /**
         * The strings start as "", so a message built without a setter, or parsed from data that
         * lacks the field, reads as empty. A setter given null still stores null, and these
         * getters return it unchanged.
         */
        private String userId = "";
        private String accessToken = "";
        private String refreshToken = "";
        private int expiresIn;
        private String sessionId = "";
        private long updateTokenTimeMillis;

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public int getExpiresIn() {
            return expiresIn;
        }

        public String getSessionId() {
            return sessionId;
        }

        public long getUpdateTokenTimeMillis() {
            return updateTokenTimeMillis;
        }

        public static SessionTokenBuilder newBuilder() {
            return new SessionTokenBuilder();
        }

        /**
         * Writes fields 1 to 6 in number order. A field is left out only when a string was set to
         * null, so even a fresh token encodes all six tags.
         */
        public byte[] toByteArray() {
            return write(out -> {
                writeString(out, 1, userId);
                writeString(out, 2, accessToken);
                writeString(out, 3, refreshToken);
                out.writeInt32(4, expiresIn);
                writeString(out, 5, sessionId);
                out.writeInt64(6, updateTokenTimeMillis);
            });
        }

        /**
         * Decodes until readTag returns 0 at the end of the data. tag >>> 3 drops the three
         * wire-type bits to leave the field number: field 4 as a varint has tag (4 << 3) | 0 = 32,
         * and 32 >>> 3 = 4. Unknown numbers are skipped, so data with extra fields still parses. A
         * field that appears twice keeps its last value.
         */
        public static SessionToken parseFrom(byte[] data) throws InvalidProtocolBufferException {
            SessionToken message = new SessionToken();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: message.userId = in.readString(); break;
                        case 2: message.accessToken = in.readString(); break;
                        case 3: message.refreshToken = in.readString(); break;
                        case 4: message.expiresIn = in.readInt32(); break;
                        case 5: message.sessionId = in.readString(); break;
                        case 6: message.updateTokenTimeMillis = in.readInt64(); break;
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is itself an IOException, so it must be caught
                // first and rethrown unchanged; only other I/O failures are wrapped below.
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return message;
        }

        /**
         * The builder owns one message, and build returns that same object rather than a copy.
         * Setters called after build therefore change the built message as well, so use a new
         * builder for each message.
         */
        public static final class SessionTokenBuilder {
            private final SessionToken message = new SessionToken();

            public SessionTokenBuilder setUserId(String value) {
                message.userId = value;
                return this;
            }

            public SessionTokenBuilder setAccessToken(String value) {
                message.accessToken = value;
                return this;
            }

            public SessionTokenBuilder setRefreshToken(String value) {
                message.refreshToken = value;
                return this;
            }

            public SessionTokenBuilder setExpiresIn(int value) {
                message.expiresIn = value;
                return this;
            }

            public SessionTokenBuilder setSessionId(String value) {
                message.sessionId = value;
                return this;
            }

            public SessionTokenBuilder setUpdateTokenTimeMillis(long value) {
                message.updateTokenTimeMillis = value;
                return this;
            }

            public SessionToken build() {
                return message;
            }
        }
    }

    /** The logged-in user's profile; optional fields answer hasX(). */
    public static final class UserInfo {
        /**
         * userId defaults to "", but the optional strings and avatar start as null so that hasX
         * can tell an absent field from an empty one. Their getters give "" or ByteString.EMPTY in
         * place of null.
         */
        private String userId = "";
        private String nickName;
        private String phoneNumber;
        private String qqId;
        private String weChatId;
        private String huaweiUid;
        private int status;
        private int score;
        private int passwordType;
        private String thirdPartNickName;
        private int thirdPartCode;
        private long timestampSignin;
        private ByteString avatar;
        private int appUserType;
        private int identityStatus;

        public String getUserId() {
            return userId;
        }

        /**
         * True once the field has been set or parsed, even to an empty string. The other hasX
         * methods follow the same rule.
         */
        public boolean hasNickName() {
            return nickName != null;
        }

        public String getNickName() {
            return nickName == null ? "" : nickName;
        }

        public boolean hasPhoneNumber() {
            return phoneNumber != null;
        }

        public String getPhoneNumber() {
            return phoneNumber == null ? "" : phoneNumber;
        }

        public boolean hasQqId() {
            return qqId != null;
        }

        public String getQqId() {
            return qqId == null ? "" : qqId;
        }

        public boolean hasWeChatId() {
            return weChatId != null;
        }

        public String getWeChatId() {
            return weChatId == null ? "" : weChatId;
        }

        public boolean hasHuaweiUid() {
            return huaweiUid != null;
        }

        public String getHuaweiUid() {
            return huaweiUid == null ? "" : huaweiUid;
        }

        public int getStatus() {
            return status;
        }

        public int getScore() {
            return score;
        }

        public int getPasswordType() {
            return passwordType;
        }

        public boolean hasThirdPartNickName() {
            return thirdPartNickName != null;
        }

        public String getThirdPartNickName() {
            return thirdPartNickName == null ? "" : thirdPartNickName;
        }

        public int getThirdPartCode() {
            return thirdPartCode;
        }

        public long getTimestampSignin() {
            return timestampSignin;
        }

        public boolean hasAvatar() {
            return avatar != null;
        }

        public ByteString getAvatar() {
            return avatar == null ? ByteString.EMPTY : avatar;
        }

        public int getAppUserType() {
            return appUserType;
        }

        public int getIdentityStatus() {
            return identityStatus;
        }

        public static UserInfoBuilder newBuilder() {
            return new UserInfoBuilder();
        }

        /**
         * Optional strings and avatar are written only when non-null, which lets hasX give the
         * same answer after a round trip. Int fields are always written, zero included. avatar is
         * written as length-delimited bytes.
         */
        public byte[] toByteArray() {
            return write(out -> {
                writeString(out, 1, userId);
                writeString(out, 2, nickName);
                writeString(out, 3, phoneNumber);
                writeString(out, 4, qqId);
                writeString(out, 5, weChatId);
                writeString(out, 6, huaweiUid);
                out.writeInt32(7, status);
                out.writeInt32(8, score);
                out.writeInt32(9, passwordType);
                writeString(out, 10, thirdPartNickName);
                out.writeInt32(11, thirdPartCode);
                out.writeInt64(12, timestampSignin);
                if (avatar != null) {
                    out.writeBytes(13, avatar);
                }
                out.writeInt32(14, appUserType);
                out.writeInt32(15, identityStatus);
            });
        }

        /**
         * Uses the same tag loop as SessionToken.parseFrom. Any optional field found in the data
         * makes its hasX true, even when its value is empty, because readString and readBytes
         * return non-null values.
         */
        public static UserInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
            UserInfo message = new UserInfo();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: message.userId = in.readString(); break;
                        case 2: message.nickName = in.readString(); break;
                        case 3: message.phoneNumber = in.readString(); break;
                        case 4: message.qqId = in.readString(); break;
                        case 5: message.weChatId = in.readString(); break;
                        case 6: message.huaweiUid = in.readString(); break;
                        case 7: message.status = in.readInt32(); break;
                        case 8: message.score = in.readInt32(); break;
                        case 9: message.passwordType = in.readInt32(); break;
                        case 10: message.thirdPartNickName = in.readString(); break;
                        case 11: message.thirdPartCode = in.readInt32(); break;
                        case 12: message.timestampSignin = in.readInt64(); break;
                        case 13: message.avatar = in.readBytes(); break;
                        case 14: message.appUserType = in.readInt32(); break;
                        case 15: message.identityStatus = in.readInt32(); break;
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return message;
        }

        /**
         * Passing null to an optional setter clears that field again and makes its hasX false.
         */
        public static final class UserInfoBuilder {
            private final UserInfo message = new UserInfo();

            public UserInfoBuilder setUserId(String value) {
                message.userId = value;
                return this;
            }

            public UserInfoBuilder setNickName(String value) {
                message.nickName = value;
                return this;
            }

            public UserInfoBuilder setPhoneNumber(String value) {
                message.phoneNumber = value;
                return this;
            }

            public UserInfoBuilder setQqId(String value) {
                message.qqId = value;
                return this;
            }

            public UserInfoBuilder setWeChatId(String value) {
                message.weChatId = value;
                return this;
            }

            public UserInfoBuilder setHuaweiUid(String value) {
                message.huaweiUid = value;
                return this;
            }

            public UserInfoBuilder setStatus(int value) {
                message.status = value;
                return this;
            }

            public UserInfoBuilder setScore(int value) {
                message.score = value;
                return this;
            }

            public UserInfoBuilder setPasswordType(int value) {
                message.passwordType = value;
                return this;
            }

            public UserInfoBuilder setThirdPartNickName(String value) {
                message.thirdPartNickName = value;
                return this;
            }

            public UserInfoBuilder setThirdPartCode(int value) {
                message.thirdPartCode = value;
                return this;
            }

            public UserInfoBuilder setTimestampSignin(long value) {
                message.timestampSignin = value;
                return this;
            }

            public UserInfoBuilder setAvatar(ByteString value) {
                message.avatar = value;
                return this;
            }

            public UserInfoBuilder setAppUserType(int value) {
                message.appUserType = value;
                return this;
            }

            public UserInfoBuilder setIdentityStatus(int value) {
                message.identityStatus = value;
                return this;
            }

            public UserInfo build() {
                return message;
            }
        }
    }

    /** The user's level and growth values. */
    public static final class LevelGrowth {
        private int level;
        private int permanentGrowthValue;
        private int temporaryGrowthValue;
        private long levelValidTime;
        private int totalMonth;

        public int getLevel() {
            return level;
        }

        public int getPermanentGrowthValue() {
            return permanentGrowthValue;
        }

        public int getTemporaryGrowthValue() {
            return temporaryGrowthValue;
        }

        public long getLevelValidTime() {
            return levelValidTime;
        }

        public int getTotalMonth() {
            return totalMonth;
        }

        public static LevelGrowthBuilder newBuilder() {
            return new LevelGrowthBuilder();
        }

        /**
         * All five fields are written even at zero. levelValidTime is written as int64 and the
         * others as int32, and parseFrom must read each one with the matching call.
         */
        public byte[] toByteArray() {
            return write(out -> {
                out.writeInt32(1, level);
                out.writeInt32(2, permanentGrowthValue);
                out.writeInt32(3, temporaryGrowthValue);
                out.writeInt64(4, levelValidTime);
                out.writeInt32(5, totalMonth);
            });
        }

        /**
         * Reads the same field numbers back; a field missing from the data stays 0.
         */
        public static LevelGrowth parseFrom(byte[] data) throws InvalidProtocolBufferException {
            LevelGrowth message = new LevelGrowth();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: message.level = in.readInt32(); break;
                        case 2: message.permanentGrowthValue = in.readInt32(); break;
                        case 3: message.temporaryGrowthValue = in.readInt32(); break;
                        case 4: message.levelValidTime = in.readInt64(); break;
                        case 5: message.totalMonth = in.readInt32(); break;
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return message;
        }

        public static final class LevelGrowthBuilder {
            private final LevelGrowth message = new LevelGrowth();

            public LevelGrowthBuilder setLevel(int value) {
                message.level = value;
                return this;
            }

            public LevelGrowthBuilder setPermanentGrowthValue(int value) {
                message.permanentGrowthValue = value;
                return this;
            }

            public LevelGrowthBuilder setTemporaryGrowthValue(int value) {
                message.temporaryGrowthValue = value;
                return this;
            }

            public LevelGrowthBuilder setLevelValidTime(long value) {
                message.levelValidTime = value;
                return this;
            }

            public LevelGrowthBuilder setTotalMonth(int value) {
                message.totalMonth = value;
                return this;
            }

            public LevelGrowth build() {
                return message;
            }
        }
    }

    /** One portrait (name and description). */
    public static final class UserPortrait {
        /**
         * Both default to "", so a portrait parsed from empty bytes has empty name and description
         * rather than null.
         */
        private String portraitName = "";
        private String portraitDescription = "";

        public String getPortraitName() {
            return portraitName;
        }

        public String getPortraitDescription() {
            return portraitDescription;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Package-private because PortraitSet is its only user here; PortraitSet embeds each
         * portrait's bytes as one field 3 entry.
         */
        byte[] toByteArray() {
            return write(out -> {
                writeString(out, 1, portraitName);
                writeString(out, 2, portraitDescription);
            });
        }

        /**
         * Takes a stream instead of bytes and reads until that stream has no more tags. The caller
         * must therefore pass a stream bounded to exactly one portrait; given the outer stream, it
         * would consume the outer message's remaining fields. It wraps no exceptions and leaves
         * IOException to the caller's handler.
         */
        static UserPortrait parseFrom(CodedInputStream in) throws IOException {
            UserPortrait message = new UserPortrait();
            int tag;
            while ((tag = in.readTag()) != 0) {
                switch (tag >>> 3) {
                    case 1: message.portraitName = in.readString(); break;
                    case 2: message.portraitDescription = in.readString(); break;
                    default: in.skipField(tag);
                }
            }
            return message;
        }

        public static final class Builder {
            private final UserPortrait message = new UserPortrait();

            public Builder setPortraitName(String value) {
                message.portraitName = value;
                return this;
            }

            public Builder setPortraitDescription(String value) {
                message.portraitDescription = value;
                return this;
            }

            public UserPortrait build() {
                return message;
            }
        }
    }

    /** The user's main portrait and every portrait they match. */
    public static final class PortraitSet {
        private String portraitName = "";
        private String portraitDescription = "";
        /**
         * The list is final and created once; parsing and the builder append to it, and duplicates
         * are kept in the order they arrive.
         */
        private final List<UserPortrait> allMatchPortraits = new ArrayList<>();

        public String getPortraitName() {
            return portraitName;
        }

        public String getPortraitDescription() {
            return portraitDescription;
        }

        /**
         * Returns a read-only view over the live list, not a snapshot, so items added later
         * through this object's builder show through.
         */
        public List<UserPortrait> getAllMatchPortraitsList() {
            return Collections.unmodifiableList(allMatchPortraits);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Each portrait is encoded on its own and written as a field 3 byte array. The list order
         * is the order on the wire, and parseFrom restores it.
         */
        public byte[] toByteArray() {
            return write(out -> {
                writeString(out, 1, portraitName);
                writeString(out, 2, portraitDescription);
                for (UserPortrait item : allMatchPortraits) {
                    out.writeByteArray(3, item.toByteArray());
                }
            });
        }

        public static PortraitSet parseFrom(byte[] data) throws InvalidProtocolBufferException {
            PortraitSet message = new PortraitSet();
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                int tag;
                while ((tag = in.readTag()) != 0) {
                    switch (tag >>> 3) {
                        case 1: message.portraitName = in.readString(); break;
                        case 2: message.portraitDescription = in.readString(); break;
                        // readByteArray takes exactly one length-delimited entry. Wrapping that
                        // entry in its own stream gives UserPortrait.parseFrom the end of data its
                        // loop stops at. Each occurrence appends, so three field 3 entries give
                        // three list items.
                        case 3:
                            message.allMatchPortraits.add(UserPortrait.parseFrom(CodedInputStream.newInstance(in.readByteArray())));
                            break;
                        default: in.skipField(tag);
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return message;
        }

        public static final class Builder {
            private final PortraitSet message = new PortraitSet();

            public Builder setPortraitName(String value) {
                message.portraitName = value;
                return this;
            }

            public Builder setPortraitDescription(String value) {
                message.portraitDescription = value;
                return this;
            }

            /**
             * Appends one item; there is no setter for the whole list and no way to remove an
             * item.
             */
            public Builder addMatchPortraitsItem(UserPortrait value) {
                message.allMatchPortraits.add(value);
                return this;
            }

            public PortraitSet build() {
                return message;
            }
        }
    }
}
