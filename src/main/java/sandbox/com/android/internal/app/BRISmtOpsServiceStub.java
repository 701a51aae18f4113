/*
 * Hands out reflection handles for the nested ISmtOpsService$Stub class, passing an interface, a
 * target object and a boolean flag to SandboxReflection.create; getRealClass resolves through the
 * Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRISmtOpsServiceStub {
    public static ISmtOpsServiceStubContext get(Object _thiz) {
        return SandboxReflection.create(ISmtOpsServiceStubContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static ISmtOpsServiceStubContext getWithException(Object _thiz) {
        return SandboxReflection.create(ISmtOpsServiceStubContext.class, _thiz, true);
    }

    /**
     * Passes null as the target; the Static view carries the asInterface declaration.
     */
    public static ISmtOpsServiceStubStatic get() {
        return SandboxReflection.create(ISmtOpsServiceStubStatic.class, null, false);
    }

    public static ISmtOpsServiceStubStatic getWithException() {
        return SandboxReflection.create(ISmtOpsServiceStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(ISmtOpsServiceStubContext.class);
    }
}
