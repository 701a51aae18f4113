/*
 * Builds reflection proxies over the IHwPackageManager$Stub binding: context proxies wrap the
 * given receiver object, and static proxies pass null instead. Each get/getWithException pair
 * differs only in the boolean given to SandboxReflection.create, false versus true.
 */
package sandbox.com.hihonor.android.content.pm;

import com.pelrevik.reflection.SandboxReflection;
import com.pelrevik.reflection.utils.ClassUtil;

public class BRIHwPackageManagerStub {

    public static IHwPackageManagerStubContext get(Object _this) {
        return SandboxReflection.create(IHwPackageManagerStubContext.class,_this, false);
    }

    public static IHwPackageManagerStubContext getWithException(Object _this) {
        return SandboxReflection.create(IHwPackageManagerStubContext.class,_this, true);
    }

    public static IHwPackageManagerStubStatic get() {
        return SandboxReflection.create(IHwPackageManagerStubStatic.class,null, false);
    }
    public static IHwPackageManagerStubStatic getWithException() {
        return SandboxReflection.create(IHwPackageManagerStubStatic.class, null, true);
    }

    /**
     * Resolved from the context interface, which names the same Stub class as the static
     * interface.
     */
    public static Class getRealClass() {
        return ClassUtil.classReady(IHwPackageManagerStubContext.class);
    }


}
