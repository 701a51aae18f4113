/*
 * Factory methods over SandboxReflection.create for the mapping of android.aps.IHwApsManager$Stub:
 * instance-side ones take the target object, static-side ones pass null, and each get differs from
 * its getWithException only in the false or true flag.
 */
package sandbox.android.aps;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHwApsManagerStub {
    public static IHwApsManagerStubContext get(Object _this) {
        return SandboxReflection.create(IHwApsManagerStubContext.class, _this, false);
    }

    public static IHwApsManagerStubContext getWithException(Object _this) {
        return SandboxReflection.create(IHwApsManagerStubContext.class, _this, true);
    }

    public static IHwApsManagerStubStatic get() {
        return SandboxReflection.create(IHwApsManagerStubStatic.class, null, false);
    }

    public static IHwApsManagerStubStatic getWithException() {
        return SandboxReflection.create(IHwApsManagerStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IHwApsManagerStubContext.class);
    }
}
