/*
 * Factory methods over SandboxReflection.create for the mapping of android.os.ServiceManager:
 * instance-side ones take the target object, static-side ones pass null, and get and
 * getWithException differ only in the false or true flag. getRealClass passes the instance-side
 * interface to ClassUtil.classReady.
 */
package sandbox.android.os;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRServiceManager {
    public static ServiceManagerContext get(Object _this) {
        return SandboxReflection.create(ServiceManagerContext.class, _this, false);
    }

    public static ServiceManagerContext getWithException(Object _this) {
        return SandboxReflection.create(ServiceManagerContext.class, _this, true);
    }

    public static ServiceManagerStatic get() {
        return SandboxReflection.create(ServiceManagerStatic.class, null, false);
    }

    public static ServiceManagerStatic getWithException() {
        return SandboxReflection.create(ServiceManagerStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(ServiceManagerContext.class);
    }
}
