/*
 * Entry points for reflective access to the class named in the annotations. get(target) builds an
 * instance-bound CheckinPreferencesContext proxy and get() builds a static
 * CheckinPreferencesStatic proxy; the getWithException forms differ only by passing true instead
 * of false to SandboxReflection.create. getRealClass resolves the class through the context
 * interface.
 */
package sandbox.org.microg.gms.checkin;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * 获取`org.microg.gms.checkin.CheckinPreferences`类的反射器
 */
public class BRCheckinPreferences {

    public static CheckinPreferencesContext get(Object target) {
        return SandboxReflection.create(CheckinPreferencesContext.class, target, false);
    }

    public static CheckinPreferencesStatic get() {
        return SandboxReflection.create(CheckinPreferencesStatic.class, null, false);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(CheckinPreferencesContext.class);
    }

    public static CheckinPreferencesContext getWithException(Object target) {
        return SandboxReflection.create(CheckinPreferencesContext.class, target, true);
    }

    public static CheckinPreferencesStatic getWithException() {
        return SandboxReflection.create(CheckinPreferencesStatic.class, null, true);
    }
}
