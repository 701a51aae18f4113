package com.dalvolin.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.dalvolin.common.JsonSerializable;

import java.io.IOException;

/**
 * One server area of a game: its name (Chinese, the key of a game's location map), region, node
 * host (detail), flag bits and English name (extra). A sandbox translation entry is a copy marked
 * by setTransEntry with its own names.
 */
public class GameServerLocation implements Parcelable, JsonSerializable {

    /** Servers abroad. */
    public static final int FLAG_FOREIGN = 1;
    /** The automatic choice, which the user is asked to confirm. */
    public static final int FLAG_AUTO = 1 << 1;
    /** Servers only for new players. */
    public static final int FLAG_FIRST_LOGIN = 1 << 2;

    private final String name;
    private final String region;
    private final String detail;
    private final int flag;
    private final String extra;

    private boolean sandbox;
    private String sandboxNameCn;
    private String sandboxNameEn;
    private String sandboxName;

    public GameServerLocation(String name, String region, String detail, int flag, String extra) {
        this.name = name;
        this.region = region;
        this.detail = detail;
        this.flag = flag;
        this.extra = extra;
    }

    protected GameServerLocation(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readString());
        sandbox = in.readInt() != 0;
        sandboxNameCn = in.readString();
        sandboxNameEn = in.readString();
        sandboxName = in.readString();
    }

    /** {"name", "region", "detail", "flag", "extra"}, as the engine reads a game's server area. */
    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("name").value(name);
        writer.name("region").value(region);
        writer.name("detail").value(detail);
        writer.name("flag").value(flag);
        writer.name("extra").value(extra);
        writer.endObject();
    }

    public static final Creator<GameServerLocation> CREATOR = new Creator<GameServerLocation>() {
        @Override
        public GameServerLocation createFromParcel(Parcel in) {
            return new GameServerLocation(in);
        }

        @Override
        public GameServerLocation[] newArray(int size) {
            return new GameServerLocation[size];
        }
    };

    /** Marks this location as a sandbox translation entry, with its names and shown name. */
    public void setTransEntry(boolean sandbox, String nameCn, String nameEn, String name) {
        this.sandbox = sandbox;
        this.sandboxNameCn = nameCn;
        this.sandboxNameEn = nameEn;
        this.sandboxName = name;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public String getDetail() {
        return detail;
    }

    public int getFlag() {
        return flag;
    }

    public String getExtra() {
        return extra;
    }

    /** The node's host, taken from the detail. */
    public String getHost() {
        return detail;
    }

    public String getChineseName() {
        return sandbox ? sandboxNameCn : name;
    }

    public String getEnglishName() {
        return sandbox ? sandboxNameEn : extra;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public String getSandboxName() {
        return sandboxName;
    }

    public boolean isForeign() {
        return (flag & FLAG_FOREIGN) != 0;
    }

    public boolean isAuto() {
        return (flag & FLAG_AUTO) != 0;
    }

    public boolean isFirstLoginServer() {
        return (flag & FLAG_FIRST_LOGIN) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameServerLocation)) {
            return false;
        }
        GameServerLocation other = (GameServerLocation) o;
        return flag == other.flag && sandbox == other.sandbox && TextUtils.equals(name, other.name)
                && TextUtils.equals(region, other.region) && TextUtils.equals(sandboxName, other.sandboxName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(region);
        dest.writeString(detail);
        dest.writeInt(flag);
        dest.writeString(extra);
        dest.writeInt(sandbox ? 1 : 0);
        dest.writeString(sandboxNameCn);
        dest.writeString(sandboxNameEn);
        dest.writeString(sandboxName);
    }
}
