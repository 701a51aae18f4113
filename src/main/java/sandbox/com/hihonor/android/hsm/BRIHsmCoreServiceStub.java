/*
 * Builds reflection proxies over the IHsmCoreService$Stub binding: context proxies wrap the given
 * receiver, while static proxies pass null instead. Each get/getWithException pair differs only in
 * the boolean given to SandboxReflection.create, false versus true.
 */
package sandbox.com.hihonor.android.hsm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHsmCoreServiceStub {

    public static IHsmCoreServiceStubContext get(Object _this) {
        return SandboxReflection.create(IHsmCoreServiceStubContext.class,_this, false);
    }

    public static IHsmCoreServiceStubContext getWithException(Object _this) {
        return SandboxReflection.create(IHsmCoreServiceStubContext.class,_this, true);
    }

    public static IHsmCoreServiceStubStatic get() {
        return SandboxReflection.create(IHsmCoreServiceStubStatic.class,null, false);
    }
    public static IHsmCoreServiceStubStatic getWithException() {
        return SandboxReflection.create(IHsmCoreServiceStubStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, which names the same Stub class as the static one.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHsmCoreServiceStubContext.class);
    }


}
