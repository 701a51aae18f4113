/*
 * Builds reflection proxies over the IHwWindowManager binding: context proxies wrap a supplied
 * receiver, and static proxies pass null. Each get/getWithException pair differs only in the
 * boolean given to SandboxReflection.create, false versus true.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHwWindowManager {

    public static IHwWindowManagerContext get(Object _this) {
        return SandboxReflection.create(IHwWindowManagerContext.class,_this, false);
    }

    public static IHwWindowManagerContext getWithException(Object _this) {
        return SandboxReflection.create(IHwWindowManagerContext.class,_this, true);
    }

    public static IHwWindowManagerStatic get() {
        return SandboxReflection.create(IHwWindowManagerStatic.class,null, false);
    }
    public static IHwWindowManagerStatic getWithException() {
        return SandboxReflection.create(IHwWindowManagerStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, which names the same class as the static one.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHwWindowManagerContext.class);
    }


}
