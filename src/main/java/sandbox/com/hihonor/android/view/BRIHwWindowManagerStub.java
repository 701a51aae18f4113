/*
 * Builds reflection proxies over the IHwWindowManager$Stub binding: context proxies wrap the given
 * receiver, while static proxies pass null instead. Each get/getWithException pair differs only in
 * the boolean given to SandboxReflection.create, false versus true.
 */
package sandbox.com.hihonor.android.view;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHwWindowManagerStub {

    public static IHwWindowManagerStubContext get(Object _this) {
        return SandboxReflection.create(IHwWindowManagerStubContext.class,_this, false);
    }

    public static IHwWindowManagerStubContext getWithException(Object _this) {
        return SandboxReflection.create(IHwWindowManagerStubContext.class,_this, true);
    }

    public static IHwWindowManagerStubStatic get() {
        return SandboxReflection.create(IHwWindowManagerStubStatic.class,null, false);
    }
    public static IHwWindowManagerStubStatic getWithException() {
        return SandboxReflection.create(IHwWindowManagerStubStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, which names the same Stub class as the static
     * interface.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHwWindowManagerStubContext.class);
    }


}
