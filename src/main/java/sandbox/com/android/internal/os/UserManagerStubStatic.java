/*
 * A static-side view of IUserManager$Stub that declares asInterface for a binder.
 */
package sandbox.com.android.internal.os;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.os.IUserManager$Stub")
public interface UserManagerStubStatic {

    /**
     * Returns the reflected asInterface Method, without invoking it.
     */
    @BMethodCheckNotProcess
    public Method _check_asInterface(android.os.IBinder binder);
    /**
     * Turns the binder into an IInterface through the stub.
     */
    IInterface asInterface(IBinder binder);
}
