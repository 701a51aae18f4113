/*
 * A static-side view of IDropBoxManagerService$Stub that exposes its asInterface method with a
 * binder argument.
 */
package sandbox.com.android.internal.os;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("com.android.internal.os.IDropBoxManagerService$Stub")
public interface IDropBoxManagerServiceStubStatic {

    /**
     * Returns the reflected Method for asInterface rather than invoking it.
     */
    @BMethodCheckNotProcess
    public Method _check_asInterface(android.os.IBinder binder);
    /**
     * Wraps the given binder and returns the result as an IInterface.
     */
    IInterface asInterface(IBinder binder);
}
