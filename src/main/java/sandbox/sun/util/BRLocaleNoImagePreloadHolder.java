/*
 * Same factory pattern for the nested java.util.Locale$NoImagePreloadHolder class. get() returns
 * the LocaleNoImagePreloadHolderStatic proxy, which exposes the static defaultLocale field through
 * getter, setter and check methods, and get(target) returns the memberless context interface. The
 * getWithException forms pass true instead of false to SandboxReflection.create.
 */
package sandbox.sun.util;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRLocaleNoImagePreloadHolder {

    public static LocaleNoImagePreloadHolderContext get(Object target) {
        return SandboxReflection.create(LocaleNoImagePreloadHolderContext.class, target, false);
    }

    public static LocaleNoImagePreloadHolderStatic get() {
        return SandboxReflection.create(LocaleNoImagePreloadHolderStatic.class, null, false);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(LocaleNoImagePreloadHolderContext.class);
    }

    public static LocaleNoImagePreloadHolderContext getWithException(Object target) {
        return SandboxReflection.create(LocaleNoImagePreloadHolderContext.class, target, true);
    }

    public static LocaleNoImagePreloadHolderStatic getWithException() {
        return SandboxReflection.create(LocaleNoImagePreloadHolderStatic.class, null, true);
    }
}
