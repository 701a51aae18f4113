/*
 * Holds one app's acceleration settings: identity values fixed at construction plus two mutable
 * state flags, ready and pending, changed only through their setters. toJson writes just uid,
 * packageName, appLabel, flag and the server locations as a JSON object string, leaving out
 * enabled, gameUid and tag. equals and hashCode both use the eight constructor values and ignore
 * ready and pending. Changing those two flags therefore never changes an instance's equality or
 * hash.
 */
package com.dalvolin.common.data;

import android.util.JsonWriter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.utils.JsonStrings;

import java.io.IOException;
import java.io.StringWriter;

/**
 * 应用信息
 *
 */
public class AccelAppInfo {

    /**
     * uid
     */
    public final int uid;

    /**
     * 加速开关
     */
    private final boolean enabled;

    /**
     * 包名
     */
    @NonNull
    public final String packageName;

    /**
     * 游戏 id
     */
    @NonNull
    public  final String gameUid;

    /**
     * app对用户显示的名称
     */
    @NonNull
    public final String appLabel;


    /**
     * 按 BIT 的标志
     */
    public final int flag;

    /**
     * 服务器位置列表
     */
    @Nullable
    private final Iterable<GameServerLocation> serverLocations;

    /**
     * 标签
     */
    @Nullable
    public final String tag;

    /**
     * 是否已就绪
     * @see #setReady(boolean)
     */
    private boolean ready;

    /**
     * 是否处于等待状态
     * @see #setPending(boolean)
     */
    private  boolean pending;

    public AccelAppInfo(int uid, boolean enabled, @NonNull String packageName,
            @NonNull String gameUid, @NonNull String appLabel, int flag,
            @Nullable Iterable<GameServerLocation> serverLocations, @Nullable String tag) {
        this.uid = uid;
        this.enabled = enabled;
        this.packageName = packageName;
        this.gameUid = gameUid;
        this.appLabel = appLabel;
        this.flag = flag;
        this.serverLocations = serverLocations;
        this.tag = tag;
    }

    /**
     * 返回服务器位置列表
     *
     * @return 返回 {@link Iterable}&lt;{@link GameServerLocation}&gt;
     */
    @Nullable
    public Iterable<GameServerLocation> getServerLocations() {
        return serverLocations;
    }

    /**
     * 查询加速开关是否开启
     *
     * @return 如果开启，返回true；否则返回false
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 查询标志位是否有打开
     */
    public boolean isFlagged() {
        // Tests only the lowest bit of flag; for example, flag 5 (binary 101) is flagged and flag
        // 4 (binary 100) is not.
        return 0 != (flag & 1);
    }

    /**
     *   返回是否已就绪
     *
     */
    public boolean isReady() {
        return  this.ready;
    }


    @NonNull
    public String toJson() throws IOException {
        // 2048 is only the initial capacity; the StringWriter grows if the JSON is longer.
        StringWriter sw = new StringWriter(2048);
        JsonWriter writer = new JsonWriter(sw);
        writer.beginObject();
        writer.name("uid").value(uid);
        writer.name("packageName").value(packageName);
        writer.name("appLabel").value(appLabel);
        writer.name("flag").value(flag);
        // The list goes under the singular key "serverLocation", not the field's name.
        JsonStrings.writeIterable(writer, "serverLocation", serverLocations);
        writer.endObject();
        // JsonWriter.close throws IOException if the document is incomplete, so beginObject and
        // endObject must stay paired.
        writer.close();
        return sw.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccelAppInfo)) {
            return false;
        }
        AccelAppInfo that = (AccelAppInfo) obj;
        // serverLocations is compared with its own equals, so the result depends on the Iterable
        // implementation passed to the constructor.
        return (this.uid == that.uid) && (this.enabled == that.enabled) && (this.flag == that.flag) &&
               CommonUtils.objectEquals(this.gameUid, that.gameUid) && CommonUtils.objectEquals(this.packageName, that.packageName) &&
               CommonUtils.objectEquals(this.appLabel, that.appLabel) && CommonUtils.objectEquals(this.tag, that.tag) &&
               CommonUtils.objectEquals(this.serverLocations, that.serverLocations);
    }

    public void setPending(boolean connecting) {
        this.pending = connecting;
    }

    public void setReady(boolean ready) {
        this.ready = ready;

    }

    @Override
    public int hashCode() {
        // Packs flag into the low bits, enabled at bit 20 and uid from bit 21 up; for example, uid
        // 3, enabled and flag 1 give 0x600000 | 0x100000 | 1 = 0x700001.
        int result = flag | (enabled ? 1 << 20 : 0) | (uid << 21);
        if (tag != null) {
            result ^= tag.hashCode();
        }
        if (serverLocations != null) {
            result ^= serverLocations.hashCode();
        }
        // These three fields are dereferenced without a null check, so a null passed for them
        // makes hashCode throw NullPointerException.
        result ^= packageName.hashCode();
        result ^= appLabel.hashCode();
        result ^= gameUid.hashCode();
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // Formats with the locale constant from Constants rather than the device default, so the
        // numbers do not vary with device settings.
        return String.format(Constants.LOCALE_US, "[%s (gameUid=%s), (uid=%d), flag=%d]", this.packageName, this.gameUid, this.uid, this.flag);
    }
}
