/*
 * Static-side view of IHsmCoreService$Stub, used with a null receiver: asInterface maps an IBinder
 * to an IInterface, and a companion with the same parameters returns a Method.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("com.hihonor.android.hsm.IHsmCoreService$Stub")
public interface IHsmCoreServiceStubStatic {
    android.os.IInterface asInterface(android.os.IBinder obj);

    /**
     * Excluded from method checking by its annotation.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(android.os.IBinder obj);
}
