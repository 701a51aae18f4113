/*
 * Hands out reflection handles for the IAppOpsService class named on its two interfaces, passing
 * an interface, a target object and a boolean flag to SandboxReflection.create; getRealClass
 * resolves through the Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIAppOpsService {
    public static IAppOpsServiceContext get(Object _thiz) {
        return SandboxReflection.create(IAppOpsServiceContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IAppOpsServiceContext getWithException(Object _thiz) {
        return SandboxReflection.create(IAppOpsServiceContext.class, _thiz, true);
    }

    /**
     * Passes null as the target, so the Static view is requested with no bound instance.
     */
    public static IAppOpsServiceStatic get() {
        return SandboxReflection.create(IAppOpsServiceStatic.class, null, false);
    }

    public static IAppOpsServiceStatic getWithException() {
        return SandboxReflection.create(IAppOpsServiceStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IAppOpsServiceContext.class);
    }
}
