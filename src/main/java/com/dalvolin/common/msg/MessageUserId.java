/*
 * Represents a user identity attached to messages in two forms: immutable instances that serialize
 * to JSON or a Parcel, and a process-wide static cache of the current user guarded by the class
 * lock. Setters update the cache, and setDalvolinId and setUserInfo then notify a single optional
 * listener; getCurrent copies the cache into a new instance. Instances compare by value over all
 * six fields, including credit.
 */
package com.dalvolin.common.msg;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.JsonWriter;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.data.Constants;
import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;

/**
 * "消息服务器"的"用户标识"
 */
public class MessageUserId implements Parcelable, JsonSerializable {


    /** DalvolinId */
    @Nullable
    public final String dalvolinId;

    /** 玩家ID */
    @Nullable
    public final String userId;

    /** 业务ID */
    @Nullable
    public final String serviceId;

    /** 用户状态 */
    public final int userStatus;

    /** 配置信息 */
    @Nullable
    public final String config;

    /**
     * Package-private unlike the other fields; it is compared, hashed and serialized but left out
     * of toString.
     */
    @Nullable
    final MessageCredit credit;

    public MessageUserId(@Nullable String dalvolinId, @Nullable String userId, @Nullable String serviceId,
                         int userStatus, @Nullable String config, @Nullable MessageCredit credit) {
        this.dalvolinId = dalvolinId;
        this.userId = userId;
        this.serviceId = serviceId;
        this.userStatus = userStatus;
        this.config = config;
        this.credit = credit;
    }

    /** 用户资料变更事件的监听器 */
    public interface UserIdListener {
        void onDalvolinIdChanged(@Nullable String dalvolinId);
        /**
         * Called after the cache is updated and outside the class lock, with the values given to
         * setUserInfo.
         */
        void onUserChanged(@Nullable String userId, @Nullable String serviceId, int userStatus);
    }

    /**
     * All static cache fields are read and written only under the MessageUserId class lock, via
     * synchronized methods or blocks.
     */
    private static UserIdListener listener = null;
    private static String cachedDalvolinId;
    private static String cachedUserId;
    private static String cachedServiceId;
    private static int cachedUserStatus;
    private static String cachedConfig;
    private static String cachedToken;
    private static MessageCredit cachedCredit;

    /**
     * Listener reads go through the lock so a listener set on one thread is seen by others.
     */
    private static synchronized UserIdListener getListener() {
        return MessageUserId.listener;
    }

    /**
     * 设置用户信息变更监听器
     * @param listener 监听器，可以为null，表示不需要"用户信息变更"的通知
     */
    public static synchronized void setListener(UserIdListener listener) {
        MessageUserId.listener = listener;
    }


    /**
     * The static synchronized getters lock the same class monitor, which is reentrant, so the six
     * values come from one consistent moment and no setter can interleave.
     */
    public static synchronized MessageUserId getCurrent() {
        return new MessageUserId(getDalvolinId(), getUserId(), getServiceId(), getUserStatus(), getConfig(), getCredit());
    }

    /**
     * @return the Dalvolin ID
     */
    public static synchronized String getDalvolinId() {
        return cachedDalvolinId;
    }

    /**
     * The cache is updated inside the lock and the listener is invoked after it is released, so a
     * slow callback does not block other threads using the cache; the callback gets the argument,
     * which another thread may already have replaced in the cache.
     */
    public static void setDalvolinId(String dalvolinId) {
        synchronized (MessageUserId.class) {
            cachedDalvolinId = dalvolinId;
        }
        UserIdListener listener = getListener();
        if (listener != null) {
            listener.onDalvolinIdChanged(dalvolinId);
        }
    }

    /**
     * Sets the user ID and resets the other user-relative properties
     * (the userStatus is reset to 0).
     *
     * @param userId The user ID. Can be <code>null</code>.
     */
    public static synchronized void setUserId(String userId) {
        // Replacing the user clears every other per-user value and resets the status to 0. Unlike
        // setDalvolinId and setUserInfo, this notifies no listener.
        cachedUserId = userId;
        cachedServiceId = null;
        cachedUserStatus = 0;
        cachedConfig = null;
        cachedToken = null;
        cachedCredit = null;
    }

    /**
     * Sets the values of user-relative properties, they will be put in some of the messages being send.
     *
     * @param userId 用户号码
     * @param serviceId 业务号码
     * @param userStatus 用户状态
     */
    public static void setUserInfo(String userId, String serviceId, int userStatus, String config, MessageCredit credit) {
        // All user fields change in one locked block, so getCurrent never sees a mix of old and
        // new values.
        synchronized (MessageUserId.class) {
            cachedUserId = userId;
            cachedServiceId = serviceId;
            cachedUserStatus = userStatus;
            cachedConfig = config;
            cachedToken = config;
            cachedCredit = credit;
        }
        // Only userId, serviceId and userStatus reach the listener; config and credit must be read
        // from the getters.
        UserIdListener listener = getListener();
        if (listener != null) {
            listener.onUserChanged(userId, serviceId, userStatus);
        }
    }

    /**
     * 获取玩家ID
     */
    @Nullable
    public static synchronized String getUserId() {
        return cachedUserId;
    }

    /**
     * 获取业务号码
     */
    @Nullable
    public static synchronized String getServiceId() {
        return cachedServiceId;
    }

    /**
     * 获取userStatus
     */
    public static synchronized int getUserStatus() {
        return cachedUserStatus;
    }

    /**
     * 获取配置信息
     */
    @Nullable
    public static synchronized String getConfig() {
        return cachedConfig;
    }

    /**
     * 获取积分
     */
    @Nullable
    public static synchronized MessageCredit getCredit() {
        return cachedCredit;
    }


    @Override
    public String toString() {
        return String.format(Constants.LOCALE_US, "[dalvolinId=%s, userId=%s, serviceId=%s, userStatus=%d, config=%s]",
                dalvolinId, userId, serviceId, userStatus, config);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof MessageUserId)) {
            return false;
        }
        MessageUserId mui = (MessageUserId) o;
        // Compares all six fields, the nullable ones through CommonUtils.equals.
        return userStatus == mui.userStatus
                && CommonUtils.equals(dalvolinId, mui.dalvolinId)
                && CommonUtils.equals(userId, mui.userId)
                && CommonUtils.equals(serviceId, mui.serviceId)
                && CommonUtils.equals(config, mui.config)
                && CommonUtils.equals(credit, mui.credit);
    }

    @Override
    public int hashCode() {
        // XORs userStatus with the hash of each non-null field, so equal instances hash equally;
        // e.g. status 1 with only userId set gives 1 ^ userId.hashCode().
        int result = userStatus;
        Object[] objects = {dalvolinId, userId, serviceId, config, credit};
        for (Object o: objects) {
            if (o != null) {
                result ^= o.hashCode();
            }
        }
        return result;
    }

    @Override
    public void writeJson(JsonWriter out) throws IOException {
        out.beginObject();
        // On the wire, dalvolinId goes under the key "id" and userStatus under the key "stat".
        JsonStrings.writeString(out, "id", dalvolinId);
        JsonStrings.writeString(out, "userId", userId);
        JsonStrings.writeString(out, "serviceId", serviceId);
        out.name("stat").value(userStatus);
        JsonStrings.writeString(out, "config", config);
        JsonStrings.writeObject(out, "credit", credit);
        out.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(dalvolinId);
        out.writeString(userId);
        out.writeString(serviceId);
        out.writeInt(userStatus);
        out.writeString(config);
        // A marker int precedes the credit: -1 means absent, 0 means its fields follow in
        // MessageCredit order; createFromParcel reads the marker in the same position.
        if (credit == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(0);
            credit.writeToParcel(out, 0);
        }
    }

    public static final Parcelable.Creator<MessageUserId> CREATOR = new Parcelable.Creator<MessageUserId>() {
        @Override
        public MessageUserId createFromParcel(Parcel in) {
            // Reads in the exact order writeToParcel writes; the third string is the serviceId.
            String dalvolinId = in.readString();
            String userId = in.readString();
            String businessType = in.readString();
            int userStatus = in.readInt();
            String config = in.readString();
            MessageCredit credit = null;
            int next = in.readInt();
            // Any non-negative marker is treated as a present credit, so only a negative marker
            // such as -1 means null.
            if (next >= 0) {
                credit = MessageCredit.CREATOR.createFromParcel(in);
            }
            return new MessageUserId(dalvolinId, userId, businessType, userStatus, config, credit);
        }

        @Override
        public MessageUserId[] newArray(int i) {
            return new MessageUserId[i];
        }
    };
}
