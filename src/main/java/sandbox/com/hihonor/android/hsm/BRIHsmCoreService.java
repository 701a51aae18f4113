/*
 * Builds reflection proxies over the IHsmCoreService binding: context proxies wrap a supplied
 * receiver, static proxies pass null. Each get/getWithException pair differs only in the boolean
 * given to SandboxReflection.create, false versus true.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHsmCoreService {

    public static IHsmCoreServiceContext get(Object _this) {
        return SandboxReflection.create(IHsmCoreServiceContext.class,_this, false);
    }

    public static IHsmCoreServiceContext getWithException(Object _this) {
        return SandboxReflection.create(IHsmCoreServiceContext.class,_this, true);
    }

    public static IHsmCoreServiceStatic get() {
        return SandboxReflection.create(IHsmCoreServiceStatic.class,null, false);
    }
    public static IHsmCoreServiceStatic getWithException() {
        return SandboxReflection.create(IHsmCoreServiceStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, which names the same class as the static one.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHsmCoreServiceContext.class);
    }


}
