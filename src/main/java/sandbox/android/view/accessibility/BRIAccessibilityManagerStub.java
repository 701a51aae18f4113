/*
 * Factory methods over SandboxReflection.create for the mapping of
 * android.view.accessibility.IAccessibilityManager$Stub: instance-side ones take the target
 * object, static-side ones pass null, and get and getWithException differ only in the false or
 * true flag. getRealClass passes the instance-side interface, whose annotation names that class,
 * to ClassUtil.classReady.
 */
package sandbox.android.view.accessibility;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIAccessibilityManagerStub {
    public static IAccessibilityManagerStubContext get(Object _this) {
        return SandboxReflection.create(IAccessibilityManagerStubContext.class, _this, false);
    }

    public static IAccessibilityManagerStubContext getWithException(Object _this) {
        return SandboxReflection.create(IAccessibilityManagerStubContext.class, _this, true);
    }

    public static IAccessibilityManagerStubStatic get() {
        return SandboxReflection.create(IAccessibilityManagerStubStatic.class, null, false);
    }

    public static IAccessibilityManagerStubStatic getWithException() {
        return SandboxReflection.create(IAccessibilityManagerStubStatic.class, null, true);
    }

    public static Class getRealClass() {
        return ClassUtil.classReady(IAccessibilityManagerStubContext.class);
    }
}
