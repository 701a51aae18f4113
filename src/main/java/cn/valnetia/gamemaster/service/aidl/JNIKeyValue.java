/*
 * Integer key/value pair sent over Parcel-based IPC; it can only be built from a Parcel through
 * CREATOR, and it reads and writes the key before the value.
 */
package cn.valnetia.gamemaster.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>&lt;key,value&gt;键值对</pre>
 */

@SuppressWarnings("ALL")
public class JNIKeyValue implements Parcelable {
    private Integer key;  //消息键
    private Integer value;//消息具体内容


    private JNIKeyValue(Parcel parcel) {
        this.key = parcel.readInt();
        this.value = parcel.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are set only from readInt in the constructor, so they are never null when
        // unboxed here.
        dest.writeInt(this.key);
        dest.writeInt(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<JNIKeyValue> CREATOR = new Creator<JNIKeyValue>() {
        @Override
        public JNIKeyValue createFromParcel(Parcel source) {
            return new JNIKeyValue(source);
        }

        @Override
        public JNIKeyValue[] newArray(int size) {
            return new JNIKeyValue[size];
        }
    };
}
