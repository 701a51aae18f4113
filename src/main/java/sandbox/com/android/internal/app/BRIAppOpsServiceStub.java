/*
 * Hands out reflection handles for the nested IAppOpsService$Stub class, passing an interface, a
 * target object and a boolean flag to SandboxReflection.create; getRealClass resolves through the
 * Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIAppOpsServiceStub {
    public static IAppOpsServiceStubContext get(Object _thiz) {
        return SandboxReflection.create(IAppOpsServiceStubContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IAppOpsServiceStubContext getWithException(Object _thiz) {
        return SandboxReflection.create(IAppOpsServiceStubContext.class, _thiz, true);
    }

    /**
     * Passes null as the target; the Static view carries the asInterface declaration.
     */
    public static IAppOpsServiceStubStatic get() {
        return SandboxReflection.create(IAppOpsServiceStubStatic.class, null, false);
    }

    public static IAppOpsServiceStubStatic getWithException() {
        return SandboxReflection.create(IAppOpsServiceStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IAppOpsServiceStubContext.class);
    }
}
