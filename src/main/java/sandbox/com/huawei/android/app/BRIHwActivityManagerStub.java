package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * Entry points for the nested IHwActivityManager$Stub class. This is the same pattern as
 * BRIHwActivityManager, but built on the Stub interfaces.
 */
public class BRIHwActivityManagerStub {
    public static Class getRealClass() {
        // Uses the Stub Context interface, whose annotation names the same class as the Stub
        // Static interface.
        return ClassUtil.classReady(IHwActivityManagerStubContext.class);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityManagerStubContext get(Object receiver) {
        return SandboxReflection.create(IHwActivityManagerStubContext.class, receiver, false);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityManagerStubStatic get() {
        // The null receiver pairs with IHwActivityManagerStubStatic, where asInterface is
        // declared.
        return SandboxReflection.create(IHwActivityManagerStubStatic.class, null, false);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityManagerStubContext getWithException(Object receiver) {
        return SandboxReflection.create(IHwActivityManagerStubContext.class, receiver, true);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityManagerStubStatic getWithException() {
        // This is the same call as get(), with the flag set to true.
        return SandboxReflection.create(IHwActivityManagerStubStatic.class, null, true);
    }

}
