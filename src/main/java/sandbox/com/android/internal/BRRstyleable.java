/*
 * Factory for proxies over com.android.internal.R$styleable, built the same way as the other BR
 * classes. It returns a target-bound RstyleableContext or a null-target RstyleableStatic from
 * SandboxReflection.create. The third argument is false for get and true for getWithException, and
 * getRealClass delegates to ClassUtil.classReady.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRRstyleable {
    public static Class getRealClass() {
        return ClassUtil.classReady(RstyleableContext.class);
    }

    public static RstyleableContext get(Object target) {
        return SandboxReflection.create(RstyleableContext.class, target, false);
    }

    public static RstyleableStatic get() {
        return SandboxReflection.create(RstyleableStatic.class, null, false);
    }

    public static RstyleableContext getWithException(Object target) {
        return SandboxReflection.create(RstyleableContext.class, target, true);
    }

    public static RstyleableStatic getWithException() {
        return SandboxReflection.create(RstyleableStatic.class, null, true);
    }
    
}
