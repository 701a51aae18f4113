/*
 * Factory for reflection proxies over java.util.Locale. get(target) gives a LocaleContext for one
 * Locale object and get() a LocaleStatic for static calls; the getWithException forms pass true
 * instead of false to SandboxReflection.create. getRealClass resolves the class through the
 * context interface.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRLocale {

    public static LocaleContext get(Object target) {
        return SandboxReflection.create(LocaleContext.class, target, false);
    }

    public static LocaleStatic get() {
        return SandboxReflection.create(LocaleStatic.class, null, false);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(LocaleContext.class);
    }

    public static LocaleContext getWithException(Object target) {
        return SandboxReflection.create(LocaleContext.class, target, true);
    }

    public static LocaleStatic getWithException() {
        return SandboxReflection.create(LocaleStatic.class, null, true);
    }
}
