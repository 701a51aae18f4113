/*
 * Static-side view of IHwWindowManager$Stub, used with a null receiver: asInterface maps an
 * IBinder to an IInterface, and a companion with the same parameters returns a Method.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("com.hihonor.android.view.IHwWindowManager$Stub")
public interface IHwWindowManagerStubStatic {
    android.os.IInterface asInterface(android.os.IBinder obj);

    /**
     * Excluded from method checking by its annotation.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(android.os.IBinder obj);
}
