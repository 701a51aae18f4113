/*
 * Factory for proxies over com.android.internal.R$drawable. The no-argument forms return
 * RdrawableStatic, whose accessors read, inspect and overwrite nine popup_* Integer fields. The
 * target-taking forms return the empty RdrawableContext, and getWithException only switches the
 * last create argument to true.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRRdrawable {
    public static Class getRealClass() {
        return ClassUtil.classReady(RdrawableContext.class);
    }

    public static RdrawableContext get(Object target) {
        return SandboxReflection.create(RdrawableContext.class, target, false);
    }

    public static RdrawableStatic get() {
        return SandboxReflection.create(RdrawableStatic.class, null, false);
    }

    public static RdrawableContext getWithException(Object target) {
        return SandboxReflection.create(RdrawableContext.class, target, true);
    }

    public static RdrawableStatic getWithException() {
        return SandboxReflection.create(RdrawableStatic.class, null, true);
    }
    
}
