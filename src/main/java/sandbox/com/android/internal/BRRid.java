/*
 * Factory for proxies over com.android.internal.R$id. Both proxy types come from
 * SandboxReflection.create: RidContext is bound to a caller's target and RidStatic is built with a
 * null target. getWithException passes true where get passes false.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRRid {
    public static Class getRealClass() {
        return ClassUtil.classReady(RidContext.class);
    }

    public static RidContext get(Object target) {
        return SandboxReflection.create(RidContext.class, target, false);
    }

    public static RidStatic get() {
        return SandboxReflection.create(RidStatic.class, null, false);
    }

    public static RidContext getWithException(Object target) {
        return SandboxReflection.create(RidContext.class, target, true);
    }

    public static RidStatic getWithException() {
        return SandboxReflection.create(RidStatic.class, null, true);
    }
    
}
