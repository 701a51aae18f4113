/*
 * Proxy factory for sun.util.locale.BaseLocale. get(target) wraps one BaseLocale object, such as
 * the value read from LocaleContext.baseLocale, in a BaseLocaleContext, and get() gives
 * BaseLocaleStatic for its getInstance factory. The getWithException forms pass true instead of
 * false to SandboxReflection.create.
 */
package sandbox.sun.util.locale;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRBaseLocale {

    public static BaseLocaleContext get(Object target) {
        return SandboxReflection.create(BaseLocaleContext.class, target, false);
    }

    public static BaseLocaleStatic get() {
        return SandboxReflection.create(BaseLocaleStatic.class, null, false);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(BaseLocaleContext.class);
    }

    public static BaseLocaleContext getWithException(Object target) {
        return SandboxReflection.create(BaseLocaleContext.class, target, true);
    }

    public static BaseLocaleStatic getWithException() {
        return SandboxReflection.create(BaseLocaleStatic.class, null, true);
    }
}
