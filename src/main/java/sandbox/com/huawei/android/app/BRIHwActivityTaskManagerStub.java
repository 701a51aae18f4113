package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * Entry points for the nested IHwActivityTaskManager$Stub class. These methods are the only ones
 * here that lead to the asInterface declaration.
 */
public class BRIHwActivityTaskManagerStub {
    public static Class getRealClass() {
        // Uses the Stub Context interface, whose annotation names the same class as the Stub
        // Static interface.
        return ClassUtil.classReady(IHwActivityTaskManagerStubContext.class);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityTaskManagerStubContext get(Object receiver) {
        return SandboxReflection.create(IHwActivityTaskManagerStubContext.class, receiver, false);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityTaskManagerStubStatic get() {
        // The null receiver pairs with IHwActivityTaskManagerStubStatic, which declares
        // asInterface(IBinder).
        return SandboxReflection.create(IHwActivityTaskManagerStubStatic.class, null, false);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityTaskManagerStubContext getWithException(Object receiver) {
        return SandboxReflection.create(IHwActivityTaskManagerStubContext.class, receiver, true);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityTaskManagerStubStatic getWithException() {
        // This is the same call as get(), with the flag set to true.
        return SandboxReflection.create(IHwActivityTaskManagerStubStatic.class, null, true);
    }

}
