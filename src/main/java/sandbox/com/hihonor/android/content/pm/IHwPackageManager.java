/*
 * Declares the class-name bindings for IHwPackageManager and its nested Stub, where the only
 * declared member is the static asInterface entry point taking an IBinder.
 */
package sandbox.com.hihonor.android.content.pm;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("com.hihonor.android.content.pm.IHwPackageManager")
public interface IHwPackageManager {


    @BClassName("com.hihonor.android.content.pm.IHwPackageManager$Stub")
    public static interface Stub {
        @BStaticMethod
        public android.os.IInterface asInterface(android.os.IBinder obj);
    }
}
