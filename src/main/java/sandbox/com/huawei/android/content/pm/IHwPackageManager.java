/*
 * Declares the reflection binding for the named package manager interface, whose nested Stub
 * exposes one static asInterface call that maps an IBinder to an IInterface.
 */
package sandbox.com.huawei.android.content.pm;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassName;
import com.pelrevik.reflection.annotation.BStaticMethod;

@BClassName("com.huawei.android.content.pm.IHwPackageManager")
public interface IHwPackageManager {

    @BClassName("com.huawei.android.content.pm.IHwPackageManager$Stub")
    interface Stub {

        @BStaticMethod
        IInterface asInterface(IBinder obj);
    }
}
