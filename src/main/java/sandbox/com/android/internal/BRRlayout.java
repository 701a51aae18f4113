/*
 * Factory for proxies over com.android.internal.R$layout. The no-argument forms return
 * RlayoutStatic, which reads, inspects and can overwrite resolver_list. The forms taking a target
 * return the memberless RlayoutContext, and the WithException pair passes true to
 * SandboxReflection.create.
 */
package sandbox.com.android.internal;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRRlayout {
    public static Class getRealClass() {
        return ClassUtil.classReady(RlayoutContext.class);
    }

    public static RlayoutContext get(Object target) {
        return SandboxReflection.create(RlayoutContext.class, target, false);
    }

    public static RlayoutStatic get() {
        return SandboxReflection.create(RlayoutStatic.class, null, false);
    }

    public static RlayoutContext getWithException(Object target) {
        return SandboxReflection.create(RlayoutContext.class, target, true);
    }

    public static RlayoutStatic getWithException() {
        return SandboxReflection.create(RlayoutStatic.class, null, true);
    }
    
}
