/*
 * Holds one user's profile as a mutable snapshot and saves it as a protobuf UserInfo message in
 * the app data file named by USER_INFO_FILE. An instance is built from a server DalvolinUserInfo
 * bean, from the saved file through loadFromFile and the private protobuf constructor, or directly
 * through the public constructor, which the other two constructors delegate to. saveToFile writes
 * the current fields back, and the int and long setters return true only when the value actually
 * changes. isSameAs compares two snapshots field by field. The static override names and
 * last-login values are shared by all instances, and each override setter also pushes its value to
 * VipPlaceholder.
 */
package cn.valnetia.gamemaster.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DalvolinUserInfo;
import cn.valnetia.gamemaster.pb.PortraitProto.UserInfo;
import cn.valnetia.gamemaster.ui.uiutils.UiUtils;

import com.brisario.viewcommon.utils.BitmapUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.RegionUtils;
import com.dalvolin.common.utils.StringUtils2;

import login.LoginPlatform;

/**
 * 本地存储的用户信息的数据对象。
 */
public class LocalUserInfo {

    /**
     * 用户名，用以显示
     */
    private static String overrideNickName;

    /**
     * 覆盖的用户名
     */
    private static String overrideUserName;

    /** 用以显示的名称 */
    private static String overrideDisplayName;

    /**
     * How, as whom and when the user last signed in, copied from the settings before a token
     * refresh check.
     */
    private static String lastLoginType;
    private static String lastLoginAccount;
    private static long lastLoginTime;

    /**
     * loadFromFile, saveToFile and deleteFile all pass this name to AppDirectories.getDataFile, so
     * the three act on the same file.
     */
    private static final String USER_INFO_FILE = "userinfo";

    /** 用户ID */
    @NonNull
    private final String userId;

    /** 用户昵称 */
    private final String nickName;

    /** 应用用户昵称 */
    private final String appNickName;

    /** 用户头像地址 */
    private final String avatarUrl;

    /** 用户头像 */
    private @Nullable Bitmap avatar;

    /** 手机号码 */
    final String phoneNumber;

    /** [int]用户状态 */
    private int status;

    /** [int]用户类型 */
    private int appUserType;

    /** 积分总数 */
    private int totalPoints;

    /** [0=有密码, 1=无密码]用户是否已设置密码，0:已设置, 1:未设置 */
    private final int noPasswordFlag;

    /** 第三方平台返回的用户昵称 */
    private final String thirdPartNickName;

    /** [LoginPlatform] 第三方登录平台的代号 */
    private final LoginPlatform thirdPartCode;

    /**
     * 用户上次签到的时间戳
     */
    private long timestamp;

    /** QQ平台用户ID */
    private final String qqUid;

    /** 微信平台用户ID */
    private final String weChatUid;

    /** huaweiUid */
    private final String huaweiUid;

    /** 身份状态 */
    private int identityStatus;

    private static final int STATE_ZERO = 0;
    private static final int STATE_ONE = 1;

    /**
     * 使用SRV查询到的用户信息构造。
     *
     * @param userInfo   SRV查询到的用户信息
     * @param thirdPartNickName 第三方用户昵称
     * @param status            用户状态
     * @param appUserType       用户的应用类型
     * @param thirdPartCode     第三方代号
     * @param avatar            头像
     */
    LocalUserInfo(@NonNull DalvolinUserInfo userInfo,
                  @Nullable String thirdPartNickName,
                  int status,
                  int appUserType,
                  @Nullable LoginPlatform thirdPartCode,
                  @Nullable Bitmap avatar) {
        // The bean's weiXinUid becomes weChatUid, and passwordType is turned into hasPassword. For
        // example, passwordType 0 gives hasPassword true, which the master constructor stores as
        // noPasswordFlag 0. The sign-in timestamp starts at 0 because this path takes none from
        // the bean.
        this(userInfo.userId, userInfo.nickName, userInfo.appNickName,
                userInfo.avatar, userInfo.phoneNumber, userInfo.qqUid, userInfo.weiXinUid,
                userInfo.huaweiUid, status, appUserType, userInfo.totalPoints, userInfo.passwordType == 0,
                thirdPartNickName, thirdPartCode, avatar, 0, userInfo.identityStatus);
    }

    /**
     * 从protobuf对象构造
     *
     * @param userInfo protobuf对象
     */
    private LocalUserInfo(@NonNull UserInfo userInfo) {
        // Each optional field is checked with hasX(), so an absent field becomes null rather than
        // the getter's default. appNickName and avatarUrl are passed as null, so they are null
        // after a reload even if they were set when the object was saved. The user id goes through
        // StringUtils2.nullToEmpty before it reaches the @NonNull userId field.
        this(StringUtils2.nullToEmpty(userInfo.getUserId()),
                userInfo.hasNickName() ? userInfo.getNickName() : null,
                null, null,
                userInfo.hasPhoneNumber() ? userInfo.getPhoneNumber() : null,
                userInfo.hasQqId() ? userInfo.getQqId() : null,
                userInfo.hasWeChatId() ? userInfo.getWeChatId() : null,
                userInfo.hasHuaweiUid() ? userInfo.getHuaweiUid() : null,
                userInfo.getStatus(), userInfo.getAppUserType(), userInfo.getScore(), userInfo.getPasswordType() == 0,
                userInfo.hasThirdPartNickName() ? userInfo.getThirdPartNickName() : null,
                thirdPartCodeOf(userInfo.getThirdPartCode()),
                decodeAvatar(userInfo), userInfo.getTimestampSignin(), userInfo.getIdentityStatus());
    }

    /**
     * hasPassword is stored inverted as noPasswordFlag: true becomes 0 and false becomes 1. This
     * matches the passwordType value that toProtoBytes writes, so the flag survives a save and
     * reload.
     */
    public LocalUserInfo(@NonNull String userId,
                         @Nullable String nickName,
                         @Nullable String appNickName,
                         @Nullable String avatarUrl,
                         @Nullable String phoneNumber,
                         @Nullable String qqUid,
                         @Nullable String weChatUid,
                         @Nullable String huaweiUid,
                         int status,
                         int appUserType,
                         int totalPoints,
                         boolean hasPassword,
                         @Nullable String thirdPartNickName,
                         @Nullable LoginPlatform thirdPartCode,
                         @Nullable Bitmap avatar,
                         long timestamp, int identityStatus) {
        this.userId = userId;
        this.nickName = nickName;
        this.appNickName = appNickName;
        this.avatarUrl = avatarUrl;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.appUserType = appUserType;
        this.totalPoints = totalPoints;
        this.noPasswordFlag = hasPassword ? 0 : 1;
        this.thirdPartNickName = thirdPartNickName;
        this.avatar = avatar;
        this.thirdPartCode = thirdPartCode;
        this.timestamp = timestamp;
        this.qqUid = qqUid;
        this.weChatUid = weChatUid;
        this.huaweiUid = huaweiUid;
        this.identityStatus = identityStatus;
    }

    /**
     * 从文件里读取数据，如果不可读或格式有问题，则返回null
     *
     * @return 返回读到的对象；失败则返回null
     */
    @Nullable
    static LocalUserInfo loadFromFile() {
        // A null read ends the load with null before any parsing is tried.
        byte[] data = FileUtils.readFileBytesSafe(AppDirectories.getDataFile(USER_INFO_FILE));
        if (data == null) {
            return null;
        }

        try {
            // Bytes that do not parse as a UserInfo message throw InvalidProtocolBufferException.
            // The exception is logged and the method returns null instead of letting it propagate.
            UserInfo userInfo = UserInfo.parseFrom(data);
            return new LocalUserInfo(userInfo);
        } catch (InvalidProtocolBufferException e) {
            DalvolinLog.error("", "user info load from proto error", e);
            return null;
        }
    }

    /**
     * 把User信息转换成Protobuf的byte[]形态
     *
     * @return 返回byte[]
     */
    private byte[] toProtoBytes() {
        // Null or empty nick names and phone numbers are omitted, so a reload sees hasX() false
        // and restores null. The uid fields are written whenever non-null, so an empty uid
        // survives a round trip as "". The app nick name is saved only in place of an empty nick
        // name.
        UserInfo.UserInfoBuilder builder = UserInfo.newBuilder()
                .setUserId(userId);
        if (!TextUtils.isEmpty(nickName)) {
            builder.setNickName(nickName);
        } else if (!TextUtils.isEmpty(appNickName)) {
            // Because the app nick name is written into the nickName field, a reload puts it into
            // nickName and leaves appNickName null.
            builder.setNickName(appNickName);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            builder.setPhoneNumber(phoneNumber);
        }

        if (qqUid != null) {
            builder.setQqId(qqUid);
        }
        if (weChatUid != null) {
            builder.setWeChatId(weChatUid);
        }
        if (huaweiUid != null) {
            builder.setHuaweiUid(huaweiUid);
        }
        // passwordType receives noPasswordFlag, so a stored 0 means a password is set.
        builder.setStatus(status)
        .setScore(totalPoints)
        .setPasswordType(noPasswordFlag);
        if (!TextUtils.isEmpty(thirdPartNickName)) {
            builder.setThirdPartNickName(thirdPartNickName);
        }
        if (thirdPartCode != null) {
            // Only the platform's numeric code is stored; on load, thirdPartCodeOf maps it back to
            // a LoginPlatform.
            builder.setThirdPartCode(thirdPartCode.getCode());
        }
        builder.setTimestampSignin(timestamp);
        if (avatar != null) {
            // The avatar is stored as PNG bytes, and decodeAvatar turns them back into a Bitmap
            // when the file is loaded.
            builder.setAvatar(ByteString.copyFrom(BitmapUtils.toPngBytes(avatar)));
        }
        builder.setAppUserType(appUserType);
        builder.setIdentityStatus(identityStatus);

        return builder.build().toByteArray();
    }

    /**
     * Updates the shared override and mirrors the same value, null included, into VipPlaceholder.
     * The other two override setters follow the same pattern.
     */
    public static void setOverrideNickName(@Nullable String overrideNickName) {
        LocalUserInfo.overrideNickName = overrideNickName;
        VipPlaceholder.getInstance().updateNickName(overrideNickName);
    }

    public static void setOverrideUserName(@Nullable String overrideUserName) {
        LocalUserInfo.overrideUserName = overrideUserName;
        VipPlaceholder.getInstance().updateUserName(overrideUserName);
    }

    public static void setOverrideDisplayName(String displayName) {
        LocalUserInfo.overrideDisplayName = displayName;
        VipPlaceholder.getInstance().updateDisplayName(displayName);
    }

    public static void setLastLoginType(@Nullable String loginType) {
        LocalUserInfo.lastLoginType = loginType;
    }

    public static void setLastLoginAccount(@Nullable String account) {
        LocalUserInfo.lastLoginAccount = account;
    }

    public static void setLastLoginTime(long time) {
        LocalUserInfo.lastLoginTime = time;
    }

    /**
     * Returns the result of File.delete, which is false when the file was not there or could not
     * be removed.
     */
    public static boolean deleteFile() {
        return AppDirectories.getDataFile(USER_INFO_FILE).delete();
    }

    @Nullable
    private static Bitmap decodeAvatar(UserInfo userInfo) {
        if (userInfo.hasAvatar()) {
            byte[] avatarData = userInfo.getAvatar().toByteArray();
            if (avatarData != null) {
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a
                // damaged avatar gives a null avatar rather than an exception.
                return BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length);
            }
        }
        return null;
    }

    public static String getOverrideNickName() {
        return overrideNickName;
    }

    @Nullable
    public static String getOverrideUserName() {
        return overrideUserName;
    }

    /**
     * 从后向前查找代号匹配的登录平台
     */
    @Nullable
    static LoginPlatform thirdPartCodeOf(int code) {
        // Scans the constants from last to first, so when two platforms share a code the one
        // declared later wins. An unknown code yields null.
        LoginPlatform[] platforms = LoginPlatform.values();
        for (int i = platforms.length - 1; i >= 0; i--) {
            LoginPlatform platform = platforms[i];
            if (platform.getCode() == code) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Compares every instance field except the avatar bitmap, and ignores the static overrides.
     * Two snapshots that differ only in their avatar image therefore count as the same.
     */
    boolean isSameAs(@NonNull LocalUserInfo another) {
        return (totalPoints == another.totalPoints)
                && (noPasswordFlag == another.noPasswordFlag)
                && (status == another.status)
                && (timestamp == another.timestamp)
                && (thirdPartCode == another.thirdPartCode)
                && CommonUtils.isEqual(weChatUid, another.weChatUid)
                && CommonUtils.isEqual(huaweiUid, another.huaweiUid)
                && CommonUtils.isEqual(qqUid, another.qqUid)
                && CommonUtils.isEqual(userId, another.userId)
                && CommonUtils.isEqual(nickName, another.nickName)
                && CommonUtils.isEqual(appNickName, another.appNickName)
                && CommonUtils.isEqual(avatarUrl, another.avatarUrl)
                && CommonUtils.isEqual(phoneNumber, another.phoneNumber)
                && CommonUtils.isEqual(thirdPartNickName, another.thirdPartNickName)
                && CommonUtils.isEqual(appUserType, another.appUserType)
                && identityStatus == another.identityStatus;
    }

    /**
     * 保存数据到文件
     */
    public void saveToFile() {
        // Serializes this object and overwrites the earlier file content. The static override and
        // last-login values are not written.
        byte[] data = toProtoBytes();
        FileUtils.writeFile(AppDirectories.getDataFile(USER_INFO_FILE), data);
    }

    /**
     * Returns false and leaves the field alone when the value is unchanged, and true after
     * changing it. setIdentityStatus, setTotalPoints, setTimestamp and setStatus follow the same
     * rule, while setAvatar returns nothing.
     */
    boolean setAppUserType(int appUserType) {
        if (this.appUserType == appUserType) {
            return false;
        }
        this.appUserType = appUserType;
        return true;
    }

    void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

    boolean setIdentityStatus(int identityStatus) {
        if (this.identityStatus == identityStatus) {
            return false;
        }
        this.identityStatus = identityStatus;
        return true;
    }

    boolean setTotalPoints(int totalPoints) {
        if (this.totalPoints == totalPoints) {
            return false;
        }
        this.totalPoints = totalPoints;
        return true;
    }

    boolean setTimestamp(long timestamp) {
        if (this.timestamp == timestamp) {
            return false;
        }
        this.timestamp = timestamp;
        return true;
    }

    boolean setStatus(int status) {
        if (this.status == status) {
            return false;
        }
        this.status = status;
        return true;
    }

    /**
     * 获取应用昵称
     */
    public String getAppNickName() {
        return appNickName;
    }

    /**
     * 获取用户类型
     */
    public int getAppUserType() {
        return appUserType;
    }

    /**
     * 获取用户头像链接
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * 获取用户头像图
     */
    @Nullable
    public Bitmap getAvatar() {
        return avatar;
    }

    /**
     * 获取华为uid
     */
    public String getHuaweiUid() {
        return huaweiUid;
    }

    /**
     * 获取身份状态
     */
    public int getIdentityStatus() {
        return identityStatus;
    }

    /**
     * 获取用户昵称
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * 获取应用昵称，如有自定义昵称，优先返回自定义昵称
     */

    @Nullable
    public String getEffectiveAppNickName() {
        // Only a null override falls through to appNickName. An empty override is returned as is,
        // unlike in getDisplayName, which skips an empty override.
        return (overrideNickName != null) ? overrideNickName : appNickName;
    }

    /**
     * 返回手机号码
     */
    @Nullable
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 返回qq平台uid
     */
    public String getQqUid() {
        return qqUid;
    }

    /**
     * 获取用户积分总数
     */
    public int getTotalPoints() {
        return totalPoints;
    }

    /**
     * 获取第三方登录类型
     */
    @Nullable
    public LoginPlatform getThirdPartCode() {
        return thirdPartCode;
    }

    /**
     * 获取第三方登录用户昵称
     */
    public String getThirdPartNickName() {
        return thirdPartNickName;
    }

    /**
     * 获取用户签到时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取用户显示名称
     *
     */
    public String getDisplayName() {
        // In the China region the masked phone number is returned at once, and the override and
        // third-party names are never consulted. Elsewhere the order is override nick name, then
        // third-party nick name, then the masked phone only while AccountManager reports a login,
        // and otherwise an empty string.
        if (RegionUtils.isChinaRegion()) {
            return UiUtils.maskPhoneNumber(getPhoneNumber());
        }
        if (!TextUtils.isEmpty(getOverrideNickName())) {
            // 优先使用覆盖的昵称
            return getOverrideNickName();
        }
        if (!TextUtils.isEmpty(getThirdPartNickName())) {
            // 其次使用第三方平台的昵称
            return getThirdPartNickName();
        }
        if (AccountManager.isLoggedIn()) {
            // 已登录时显示处理后的手机号码
            return UiUtils.maskPhoneNumber(getPhoneNumber());
        }
        // 未登录时不显示用户名
        return "";
    }

    /**
     * 返回用户ID
     */
    @NonNull
    public String getUserId() {
        return userId;
    }

    /**
     * 返回首选显示用名称
     *
     * @return 已设置的显示名称，未设置时返回处理后的手机号码
     */
    @NonNull
    public String getPreferredDisplayName() {
        // The masked phone is computed even when overrideDisplayName is set. An empty override
        // counts as unset, so the masked phone is returned in that case.
        String phone = UiUtils.maskPhoneNumber(getPhoneNumber());
        return (!TextUtils.isEmpty(overrideDisplayName)) ? overrideDisplayName : phone;
    }

    /**
     * 获取用户状态
     */
    public int getStatus() {
        return status;
    }

    /**
     * 返回微信平台uid
     */
    public String getWeChatUid() {
        return weChatUid;
    }

    /**
     *  返回是否有密码
     */
    public boolean hasPassword() {
        // 0 in noPasswordFlag means a password is set and 1 means none.
        return noPasswordFlag == 0;
    }

    /**
     * 返回是否有第三方登录昵称
     */
    public boolean hasThirdPartNickName() {
        // Returns true for an empty third-party name as well, whereas getDisplayName treats an
        // empty name as missing.
        return thirdPartNickName != null;
    }
}
