/*
 * Factory for reflection proxies over com.android.internal.R. get(target) and
 * getWithException(target) wrap an instance as RContext, and the no-argument forms use a null
 * target and return RStatic. The WithException forms pass true where the others pass false.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRR {
    public static Class getRealClass() {
        return ClassUtil.classReady(RContext.class);
    }

    public static RContext get(Object target) {
        return SandboxReflection.create(RContext.class, target, false);
    }

    public static RStatic get() {
        return SandboxReflection.create(RStatic.class, null, false);
    }

    public static RContext getWithException(Object target) {
        return SandboxReflection.create(RContext.class, target, true);
    }

    public static RStatic getWithException() {
        return SandboxReflection.create(RStatic.class, null, true);
    }
    
}
