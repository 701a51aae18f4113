/*
 * Hands out reflection handles for the IBatteryStats class named on its two interfaces, passing an
 * interface, a target object and a boolean flag to SandboxReflection.create; getRealClass resolves
 * through the Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIBatteryStats {
    public static IBatteryStatsContext get(Object _thiz) {
        return SandboxReflection.create(IBatteryStatsContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IBatteryStatsContext getWithException(Object _thiz) {
        return SandboxReflection.create(IBatteryStatsContext.class, _thiz, true);
    }

    /**
     * Passes null as the target, so the Static view is requested with no bound instance.
     */
    public static IBatteryStatsStatic get() {
        return SandboxReflection.create(IBatteryStatsStatic.class, null, false);
    }

    public static IBatteryStatsStatic getWithException() {
        return SandboxReflection.create(IBatteryStatsStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IBatteryStatsContext.class);
    }
}
