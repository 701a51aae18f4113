/*
 * Static-side view of IHwPackageManager$Stub, used with a null receiver: asInterface maps an
 * IBinder to an IInterface, and a companion with the same parameter list returns a Method instead.
 */
package sandbox.com.hihonor.android.content.pm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("com.hihonor.android.content.pm.IHwPackageManager$Stub")
public interface IHwPackageManagerStubStatic {
    android.os.IInterface asInterface(android.os.IBinder obj);

    /**
     * Excluded from method checking by its annotation.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(android.os.IBinder obj);
}
