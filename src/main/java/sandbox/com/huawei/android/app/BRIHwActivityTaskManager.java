package sandbox.com.huawei.android.app;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

/**
 * Entry points for com.huawei.android.app.IHwActivityTaskManager. Each method differs only in the
 * interface, the receiver and the boolean flag passed to SandboxReflection.create.
 */
public class BRIHwActivityTaskManager {
    public static Class getRealClass() {
        // Uses the Context interface, whose annotation names the same class as the Static
        // interface.
        return ClassUtil.classReady(IHwActivityTaskManagerContext.class);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityTaskManagerContext get(Object receiver) {
        return SandboxReflection.create(IHwActivityTaskManagerContext.class, receiver, false);
    }

    /**
     * The class(-es) of input and output values was not inspected in this context.
     */
    public static IHwActivityTaskManagerStatic get() {
        // The receiver is always null, so this is paired with the Static interface only.
        return SandboxReflection.create(IHwActivityTaskManagerStatic.class, null, false);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityTaskManagerContext getWithException(Object receiver) {
        // This is the same call as get(Object), with the flag set to true.
        return SandboxReflection.create(IHwActivityTaskManagerContext.class, receiver, true);
    }

    /**
     * The class(-es) of input and output values was inspected in this context.
     * If inspection failed, an exception will occur.
     */
    public static IHwActivityTaskManagerStatic getWithException() {
        return SandboxReflection.create(IHwActivityTaskManagerStatic.class, null, true);
    }

}
