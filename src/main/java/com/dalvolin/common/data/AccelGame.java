package com.dalvolin.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * One game of the acceleration catalogue: its uid, label, package names, flag bits, server areas
 * (attributes) and the engine's extra tag. ordinal orders the catalogue (asset games first).
 */
public class AccelGame implements Parcelable {

    /** Servers abroad (same bit as DisplayGame's bitFlag). */
    public static final int FLAG_FOREIGN = 0x1;
    /** Accelerated by its package names rather than by its label. */
    public static final int FLAG_BY_PACKAGE = 0x2;
    /** A special entry, not listed among the games of a package. */
    public static final int FLAG_SPECIAL = 0x4;
    /** Not a mobile game (console or PC), accelerated for other devices. */
    public static final int FLAG_NOT_MOBILE = 0x10;
    /** Listed in mainland China; with FLAG_OVERSEA_VISIBLE clear of both, listed everywhere. */
    public static final int FLAG_DOMESTIC_VISIBLE = 0x100;
    public static final int FLAG_OVERSEA_VISIBLE = 0x200;

    @NonNull
    public final String gameUid;
    @NonNull
    public final String appLabel;
    @NonNull
    public final List<String> packageNames;
    public int flags;
    public int ordinal;
    @Nullable
    private final List<GameServerLocation> attributes;
    @Nullable
    private final String extras;

    public AccelGame(@NonNull String gameUid, @NonNull String appLabel, @NonNull List<String> packageNames,
                     int flags, int ordinal, @Nullable List<GameServerLocation> attributes, @Nullable String extras) {
        this.gameUid = gameUid;
        this.appLabel = appLabel;
        this.packageNames = packageNames;
        this.flags = flags;
        this.ordinal = ordinal;
        this.attributes = attributes;
        this.extras = extras;
    }

    public AccelGame(Parcel in) {
        this.gameUid = in.readString();
        this.appLabel = in.readString();
        this.packageNames = new ArrayList<>();
        in.readStringList(this.packageNames);
        this.flags = in.readInt();
        this.ordinal = in.readInt();
        this.attributes = in.createTypedArrayList(GameServerLocation.CREATOR);
        this.extras = in.readString();
    }

    public static final Creator<AccelGame> CREATOR = new Creator<AccelGame>() {
        @Override
        public AccelGame createFromParcel(Parcel in) {
            return new AccelGame(in);
        }

        @Override
        public AccelGame[] newArray(int size) {
            return new AccelGame[size];
        }
    };

    /** Whether a game with these flags is accelerated (and registered) by package name. */
    public static boolean isIdentifiedByPackage(int flags) {
        return (flags & FLAG_BY_PACKAGE) != 0;
    }

    public int getIndex() {
        return ordinal;
    }

    public boolean isForeign() {
        return (flags & FLAG_FOREIGN) != 0;
    }

    public boolean isSpecial() {
        return (flags & FLAG_SPECIAL) != 0;
    }

    public boolean isMobileGame() {
        return (flags & FLAG_NOT_MOBILE) == 0;
    }

    public boolean supportsMainland() {
        return isRegionVisible(FLAG_DOMESTIC_VISIBLE);
    }

    public boolean supportsForeign() {
        return isRegionVisible(FLAG_OVERSEA_VISIBLE);
    }

    private boolean isRegionVisible(int flag) {
        int mask = flags & (FLAG_DOMESTIC_VISIBLE | FLAG_OVERSEA_VISIBLE);
        return mask == 0 || (flag & mask) != 0;
    }

    /** The game's server areas. */
    @Nullable
    public List<GameServerLocation> getAttributes() {
        return attributes;
    }

    @Nullable
    public String getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameUid);
        dest.writeString(appLabel);
        dest.writeStringList(packageNames);
        dest.writeInt(this.flags);
        dest.writeInt(ordinal);
        dest.writeTypedList(attributes);
        dest.writeString(extras);
    }
}
