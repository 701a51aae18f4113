/*
 * Hands out reflection handles for the ISmtOpsService class named on its two interfaces, passing
 * an interface, a target object and a boolean flag to SandboxReflection.create; getRealClass
 * resolves through the Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRISmtOpsService {
    public static ISmtOpsServiceContext get(Object _thiz) {
        return SandboxReflection.create(ISmtOpsServiceContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static ISmtOpsServiceContext getWithException(Object _thiz) {
        return SandboxReflection.create(ISmtOpsServiceContext.class, _thiz, true);
    }

    /**
     * Passes null as the target, so the Static view is requested with no bound instance.
     */
    public static ISmtOpsServiceStatic get() {
        return SandboxReflection.create(ISmtOpsServiceStatic.class, null, false);
    }

    public static ISmtOpsServiceStatic getWithException() {
        return SandboxReflection.create(ISmtOpsServiceStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(ISmtOpsServiceContext.class);
    }
}
