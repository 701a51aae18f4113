package sandbox.com.huawei.android.content.pm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * Entry points for the nested IHwPackageManager$Stub class. This is the same pattern as
 * BRIHwPackageManager, but built on the Stub interfaces.
 */
public class BRIHwPackageManagerStub {
    public static Class getRealClass() {
        // Uses the Stub Context interface, whose annotation names the same class as the Stub
        // Static interface.
        return ClassUtil.classReady(IHwPackageManagerStubContext.class);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwPackageManagerStubContext get(Object receiver) {
        return SandboxReflection.create(IHwPackageManagerStubContext.class, receiver, false);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwPackageManagerStubStatic get() {
        // The null receiver pairs with IHwPackageManagerStubStatic, where asInterface is declared.
        return SandboxReflection.create(IHwPackageManagerStubStatic.class, null, false);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwPackageManagerStubContext getWithException(Object receiver) {
        return SandboxReflection.create(IHwPackageManagerStubContext.class, receiver, true);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwPackageManagerStubStatic getWithException() {
        // This is the same call as get(), with the flag set to true.
        return SandboxReflection.create(IHwPackageManagerStubStatic.class, null, true);
    }

}
