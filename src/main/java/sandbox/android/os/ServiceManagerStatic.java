/*
 * Static-side mapping of android.os.ServiceManager, whose getService looks up a system service's
 * binder by name.
 */
package sandbox.android.os;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.os.ServiceManager")
public interface ServiceManagerStatic {
    android.os.IBinder getService(String name);

    /**
     * Takes getService's parameter but is typed to return a Method.
     */
    @BMethodCheckNotProcess
    Method _check_getService(String name);
}
