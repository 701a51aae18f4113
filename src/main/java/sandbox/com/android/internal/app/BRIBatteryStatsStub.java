/*
 * Hands out reflection handles for the nested IBatteryStats$Stub class, passing an interface, a
 * target object and a boolean flag to SandboxReflection.create; getRealClass resolves through the
 * Context interface.
 */
package sandbox.com.android.internal.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIBatteryStatsStub {
    public static IBatteryStatsStubContext get(Object _thiz) {
        return SandboxReflection.create(IBatteryStatsStubContext.class, _thiz, false);
    }

    /**
     * Differs from get(_thiz) only in passing true as the flag.
     */
    public static IBatteryStatsStubContext getWithException(Object _thiz) {
        return SandboxReflection.create(IBatteryStatsStubContext.class, _thiz, true);
    }

    /**
     * Passes null as the target; the Static view carries the asInterface declaration.
     */
    public static IBatteryStatsStubStatic get() {
        return SandboxReflection.create(IBatteryStatsStubStatic.class, null, false);
    }

    public static IBatteryStatsStubStatic getWithException() {
        return SandboxReflection.create(IBatteryStatsStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IBatteryStatsStubContext.class);
    }
}
