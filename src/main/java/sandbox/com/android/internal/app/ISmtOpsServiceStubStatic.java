/*
 * Declares the static asInterface(IBinder) of the ISmtOpsService$Stub class so it can be reached
 * with no instance.
 */
package sandbox.com.android.internal.app;

import android.os.IBinder;
import android.os.IInterface;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

/*package-com.android.internal.app.ISmtOpsService.Stub-Static-interface*/
@BClassNameNotProcess(value = "com.android.internal.app.ISmtOpsService$Stub")
public interface ISmtOpsServiceStubStatic {

    IInterface asInterface(IBinder obj);

    /**
     * Takes the same parameter as asInterface but returns a java.lang.reflect.Method, not an
     * IInterface.
     */
    @BMethodCheckNotProcess
    Method _check_asInterface(IBinder obj);
}
