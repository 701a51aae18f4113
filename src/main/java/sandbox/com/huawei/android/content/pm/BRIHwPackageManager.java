package sandbox.com.huawei.android.content.pm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * Entry points for com.huawei.android.content.pm.IHwPackageManager. Each method passes a fixed
 * interface to SandboxReflection.create, so the interface chosen decides which class is reached.
 */
public class BRIHwPackageManager {
    public static Class getRealClass() {
        // Uses the Context interface, whose annotation names the same class as the Static
        // interface.
        return ClassUtil.classReady(IHwPackageManagerContext.class);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwPackageManagerContext get(Object receiver) {
        // The false flag is the only difference from getWithException(Object). The receiver is
        // forwarded as given.
        return SandboxReflection.create(IHwPackageManagerContext.class, receiver, false);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwPackageManagerStatic get() {
        // The receiver is always null, so this is paired with the Static interface only.
        return SandboxReflection.create(IHwPackageManagerStatic.class, null, false);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwPackageManagerContext getWithException(Object receiver) {
        return SandboxReflection.create(IHwPackageManagerContext.class, receiver, true);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwPackageManagerStatic getWithException() {
        return SandboxReflection.create(IHwPackageManagerStatic.class, null, true);
    }

}
