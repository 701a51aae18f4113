/*
 * Same four factory methods plus getRealClass, for android.widget.Toast. ToastContext proxies wrap
 * a caller-supplied instance, and ToastStatic proxies get a null target and expose the sService
 * accessors. getWithException differs from get only by passing true.
 */
package sandbox.android.widget;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRToast {
    public static Class getRealClass() {
        return ClassUtil.classReady(ToastContext.class);
    }

    public static ToastContext get(Object target) {
        return SandboxReflection.create(ToastContext.class, target, false);
    }

    public static ToastStatic get() {
        return SandboxReflection.create(ToastStatic.class, null, false);
    }

    public static ToastContext getWithException(Object target) {
        return SandboxReflection.create(ToastContext.class, target, true);
    }

    public static ToastStatic getWithException() {
        return SandboxReflection.create(ToastStatic.class, null, true);
    }
    
}
