/*
 * Parcelable wrapper around AccelGame, delegating parcel writing, reading and describeContents to
 * it. The parcel layout is therefore AccelGame's own. The field is final, so a wrapper always
 * carries the game it was built with.
 */
package cn.valnetia.gamemaster.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.dalvolin.common.data.AccelGame;

/**
 * 服务程序的加速请求
 */
public class VpnAccelGame implements Parcelable {

    @NonNull
    public final AccelGame accelGame;

    public VpnAccelGame(@NonNull AccelGame accelGame) {
        this.accelGame = accelGame;
    }

    /**
     * Used by CREATOR; AccelGame's Parcel constructor must read fields in the order its
     * writeToParcel wrote them.
     */
    protected VpnAccelGame(Parcel in) {
        this.accelGame = new AccelGame(in);
    }

    @Override
    public int describeContents() {
        return this.accelGame.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        this.accelGame.writeToParcel(dest, flags);
    }

    /**
     * Required by Parcelable so receivers can rebuild the wrapper from a parcel.
     */
    public static final Creator<VpnAccelGame> CREATOR = new Creator<VpnAccelGame>() {
        @Override
        public VpnAccelGame createFromParcel(Parcel in) {
            return new VpnAccelGame(in);
        }

        @Override
        public VpnAccelGame[] newArray(int size) {
            return new VpnAccelGame[size];
        }
    };
}
