/*
 * Static-side mapping of android.aps.IHwApsManager$Stub, whose asInterface turns a binder into the
 * manager's IInterface.
 */
package sandbox.android.aps;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.aps.IHwApsManager$Stub")
public interface IHwApsManagerStubStatic {
    android.os.IInterface asInterface(android.os.IBinder obj);

    /**
     * Takes asInterface's parameter but is typed to return a Method.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(android.os.IBinder obj);
}
