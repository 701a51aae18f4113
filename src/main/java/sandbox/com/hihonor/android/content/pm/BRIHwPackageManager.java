/*
 * Builds reflection proxies over the IHwPackageManager binding: context proxies wrap a
 * caller-supplied receiver, while static proxies pass null as the receiver. Each
 * get/getWithException pair differs only in the boolean given to SandboxReflection.create, false
 * versus true.
 */
package sandbox.com.hihonor.android.content.pm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHwPackageManager {

    public static IHwPackageManagerContext get(Object _this) {
        return SandboxReflection.create(IHwPackageManagerContext.class,_this, false);
    }

    public static IHwPackageManagerContext getWithException(Object _this) {
        return SandboxReflection.create(IHwPackageManagerContext.class,_this, true);
    }

    public static IHwPackageManagerStatic get() {
        return SandboxReflection.create(IHwPackageManagerStatic.class,null, false);
    }
    public static IHwPackageManagerStatic getWithException() {
        return SandboxReflection.create(IHwPackageManagerStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, whose annotation names the same class as the static
     * one.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHwPackageManagerContext.class);
    }


}
