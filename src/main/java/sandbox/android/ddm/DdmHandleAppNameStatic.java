/*
 * Static view of DdmHandleAppName that exposes setAppName and its _check_ counterpart.
 */
package sandbox.android.ddm;

import com.pelrevik.reflection.annotation.BClassNameNotProcess;
import com.pelrevik.reflection.annotation.BMethodCheckNotProcess;

import java.lang.reflect.Method;

@BClassNameNotProcess("android.ddm.DdmHandleAppName")
public interface DdmHandleAppNameStatic {



    @BMethodCheckNotProcess
    Method _check_setAppName(String appName, int userId);

    /**
     * Returns a boxed Void, where DdmHandleAppName declares void.
     */
    Void setAppName(String appName, int userId);
}
