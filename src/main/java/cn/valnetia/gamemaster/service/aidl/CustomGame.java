/*
 * Immutable game record (id, name, package name) passed across Parcel-based IPC; instances are
 * created only from a Parcel through CREATOR, and equals and hashCode compare all three fields.
 */
package cn.valnetia.gamemaster.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvolin.common.CommonUtils;

/**
 * 自定义游戏类。
 * <p>包含ID，以及游戏名、游戏包名。
 */
public class CustomGame implements Parcelable {

    public static final Creator<CustomGame> CREATOR = new Creator<CustomGame>() {
        @Override
        public CustomGame createFromParcel(Parcel parcel) {
            return new CustomGame(parcel);
        }

        @Override
        public CustomGame[] newArray(int len) {
            return new CustomGame[len];
        }

    };

    private final int id;
    private final String name;
    private final String pkg;

    /**
     * Reads must follow the write order in writeToParcel: id, then name, then pkg.
     */
    private CustomGame(Parcel parcel) {
        this.id = parcel.readInt();
        this.name = parcel.readString();
        this.pkg = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.pkg);
    }

    @Override
    public String toString() {
        // For id 5, name "A" and pkg "p" this gives "[5 A (p)]".
        return String.format("[%d %s (%s)]", id, name, pkg);
    }

    @SuppressWarnings("EqualsHashCode")
    @Override
    public boolean equals(Object rhs) {
        if (rhs == this) {
            return true;
        }
        if (rhs == null) {
            return false;
        }
        if (!(rhs instanceof CustomGame)) {
            return false;
        }
        CustomGame rhsGame = (CustomGame) rhs;
        if (this.id != rhsGame.id) {
            return false;
        }
        if (!CommonUtils.objectEquals(this.name, rhsGame.name)) {
            return false;
        }
        return CommonUtils.objectEquals(this.pkg, rhsGame.pkg);
    }

    @Override
    public int hashCode() {
        // A null field adds 0; for id 5 with null name and pkg the result is 31 * (31 * 5) = 4805.
        int result = id;
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (pkg == null ? 0 : pkg.hashCode());
        return result;
    }
}
