/*
 * Holds an immutable credit record (start, length, type and an optional id) that can be written as
 * a JSON object, or passed through an Android Parcel and rebuilt by CREATOR. Value equality covers
 * all four fields, so instances can be compared or hashed inside MessageUserId.
 */
package com.dalvolin.common.msg;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.JsonWriter;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.JsonSerializable;
import com.dalvolin.common.data.Constants;

import java.io.IOException;

/**
 * 积分消息
 */
public class MessageCredit implements Parcelable, JsonSerializable {

    /** 积分长度 */
    public final int length;

    /** 积分类型 */
    public final int type;

    /** ID */
    @Nullable
    public final String id;

    /** 积分起始 */
    public final long start;

    public MessageCredit(long start, int length, int type, @Nullable String id) {
        this.start = start;
        this.length = length;
        this.type = type;
        this.id = id;
    }


    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();

        // id is written only when non-null, so a null id yields an object with just start, length
        // and type.
        writer.name("start").value(start);
        writer.name("length").value(length);
        writer.name("type").value(type);
        if (id != null) {
            writer.name("id").value(id);
        }
        writer.endObject();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }
        if (!(o instanceof MessageCredit)) {
            return false;
        }
        MessageCredit mc = (MessageCredit) o;
        return length == mc.length && type == mc.type
                && start == mc.start && CommonUtils.equals(id, mc.id);
    }

    @Override
    public int hashCode() {
        // Packs type into the top byte above length, then folds the 64-bit start into 32 bits by
        // XORing its two halves; e.g. length 5, type 2, start 0 gives 0x02000005.
        int result = (length | (type << 24)) ^ (int)start ^ (int)(start >> 32);
        if (id != null) {
            result ^=  id.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        // A missing id appears as id=null.
        return String.format(Constants.LOCALE_US, "[%d-%d, t=%d, id=%s]", start, length, type, String.valueOf(id));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (start, length, type, id);
     * changing one side without the other corrupts every later field.
     */
    protected MessageCredit(Parcel parcel) {
        this.start = parcel.readLong();
        this.length = parcel.readInt();
        this.type = parcel.readInt();
        this.id = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeLong(start);
        out.writeInt(length);
        out.writeInt(type);
        out.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final android.os.Parcelable.Creator<MessageCredit> CREATOR
            = new android.os.Parcelable.Creator<MessageCredit>() {
        @Override
        public MessageCredit createFromParcel(Parcel parcel) {
            return new MessageCredit(parcel);
        }

        @Override
        public MessageCredit[] newArray(int i) {
            return new MessageCredit[i];
        }
    };
}
