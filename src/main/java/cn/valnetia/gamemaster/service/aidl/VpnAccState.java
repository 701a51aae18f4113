/*
 * Parcelable wrapper that delegates all its work to the wrapped GameAccState. The parcel format is
 * exactly GameAccState's own, because writeToParcel and the Parcel constructor both hand off to
 * it. equals and hashCode also delegate, so two wrappers are equal exactly when their states are
 * equal, and they hash alike.
 */
package cn.valnetia.gamemaster.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import cn.valnetia.gamemaster.data.GameAccState;

/**
 * 游戏加速状态
 */
public class VpnAccState implements Parcelable {

    /**
     * Public and not final, so holders can swap the state; equals and hashCode follow whatever is
     * currently stored.
     */
    @NonNull
    public GameAccState gameAccState;

    public VpnAccState(@NonNull GameAccState gameAccState) {
        this.gameAccState = gameAccState;
    }

    /**
     * Reads through GameAccState's Parcel constructor, which must consume fields in the order its
     * writeToParcel wrote them.
     */
    public VpnAccState(Parcel in) {
        this.gameAccState = new GameAccState(in);
    }

    @Override
    public int describeContents() {
        return this.gameAccState.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.gameAccState.writeToParcel(dest, flags);
    }

    @Override
    public int hashCode() {
        return this.gameAccState.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        // instanceof also admits subclasses, and comparison then rests only on the wrapped state.
        if (!(obj instanceof VpnAccState)) return false;
        VpnAccState another = (VpnAccState)obj;
        return this.gameAccState.equals(another.gameAccState);
    }

    /**
     * Required by Parcelable to rebuild instances on the receiving side, going through the Parcel
     * constructor.
     */
    public static final Creator<VpnAccState> CREATOR = new Creator<VpnAccState>() {
        @Override
        public VpnAccState createFromParcel(Parcel in) {
            return new VpnAccState(in);
        }

        @Override
        public VpnAccState[] newArray(int size) {
            return new VpnAccState[size];
        }
    };
}
