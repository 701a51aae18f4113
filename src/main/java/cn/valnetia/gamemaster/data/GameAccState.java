/*
 * Acceleration state of one game, identified by package name and optional server name, that can be
 * passed through a Parcel. equals and hashCode use only packageName and serverName. Two states for
 * the same game and server therefore compare equal whatever their isAccel and accelEndTime, which
 * stay mutable. The Parcel constructor reads fields in the exact order writeToParcel writes them,
 * and CREATOR builds instances through that constructor.
 */
package cn.valnetia.gamemaster.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvolin.common.CommonUtils;

/**
 * 游戏的加速状态，可通过 Parcel 传递。
 */
public class GameAccState implements Parcelable {

    @NonNull
    public final String packageName;
    @Nullable
    public final String serverName;
    public boolean isAccel;
    public long accelEndTime;

    public GameAccState(@NonNull String packageName, @Nullable String serverName,
                        boolean isAccel) {
        this.packageName = packageName;
        this.serverName = serverName;
        this.isAccel = isAccel;
        // A new state starts with an acceleration end time of 0.
        this.accelEndTime = 0;
    }

    public long getAccelEndTime(){
        return this.accelEndTime;
    }

    public boolean isAccel() {
        return isAccel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (!(obj instanceof GameAccState)) return false;
        GameAccState other = (GameAccState) obj;
        return this.packageName.equals(other.packageName)
                && CommonUtils.isEqual(this.serverName, other.serverName);
    }

    @Override
    public int hashCode() {
        int result = 17;

        result = 31 * result + this.packageName.hashCode();
        // A null serverName contributes 0, so states that differ only by a null server name hash
        // from packageName alone.
        result = 31 * result + (this.serverName != null ? this.serverName.hashCode() : 0);
        return result;
    }

    /**
     * Reads in writeToParcel order: packageName, serverName, isAccel as an int, then accelEndTime.
     * Any change must be made on both sides.
     */
    public GameAccState(Parcel in) {
        this.packageName = in.readString();
        this.serverName = in.readString();
        // The flag travels as an int written as 1 or 0, and any nonzero value reads back as true.
        this.isAccel = in.readInt() != 0;
        this.accelEndTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.serverName);
        dest.writeInt(this.isAccel ? 1 : 0);
        dest.writeLong(this.accelEndTime);
    }

    public static final Parcelable.Creator<GameAccState> CREATOR = new Creator<GameAccState>() {

        @Override
        public GameAccState createFromParcel(Parcel source) {
            return new GameAccState(source);
        }

        @Override
        public GameAccState[] newArray(int size) {
            return new GameAccState[size];
        }
    };

}
